/*
 * Checks that the grid transition frames a level load every time, not only the first. A door from
 * play must close the grid over the screen, show the progress alone on the first loading frame and
 * end on the grid's full step. A new game from the menu must also end on that full step. Private
 * fields are sampled under the engine lock while state 4 lasts, so the frame loop cannot change
 * them mid-read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The loading screen of state 4 and its grid, on every load and not just the first. */
public class LoadingTest {

    @Test
    public void everyLoadShowsItsGrid() throws Exception {
        MenuScreen menu = LevelTest.play(); // the first load
        boolean closing = false, progressAlone = false;
        // The option is selected under the engine lock, so the frame thread cannot advance the
        // menu while the selection changes it.
        synchronized (Engine.getInstance()) {
            menu.selectOption(1); // a door to map 1
        }
        // the grid closes over the screen (steps 3..9), then the first loading frame shows the
        // progress alone (no load step yet)
        long end = System.currentTimeMillis() + 20000;
        // Polls every 2 ms for up to 20 s. The flags are OR-ed because a grid step may last a
        // single frame, and one sample that sees it is enough.
        while (menu.level == 4 && System.currentTimeMillis() < end) {
            synchronized (Engine.getInstance()) {
                int grid = Emulator.intField(menu, "transitionStep");
                closing |= grid >= 3 && grid <= 10;
                progressAlone |= grid == 22 && Emulator.intField(menu, "loadStep") == 0;
            }
            Thread.sleep(2);
        }
        assertTrue(Emulator.waitFor(5));
        assertTrue("the grid closed before loading", closing);
        assertTrue("the first loading frame drew the progress alone", progressAlone);
        assertEquals("the grid's full step covered the last loading frame", 11,
                Emulator.intField(menu, "transitionStep"));

        // a new game: no closing grid, the full step on the last loading frame
        SaveTest.quit(menu);
        synchronized (Engine.getInstance()) {
            menu.transitionStep = 30; // past the grid, so that 11 can come only from this load
        }
        Emulator.choose(0);
        assertTrue(Emulator.waitFor(5));
        assertEquals("the grid covered the last loading frame", 11, Emulator.intField(menu, "transitionStep"));
    }
}
