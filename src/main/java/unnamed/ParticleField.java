/*
 * Animates a fixed set of sparks on a 240x320 area. Each spark rises by its own speed of 1 to 3 px
 * per draw call and re-enters at the bottom, at a new random x and speed, once it passes the top.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/** The main menu's decoration: a few sparks rising over the screen. */
public final class ParticleField {

    private final int[] x, y, speed;
    private final Random random = new Random();

    public ParticleField(int count) {
        x = new int[count];
        y = new int[count];
        speed = new int[count];
        for (int i = 0; i < count; i++) {
            place(i);
            // place puts every spark at the bottom, so the start height is re-rolled over the
            // whole screen to keep them from starting in one row.
            y[i] = Math.abs(random.nextInt()) % 320;
        }
    }

    private void place(int i) {
        x[i] = Math.abs(random.nextInt()) % 240;
        y[i] = 320;
        speed[i] = 1 + Math.abs(random.nextInt()) % 3;
    }

    /** Moves each spark up one step and draws it. */
    public final void draw(Graphics g) {
        g.setColor(0xfff2b0);
        for (int i = 0; i < x.length; i++) {
            y[i] -= speed[i];
            if (y[i] < 0) {
                place(i);
            }
            g.fillArc(x[i], y[i], 3, 3, 0, 360);
        }
    }
}
