/*
 * Main-menu entry 7 shows state 45, and back there ends the MIDlet, which shows as the engine's
 * thread field set to null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitPageEndsTheMidlet() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(7);
        assertEquals(45, menu.level);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull("the frame loop has stopped", Emulator.field(Engine.getInstance(), "thread"));
    }
}
