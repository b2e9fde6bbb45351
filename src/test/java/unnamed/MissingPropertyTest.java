/*
 * Starts the emulator from a JAD without the game-centre URL property and confirms the game-centre
 * question. It then checks that frames keep advancing, the menu stays in state 33, and the right
 * soft key still returns to state 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A JAD without QQGameUrl: confirming the game-centre question requests no link and the game goes on. */
public class MissingPropertyTest {

    @Test
    public void gameCentreWithoutItsUrlKeepsTheGameRunning() throws Exception {
        Emulator.start("src/test/resources/noqq.jad");
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(6);
        assertEquals(33, menu.level);
        Emulator.press(Emulator.FIRE);
        int frame = Engine.getInstance().frameCount;
        Emulator.frames(3);
        assertTrue("the frame loop still runs", Engine.getInstance().frameCount > frame);
        assertEquals(33, menu.level);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, menu.level);
    }
}
