/*
 * Drives the save, load and new-game screens with key presses, checking menu.level and private
 * MenuScreen fields such as saveSlot and subState, which are read by reflection. A save starts by
 * placing the player on map 0's save point, which opens screen 24; quit leaves through the in-game
 * menu for the main menu (2); a load takes main-menu entry 1. The tests then read the stores
 * directly: slot record 1 holds the exported state, record 2 the extras, and a settings store
 * holds the quick-save marker and profile. The emulator is shared, so tests that need the main
 * menu first check whether they are in play (5).
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The save screen (24), the load screen (25), the new-game prompt (26) and the quick save. */
public class SaveTest {

    /** From play on map 0: the save point's screen saves to slot (0..2); back to play. */
    static void saveAtThePoint(MenuScreen menu, int slot) throws Exception {
        LevelTest.placePlayer(168, 192);
        assertTrue("the save point opens the save screen", Emulator.waitFor(24));
        // At most three DOWN presses are tried to bring the cursor to the wanted slot.
        for (int i = 0; i < 3 && Emulator.intField(menu, "saveSlot") != slot; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(slot, Emulator.intField(menu, "saveSlot"));
        Emulator.press(Emulator.FIRE);
        // The first OK only asks (subState 1), and the slot is written on a later one.
        assertEquals("the first OK asks", 1, Emulator.intField(menu, "subState"));
        Emulator.press(Emulator.UP);
        assertEquals("the cursor stays while asking", slot, Emulator.intField(menu, "saveSlot"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back while asking: the slots again", 0, Emulator.intField(menu, "subState"));
        assertEquals(24, menu.level);
        Emulator.press(Emulator.FIRE);
        // The first OK asks again and the second confirms; four frames let the save complete.
        Emulator.press(Emulator.FIRE);
        Emulator.frames(4);
        assertEquals("saved: the screen takes a new choice", 0, Emulator.intField(menu, "subState"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
    }

    /** The in-game menu's quit row, confirmed: the main menu. */
    static void quit(MenuScreen menu) throws Exception {
        // Row 5 of the in-game menu is quit, and one OK confirms it.
        LevelTest.chooseRow(menu, 5);
        Emulator.press(Emulator.FIRE);
        assertEquals(2, menu.level);
    }

    /** Main menu entry 1, slot chosen and confirmed twice (a saved one: asked, back, asked again). */
    static void loadSlot(MenuScreen menu, int slot) throws Exception {
        Emulator.choose(1);
        assertEquals(25, menu.level);
        for (int i = 0; i < 3 && Emulator.intField(menu, "saveSlot") != slot; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        // A saved slot asks after the first OK and an empty one does not; for a saved slot the
        // test backs out once to check the prompt returns to the list, then asks again.
        if (Emulator.intField(menu, "subState") == 1) {
            Emulator.press(Emulator.SOFT_RIGHT);
            assertEquals("back while asking: the slots again", 25, menu.level);
            assertEquals(0, Emulator.intField(menu, "subState"));
            Emulator.press(Emulator.FIRE);
        }
        // This OK loads a saved slot and does nothing on an empty one.
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void savedSlotLoadsBackIntoTheSameLevelPositionGoldAndBag() throws Exception {
        MenuScreen menu = LevelTest.play();
        LevelTest.load(menu, 0);
        // These changes are made while holding the engine's lock, so no frame runs in between.
        synchronized (Engine.getInstance()) {
            Sprite2.player.gold = 777;
            Sprite2.player.inventory.add(2, 1, 0, true);
        }
        int bag = Sprite2.player.inventory.size();
        saveAtThePoint(menu, 1);
        assertTrue(menu.saveSlots[1].hasRecord(1));
        assertTrue(menu.saveSlots[1].hasRecord(2));
        // Byte 2 of record 2 is the area index, and map 0 gives 0.
        assertEquals("the area shown is map 0's", 0, menu.saveSlots[1].readRecord(2)[2]);
        // Every byte of the options store's record 1 must be 0.
        byte[] options = ((SaveStore) Emulator.field(menu, "optionsStore")).readRecord(1);
        for (int i = 0; i < options.length; i++) {
            assertEquals("the options record: nothing paid", 0, options[i]);
        }
        byte[] saved = menu.saveSlots[1].readRecord(1);
        int x = Sprite2.player.posX >> 10, y = Sprite2.player.posY >> 10;
        assertEquals(168, x);

        // elsewhere, poorer, bag emptied, on map 1
        synchronized (Engine.getInstance()) {
            Sprite2.player.gold = 5;
            Sprite2.player.inventory.items.removeAllElements();
        }
        // Loading map 1 takes the player away from the saved map before quitting.
        LevelTest.load(menu, 1);
        quit(menu);

        loadSlot(menu, 1);
        assertTrue("loaded into play", Emulator.waitFor(5));
        assertEquals(0, GameData.mapId);
        assertEquals(x, Sprite2.player.posX >> 10);
        // The vertical position may differ by up to 2 px after the load, while the horizontal one
        // must match.
        assertTrue(Math.abs(y - (Sprite2.player.posY >> 10)) <= 2);
        assertEquals(777, Sprite2.player.gold);
        assertEquals(bag, Sprite2.player.inventory.size());
        assertEquals(2, Sprite2.player.inventory.getValue(0, bag - 1));
        assertArrayEquals("the loaded record is the checkpoint", saved, MenuScreen.saveData);
        // standing on the save point again opens its screen; back returns to play
        Emulator.frames(3);
        // The player comes back on the save point, so screen 24 may open again, and back closes
        // it.
        if (menu.level == 24) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        assertEquals(5, menu.level);
    }

    @Test
    public void anEmptySlotCannotBeLoadedAndBackReturnsToTheMenu() throws Exception {
        MenuScreen menu = Emulator.start();
        if (menu.level == 5) {
            quit(menu);
        } else {
            Emulator.mainMenu();
        }
        // Slot index 2, the third, is never written by these tests.
        assertFalse("slot 3 is never used here", menu.saveSlots[2].hasRecord(1));
        loadSlot(menu, 2);
        assertEquals("nothing loads", 25, menu.level);
        assertEquals("no confirmation", 0, Emulator.intField(menu, "subState"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back: the main menu", 2, menu.level);
    }

    @Test
    public void newGameAsksFirstWhileASlotIsSaved() throws Exception {
        MenuScreen menu = Emulator.start();
        if (menu.level == 5) {
            quit(menu);
        } else {
            Emulator.mainMenu();
        }
        synchronized (Engine.getInstance()) {
            // Writing both records of slot 0 directly makes it count as saved, so a new game has
            // to ask first.
            menu.saveSlots[0].writeRecord(Sprite2.player.exportState(), 1);
            menu.saveSlots[0].writeRecord(Sprite2.player.exportExtras(), 2);
            Sprite2.player.gold = 999;
        }
        Emulator.choose(0);
        assertEquals("the prompt", 26, menu.level);
        Emulator.press(Emulator.FIRE);
        assertEquals("OK: back to the main menu, as the code has it", 2, menu.level);
        Emulator.choose(0);
        assertEquals(26, menu.level);
        // Back on the prompt starts the new game, which replaces the gold of 999 set above.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back: a new game", Emulator.waitFor(5));
        assertEquals(0, GameData.mapId);
        assertTrue("new game values", Sprite2.player.gold != 999);
    }

    @Test
    public void theQuickSavedProfileIsCarriedIntoTheNextNewGame() throws Exception {
        MenuScreen menu = LevelTest.play();
        LevelTest.load(menu, 1);
        synchronized (Engine.getInstance()) {
            Sprite2.player.gold = 4321;
            Sprite2.player.level = 7;
            Sprite2.player.inventory.items.removeAllElements();
            Sprite2.player.inventory.add(5, 1, 0, true);
        }
        // Taken before the end point, to compare with the bytes the quick save writes.
        byte[] profile = Sprite2.player.getQuickSaveData();
        // the end point completes the game: quick save to the settings store
        LevelTest.placePlayer(760, 256);
        assertTrue(Emulator.waitFor(8));
        SaveStore settings = (SaveStore) Emulator.field(menu, "settingsStore");
        // Record 1 becomes the marker {0, 1} that a new game reads, and record 2 holds the same
        // bytes as getQuickSaveData.
        assertArrayEquals(new byte[] { 0, 1 }, settings.readRecord(1));
        assertArrayEquals(profile, settings.readRecord(2));

        synchronized (Engine.getInstance()) {
            // goToMainMenu is private, so it is called by reflection under the lock; gold is then
            // zeroed, so only the profile can bring back 4321.
            Method m = MenuScreen.class.getDeclaredMethod("goToMainMenu");
            m.setAccessible(true);
            m.invoke(menu);
            Sprite2.player.gold = 0;
        }
        newGame(menu);
        assertEquals("carried gold", 4321, Sprite2.player.gold);
        assertEquals(7, Sprite2.player.level);
        assertEquals(1, Sprite2.player.inventory.size());
        assertEquals(5, Sprite2.player.inventory.getValue(0, 0));
        assertEquals("at the first map's start", 0, GameData.mapId);

        // the first slot save after it clears the marker: the game after that starts afresh
        saveAtThePoint(menu, 1);
        // The slot save has set the marker back to {0, 0}.
        assertArrayEquals(new byte[] { 0, 0 }, settings.readRecord(1));
        quit(menu);
        newGame(menu);
        assertTrue("start values", Sprite2.player.gold != 4321);
        assertEquals(1, Sprite2.player.level);
    }

    @Test
    public void aSlotSavedAfterTwoMinutesOfPlayShowsThem() throws Exception {
        MenuScreen menu = Emulator.start();
        if (menu.level != 5) {
            Emulator.mainMenu();
            newGame(menu);
        }
        LevelTest.load(menu, 0);
        synchronized (Engine.getInstance()) {
            MenuScreen.setPlayTime(0, 0, 0);
        }
        // two minutes and five seconds of play pass, 25 s at a time while the world ticks
        java.lang.reflect.Field start = MenuScreen.class.getDeclaredField("playClockStart");
        start.setAccessible(true);
        for (int i = 0; i < 5; i++) {
            synchronized (Engine.getInstance()) {
                // Five shifts of 25000 ms move the start back 125000 ms, two minutes and five
                // seconds, which are saved as hours 0 and minutes 2.
                start.setLong(null, start.getLong(null) - 25000);
            }
            Emulator.frames(3);
        }
        saveAtThePoint(menu, 0);
        byte[] extras = menu.saveSlots[0].readRecord(2);
        assertEquals("hours", 0, extras[0]);
        assertEquals("minutes", 2, extras[1]);
        // slotInfo holds the extras per slot for the list, and byte 1 of entry 0 is the minutes.
        assertEquals("the list shows them", 2, ((byte[][]) Emulator.field(menu, "slotInfo"))[0][1]);
    }

    /** Main menu entry 0, through the prompt of state 26 when a slot is saved. */
    private static void newGame(MenuScreen menu) throws Exception {
        Emulator.choose(0);
        // The prompt appears only while a slot is saved, and back on it starts the game.
        if (menu.level == 26) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        assertTrue(Emulator.waitFor(5));
    }
}
