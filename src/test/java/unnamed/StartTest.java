/*
 * Steps from power-on through the sound prompt, notice and intro to the main menu bar, checking
 * screen size, text tables, states and the bar's wrapping. A second test paints red under a
 * half-alpha blue band and reads pixels back to check the blend.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /** Power-on to the main menu: loading, sound prompt, notice, intro (skipped), menu bar. */
    @Test
    public void startUpChainReachesTheMainMenu() throws Exception {
        MenuScreen menu = Emulator.start();
        assertTrue("boot loading ends in the sound prompt", Emulator.waitFor(14));
        // The screen is 240 wide and 320 high.
        assertEquals(240, Engine.getInstance().getWidth());
        assertEquals(320, Engine.getInstance().getHeight());
        // A non-empty entry 215 is taken as proof that the label table was filled.
        assertTrue("the text tables are loaded", GameBase.menuLabels[215].length() > 0);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("the left soft key (是) turns sound on and leads to the notice", 32, menu.level);
        Emulator.press(Emulator.FIRE);
        assertEquals("the notice leads to the intro", 27, menu.level);
        Emulator.press('*');
        assertEquals("key 128 skips the intro", 2, menu.level);
        assertEquals(0, menu.menuIndex);
        Emulator.press(Emulator.LEFT);
        // LEFT from entry 0 lands on 7, so the bar wraps over eight entries, 0 to 7.
        assertEquals("the bar wraps to the last entry", 7, menu.menuIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals("and back to the first", 0, menu.menuIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, menu.menuIndex);
        Emulator.press(Emulator.LEFT);
    }

    /** The translucent covers (intro band, fades, closing pages) blend with what lies under them. */
    @Test
    public void aHalfAlphaFillBlendsWithTheColourUnderIt() throws Exception {
        Emulator.start();
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(8, 8);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        TextRenderer.fillRect(g, 0, 0, 8, 8, 0xFF0000);
        // Alpha 0x80 is 128 of 255, about half. Red 255 under it keeps about 127 and blue gets
        // about 128, which is why the test window is 100 to 150.
        TextRenderer.fillAlpha(g, 0, 0, 8, 4, 0x800000FF);
        int[] rgb = new int[1];
        // This reads one pixel at (2, 2) with scan length 8; that pixel lies inside the 4-row
        // fill.
        image.getRGB(rgb, 0, 8, 2, 2, 1, 1);
        int red = (rgb[0] >> 16) & 0xFF, blue = rgb[0] & 0xFF;
        assertTrue("red and blue mixed: " + Integer.toHexString(rgb[0]), red > 100 && red < 150 && blue > 100 && blue < 150);
        // Row 6 lies below the fill; the mask drops alpha before comparing.
        image.getRGB(rgb, 0, 8, 2, 6, 1, 1);
        assertEquals("below the fill", 0xFF0000, rgb[0] & 0xFFFFFF);
    }
}
