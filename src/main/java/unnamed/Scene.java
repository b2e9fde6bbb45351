package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A save slot / stage record and the play scene run by the menu loop.
 */
public class Scene {
    /** Bit set of slot flags; bit 0 (flag 1) = slot in use. */
    public int flags;

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void start() {
    }

    public void release() {
    }

    public void update() {
    }

    public void tick() {
    }

    public void paint(Graphics g) {
    }

    public void paintHud(Graphics g) {
    }

    public void paintMap(Graphics g) {
    }
}
