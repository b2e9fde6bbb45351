package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Static drawing helpers: solid and translucent fills, outlined text, numbers from a sheet, text pages. */
public final class TextRenderer {

    private static int[] row = new int[240];

    /** Solid rectangle in the given colour. */
    public static final void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    /**
     * Translucent rectangle: the alpha of argb is in bits 24-31. Drawn as an alpha image row by
     * row, which MicroEmulator blends (its drawRGB copies without blending).
     */
    public static final void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (row.length < w) {
            row = new int[w];
        }
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, 20);
        }
    }

    /** Text in colour c1 with a one-pixel outline in c2; plain text when the two are equal. */
    public static final void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int c1, int c2) {
        if (s == null) {
            return;
        }
        if (c1 != c2) {
            g.setColor(c2);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(c1);
        g.drawString(s, x, y, anchor);
    }

    /** Draws value with the digit frames firstFrame..firstFrame+9; returns the x after the digits. */
    public static final int drawNumber(Graphics g, SpriteSheet sheet, int firstFrame, int x, int y, int value) {
        String digits = String.valueOf(value < 0 ? -value : value);
        for (int i = 0; i < digits.length(); i++) {
            int frame = firstFrame + digits.charAt(i) - '0';
            sheet.drawImageFrame(g, x, y, frame, 0);
            x += sheet.getFrameWidth(frame);
        }
        return x;
    }

    /** Like drawNumber; with alignRight x is the right edge of the number. */
    public static final int drawSpriteCount(Graphics g, SpriteSheet sheet, int firstFrame, int x, int y, int value, boolean alignRight) {
        if (alignRight) {
            String digits = String.valueOf(value < 0 ? -value : value);
            for (int i = 0; i < digits.length(); i++) {
                x -= sheet.getFrameWidth(firstFrame + digits.charAt(i) - '0');
            }
        }
        return drawNumber(g, sheet, firstFrame, x, y, value);
    }

    /** Draws lines first..first+count-1 from (x, y), step pixels apart. */
    public static final void drawTextPage(Graphics g, String[] lines, int first, int count, int x, int y, int step, int anchor) {
        for (int i = first; i < first + count && i < lines.length; i++) {
            if (i >= 0 && lines[i] != null) {
                g.drawString(lines[i], x, y, anchor);
            }
            y += step;
        }
    }
}
