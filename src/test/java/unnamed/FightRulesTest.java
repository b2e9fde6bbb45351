/*
 * Checks the static damage, hit point and drop formulas with worked values. It then builds
 * PlayerTest.Room worlds outside the running game to drive PlayerUnit and EnemyBoss directly: a
 * killing blow on the boss, a ground probe over a pit, the four-phase combo and the air dart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The damage and drop rules, and the player's combo against a hand-built room. */
public class FightRulesTest {

    /**
     * The game is started once and brought to the sound prompt, so the tests can use its static
     * data such as Sprite.sprites.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(14));
    }

    @Test
    public void damageOfHitsOnEnemies() {
        assertEquals(12, EnemyBoss.damageFor(12, false));
        assertEquals("critical: half again", 18, EnemyBoss.damageFor(12, true));
        assertEquals("at least 1", 1, EnemyBoss.damageFor(0, false));
    }

    @Test
    public void damageOfHitsOnThePlayer() {
        assertEquals(10, PlayerUnit.damageTaken(10, 0));
        // Defense 100 halves 10 to 5; a hit of 1 against defense 300 still keeps the floor of 1.
        assertEquals("defense 100 halves", 5, PlayerUnit.damageTaken(10, 100));
        assertEquals("at least 1", 1, PlayerUnit.damageTaken(1, 300));
    }

    @Test
    public void hitPointsAndDropsByTypeAndTier() {
        assertEquals(30, EnemyBoss.maxHitPointsFor(1, 0));
        assertEquals(200, EnemyBoss.maxHitPointsFor(20, 2));
        // The last argument is a roll: tier 1 drops on 0 to 49 but not on 50, tier 0 drops on 0 to
        // 24 but not on 25, and type 20 drops on any roll.
        assertEquals("the boss always drops the sword", 2, EnemyBoss.dropItemFor(20, 2, 99));
        assertEquals("middle enemies: large potion one time in two", 1, EnemyBoss.dropItemFor(22, 1, 49));
        assertEquals(-1, EnemyBoss.dropItemFor(22, 1, 50));
        assertEquals("small enemies: small potion one time in four", 0, EnemyBoss.dropItemFor(1, 0, 24));
        assertEquals(-1, EnemyBoss.dropItemFor(1, 0, 25));
    }

    @Test
    public void aKillingBlowOnABossStartsItsDeathInsteadOfEndingIt() throws Exception {
        PlayerTest.Room room = new PlayerTest.Room();
        PlayerUnit p = new PlayerUnit(0, Sprite.sprites[0]);
        p.attachTo(room, 0);
        p.initialize();
        // Sprite2.player is static and shared with the running game, so it is swapped for the
        // room's player and put back in finally.
        Sprite2 saved = Sprite2.player;
        Sprite2.player = p;
        try {
            EnemyBoss boss = (EnemyBoss) room.acquire(20, -1);
            boss.initialize();
            boss.posX = 100 << 10;
            boss.posY = 128 << 10;
            // The killing blow leaves the boss at 1 hit point, marked dead, and still in its slot.
            boss.takeHit(500, 1, p, 0, -1, false, 0);
            assertEquals(1, boss.hitPoints);
            assertTrue(((Boolean) Emulator.field(boss, "dead")).booleanValue());
            assertTrue("still in its slot", room.spriteAt(boss.slot) == boss);
            EnemyBoss small = (EnemyBoss) room.acquire(1, -1);
            small.initialize();
            small.posX = 50 << 10;
            small.posY = 128 << 10;
            int slot = small.slot;
            small.takeHit(12, 1, p, 0, -1, false, 0);
            // 30 - 12 leaves 18, as maxHitPointsFor(1, 0) gives 30; the next hit of 100 releases
            // the slot at once, and room.released records it.
            assertEquals(18, small.hitPoints);
            small.takeHit(100, 1, p, 0, -1, false, 0);
            assertEquals("a small enemy ends at once", slot, room.released);
        } finally {
            Sprite2.player = (PlayerUnit) saved;
        }
    }

    @Test
    public void anEnemyStandingStillLooksForGroundOnTheSideOfItsJump() throws Exception {
        PlayerTest.Room room = new PlayerTest.Room();
        for (int c = 21; c < 26; c++) {
            // Columns 21 to 25 of row 8 span 21 * 16 = 336 to 26 * 16 - 1 = 415.
            room.map.attrs[8 * 30 + c] = 0; // a pit in the ground, x 336 to 415
        }
        EnemyBoss boss = (EnemyBoss) room.acquire(26, -1);
        boss.initialize();
        boss.posX = 300 << 10;
        boss.posY = 128 << 10;
        boss.velX = 0; // as the type-26 boss has it when it picks its jump
        Method clear = EnemyBoss.class.getDeclaredMethod("isPathClear", int.class, int.class);
        clear.setAccessible(true);
        // 61440 is 60 << 10. From x 300, the probe lands at 360 on the right, inside the pit, and
        // at 240 on the left, on ground.
        assertFalse("60 px to the right lies the pit", ((Boolean) clear.invoke(boss, boss.posX + 61440, boss.posY)).booleanValue());
        assertTrue("60 px to the left lies ground", ((Boolean) clear.invoke(boss, boss.posX - 61440, boss.posY)).booleanValue());
    }

    @Test
    public void theComboRunsItsPhasesAndTheFinisherThrowsAWave() {
        PlayerTest.Room room = new PlayerTest.Room();
        PlayerUnit p = new PlayerUnit(0, Sprite.sprites[0]);
        p.attachTo(room, 0);
        p.initialize();
        p.setX(60);
        p.setY(128);
        for (int i = 0; i < 3; i++) {
            p.move(0);
            p.step();
        }
        assertTrue(p.onGround);
        p.onKey(PlayerUnit.ATTACK_KEY);
        assertEquals(13, p.actionId);
        int seen = 13;
        // Each time the animation reaches QUEUE_FROM another attack is queued, carrying the
        // actions from 13 to 16; the 60-tick cap ends the loop if the combo stalls.
        for (int t = 0; t < 60 && p.isAttacking(); t++) {
            if (p.frame >= PlayerUnit.QUEUE_FROM) {
                p.onKey(PlayerUnit.ATTACK_KEY);
            }
            p.move(0);
            p.step();
            seen = Math.max(seen, p.actionId);
        }
        assertEquals("four phases", 16, seen);
        boolean wave = false;
        for (int i = 1; i < 64; i++) {
            Sprite2 s = room.spriteAt(i);
            wave |= s instanceof Actor && ((Actor) s).spawnType == 51;
        }
        assertTrue(wave);
        assertEquals("back to standing", 0, p.actionId);
    }

    @Test
    public void theAirDartCapsItsOwnSpeedNotThePlayers() {
        PlayerTest.Room room = new PlayerTest.Room();
        PlayerUnit p = new PlayerUnit(0, Sprite.sprites[0]);
        p.attachTo(room, 0);
        p.initialize();
        p.setX(60);
        p.setY(20);
        // The player starts in the air at y 20, falling 3 px a tick, and the enemy stands to the
        // right at x 150.
        p.velY = 3 << 10;
        EnemyBoss e = (EnemyBoss) room.acquire(1, -1);
        e.initialize();
        e.posX = 150 << 10;
        e.posY = 128 << 10;
        p.onGround = false;
        p.onKey(PlayerUnit.ATTACK_KEY);
        assertEquals(18, p.actionId);
        Actor dart = null;
        // The dart is the actor of spawnType 29 that the air attack puts into the room.
        for (int i = 1; i < 64; i++) {
            Sprite2 s = room.spriteAt(i);
            if (s instanceof Actor && ((Actor) s).spawnType == 29) {
                dart = (Actor) s;
            }
        }
        assertTrue(dart != null);
        assertEquals("the dart falls at most 15 px a tick", 15 << 10, dart.velY);
        assertTrue(dart.velX > 0);
        assertEquals("the player's own speed is untouched", 3 << 10, p.velY);
    }
}
