/*
 * Tests the byte records a Player writes and reads: the slot state record, the extras record with
 * play time and area, the profile used by the quick save, and SaveStore's numbered records. Each
 * player test runs while holding the engine's lock, so no frame changes the player between setting
 * and checking. player() first writes distinctive values into the player and into the static
 * tables it shares with GameData. Round trips are checked field by field and by comparing
 * re-exported bytes, and truncated, null or oversized input must leave the state as it was.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The layouts of the slot records, the profile record and the store wrapper, at their edges. */
public class SaveRecordTest {

    /** The player of a game in play, stopped by the engine's lock while a test holds it. */
    private static Object play() throws Exception {
        LevelTest.play();
        // The engine instance is the lock the tests synchronize on.
        return Engine.getInstance();
    }

    /** The player with some distinct state. */
    private static Player player() throws Exception {
        Player p = Sprite2.player;
        // reset(true) clears earlier values, so every field checked later was set here.
        p.reset(true);
        p.gold = 123456;
        p.level = 3;
        p.hitPoints = 42;
        p.inventory.items.removeAllElements();
        p.inventory.add(0, 5, 1, true);
        p.inventory.add(2, 1, 0, true);
        p.equipped.items.removeAllElements();
        p.equipped.add(4, 1, 0, true);
        p.currentHero = 1;
        p.partySize = 2;
        p.partyIds = new int[] { 3, 4 };
        // The second hero has an empty layout, so the record has to carry a zero-length list too.
        p.heroLayouts = new int[][] { { 1, 2 }, {} };
        Player.trackedIds[0] = 9;
        Player.trackedCounts[0] = 2;
        GameData.collectedItems[0] = 1;
        GameData.collectedItems[1] = 7;
        p.posX = 100 << 10;
        // 100 << 10 and 250 << 10 are read back as the pixel values 100 and 250 in placeX and
        // placeY.
        p.posY = 250 << 10;
        return p;
    }

    @Test
    public void recordOneRoundTripsAndSetsTheLevelAndPosition() throws Exception {
        synchronized (play()) {
            Player p = player();
            int map = GameData.mapId;
            byte[] rec = p.exportState();
            p.reset(true);
            // The map choice is first set to a wrong value, map + 5, so the later check proves
            // loadState wrote the record's map back.
            GameBase.selectedOption = map + 5;
            p.loadState(rec);
            assertEquals(123456, p.gold);
            assertEquals(3, p.level);
            assertEquals(42, p.hitPoints);
            assertEquals(2, p.inventory.size());
            assertEquals(5, p.inventory.countAt(0));
            assertEquals(4, p.equipped.getValue(0, 0));
            assertEquals(1, p.currentHero);
            assertArrayEquals(new int[] { 3, 4 }, p.partyIds);
            assertEquals(2, p.heroLayouts.length);
            assertArrayEquals(new int[] { 1, 2 }, p.heroLayouts[0]);
            assertEquals(0, p.heroLayouts[1].length);
            assertEquals(9, Player.trackedIds[0]);
            // Tracked entries not set in player() come back as -1.
            assertEquals(-1, Player.trackedIds[1]);
            assertEquals(7, GameData.collectedItems[1]);
            assertEquals(map, GameBase.selectedOption);
            assertEquals(100, Player.placeX);
            assertEquals(250, Player.placeY);
            assertEquals("the level is loaded afresh to place the player", -1, Resources.cachedLevel);
            assertArrayEquals("the checkpoint", rec, MenuScreen.saveData);
            Player.placeX = -1;
            assertArrayEquals("same state, same bytes", rec, p.exportState());
        }
    }

    @Test
    public void anIncompleteOrForeignRecordChangesNothing() throws Exception {
        synchronized (play()) {
            Player p = player();
            byte[] rec = p.exportState();
            GameBase.selectedOption = 0;
            p.reset(true);
            p.gold = 55;
            byte[] before = p.exportState();
            // Every prefix of the record, from 0 bytes up to one byte short, must be turned away
            // without changing anything.
            for (int n = 0; n < rec.length; n++) {
                byte[] part = new byte[n];
                System.arraycopy(rec, 0, part, 0, n);
                p.loadState(part);
                assertArrayEquals("cut at " + n, before, p.exportState());
            }
            p.loadState(null);
            assertArrayEquals(before, p.exportState());
            // a list count that no record could hold
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            // Eighteen ints of 1 followed by a list count of -1; the second variant makes that
            // count 0x7FFFFFFF, 2147483647, and neither may change the player, the map choice or
            // placeX.
            for (int i = 0; i < 3 + 15; i++) {
                out.writeInt(1);
            }
            out.writeInt(-1);
            p.loadState(b.toByteArray());
            byte[] huge = b.toByteArray();
            // DataOutputStream writes big-endian, so length - 4 is the most significant byte of
            // the last int.
            huge[huge.length - 4] = 0x7f;
            p.loadState(huge);
            assertArrayEquals(before, p.exportState());
            assertEquals(0, GameBase.selectedOption);
            assertEquals(-1, Player.placeX);
        }
    }

    @Test
    public void recordTwoHoldsThePlayTimeAndTheAreaTheSlotListShows() throws Exception {
        synchronized (play()) {
            player();
            MenuScreen.setPlayTime(300, 59, 77);
            byte[] rec = Sprite2.player.exportExtras();
            // 300 hours are stored as 127.
            assertEquals("hours stop at 127, a byte the list prints", 127, rec[0]);
            assertEquals(59, rec[1]);
            // Byte 2 is an index into text table 1, the area names the slot list prints.
            assertTrue(rec[2] >= 0 && rec[2] < Resources.textTables[1].length);
            assertEquals("城外小路", Resources.textTables[1][0]);
            assertEquals("首领大厅", Resources.textTables[1][1]);
            MenuScreen.setPlayTime(0, 0, 0);
            // Bytes read as hours 2, minutes 5, area 1, then the big-endian int 0, 0, 1, 2 = 1 *
            // 256 + 2 = 258 world ticks.
            Sprite2.player.loadProgress(new byte[] { 2, 5, 1, 0, 0, 1, 2 });
            assertEquals(2, Emulator.intField(MenuScreen.class, "hours"));
            assertEquals(5, Emulator.intField(MenuScreen.class, "minutes"));
            assertEquals(258, Emulator.intField(MenuScreen.class, "worldTicks"));
            // A record that ends after the area byte still sets hours and minutes, and worldTicks
            // becomes 0.
            Sprite2.player.loadProgress(new byte[] { 4, 6, 0 });
            assertEquals("no ticks: 0", 0, Emulator.intField(MenuScreen.class, "worldTicks"));
            // A single byte and null are both too short, so the hours stay at 4 from the previous
            // load.
            Sprite2.player.loadProgress(new byte[] { 9 });
            Sprite2.player.loadProgress(null);
            assertEquals("too short: unchanged", 4, Emulator.intField(MenuScreen.class, "hours"));
        }
    }

    @Test
    public void theProfileCarriesStatsAndListsButNoPlaceOrPickups() throws Exception {
        synchronized (play()) {
            Player p = player();
            byte[] profile = p.getQuickSaveData();
            p.reset(true);
            GameBase.selectedOption = 0;
            // The profile restores stats and lists but leaves pickups, tracked ids, the place and
            // the map choice at their reset values.
            p.loadProfile(profile);
            assertEquals(123456, p.gold);
            assertEquals(2, p.inventory.size());
            assertEquals(0, GameData.collectedItems[1]);
            assertEquals(-1, Player.trackedIds[0]);
            assertEquals(-1, Player.placeX);
            assertEquals(0, GameBase.selectedOption);
            // Three zero bytes and null both leave the gold of the previous profile.
            p.loadProfile(new byte[] { 0, 0, 0 });
            p.loadProfile(null);
            assertEquals(123456, p.gold);
        }
    }

    @Test
    public void theRestartsRestoreTheLevelEntryOrTheCheckpoint() throws Exception {
        synchronized (play()) {
            Player p = player();
            // enterLevel keeps a copy that restartLevel returns to, with no saved place.
            p.enterLevel();
            p.gold = 1;
            p.hitPoints = 0;
            p.restartLevel();
            assertEquals("as on entering the level", 123456, p.gold);
            assertEquals(42, p.hitPoints);
            assertEquals("the level's own start", -1, Player.placeX);
            // Loading the player's own record makes it the checkpoint that restartFromCheckpoint
            // returns to, position included.
            p.loadState(p.exportState());
            Player.placeX = -1;
            p.gold = 2;
            p.restartFromCheckpoint();
            assertEquals("as saved", 123456, p.gold);
            assertEquals("at the saved place", 100, Player.placeX);
            Player.placeX = -1;
        }
    }

    @Test
    public void aStoreRecordIsPresentOnlyOnceWritten() throws Exception {
        Emulator.start();
        SaveStore store = new SaveStore("SaveRecordTest", 2);
        // Records are numbered from 1, and neither is present before a write.
        assertTrue(!store.hasRecord(1) && !store.hasRecord(2));
        store.writeRecord(new byte[] { 1, 2, 3 }, 2);
        assertTrue(!store.hasRecord(1) && store.hasRecord(2));
        assertArrayEquals(new byte[] { 1, 2, 3 }, store.readRecord(2));
        store.writeRecord(new byte[] { 4 }, 2);
        assertArrayEquals("replaced", new byte[] { 4 }, store.readRecord(2));
        // Writing record 4 into a store made with 2 adds it, while a number never written, such as
        // 9, reads as null.
        store.writeRecord(new byte[] { 5 }, 4);
        assertNotNull("beyond n: added", store.readRecord(4));
        assertEquals(null, store.readRecord(9));
    }
}
