/*
 * Starts a game, jumps to the end point of the last map, and lets the closing pages play out to
 * the closing prompt. It then opens the chapter list, backs out of a confirmation once, confirms a
 * place, and checks the loaded map, selection and player x.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The closing pages, the chapter list and the place that it loads. */
public class StoryTest {

    @Test
    public void epilogueEndsInTheChapterListWhosePlaceIsLoaded() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(0);
        assertTrue(Emulator.waitFor(5));
        menu.open(); // the end point of the last map
        assertEquals(8, menu.level);
        // A 90-second wall-clock cap means pages that never end fail the next assert instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 90000;
        while (menu.level == 8 && System.currentTimeMillis() < end) {
            Emulator.frames(20);
        }
        assertEquals("the pages end in the closing prompt", 30, menu.level);
        Emulator.press(Emulator.FIRE);
        assertEquals("OK opens the chapter list", 28, menu.level);
        // DOWN moves to the second row; the asserts below expect map 1 and selection 1 from it.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("a row opens its places", 31, menu.level);
        Emulator.press(Emulator.FIRE);
        // subState is private, so Emulator.intField reads it by name.
        assertEquals("OK asks to confirm", 1, Emulator.intField(menu, "subState"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back while asking: the places again", 31, menu.level);
        assertEquals(0, Emulator.intField(menu, "subState"));
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.intField(menu, "subState"));
        Emulator.press(Emulator.FIRE);
        assertTrue("the place is played", Emulator.waitFor(5));
        assertEquals(1, GameData.mapId);
        assertEquals(1, Resources.selectedId);
        // 400 is the player's x in pixels after dropping the 10 fraction bits.
        assertEquals(400, Sprite2.player.posX >> 10);
    }
}
