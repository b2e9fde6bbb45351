package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void bootReachesTheSoundPrompt() throws Exception {
        MenuScreen menu = Emulator.start();
        assertTrue("boot loading ends in the sound prompt", Emulator.waitFor(14));
        assertEquals(240, Engine.getInstance().getWidth());
        assertEquals(320, Engine.getInstance().getHeight());
        assertTrue(menu.level == 14);
    }
}
