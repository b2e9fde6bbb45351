/*
 * Walks the start-up chain to state 27 without pressing '*', which would leave the intro. It
 * follows the cards through the private guidePage and bounceTick fields. The figures' counter
 * stays 0 until the third card, then keeps growing through the fourth, which ends in the main
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The intro's cards (state 27) between the notice and the main menu. */
public class IntroTest {

    @Test
    public void theLastTwoCardsShowTheirSevenFigures() throws Exception {
        MenuScreen menu = Emulator.start();
        // loading (1), then OK on the sound prompt (14) and on the notice (32)
        long end = System.currentTimeMillis() + 30000;
        while (menu.level != 27 && System.currentTimeMillis() < end) {
            if (menu.level == 14 || menu.level == 32) {
                Emulator.press(Emulator.FIRE);
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals(27, menu.level);
        waitForCard(menu, 2);
        assertEquals("no figures before the third card", 0, Emulator.intField(menu, "bounceTick"));
        waitForCard(menu, 3);
        int figures = Emulator.intField(menu, "bounceTick");
        assertTrue("the third card's figures moved", figures > 0);
        // Up to 60 s for the last card to run out on its own, ten frames at a time.
        end = System.currentTimeMillis() + 60000;
        while (menu.level == 27 && System.currentTimeMillis() < end) {
            Emulator.frames(10);
        }
        assertEquals("the last card ends in the main menu", 2, menu.level);
        assertTrue("the last card's figures moved", Emulator.intField(menu, "bounceTick") > figures);
    }

    /** Waits for card (0..3), known by its text: messages 4..7. */
    private static void waitForCard(MenuScreen menu, int card) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // guidePage holds the message shown: 4 for card 0, up to 7 for card 3.
        while (Emulator.intField(menu, "guidePage") != card + 4 && System.currentTimeMillis() < end) {
            Emulator.frames(1);
        }
        assertEquals(card + 4, Emulator.intField(menu, "guidePage"));
    }
}
