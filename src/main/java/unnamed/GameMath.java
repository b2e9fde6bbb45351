/*
 * Computes sine and cosine in whole degrees from a quarter-wave table scaled by 1024, and draws a
 * random integer from an inclusive range.
 */
package unnamed;

/**
 * Integer trigonometry in whole degrees, scaled by 1024 (sin 90 = cos 0 = 1024).
 */
public final class GameMath {
    /** sin of 0..90 degrees, times 1024. */
    private static final short[] SIN = { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195,
            213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481,
            496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724,
            737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904,
            912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
            1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };

    private GameMath() {
    }

    /** Any angle, negative or beyond 360. */
    public static int sin(int deg) {
        // Java's % keeps the sign, so -30 stays -30 here and becomes 330 below; 330 falls in the
        // last quarter and gives -SIN[30] = -512.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return SIN[deg];
        }
        if (deg <= 180) {
            return SIN[180 - deg];
        }
        if (deg <= 270) {
            return -SIN[deg - 180];
        }
        return -SIN[360 - deg];
    }

    public static int cos(int deg) {
        // Reduces the angle, then shifts it by 90; cos(0) = sin(90) = 1024 and cos(180) = sin(270)
        // = -1024. Negative inputs are handled by sin.
        return sin(deg % 360 + 90);
    }

    /** a .. b inclusive (either order). */
    public static int random(int a, int b) {
        if (b < a) {
            int t = a;
            a = b;
            b = t;
        }
        // Swapping first keeps the range size positive; random(5, 2) becomes 2 + Rng.nextInt(4).
        return a + Rng.nextInt(b - a + 1);
    }
}
