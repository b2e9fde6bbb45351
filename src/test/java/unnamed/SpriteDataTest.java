/*
 * Checks the animation sets that boot loading puts into Sprite.sprites against what game code
 * indexes: row and frame counts, drawing bounds and hit boxes. The emulator boots once and the
 * tests wait for state 14 before reading the tables. NEEDS gives minimum sizes per sprite id, and
 * the other tests walk fixed lists of ids.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the animation data loaded at boot (res/sprites.txt). */
public class SpriteDataTest {

    /** Sprite ids and their minimum frames per row: {id, rows, row, frames, row, frames ...}. */
    private static final int[][] NEEDS = {
            { 0, 27, 25, 1, 26, 1 }, { 37, 36, 31, 1, 32, 1, 33, 1, 34, 1, 35, 1 },
            { 60, 1 }, { 64, 2 }, { 65, 1 }, { 66, 1 }, { 69, 1 }, { 86, 1, 0, 12 },
            { 1, 6, 1, 3, 2, 3 }, { 2, 6, 1, 3, 2, 3 }, { 3, 6, 1, 3, 2, 3 }, { 7, 2 }, { 8, 2 },
            { 10, 5, 2, 8, 3, 7 }, { 11, 5, 2, 8, 3, 7 }, { 15, 5 }, { 16, 5 }, { 19, 3 },
            { 20, 11, 10, 10, 3, 8, 4, 8, 7, 8 }, { 21, 10, 9, 10, 4, 8, 7, 8 },
            { 22, 5, 2, 14, 3, 10 }, { 23, 5, 2, 15, 3, 13 }, { 24, 6, 2, 10, 4, 12 },
            { 26, 6, 3, 12 }, { 27, 5, 3, 14 }, { 61, 8, 4, 9, 6, 17 },
            { 30, 9, 1, 6 }, { 32, 9, 1, 6 }, { 33, 5, 2, 5 }, { 39, 2 }, { 49, 2 }, { 75, 3 },
            { 70, 15 }, { 71, 15 }, { 68, 15 }, { 43, 9 }, { 84, 9 }, { 51, 36 }, { 53, 2 },
            { 74, 1 }, { 81, 2 }, { 50, 7 }, { 54, 6 }, { 55, 19, 10, 4 }, { 59, 21 }, { 36, 6 },
            { 35, 1 }, { 78, 1 },
            { 4, 1 }, { 5, 1 }, { 6, 1 }, { 9, 1 }, { 12, 1 }, { 13, 1 }, { 14, 1 }, { 17, 1 },
            { 18, 1 }, { 34, 1 }, { 25, 6 }, { 28, 1 }, { 29, 1 }, { 67, 1 },
            { 42, 2 }, { 45, 1 }, { 46, 1 }, { 48, 1 }, { 58, 1 }, { 62, 1 }, { 63, 1 } };

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
        assertTrue("boot loading ends", Emulator.waitFor(14));
    }

    @Test
    public void everyUsedSpriteHasItsRowsAndFrames() {
        for (int i = 0; i < NEEDS.length; i++) {
            // For { 0, 27, 25, 1, 26, 1 }, sprite 0 needs at least 27 rows, and rows 25 and 26
            // need at least one frame each; { 60, 1 } only asks for one row.
            int[] n = NEEDS[i];
            Sprite s = Sprite.sprites[n[0]];
            assertNotNull("sprite " + n[0], s);
            assertNotNull("sheet of sprite " + n[0], s.sheet);
            assertTrue("rows of sprite " + n[0], s.rowCount >= n[1]);
            for (int r = 0; r < s.rowCount; r++) {
                // Every row, listed or not, needs a frame, and its piece table needs one entry per
                // frame.
                assertTrue("sprite " + n[0] + " row " + r, s.framesPerRow[r] >= 1);
                assertTrue(s.pieces[r].length == s.framesPerRow[r]);
            }
            // Row and frame pairs start at index 2; k + 1 < n.length skips a lone trailing value,
            // and a two-value entry checks no row.
            for (int k = 2; k + 1 < n.length; k += 2) {
                assertTrue("sprite " + n[0] + " row " + n[k] + " frames",
                        s.framesPerRow[n[k]] >= n[k + 1]);
            }
        }
    }

    @Test
    public void everySpriteTypeTheWorldCanBuildHasASet() {
        int[] types = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36, 37, 39, 42, 43, 45, 46,
                48, 49, 50, 51, 53, 54, 55, 58, 59, 61, 62, 63, 67, 68, 70, 71, 74, 75, 78, 81,
                84 };
        // Ids missing from the list above, such as 31 or 38, are not checked.
        for (int i = 0; i < types.length; i++) {
            Sprite s = Sprite.sprites[types[i]];
            assertNotNull("sprite " + types[i], s);
            // bounds enclose the origin's piece, so culling works
            assertTrue(s.boundLeft < s.boundRight && s.boundTop < s.boundBottom);
        }
    }

    @Test
    public void bodyAndAttackBoxesLetHitsHappen() {
        Sprite p = Sprite.sprites[0];
        // Row 0 of the player's body box is at least 14 by 30 px.
        assertTrue("player about 16 px wide", p.hitRight[0] - p.hitLeft[0] >= 14);
        assertTrue("player about 32 px high", p.hitBottom[0] - p.hitTop[0] >= 30);
        // In row 13 the attack box ends further right than the body box.
        assertTrue("attack rows reach in front", p.altRight[13] > p.hitRight[13]);
        int[] enemies = { 1, 2, 3, 7, 8, 10, 11, 15, 16, 19, 20, 21, 22, 23, 24, 26, 27, 61 };
        for (int i = 0; i < enemies.length; i++) {
            Sprite e = Sprite.sprites[enemies[i]];
            for (int r = 0; r < e.rowCount; r++) {
                // Every row of every listed enemy needs a body of at least 20 by 30 px and a
                // non-empty attack box.
                assertTrue(e.hitRight[r] - e.hitLeft[r] >= 20 && e.hitBottom[r] - e.hitTop[r] >= 30);
                assertTrue("enemy " + enemies[i] + " attack box", e.altRight[r] > e.altLeft[r]
                        && e.altBottom[r] > e.altTop[r]);
            }
        }
        int[] touched = { 43, 84, 49, 68, 70, 71, 75, 81, 51, 39 };
        for (int i = 0; i < touched.length; i++) {
            Sprite t = Sprite.sprites[touched[i]];
            // These ids only need a non-empty body box in row 0.
            assertTrue(t.hitRight[0] > t.hitLeft[0] && t.hitBottom[0] > t.hitTop[0]);
        }
    }
}
