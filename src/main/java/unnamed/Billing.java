package unnamed;

/** Purchase flags: the extra equipment slots (product 12); false until bought. */
public final class Billing {

	public static boolean enabled;
}
