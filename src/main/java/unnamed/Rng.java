package unnamed;

import java.util.Random;

/**
 * Random numbers. nextInt and roll are static (instance calls compile against them too);
 * nextOffset draws from the instance's own generator.
 */
public class Rng {
    private static final Random shared = new Random();
    private final Random random = new Random();

    /** 0 .. n-1; 0 when n <= 0. */
    public static int nextInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return (shared.nextInt() >>> 1) % n;
    }

    /** Same as nextInt: roll(3) is 0, 1 or 2. */
    public static int roll(int n) {
        return nextInt(n);
    }

    /** Jitter in -n .. n. */
    public int nextOffset(int n) {
        if (n <= 0) {
            return 0;
        }
        return (random.nextInt() >>> 1) % (2 * n + 1) - n;
    }
}
