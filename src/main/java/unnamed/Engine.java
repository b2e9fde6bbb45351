/*
 * The canvas owns the frame thread: each frame takes the latched key, routes OK, back and play
 * keys to the menu controller, then repaints, where the controller draws its current screen. Key
 * events from the system thread, the frame and painting all synchronize on the canvas, so keys
 * never change while a frame reads and handles them. Keys are kept as bit codes, with held keys
 * counted again only after a press or a repeat delay measured in frames.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The engine canvas: full screen 240x320, the frame loop, the frame counter, the UI font and the
 * key state. Keys are the game's codes: 1/2/4/8 arrows, 16 fire, 128 the extra key, 512/2048/
 * 4096/16384 the keypad 2/4/6/8, 65536/131072 the left/right soft keys.
 */
public final class Engine extends Canvas implements Runnable {

    private static Engine instance;

    /** Frames drawn since start, +1 per frame. */
    public int frameCount;

    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private MenuScreen menu;
    private Thread thread;

    // latched: the key pressed since the last frame; pressed: the key new in this frame; held: the
    // bits of the keys down; used: held keys already handled (clearKeys), which count again only
    // when pressed anew; last: the key pressed last
    private int latched, pressed, held, used, last, repeatTimer, presses;

    public static Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    private Engine() {
        setFullScreenMode(true);
    }

    public final void start(MenuScreen screen) {
        menu = screen;
        // A second start only swaps the controller; the running thread keeps going.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void stop() {
        // run compares thread with itself every frame, so clearing it ends the loop after the
        // current frame.
        thread = null;
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (thread == me) {
            long start = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            // Frames aim at 66 ms each, about 15 a second; a frame that ran long still sleeps 5
            // ms, e.g. 70 ms of work gives wait -4 and a 5 ms sleep.
            long wait = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame's input: the new key is taken and back goes to onBackKey. The menus read OK
     * themselves in updateScreen; in play (state 5), whose screen reads no key, OK goes to onOkKey,
     * and outside play the left soft key does. Play keys reach the player while no dialog is open.
     */
    final synchronized void frame() {
        frameCount++;
        // latched moves to pressed once per frame, so a key pressed mid-frame counts from the next
        // frame, and of two presses between frames only the later one is kept.
        pressed = latched;
        latched = 0;
        if (repeatTimer > 0) {
            repeatTimer--;
        }
        int key = pressed;
        // Example: FIRE (16) goes to onOkKey in play state 5 only; outside play the left soft key
        // (65536) does instead.
        if (key == 16 && menu.level == 5 || key == 65536 && menu.level != 5) {
            menu.onOkKey();
        } else if (key == 131072) {
            menu.onBackKey();
        }
        // Every new key, OK and back included, also reaches onKey unless a dialog is open.
        if (pressed != 0 && !Resources.dialogOpen) {
            menu.onKey(pressed);
        }
    }

    protected void paint(Graphics g) {
        if (menu != null) {
            // Drawing holds the same lock as frame and the key handlers, so a screen is never
            // drawn halfway through a frame's update.
            synchronized (this) {
                g.setFont(font);
                menu.updateScreen(g);
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = gameKey(keyCode);
        if (key != 0) {
            latched = key;
            last = key;
            held |= key;
            // A new press makes the key count again in getKeyState even if it was used, and the
            // repeat delay restarts at 0 so it counts at once.
            used &= ~key;
            repeatTimer = 0;
            presses++;
        }
    }

    /** The frame loop makes the repeat; a repeat of a key that is no longer held is a press. */
    protected synchronized void keyRepeated(int keyCode) {
        if ((held & gameKey(keyCode)) == 0) {
            keyPressed(keyCode);
        }
    }

    /**
     * Lets go of the released key. MicroEmulator reports the release of '*' as 56 and of '#' as
     * 51 (the keys they share on a PC keyboard), so the release of a key that is not held lets go
     * of the key pressed last.
     */
    protected synchronized void keyReleased(int keyCode) {
        int key = gameKey(keyCode);
        // Example: '*' gives 128; its release reported as 56 maps to 16384, which is not held, so
        // the last key, 128, is let go instead.
        held &= ~((held & key) != 0 ? key : last);
    }

    protected void hideNotify() {
        if (menu != null) {
            synchronized (this) {
                menu.pause();
            }
        }
    }

    /** Maps a device key code to the game's code; 0 for keys the game does not use. */
    public final int gameKey(int keyCode) {
        // Keypad and soft keys are matched before getGameAction, which can also map 2, 4, 6, 8 and
        // 5 to directions and FIRE.
        switch (keyCode) {
            case -6:
                return 65536;
            case -7:
                return 131072;
            case KEY_NUM2:
                return 512;
            case KEY_NUM4:
                return 2048;
            case KEY_NUM5:
                return 16;
            case KEY_NUM6:
                return 4096;
            case KEY_NUM8:
                return 16384;
            case KEY_STAR:
            case KEY_POUND:
            case KEY_NUM0:
                return 128;
        }
        try {
            switch (getGameAction(keyCode)) {
                case LEFT:
                    return 1;
                case RIGHT:
                    return 2;
                case UP:
                    return 4;
                case DOWN:
                    return 8;
                case FIRE:
                    return 16;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    /** The key newly pressed in this frame, else 0. */
    public final int getPressedKey() {
        return pressed;
    }

    /**
     * The key new in this frame with the held keys once their repeat delay has run out; two keys
     * give their bits together, which the menus read as no key.
     */
    public final int getKeyState() {
        // After resetRepeat a held key counts again only when repeatTimer is back at 0, three
        // frames later.
        return pressed | (repeatTimer == 0 ? held & ~used : 0);
    }

    /**
     * Drops the pressed key, and the held ones until they are pressed anew, so no press is handled
     * twice; a key pressed since the last frame is left for the next one.
     */
    public final synchronized void clearKeys() {
        // latched is kept, so a key pressed since the last frame still reaches the next one.
        pressed = 0;
        presses = 0;
        used = held;
    }

    /** Restarts the repeat delay of the held key. */
    public final void resetRepeat() {
        // Three frames of 66 ms are about 200 ms before a held key repeats.
        repeatTimer = 3;
    }

    /** Forgets the held keys and the key pressed since the last frame. */
    public final synchronized void releaseAll() {
        held = 0;
        latched = 0;
        clearKeys();
    }

    /** Non-zero when a key was pressed since the last clear. */
    public final int pendingCount() {
        return presses;
    }

    /** Gives a short vibration (option row 1). */
    public final void vibrate() {
        Display.getDisplay(AppLauncher.getInstance()).vibrate(200);
    }
}
