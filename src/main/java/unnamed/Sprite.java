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
    public int rowCount;
    /** Frames in each row. */
    public short[] framesPerRow;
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

    /**
     * Loads /res/sprites.txt into sprites[]. One line a record, tokens split by blanks, # starts a
     * comment:
     * "sprite id sheet piece dx dy rows frames [row:frames | from-to:frames ...]": rows rows of
     * frames frames each, every frame the one piece (SpriteSheet frame value) of sheet file
     * sheet with its top-left at dx, dy from the origin;
     * "box id from to bodyL bodyT bodyR bodyB atkL atkT atkR atkB": the body and attack boxes
     * of rows from..to (px from the origin, unmirrored; rows past the last are ignored).
     */
    public static void loadAll() {
        String[] lines = Resources.readTable("/res/sprites.txt");
        for (int i = 0; i < lines.length; i++) {
            int hash = lines[i].indexOf('#');
            String[] t = Resources.words(hash >= 0 ? lines[i].substring(0, hash) : lines[i]);
            if (t.length > 0) {
                readRecord(t);
            }
        }
    }

    private static int num(String[] t, int i) {
        return Integer.parseInt(t[i]);
    }

    private static void readRecord(String[] t) {
        int id = num(t, 1);
        if ("sprite".equals(t[0])) {
            Sprite s = new Sprite();
            s.sheet = SpriteSheet.getSprite(num(t, 2), 1, null);
            int piece = num(t, 3), dx = num(t, 4), dy = num(t, 5), rows = num(t, 6);
            int[] one = { piece, dx, dy };
            s.rowCount = rows;
            s.framesPerRow = new short[rows];
            s.hitLeft = new short[rows];
            s.hitRight = new short[rows];
            s.hitTop = new short[rows];
            s.hitBottom = new short[rows];
            s.altLeft = new short[rows];
            s.altRight = new short[rows];
            s.altTop = new short[rows];
            s.altBottom = new short[rows];
            for (int r = 0; r < rows; r++) {
                s.framesPerRow[r] = (short) num(t, 7);
            }
            for (int k = 8; k < t.length; k++) {
                String o = t[k];
                int colon = o.indexOf(':'), dash = o.indexOf('-');
                int to = Integer.parseInt(o.substring(dash < 0 ? 0 : dash + 1, colon));
                for (int r = Integer.parseInt(o.substring(0, dash < 0 ? colon : dash)); r <= to
                        && r < rows; r++) {
                    s.framesPerRow[r] = (short) Integer.parseInt(o.substring(colon + 1));
                }
            }
            s.pieces = new int[rows][][];
            for (int r = 0; r < rows; r++) {
                s.pieces[r] = new int[s.framesPerRow[r]][];
                for (int f = 0; f < s.framesPerRow[r]; f++) {
                    s.pieces[r][f] = one;
                }
            }
            if (s.sheet != null) {
                s.boundLeft = dx;
                s.boundTop = dy;
                s.boundRight = dx + s.sheet.widths[piece];
                s.boundBottom = dy + s.sheet.heights[piece];
            }
            sprites[id] = s;
        } else if ("box".equals(t[0]) && sprites[id] != null) {
            Sprite s = sprites[id];
            for (int r = num(t, 2); r <= num(t, 3) && r < s.rowCount; r++) {
                s.hitLeft[r] = (short) num(t, 4);
                s.hitTop[r] = (short) num(t, 5);
                s.hitRight[r] = (short) num(t, 6);
                s.hitBottom[r] = (short) num(t, 7);
                s.altLeft[r] = (short) num(t, 8);
                s.altTop[r] = (short) num(t, 9);
                s.altRight[r] = (short) num(t, 10);
                s.altBottom[r] = (short) num(t, 11);
            }
        }
    }
}
