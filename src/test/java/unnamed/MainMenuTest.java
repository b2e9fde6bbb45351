/*
 * Drives each main-menu entry through emulator key presses. Each test checks the state number the
 * menu reaches, one behaviour inside that screen, and that the right soft key returns to state 2.
 * Results are read from private fields through Emulator's reflection helpers, not from drawn
 * output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's screens: settings, help, about, recommended games, game centre. */
public class MainMenuTest {

    @Test
    public void settingsChangeTheVolumeWithinItsBoundsAndReturn() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(2);
        assertEquals(14, menu.level);
        // The starting volume is read rather than assumed, so the Left press is checked as a drop
        // of 10 from whatever value the settings open with.
        int volume = Emulator.intField(menu, "volume");
        Emulator.press(Emulator.RIGHT); // focus moves to the volume bar
        Emulator.press(Emulator.LEFT);
        assertEquals(volume - 10, Emulator.intField(menu, "volume"));
        // Five presses of 10 lift volume - 10 by 50. From a start of 60 or more that would pass
        // 100, so the assert shows the bar stops there.
        for (int i = 0; i < 5; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals("volume stops at 100", 100, Emulator.intField(menu, "volume"));
        Emulator.press(Emulator.SOFT_RIGHT); // commits the volume
        // The shared resources get the new volume only after the first right soft key. The second
        // press then leaves the settings.
        assertEquals(100, Emulator.intField(GameBase.resources, "volume"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back from the menu's settings", 2, menu.level);
    }

    @Test
    public void helpPagesWrapBothWays() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(4);
        assertEquals(10, menu.level);
        // pageLayout[0] over pageLayout[1] per page, rounded up. For example, 25 at 10 per page
        // gives 24 / 10 + 1 = 3 pages.
        int pages = (GameBase.pageLayout[0] - 1) / GameBase.pageLayout[1] + 1;
        assertTrue("the help text has more than one page", pages > 1);
        Emulator.press(Emulator.LEFT);
        // currentPage is static, so it is read from the class rather than the instance, and it
        // counts from 1.
        assertEquals("left on page 1 wraps to the last page", pages, Emulator.intField(MenuScreen.class, "currentPage"));
        Emulator.press(Emulator.RIGHT);
        assertEquals("right on the last page wraps to page 1", 1, Emulator.intField(MenuScreen.class, "currentPage"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, menu.level);
    }

    @Test
    public void aboutShowsTableOneAndReturns() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(5);
        assertEquals(11, menu.level);
        assertTrue(GameBase.pageLayout[0] > 0);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, menu.level);
    }

    @Test
    public void recommendedGamesTurnPagesAndReturn() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(3);
        assertEquals(40, menu.level);
        // The recommended-games screen keeps its page position in its own object held by the menu,
        // not in the menu itself.
        Object pages = Emulator.field(menu, "pagedTextScreen");
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, Emulator.intField(pages, "pageIndex"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, menu.level);
    }

    @Test
    public void gameCentreQuestionGoesBackToTheMenu() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(6);
        assertEquals(33, menu.level);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, menu.level);
    }
}
