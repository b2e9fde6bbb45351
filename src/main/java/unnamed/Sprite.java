package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animation set: rows of frames, each frame a list of SpriteSheet pieces placed around the
 * origin (the feet), plus a body box and an attack box per row and one bounding box for the set.
 */
public class Sprite {
    /** Loaded sets by sprite id (37 markers and edge arrows, 69 item icons, party heroes ...). */
    public static final Sprite[] sprites = new Sprite[90];
    /** Other names of the same table (menu code). */
    public static final Sprite[] icons = sprites, table = sprites, frames = sprites;

    /** Number of rows. */
    public int frameCount;
    /** Frames in each row. */
    public short[] frameTimes;
    public short[] hitLeft, hitRight, hitTop, hitBottom;
    public short[] altLeft, altRight, altTop, altBottom;
    public int boundLeft, boundRight, boundTop, boundBottom;
    /** Pieces per frame: pieces[row][frame] holds (sheet frame value, dx, dy) triples. */
    public int[][][] pieces;
    /** Sheet the pieces come from. */
    public SpriteSheet sheet;

    /**
     * Draws frame of row (rowFlags & 0xFFFF) with its origin at screen x, y. Bits 31/30 of
     * rowFlags mirror the frame; palette is the sheet image index.
     */
    public void draw(Graphics g, int x, int y, int rowFlags, int frame, int palette) {
        int row = rowFlags & 0xFFFF;
        if (sheet == null || pieces == null || row >= pieces.length || pieces[row] == null
                || frame < 0 || frame >= pieces[row].length) {
            return;
        }
        int[] list = pieces[row][frame];
        int mirror = rowFlags & 0xC0000000;
        for (int i = 0; i + 2 < list.length; i += 3) {
            int dx = (mirror & 0x80000000) != 0 ? -list[i + 1] : list[i + 1];
            int dy = (mirror & 0x40000000) != 0 ? -list[i + 2] : list[i + 2];
            sheet.drawImageFrame(g, x + dx, y + dy, list[i] ^ mirror, palette);
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int rowFlags, int frame, int palette) {
        draw(g, x, y, rowFlags, frame, palette);
    }

    public final void paint(Graphics g, int x, int y, int rowFlags, int frame, int palette) {
        draw(g, x, y, rowFlags, frame, palette);
    }

    public final void drawAnimFrame(Graphics g, int x, int y, int rowFlags, int frame, int palette) {
        draw(g, x, y, rowFlags, frame, palette);
    }

    /**
     * Draws the first frame of row clipped to the screen rect clipLeft..clipRight x
     * clipTop..clipBottom; flipX/flipY mirror it.
     */
    public void drawRow(Graphics g, int x, int y, int flipX, int flipY, int row, int clipLeft,
            int clipTop, int clipRight, int clipBottom) {
        if (sheet == null || pieces == null || row < 0 || row >= pieces.length
                || pieces[row] == null || pieces[row].length == 0) {
            return;
        }
        int[] list = pieces[row][0];
        int mirror = (flipX != 0 ? 0x80000000 : 0) | (flipY != 0 ? 0x40000000 : 0);
        for (int i = 0; i + 2 < list.length; i += 3) {
            int dx = flipX != 0 ? -list[i + 1] : list[i + 1];
            int dy = flipY != 0 ? -list[i + 2] : list[i + 2];
            sheet.drawFrameClipped(g, x + dx, y + dy, list[i] ^ mirror, 0, clipLeft, clipTop,
                    clipRight, clipBottom);
        }
    }
}
