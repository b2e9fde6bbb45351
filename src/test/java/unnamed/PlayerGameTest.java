/*
 * Drives the player through the emulated game loop instead of calling its methods: keys go to the
 * engine's key handlers, the emulator advances frames, and positions are read back from the shared
 * player sprite. The first test enters play from the main menu; the others load map 0 through
 * LevelTest. Positions are fixed point with 10 fraction bits, so the helpers shift right by 10 to
 * get pixels, and 257 << 10 reads back as 257.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player in the running game: map 0 of a new game, moved with the device keys. */
public class PlayerGameTest {

    /** Holds a device key for n frames. */
    private static void hold(int keyCode, int n) throws Exception {
        Engine.getInstance().keyPressed(keyCode);
        Emulator.frames(n);
        Engine.getInstance().keyReleased(keyCode);
        // One more frame runs after the release, so the caller reads a state in which the key is
        // already up.
        Emulator.frames(1);
    }

    private static int x() {
        return Sprite2.player.posX >> 10;
    }

    private static int feet() {
        return Sprite2.player.posY >> 10;
    }

    @Test
    public void walksJumpsAndLandsOnTheGroundOfMapZero() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Emulator.choose(0);
        assertTrue("new game reaches play", Emulator.waitFor(5));
        Emulator.frames(10);
        PlayerUnit p = Sprite2.player;
        assertTrue("stands on the ground (row 16, y 256)", p.onGround);
        // The feet at 257 sit one pixel below the ground top at 256, the same offset PlayerTest
        // finds at 129 over y 128.
        assertEquals(257, feet());
        int start = x();
        hold(Emulator.RIGHT, 6);
        assertTrue("walks right", x() > start + 6);
        assertEquals(0, p.facing);
        assertEquals(257, feet());
        hold(Emulator.LEFT, 30);
        assertEquals("faces left", Integer.MIN_VALUE, p.facing);
        // Column 0 ends at x 16, and the player stops with its origin 8 px further right, at 24.
        assertEquals("stops at the wall of column 0", 16 + 8, x());
        Emulator.press(Emulator.UP);
        assertFalse("jumps", p.onGround);
        assertTrue(feet() < 257);
        Emulator.frames(30);
        assertTrue("lands again", p.onGround);
        assertEquals(257, feet());
        assertEquals(5, menu.level);
    }

    /** Right held while up is tapped: the run goes on through the jump. */
    @Test
    public void aRunJumpCoversGround() throws Exception {
        LevelTest.load(LevelTest.play(), 0);
        LevelTest.placePlayer(40, 257);
        Emulator.frames(3);
        PlayerUnit p = Sprite2.player;
        // Right stays pressed through take-off and is let go only after 8 airborne frames, so the
        // distance from take-off covers the time in the air.
        Engine.getInstance().keyPressed(Emulator.RIGHT);
        Emulator.frames(12);
        Emulator.press(Emulator.UP);
        int start = x();
        assertFalse("jumps", p.onGround);
        Emulator.frames(8);
        Engine.getInstance().keyReleased(Emulator.RIGHT);
        assertTrue("runs on in the air: " + (x() - start), x() > start + 30);
    }

    /** MicroEmulator reports the release of '*' as '8' and the next press as a repeat. */
    @Test
    public void theStarKeyAttacksAtEveryPress() throws Exception {
        LevelTest.load(LevelTest.play(), 0);
        Emulator.frames(3);
        PlayerUnit p = Sprite2.player;
        Engine engine = Engine.getInstance();
        for (int i = 0; i < 2; i++) {
            // Holding the engine's lock keeps a frame from running between press and release, so
            // both arrive together.
            synchronized (engine) {
                if (i == 0) {
                    engine.keyPressed('*');
                } else {
                    engine.keyRepeated('*');
                }
                engine.keyReleased('8');
            }
            Emulator.frames(2);
            assertTrue("attack " + i, p.isAttacking());
            // Waits up to 60 frames for the attack to end, so the second press has to start a new
            // attack.
            for (int n = 0; n < 60 && p.isAttacking(); n++) {
                Emulator.frames(1);
            }
        }
    }
}
