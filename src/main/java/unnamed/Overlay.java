/*
 * Sprite2 subtype that holds two static flags shared by all instances: busy, set through setBusy,
 * and wideScreen, read through isWideScreen.
 */
package unnamed;

public class Overlay extends Sprite2 {
    /** Set while a ground aura (startEffect) waits to be drawn. */
    private static boolean busy;
    /** True on the wide arena map variant (effect 25 uses the far positions). */
    public static boolean wideScreen;

    public Overlay(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }

    public static boolean isWideScreen() {
        return wideScreen;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }
}
