/*
 * Tests PlayerUnit's rules without the game loop: each player is attached to a fresh Room, a
 * GameData whose tile map is built in code, and each tick calls move with a key code and then
 * step. The ground rows hold tile 1, the wall tile 3 and the platform tile 2, values the tests
 * find again in lastTile. The emulator boots once so that Sprite.sprites exists before any player
 * is built. Room also records the last slot it releases, which is how the shot tests see a
 * projectile removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's movement against a hand-built tile map (rule tests of PlayerUnit). */
public class PlayerTest {

    /** 30 x 10 tiles of 16 px: ground on row 8, a wall at column 20 (rows 5-7). */
    static final class Room extends GameData {
        final TileMap map;

        Room() {
            super(null, 0);
            // Tiles are stored row by row at row * 30 + column; rows 8 and 9 are filled, so the
            // ground top is at y 8 * 16 = 128.
            byte[] a = new byte[30 * 10];
            for (int c = 0; c < 30; c++) {
                a[8 * 30 + c] = 1;
                a[9 * 30 + c] = 1;
            }
            for (int r = 5; r < 8; r++) {
                // Column 20 spans x 320 to 335 and rises from the ground through rows 5 to 7, y 80
                // to 127.
                a[r * 30 + 20] = 3;
            }
            // one-way platform on row 5, columns 5..8
            for (int c = 5; c <= 8; c++) {
                a[5 * 30 + c] = 2;
            }
            map = new TileMap(30, 10, a);
        }

        public TileMap getTileMap() {
            return map;
        }

        public int paletteFor(int type) {
            return 0;
        }

        /**
         * Stays -1 until releaseSlot runs, then holds the last released slot.
         */
        int released = -1;

        public void releaseSlot(int slot) {
            released = slot;
            super.releaseSlot(slot);
        }
    }

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
        // State 14 marks the end of boot loading, after which the sprite sets used by playerAt
        // exist.
        assertTrue(Emulator.waitFor(14));
    }

    private static PlayerUnit playerAt(int x, int y) {
        PlayerUnit p = new PlayerUnit(0, Sprite.sprites[0]);
        p.attachTo(new Room(), 0);
        p.initialize();
        p.setX(x);
        p.setY(y);
        return p;
    }

    private static void ticks(PlayerUnit p, int key, int n) {
        for (int i = 0; i < n; i++) {
            // move gets the key before step, so the step acts on that tick's key; these tests use
            // 0 for no key, 1 for left and 2 for right.
            p.move(key);
            p.step();
        }
    }

    private static int feet(PlayerUnit p) {
        return p.posY >> 10;
    }

    @Test
    public void fallsAndLandsOnTheGround() {
        PlayerUnit p = playerAt(40, 20);
        ticks(p, 0, 40);
        assertTrue(p.onGround);
        // the feet rest in the top pixel row of the ground tile (y 128)
        assertEquals(129, feet(p));
        assertEquals(1, p.lastTile);
        assertEquals(0, p.velY);
        ticks(p, 0, 5);
        assertEquals("stays on the ground", 129, feet(p));
    }

    @Test
    public void walksRunsAndStopsAtAWall() {
        PlayerUnit p = playerAt(200, 100);
        ticks(p, 0, 20);
        int x = p.getX();
        ticks(p, 2, 1);
        // After 20 ticks to settle, one tick with key 2 moves exactly 3 px.
        assertEquals("walks 3 px a tick", x + 3, p.getX());
        assertEquals(0, p.facing);
        ticks(p, 2, 12);
        // After 13 ticks held, velX is 5 px per tick in fixed point: 5 << 10 = 5120.
        assertEquals("runs after holding", 5 << 10, p.velX);
        ticks(p, 2, 40);
        // wall tile column 20 starts at x 320; the body (8 px right of the origin) stops before it
        assertEquals(320 - 1 - 8, p.getX());
        assertEquals(129, feet(p));
        ticks(p, 0, 1);
        assertEquals("stops when the key is let go", 0, p.velX);
        ticks(p, 1, 5);
        assertEquals("faces left", Integer.MIN_VALUE, p.facing);
        // Walking left moves the player back from the wall's stop at 311.
        assertTrue(p.getX() < 320 - 9);
    }

    @Test
    public void jumpsAndLandsAgain() {
        PlayerUnit p = playerAt(40, 100);
        ticks(p, 0, 20);
        // Key 4 goes through onKey rather than move; the tick after it lifts the player off the
        // ground.
        p.onKey(4);
        ticks(p, 0, 1);
        assertFalse(p.onGround);
        int top = feet(p);
        for (int i = 0; i < 30 && !p.onGround; i++) {
            ticks(p, 0, 1);
            top = Math.min(top, feet(p));
        }
        assertTrue("lands", p.onGround);
        assertEquals(129, feet(p));
        // The peak has to be more than 48 px above the feet's rest, three 16 px tiles, the height
        // of Room's wall.
        assertTrue("rises more than 3 tiles", 129 - top > 48);
    }

    @Test
    public void oneWayPlatformIsNoWallButCarries() {
        // start left of the platform (columns 5..8, row 5) and walk through its row
        PlayerUnit p = playerAt(40, 100);
        ticks(p, 0, 20);
        // Feet at y 95 put the body in row 5 (y 80 to 95), the platform's row, with no vertical
        // speed, so the walk meets the platform from the side.
        p.setY(95);
        p.velY = 0;
        p.onGround = false;
        ticks(p, 2, 3);
        assertTrue("walks through the platform's side", p.getX() > 40 + 6);
        // from above it carries
        PlayerUnit q = playerAt(100, 40);
        ticks(q, 0, 30);
        assertTrue(q.onGround);
        // Resting on row 5, whose top is y 80, gives feet at 81, the same one-pixel offset as on
        // the ground.
        assertEquals(81, feet(q));
        assertEquals(2, q.lastTile);
    }

    @Test
    public void heldByAMapObjectThenFreed() {
        PlayerUnit p = playerAt(40, 100);
        ticks(p, 0, 20);
        int x = p.getX();
        // While held, the pose set next is kept and a tick with key 2 does not move the player.
        p.holdStill();
        p.setPose(5, -1, -1, -1);
        ticks(p, 2, 1);
        assertTrue(p.held);
        assertEquals("no walking while held", x, p.getX());
        assertEquals(5, p.spriteIndex);
        p.enterSeat();
        // After enterSeat the hold is no longer renewed, so three ticks with key 2 end it and the
        // player walks again.
        ticks(p, 2, 3);
        assertFalse("a hold nobody renews runs out", p.held);
        assertTrue(p.getX() > x);
        p.releaseHold();
        assertFalse(p.held);
    }

    @Test
    public void doorTargetIsTakenOnce() {
        PlayerUnit p = playerAt(40, 100);
        // -1 stands for no door target.
        assertEquals(-1, p.takeDoor());
        p.attachTo(3);
        p.holdStill();
        // The target given by attachTo(3) is handed out once, and the next call gives -1 again.
        assertEquals(3, p.takeDoor());
        assertEquals(-1, p.takeDoor());
    }

    @Test
    public void shotFliesUntilAWall() {
        Room room = new Room();
        Sprite2 shot = room.acquire(4, -1);
        assertTrue(shot instanceof Projectile);
        shot.initialize();
        // The shot starts 70 px left of the wall at x 320 and moves 8 px per tick (8 << 10 in
        // fixed point).
        shot.posX = 250 << 10;
        shot.posY = 120 << 10;
        shot.velX = 8 << 10;
        for (int i = 0; i < 6; i++) {
            // Six steps take the shot at most to x 250 + 6 * 8 = 298, short of the wall, so it
            // must not have been released yet.
            shot.step();
            assertEquals("still flying at tick " + i, -1, room.released);
        }
        for (int i = 0; i < 10 && room.released < 0; i++) {
            shot.step();
        }
        assertEquals("gone at the wall (x 320)", shot.slot, room.released);
        assertEquals(0, shot.velY);
    }

    @Test
    public void shotHitsThePlayerOnce() {
        Room room = new Room();
        PlayerUnit p = Sprite2.player;
        p.attachTo(room, 0);
        p.initialize();
        p.setX(100);
        // With its feet at 129 the player stands on the ground, and the shot at y 120 flies
        // through its body.
        p.setY(129);
        p.hitPoints = 50;
        Sprite2 shot = room.acquire(5, -1);
        shot.initialize();
        // The shot starts 20 px left of the player at 6 px per tick, so four steps reach x 104.
        shot.posX = 80 << 10;
        shot.posY = 120 << 10;
        shot.velX = 6 << 10;
        for (int i = 0; i < 10 && room.released < 0; i++) {
            shot.step();
        }
        assertEquals(shot.slot, room.released);
        assertTrue("the player lost hit points", p.hitPoints < 50);
    }
}
