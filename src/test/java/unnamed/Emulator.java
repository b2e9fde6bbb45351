/*
 * Launches MicroEmulator's headless runner once per JVM with a 240 by 320 device and in-memory
 * record stores. It then reads AppLauncher's private menu field to get the MenuScreen that every
 * test drives. Keys go straight into Engine under its monitor. The helpers poll the screen state
 * and the frame counter with time limits, so all tests share one running game and its static
 * state.
 */
package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Starts the game headless in MicroEmulator once and drives it through the engine's keys. */
final class Emulator {

    /**
     * Key codes handed to Engine as they are; printable keys such as '*' are passed as their char
     * codes.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static MenuScreen menu;

    static MenuScreen start() throws Exception {
        return start("unnamed.jad");
    }

    /** Starts the game once, with the MIDlet properties of the JAD file jad. */
    static synchronized MenuScreen start(String jad) throws Exception {
        if (menu == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
                    "--appclassloader", "system", "--propertiesjad", jad, "unnamed.AppLauncher" });
            Field f = AppLauncher.class.getDeclaredField("menu");
            f.setAccessible(true);
            long end = System.currentTimeMillis() + 10000;
            // Polls every 20 ms for up to 10 s; if the menu never appears, menu stays null and a
            // later call launches again.
            while (menu == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                if (AppLauncher.getInstance() != null) {
                    menu = (MenuScreen) f.get(AppLauncher.getInstance());
                }
            }
        }
        return menu;
    }

    /** Starts the game if needed and brings it to the main menu through the start-up chain. */
    static MenuScreen mainMenu() throws Exception {
        start();
        // loading (1), then OK on the sound prompt (14) and the notice (32), * on the intro (27)
        long end = System.currentTimeMillis() + 30000;
        while (menu.level != 2 && System.currentTimeMillis() < end) {
            // Any state other than these and loading ends the walk, so the menu can be returned in
            // that other state.
            if (menu.level == 14 || menu.level == 32 || menu.level == 27) {
                press(menu.level == 27 ? '*' : FIRE);
            } else if (menu.level == 1) {
                Thread.sleep(20);
            } else {
                break;
            }
        }
        return menu;
    }

    /** Moves the main-menu bar to entry and presses OK. */
    static void choose(int entry) throws Exception {
        // At most eight RIGHT presses; if entry is not reached by then, OK goes to whatever entry
        // is under the bar.
        for (int i = 0; i < 8 && menu.menuIndex != entry; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** The value of a field of obj (a Class for a static field), private ones included. */
    static Object field(Object obj, String name) throws Exception {
        Class c = obj instanceof Class ? (Class) obj : obj.getClass();
        // Climbs the superclasses until one declares name; the NoSuchFieldException from the
        // topmost class is rethrown.
        for (; ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj instanceof Class ? null : obj);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static int intField(Object obj, String name) throws Exception {
        return ((Integer) field(obj, name)).intValue();
    }

    /**
     * Waits until the screen state is level and the frame that set it has ended (the frame holds
     * the engine's lock); false after 10 s.
     */
    static boolean waitFor(int level) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (menu.level != level) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        // Taking the engine's lock waits for a frame that is still running to finish.
        synchronized (Engine.getInstance()) {
            return true;
        }
    }

    /** Presses and releases a device key, then lets two frames pass. */
    static void press(int keyCode) throws InterruptedException {
        Engine engine = Engine.getInstance();
        // Press and release happen under one lock, so no frame runs between them.
        synchronized (engine) {
            engine.keyPressed(keyCode);
            engine.keyReleased(keyCode);
        }
        frames(3);
    }

    static void frames(int n) throws InterruptedException {
        int target = Engine.getInstance().frameCount + n;
        // The deadline grows with n; on timeout the method returns without error, so callers check
        // the outcome themselves.
        long end = System.currentTimeMillis() + 10000 + 200 * n;
        while (Engine.getInstance().frameCount < target && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }
}
