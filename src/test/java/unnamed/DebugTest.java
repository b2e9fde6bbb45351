/*
 * Enters the eight-key sequence at the sound prompt to switch on MenuScreen.debugMode. It then
 * checks that new game opens the level picker, which wraps between 0 and 149 and loads the chosen
 * map with a new game's values. A second test feeds KeySequence directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The secret sequence of the sound prompt and the level picker it opens. */
public class DebugTest {

    @Test
    public void sequenceOpensThePickerWhichLoadsTheChosenLevel() throws Exception {
        MenuScreen menu = Emulator.start();
        assertTrue(Emulator.waitFor(14));
        int[] keys = { Emulator.UP, Emulator.UP, Emulator.DOWN, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT,
                Emulator.LEFT, Emulator.RIGHT };
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
        }
        assertTrue(MenuScreen.debugMode);
        menu = Emulator.mainMenu();
        Emulator.choose(0);
        assertTrue("new game opens the level picker", Emulator.waitFor(16));
        Emulator.press(Emulator.LEFT);
        assertEquals("below 0 the picker jumps to 149", 149, GameBase.selectedOption);
        Emulator.press(Emulator.RIGHT);
        assertEquals("above 149 it jumps to 0", 0, GameBase.selectedOption);
        // Each '*' switches the step: after the first, RIGHT goes from 0 to 10; after the second
        // the step is 1 again, so nine LEFT presses go from 10 to 1.
        Emulator.press('*');
        Emulator.press(Emulator.RIGHT);
        assertEquals("key 128 makes the step 10", 10, GameBase.selectedOption);
        Emulator.press('*');
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        assertEquals(1, GameBase.selectedOption);
        Emulator.press(Emulator.FIRE);
        assertTrue("the chosen level is played", Emulator.waitFor(5));
        assertEquals(1, GameData.mapId);
        Player p = Sprite2.player;
        assertEquals("a new game's start values", 100, p.maxHitPoints);
        assertEquals("full hit points", 100, p.hitPoints);
        assertEquals(500, p.gold);
        // the character screen's stats tab draws (it divides by the maximum hit points)
        for (int i = 0; i < 20 && menu.level != 19; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.frames(5);
        }
        // Back was pressed until state 19, at most 20 times and five frames apart.
        assertEquals(19, menu.level);
        assertEquals(0, Emulator.intField(menu, "tab"));
        synchronized (Engine.getInstance()) {
            // Drawn into an offscreen 240 by 320 image under the engine's lock; the test passes if
            // this does not throw.
            menu.updateScreen(Image.createImage(240, 320).getGraphics());
        }
    }

    @Test
    public void sequencesMatchOnlyTheirLastKeys() {
        KeySequence.restart();
        int[] first = { 4, 4, 8, 8, 1, 2, 1 };
        for (int i = 0; i < first.length; i++) {
            KeySequence.pushKey(first[i]);
            assertEquals(-1, KeySequence.matchSequence());
        }
        // The seven keys above leave sequence 0 one key short; the 0 pushed here does not count as
        // a key, so the 2 that follows completes it.
        KeySequence.pushKey(0);
        assertEquals("no key is not a key", -1, KeySequence.matchSequence());
        KeySequence.pushKey(2);
        assertEquals(0, KeySequence.matchSequence());
        assertEquals("a match starts the record again", -1, KeySequence.matchSequence());
        // The two 16s in front are ignored, and the rest ends exactly on sequence 1.
        int[] second = { 16, 16, 1, 1, 2, 2, 4, 8, 4, 8 };
        for (int i = 0; i < second.length; i++) {
            KeySequence.pushKey(second[i]);
        }
        assertEquals("keys before the sequence do not matter", 1, KeySequence.matchSequence());
        // Without the restart, 1, 1, 2 followed by 2, 4, 8, 4, 8 would spell the sequence matched
        // above and give 1.
        KeySequence.pushKey(1);
        KeySequence.pushKey(1);
        KeySequence.pushKey(2);
        KeySequence.restart();
        KeySequence.pushKey(2);
        KeySequence.pushKey(4);
        KeySequence.pushKey(8);
        KeySequence.pushKey(4);
        KeySequence.pushKey(8);
        assertEquals("restart forgets the keys before it", -1, KeySequence.matchSequence());
    }
}
