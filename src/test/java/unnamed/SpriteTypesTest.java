/*
 * Runs each sprite type in PLACED on map 0 for up to 40 frames. It checks that nothing reaches
 * standard error and that each type changes frame, position or flags and is visible at least once.
 * A second test walks the player onto a type 81 sprite and checks that the sprite holds the player
 * until UP is pressed. Both tests end by loading map 1 and then map 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Every sprite type the maps place runs in play: it updates and draws without throwing. */
public class SpriteTypesTest {

    /** The types placed on the road east of x 960 on map 0. */
    static final int[] PLACED = { 74, 3, 49, 7, 8, 75, 10, 11, 30, 32, 33, 15, 16, 81, 19, 51, 43, 22, 23, 24, 27, 61, 26 };

    @Test
    public void eachPlacedTypeUpdatesAndDrawsForSomeSecondsWithoutThrowing() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 0);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Standard error goes into a buffer with auto-flush, so anything printed while these
        // sprites run lands in err.
        System.setErr(new PrintStream(err, true));
        // Types that never changed or were never visible are collected here, so one failing type
        // does not hide the others.
        StringBuffer still = new StringBuffer();
        try {
            for (int k = 0; k < PLACED.length; k++) {
                Sprite2 s = FightTest.find(world, PLACED[k]);
                assertNotNull("type " + PLACED[k] + " is on the map", s);
                int ticks = world.tickCount;
                int changes = 0, shown = 0;
                int frame = s.frame, x = s.posX, y = s.posY, flags = s.flags;
                // The loop stops early once the sprite's slot no longer holds it.
                for (int t = 0; t < 40 && world.spriteAt(s.slot) == s; t++) {
                    synchronized (Engine.getInstance()) {
                        PlayerUnit p = Sprite2.player;
                        // 999 keeps the player alive through the run; hit points go back to the
                        // maximum in the finally block.
                        p.hitPoints = 999;
                        // This runs at t = 0, 10, 20 and 30, so the player is set beside the
                        // sprite four times.
                        if (t % 10 == 0) {
                            // 60 px to its left on its own floor
                            p.posX = s.posX - (60 << 10);
                            p.posY = s.posY;
                            p.setFacing(false);
                        }
                    }
                    Emulator.frames(1);
                    synchronized (Engine.getInstance()) {
                        // A frame counts as a change if the frame, position or flags differ from
                        // the values read after the previous frame.
                        if (s.frame != frame || s.posX != x || s.posY != y || s.flags != flags) {
                            changes++;
                        }
                        frame = s.frame;
                        x = s.posX;
                        y = s.posY;
                        flags = s.flags;
                        shown += s.visible ? 1 : 0;
                    }
                }
                assertTrue("the world ran", world.tickCount > ticks + 20);
                if (changes == 0 || shown == 0) {
                    still.append(" ").append(PLACED[k]);
                }
                // err is never cleared, so this asserts that nothing has been printed since the
                // first type began.
                assertEquals("type " + PLACED[k] + " throws nothing", "", err.toString());
            }
        } finally {
            // Standard error is restored in finally, so a failed assert does not leave it
            // captured.
            System.setErr(old);
            Sprite2.player.hitPoints = Sprite2.player.maxHitPoints;
        }
        assertEquals("every type moves or animates on screen", "", still.toString());
        LevelTest.load(menu, 1);
        LevelTest.load(menu, 0);
    }

    @Test
    public void aRideHoldsThePlayerUntilUpIsPressed() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 0);
        Sprite2 ride = FightTest.find(world, 81);
        synchronized (Engine.getInstance()) {
            // the walkers around it
            world.releaseSlot(FightTest.find(world, 16).slot);
            world.releaseSlot(FightTest.find(world, 19).slot);
        }
        // Positions carry 10 fraction bits, so >> 10 gives pixels. A ride at posX 1024000 sits at
        // x 1000, and the player goes to x 960 at y 256.
        LevelTest.placePlayer((ride.posX >> 10) - 40, 256);
        Emulator.frames(3);
        Engine engine = Engine.getInstance();
        synchronized (engine) {
            engine.keyPressed(Emulator.RIGHT);
        }
        Emulator.frames(20);
        synchronized (engine) {
            engine.keyReleased(Emulator.RIGHT);
        }
        PlayerUnit p = Sprite2.player;
        // The held flag and an overlap found by hitsSprite with 0 must both be true.
        assertTrue("walking onto the ride holds the player", p.held && ride.hitsSprite(p, 0));
        int x = p.posX;
        Emulator.frames(10);
        assertEquals("it stays", x, p.posX);
        Emulator.press(Emulator.UP);
        Emulator.frames(3);
        // 20 << 10 is 20 px in the same fixed point, so the player must be more than 20 px above
        // the ride.
        assertTrue("up lets go: the player jumps", !p.held && p.posY < ride.posY - (20 << 10));
        LevelTest.load(menu, 1);
        LevelTest.load(menu, 0);
    }
}
