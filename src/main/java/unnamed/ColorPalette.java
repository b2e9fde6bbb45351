/*
 * Holds a mutable -1 field and builds a ten-entry RGB table during static initialization.
 */
package unnamed;

public final class ColorPalette {
	/**
	 * Holds -1.
	 */
	public static int unset = -1;

	static {
		int[] colors = new int[] {
			0x0,
			0xff00,
			0xffff00,
			0xffff,
			0xff0000,
			0xff,
			0x8080,
			0x808000,
			0x800000,
			0x0
		};
	}
}
