/*
 * Holds helpers the other tests use to enter play, load a map through MenuScreen.selectOption,
 * move the player and pick in-game menu rows, and tests the game in play with them. Every step
 * that changes the live world runs under the engine's lock, so no frame runs halfway through it.
 * Most tests end on map 0 or in play so the next test can start from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game, the world, the maps and their events, the in-game menu, the map view and pause. */
public class LevelTest {

    /** Brings the game into play: a new game from the main menu unless it is in play already. */
    static MenuScreen play() throws Exception {
        MenuScreen menu = Emulator.start();
        // State 5 is play and state 2 is the main menu; from any other state, mainMenu walks the
        // start-up chain first.
        if (menu.level != 5) {
            if (menu.level != 2) {
                Emulator.mainMenu();
            }
            Emulator.choose(0);
            assertTrue("new game reaches play", Emulator.waitFor(5));
        }
        return menu;
    }

    /** Loads map through MenuScreen.selectOption and waits for play. */
    static GameData load(MenuScreen menu, int map) throws Exception {
        // selectOption runs under the lock and must leave state 4, loading, before the frame that
        // finishes it brings state 5.
        synchronized (Engine.getInstance()) {
            menu.selectOption(map);
        }
        assertEquals(4, menu.level);
        assertTrue(Emulator.waitFor(5));
        return menu.scene;
    }

    /** Moves the player to x, y (px) of the current world. */
    static void placePlayer(int x, int y) {
        synchronized (Engine.getInstance()) {
            Sprite2.player.posX = x << 10;
            Sprite2.player.posY = y << 10;
        }
    }

    /**
     * Opens the in-game menu when it is closed (its cursor starts at row 0), moves the cursor to
     * row and presses OK.
     */
    static void chooseRow(MenuScreen menu, int row) throws Exception {
        if (!menu.is_dialog) {
            Emulator.press(Emulator.FIRE);
            assertTrue("OK opens the in-game menu", menu.is_dialog);
        }
        // The menu has six rows and DOWN wraps, so 20 presses reach any row; the assertion catches
        // a cursor that does not move.
        for (int i = 0; i < 20 && Emulator.intField(menu, "dialogRow") != row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(row, Emulator.intField(menu, "dialogRow"));
        Emulator.press(Emulator.FIRE);
    }

    static int count(GameData world, Class type) {
        int n = 0;
        for (int i = 0; i < 64; i++) {
            // isInstance is false for an empty slot, so null slots are not counted.
            if (type.isInstance(world.spriteAt(i))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void newGameReachesPlayWithTheWorldAndThePlayerInIt() throws Exception {
        MenuScreen menu = play();
        GameData world = load(menu, 0);
        assertNotNull(world);
        // The loaded scene, the global current world and the player's world must all be the same
        // object.
        assertSame("the play scene is the world", world, GameBase.currentWorld);
        assertSame(world, Sprite2.player.world);
        assertSame("the player is in slot 0", Sprite2.player, world.spriteAt(0));
        assertEquals(0, GameData.mapId);
        assertTrue("walking enemies", count(world, EnemyBoss.class) >= 3);
        assertTrue("pickups, markers, the flying object", count(world, HeroSprite.class) >= 6);
        // tickCount rising over five frames shows the world is updated while state 5 is shown.
        int ticks = world.tickCount;
        Emulator.frames(5);
        assertTrue("the world ticks in play", world.tickCount > ticks);
        assertEquals(5, menu.level);
    }

    @Test
    public void theDoorLoadsMapOneAndReleasesMapZero() throws Exception {
        MenuScreen menu = play();
        GameData first = load(menu, 0);
        // x 3160, y 256 on map 0 is the door; loading shows state 4 and then play.
        placePlayer(3160, 256);
        assertTrue("the door starts loading", Emulator.waitFor(4));
        assertTrue(Emulator.waitFor(5));
        GameData second = menu.scene;
        assertNotSame(first, second);
        assertEquals(1, GameData.mapId);
        assertEquals(1, second.mapNumber);
        assertSame(second, Sprite2.player.world);
        // Slot 0 is left out; only the map's own sprites in slots 1 to 63 must be gone.
        for (int i = 1; i < 64; i++) {
            assertNull("map 0's sprites are released", first.spriteAt(i));
        }
        boolean boss = false;
        for (int i = 0; i < 64; i++) {
            Sprite2 s = second.spriteAt(i);
            boss |= s instanceof EnemyBoss && s.type == 21;
        }
        assertTrue("map 1 has the boss", boss);
        load(menu, 0);
    }

    @Test
    public void theHallsFarEndShowsTheWaitScreenWhichLeadsToTheMainMenu() throws Exception {
        MenuScreen menu = play();
        load(menu, 1);
        // x 24 on map 1 is the far end of the hall, which shows state 6.
        placePlayer(24, 256);
        assertTrue("the wait screen", Emulator.waitFor(6));
        Emulator.press(Emulator.FIRE);
        assertTrue("OK: its last animation, then the main menu", Emulator.waitFor(2));
        // After resetScreen, back must reach state 2 within the press's frames.
        synchronized (Engine.getInstance()) {
            menu.resetScreen();
        }
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back: the main menu at once", 2, menu.level);
    }

    @Test
    public void theSavePointAndTheTraderOpenTheirScreens() throws Exception {
        MenuScreen menu = play();
        load(menu, 0);
        // The save point at 168, 192 opens state 24; back returns to play, and the point must not
        // open again while the player stays on it.
        placePlayer(168, 192);
        assertTrue("save point", Emulator.waitFor(24));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        Emulator.frames(3);
        assertEquals("no second save menu while standing on the point", 5, menu.level);
        placePlayer(380, 160);
        // LEFT is held, not pressed, so the player walks onto the trader at 380, 160. It stays
        // held for 10 frames inside state 22 and must leave tab at 0.
        Engine.getInstance().keyPressed(Emulator.LEFT);
        assertTrue("trader", Emulator.waitFor(22));
        Emulator.frames(10);
        Engine.getInstance().keyReleased(Emulator.LEFT);
        assertEquals("the left key held for walking does not turn the tabs", 0, Emulator.intField(menu, "tab"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
    }

    @Test
    public void aWalkAndAJumpReachTheSwordAndTheTrader() throws Exception {
        MenuScreen menu = play();
        GameData world = load(menu, 0);
        Sprite2 sword = FightTest.find(world, 70);
        assertNotNull("the sword", sword);
        Engine engine = Engine.getInstance();
        synchronized (engine) {
            engine.keyPressed(Emulator.RIGHT);
        }
        // RIGHT stays held until the player passes x 356 or 200 frames pass; he must stop short of
        // 380, under the platform.
        for (int i = 0; i < 200 && Sprite2.player.posX < 356 << 10; i++) {
            Sprite2.player.hitPoints = 999;
            Emulator.frames(1);
        }
        synchronized (engine) {
            engine.keyReleased(Emulator.RIGHT);
        }
        assertTrue("walked under the platform", Sprite2.player.posX < 380 << 10);
        // One press of UP jumps, and touching the trader gives state 22. After back, 20 frames let
        // the player land on the platform above y 200 and take the sword.
        Emulator.press(Emulator.UP);
        assertTrue("the jump reaches the trader", Emulator.waitFor(22));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        Emulator.frames(20);
        assertTrue("lands on the platform", Sprite2.player.onGround && Sprite2.player.posY < 200 << 10);
        assertTrue("and takes the sword", world.spriteAt(sword.slot) != sword);
        // another map lets go of the pickup's burst kept for reuse
        load(menu, 1);
        load(menu, 0);
    }

    @Test
    public void aTakenItemStaysAwayWhenTheMapIsLoadedAgain() throws Exception {
        MenuScreen menu = play();
        GameData world = load(menu, 1);
        // Map 1 puts its type 71 item in slot 2 with object index 2; after 20 frames the player is
        // put on it at 100, 256.
        Sprite2 item = world.spriteAt(2);
        assertTrue(item instanceof HeroSprite && item.type == 71);
        assertEquals(2, ((HeroSprite) item).objectIndex);
        Emulator.frames(20);
        placePlayer(100, 256);
        Emulator.frames(10);
        assertNull("taken", world.spriteAt(2));
        // Item 4 in the bag proves the item was taken; the reload must leave no type 71 item in
        // any slot.
        assertTrue(Sprite2.player.inventory.countOf(4, 1) > 0);
        world = load(menu, 1);
        for (int i = 0; i < 64; i++) {
            Sprite2 s = world.spriteAt(i);
            assertFalse("not there again", s instanceof HeroSprite && s.type == 71);
        }
        load(menu, 0);
    }

    @Test
    public void theEndPointOfMapOneOpensTheClosingPages() throws Exception {
        MenuScreen menu = play();
        load(menu, 1);
        placePlayer(760, 256);
        // Reaching state 8 sets Resources.cachedLevel to -1 and GameBase.selectedOption to 0.
        assertTrue(Emulator.waitFor(8));
        // the next game loads the first map afresh
        assertEquals(-1, Resources.cachedLevel);
        assertEquals(0, GameBase.selectedOption);
        load(menu, 0);
    }

    @Test
    public void theInGameMenuOpensAndItsMapViewAndResumeWork() throws Exception {
        MenuScreen menu = play();
        GameData world = load(menu, 0);
        Emulator.press(Emulator.FIRE);
        assertTrue("OK opens the in-game menu", menu.is_dialog);
        // The press that opens the menu leaves state 5, and three frames with an unchanged
        // tickCount show that play is held.
        assertEquals("the first frame does not choose a row", 5, menu.level);
        int ticks = world.tickCount;
        Emulator.frames(3);
        assertEquals("the world stands still under the menu", ticks, world.tickCount);
        int row = Emulator.intField(menu, "dialogRow");
        Emulator.press(Emulator.DOWN);
        // The cursor wraps over six rows, so from row 5 it goes to row 0.
        assertEquals("down moves the cursor", (row + 1) % 6, Emulator.intField(menu, "dialogRow"));
        chooseRow(menu, 1);
        assertEquals("row 1: the map view", 18, menu.level);
        Emulator.frames(3);
        // Back from the map view returns to play with the in-game menu still open, so chooseRow
        // does not press OK to open it.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        assertTrue(menu.is_dialog);
        chooseRow(menu, 2);
        assertFalse("row 2: resume", menu.is_dialog);
        Emulator.frames(3);
        assertTrue("play goes on", world.tickCount > ticks);
    }

    @Test
    public void theInGameMenuRowsSettingsHelpShopAndQuit() throws Exception {
        MenuScreen menu = play();
        load(menu, 0);
        // Row 3 shows state 14 in mode 2, row 4 shows state 20 and row 0 shows state 9.
        chooseRow(menu, 3);
        assertEquals("row 3: settings", 14, menu.level);
        assertEquals(2, Emulator.intField(menu, "mode"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        chooseRow(menu, 4);
        assertEquals("row 4: help", 20, menu.level);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        chooseRow(menu, 0);
        assertEquals("row 0: shop", 9, menu.level);
        // the shop screen itself is ShopTest's: back to play directly
        synchronized (Engine.getInstance()) {
            // The state is set to play directly, under the lock, instead of leaving the shop
            // screen by keys.
            menu.level = 5;
        }
        chooseRow(menu, 5);
        assertEquals("the first OK on quit only asks", 5, menu.level);
        Emulator.press(Emulator.FIRE);
        assertEquals("the second quits to the main menu", 2, menu.level);
        assertFalse(menu.is_dialog);
        // play() starts a new game from the main menu, which begins on map 0.
        play();
        assertEquals(0, GameData.mapId);
    }

    @Test
    public void backOnTheQuitRowLeavesTheMenuCursorFree() throws Exception {
        MenuScreen menu = play();
        load(menu, 0);
        chooseRow(menu, 5);
        assertEquals("the first OK on quit only asks", 5, menu.level);
        // Back after the question closes the menu; reopened, the cursor starts at row 0 and must
        // be able to move to row 2.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(menu.is_dialog);
        chooseRow(menu, 2);
        assertFalse("the cursor moved to resume", menu.is_dialog);
    }

    @Test
    public void aKeyInTheInGameMenuDoesNotMoveThePlayer() throws Exception {
        MenuScreen menu = play();
        load(menu, 0);
        Emulator.frames(10);
        int feet = Sprite2.player.posY;
        // OK opens the menu, UP and '*' are pressed inside it, and back closes it. Five frames
        // later the feet must be at the same height and no attack may be running.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Emulator.press('*');
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(menu.is_dialog);
        Emulator.frames(5);
        assertEquals("no jump", feet, Sprite2.player.posY);
        assertFalse("no swing", Sprite2.player.isAttacking());
    }

    @Test
    public void pauseShowsStateTwentyThreeAndBackResumes() throws Exception {
        MenuScreen menu = play();
        load(menu, 0);
        Engine engine = Engine.getInstance();
        synchronized (engine) {
            // back pressed just before the pause, not yet read by a frame, does not end it
            engine.keyPressed(Emulator.SOFT_RIGHT);
            engine.keyReleased(Emulator.SOFT_RIGHT);
            // pause() runs under the same lock, so the queued back is still unread when it takes
            // effect; three frames later the state must be 23.
            menu.pause();
        }
        Emulator.frames(3);
        assertEquals(23, menu.level);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        // Back from the pause resumes play, and tickCount rises again.
        int ticks = menu.scene.tickCount;
        Emulator.frames(3);
        assertTrue(menu.scene.tickCount > ticks);
    }

    @Test
    public void theTileMapAnswersOutsideTheMap() throws Exception {
        play();
        TileMap map = Sprite2.player.world.getTileMap();
        assertEquals(16, map.tileWidth());
        assertEquals(16, map.tileHeight());
        assertEquals(16, map.getUnitSize());
        // Pixel size of the map. tileAt(w, 100) gives cx = columns and tileAt(100, h) gives cy =
        // rows; both are outside the grid, so both answer 1.
        int w = map.columns * 16, h = map.rows * 16;
        assertEquals("open above", 0, map.tileAt(100, -1));
        assertEquals("solid left", 1, map.tileAt(-1, 100));
        assertEquals("solid right", 1, map.tileAt(w, 100));
        assertEquals("solid below", 1, map.tileAt(100, h));
        assertEquals("ground of map 0", 1, map.tileAt(100, 256));
        assertEquals("air", 0, map.tileAt(100, 100));
        // 9 * 16 = 144 and 12 * 16 + 8 = 200 fall in the middle of column 9, row 12.
        assertEquals("one-way platform", 2, map.tileAt(9 * 16, 12 * 16 + 8));
    }

    @Test
    public void theCameraFollowsThePlayerWithinTheMap() throws Exception {
        MenuScreen menu = play();
        GameData world = load(menu, 0);
        int w = world.getTileMap().columns * 16, h = world.getTileMap().rows * 16;
        synchronized (Engine.getInstance()) {
            Sprite2.player.posX = 0;
            world.followPlayer();
            assertEquals("left edge", 0, world.camX);
            Sprite2.player.posX = w << 10;
            world.followPlayer();
            // The view is 240 px wide, so the camera stops at w - 240; minus binds tighter than
            // <<, so the whole difference is shifted. A player at 480 px puts camX at 480 - 120 =
            // 360.
            assertEquals("right edge", w - 240 << 10, world.camX);
            Sprite2.player.posX = 480 << 10;
            world.followPlayer();
            assertEquals("centred", 360 << 10, world.camX);
            Sprite2.player.posY = 0;
            world.followPlayer();
            assertEquals("top", 0, world.camY);
            Sprite2.player.posY = h << 10;
            world.followPlayer();
            assertEquals("bottom", h - GameData.VIEW_HEIGHT << 10, world.camY);
            // The player is put back at the start, x 40, y 256.
            Sprite2.player.posX = 40 << 10;
            Sprite2.player.posY = 256 << 10;
        }
    }

    @Test
    public void releasedEffectsAreReusedAndFullPoolGivesNull() throws Exception {
        MenuScreen menu = play();
        GameData world = load(menu, 0);
        synchronized (Engine.getInstance()) {
            // Type 54 gives an Actor; releasing its slot empties it and moves the actor to the
            // pool, so pooled() is 1.
            Sprite2 a = world.acquire(54, -1);
            assertTrue(a instanceof Actor);
            int slot = a.slot;
            assertSame(a, world.spriteAt(slot));
            world.releaseSlot(slot);
            assertNull(world.spriteAt(slot));
            assertEquals(1, world.pooled());
            Sprite2 b = world.acquire(54, -1);
            assertSame("the released actor is reused", a, b);
            assertEquals(0, world.pooled());
            // With the pool empty again, type 55 gives a new object.
            assertNotSame("another type is made fresh", a, world.acquire(55, -1));
            int free = 0;
            // Acquiring until null fills every free slot; one more request must also give null.
            while (world.acquire(54, -1) != null) {
                free++;
            }
            assertTrue(free > 0);
            assertNull("full pool", world.acquire(54, -1));
            // world.start() is called on the filled world, after which slot 0 must hold the
            // player.
            world.start();
            assertSame(Sprite2.player, world.spriteAt(0));
        }
    }
}
