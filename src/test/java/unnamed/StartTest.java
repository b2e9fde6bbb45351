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
        assertEquals(240, Engine.getInstance().getWidth());
        assertEquals(320, Engine.getInstance().getHeight());
        assertTrue("the text tables are loaded", GameBase.menuLabels[215].length() > 0);
        Emulator.press(Emulator.FIRE);
        assertEquals("sound on leads to the notice", 32, menu.level);
        Emulator.press(Emulator.FIRE);
        assertEquals("the notice leads to the intro", 27, menu.level);
        Emulator.press('*');
        assertEquals("key 128 skips the intro", 2, menu.level);
        assertEquals(0, menu.menuIndex);
        Emulator.press(Emulator.LEFT);
        assertEquals("the bar wraps to the last entry", 7, menu.menuIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals("and back to the first", 0, menu.menuIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, menu.menuIndex);
        Emulator.press(Emulator.LEFT);
    }
}
