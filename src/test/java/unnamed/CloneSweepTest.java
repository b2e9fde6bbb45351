/*
 * Starts the type-20 boss's private leap through reflection, then watches the world's 64 slots
 * frame by frame, counting the boss sprites marked inactive as clones. A start position per slot
 * and two 64-bit masks record which clones moved and which were drawn inside the view. The test
 * ends once the clones have come and gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The boss's clone sweep in the running game: the clones show, cross the view and are released. */
public class CloneSweepTest {

    private static int clones(GameData world) {
        int n = 0;
        for (int i = 0; i < 64; i++) {
            Sprite2 s = world.spriteAt(i);
            if (s instanceof EnemyBoss && ((EnemyBoss) s).inactive) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theBossesClonesSweepAcrossAndAreReleased() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 1);
        EnemyBoss boss = (EnemyBoss) FightTest.find(world, 20);
        assertNotNull("the boss", boss);
        Method leap = EnemyBoss.class.getDeclaredMethod("startLeap");
        leap.setAccessible(true);
        synchronized (Engine.getInstance()) {
            Sprite2.player.hitPoints = 999;
            // Positions are fixed point with 10 fraction bits, so 90 << 10 puts the player 90 px
            // left of the boss.
            Sprite2.player.posX = boss.posX - (90 << 10);
            Sprite2.player.posY = boss.posY;
            leap.invoke(boss);
        }
        int most = 0;
        long shown = 0, moved = 0;
        int[] startX = new int[64];
        for (int t = 0; t < 150; t++) {
            Emulator.frames(1);
            synchronized (Engine.getInstance()) {
                Sprite2.player.hitPoints = 999;
                most = Math.max(most, clones(world));
                for (int i = 0; i < 64; i++) {
                    Sprite2 s = world.spriteAt(i);
                    if (s instanceof EnemyBoss && ((EnemyBoss) s).inactive) {
                        // A startX of 0 means not yet recorded, so the first nonzero position
                        // becomes the start; a clone counts as moved once it is more than 40 px
                        // from it.
                        if (s.posX != 0 && startX[i] == 0) {
                            startX[i] = s.posX;
                        } else if (startX[i] != 0 && Math.abs(s.posX - startX[i]) > (40 << 10)) {
                            moved |= 1L << i;
                        }
                        // Seen means visible within the 240 px after camX; each slot owns one bit,
                        // which is why 64 slots fit in a long.
                        if (s.visible && s.posX > world.camX && s.posX < world.camX + (240 << 10)) {
                            shown |= 1L << i;
                        }
                    }
                }
            }
            // Stops as soon as clones have appeared and none remain, or after 150 frames.
            if (most > 0 && clones(world) == 0) {
                break;
            }
        }
        assertEquals("eight clones", 8, most);
        assertEquals("each shows in the view", 8, Long.bitCount(shown));
        assertEquals("each sweeps across", 8, Long.bitCount(moved));
        assertEquals("all released at the walls", 0, clones(world));
        LevelTest.load(menu, 0);
    }
}
