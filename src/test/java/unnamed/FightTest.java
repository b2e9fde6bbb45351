/*
 * Plays maps 0 and 1 of the running game and works on its live objects under the engine's lock. It
 * covers attacks and enemy hits, shots, and pickups kept in the bag or remembered in
 * GameData.collectedItems. It also covers the map 1 boss's death sequence and the player's death
 * with its level restart. Tests keep the player alive by setting hitPoints, and end in play or on
 * map 0 for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Fighting and collecting in the running game: attacks, hits, pickups, the boss, death. */
public class FightTest {

    /** The first sprite of type in the world, or null. */
    static Sprite2 find(GameData world, int type) {
        for (int i = 0; i < 64; i++) {
            Sprite2 s = world.spriteAt(i);
            // Inactive EnemyBoss sprites, which CloneSweepTest counts as clones, are skipped, so a
            // type 20 search finds the boss itself.
            if (s != null && s.type == type && !(s instanceof EnemyBoss && ((EnemyBoss) s).inactive)) {
                return s;
            }
        }
        return null;
    }

    /** Puts the player 20 px beside e (x px left of it when x < 0), facing it. */
    static void beside(Sprite2 e, int dx) {
        synchronized (Engine.getInstance()) {
            PlayerUnit p = Sprite2.player;
            // dx is in pixels and is shifted into the 10 fraction bits of posX; setFacing gets
            // whether dx is positive.
            p.posX = e.posX + (dx << 10);
            p.posY = e.posY;
            p.setFacing(dx > 0);
        }
    }

    @Test
    public void attacksLowerAnEnemysHitPointsAndKillIt() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 0);
        Sprite2 enemy = find(world, 1);
        assertNotNull(enemy);
        int slot = enemy.slot;
        int full = enemy.hitPoints;
        assertTrue(full > 0);
        int gold = Sprite2.player.gold;
        boolean lowered = false;
        // Each round restores the player's hit points, places him 20 px left of the enemy and
        // presses '*'. Rounds stop when the slot no longer holds the enemy, or after 60.
        for (int i = 0; i < 60 && world.spriteAt(slot) == enemy; i++) {
            Sprite2.player.hitPoints = 999;
            beside(enemy, -20);
            Emulator.press('*');
            Emulator.frames(4);
            lowered |= enemy.hitPoints < full;
        }
        assertTrue("hit points went down", lowered);
        assertTrue("killed and released", world.spriteAt(slot) != enemy);
        assertTrue("its score", Sprite2.player.experience > 0);
        // the coins it dropped land and are picked up where the player stands
        Emulator.frames(30);
        synchronized (Engine.getInstance()) {
            // enemy.posX still holds where it was released, so the player is put onto its coins.
            Sprite2.player.posX = enemy.posX;
        }
        Emulator.frames(10);
        assertTrue("its coins were taken", Sprite2.player.gold > gold);
        // Restored so that the 999 set above does not carry into later tests.
        Sprite2.player.hitPoints = Sprite2.player.maxHitPoints;
        assertEquals(5, menu.level);
    }

    @Test
    public void anEnemysHitLowersThePlayersHitPointsAndMakesHimBlink() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 0);
        EnemyBoss enemy = (EnemyBoss) find(world, 1);
        PlayerUnit p = Sprite2.player;
        // tryAttack is private and is called directly, with false, instead of waiting for the
        // enemy to swing.
        Method attack = EnemyBoss.class.getDeclaredMethod("tryAttack", boolean.class);
        attack.setAccessible(true);
        int before;
        synchronized (Engine.getInstance()) {
            // setHitCooldown(0) ends any blinking so this first hit can land; the player stands 16
            // px left of the enemy.
            p.setHitCooldown(0);
            p.hitPoints = p.maxHitPoints;
            before = p.hitPoints;
            p.posX = enemy.posX - (16 << 10);
            p.posY = enemy.posY;
            enemy.setFlags(Integer.MIN_VALUE);
            enemy.frame = 2;
            attack.invoke(enemy, Boolean.FALSE);
        }
        assertTrue("hit points went down", p.hitPoints < before);
        assertTrue("blocked while blinking", p.isBlocked());
        int after = p.hitPoints;
        synchronized (Engine.getInstance()) {
            attack.invoke(enemy, Boolean.FALSE);
            // the walker leaves, so that only the shot can hurt the player below
            world.releaseSlot(enemy.slot);
        }
        assertEquals("no second hit while blinking", after, p.hitPoints);
        // an enemy's shot (a hostile actor) hurts too, once the blinking is over
        // the world ticks in paint, which may skip a frame: the ticks are counted
        int ticks = world.tickCount + PlayerUnit.HURT_TICKS + 1;
        for (int i = 0; i < 200 && world.tickCount < ticks; i++) {
            Emulator.frames(1);
        }
        assertFalse(p.isBlocked());
        synchronized (Engine.getInstance()) {
            // A type 55 actor with the enemy as its spawner is placed 10 px above the player;
            // three frames later his hit points must have dropped.
            Actor shot = (Actor) world.acquire(55, -1);
            shot.initialize();
            shot.spawner = enemy;
            shot.spawnType = 21;
            shot.spawnGroup = 10;
            shot.posX = p.posX;
            shot.posY = p.posY - (10 << 10);
        }
        Emulator.frames(3);
        assertTrue("the shot hurts", p.hitPoints < after);
        assertEquals(5, menu.level);
    }

    @Test
    public void droppedItemsLandInTheBagAndMapOnesDoNotComeBack() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 0);
        PlayerUnit p = Sprite2.player;
        // Item 0 is counted before one is dropped at the player's own position; 40 frames let it
        // land and be picked up.
        int held = p.inventory.countOf(0, 1);
        synchronized (Engine.getInstance()) {
            p.spawnItem(p.posX, p.posY, 0, GameData.mapId);
        }
        Emulator.frames(40);
        assertEquals("the dropped potion is in the bag", held + 1, p.inventory.countOf(0, 1));
        // map 1's pickup is remembered in GameData.collectedItems once taken
        world = LevelTest.load(menu, 1);
        HeroSprite item = (HeroSprite) find(world, 71);
        // The pickup is touched only if it is still on map 1; either way an entry for map 1 must
        // then be found.
        if (item != null) {
            Emulator.frames(20);
            LevelTest.placePlayer(100, 256);
            Emulator.frames(10);
        }
        boolean remembered = false;
        // The array is read in pairs, and only the even index is compared with map 1.
        for (int i = 0; i < GameData.collectedItems.length; i += 2) {
            remembered |= GameData.collectedItems[i] == 1;
        }
        assertTrue(remembered);
        world = LevelTest.load(menu, 1);
        assertNull("not there again", find(world, 71));
        LevelTest.load(menu, 0);
    }

    @Test
    public void theBossOfMapOneDiesThroughItsDeathSequenceAndTheEndPointIsReached() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 1);
        EnemyBoss boss = (EnemyBoss) find(world, 20);
        assertNotNull("the boss", boss);
        int slot = boss.slot;
        // Before each hit of 40, the private invulnerableTimer is zeroed by reflection so every
        // blow counts. The loop ends when dead turns true, or after 40 hits.
        for (int i = 0; i < 40 && !((Boolean) Emulator.field(boss, "dead")).booleanValue(); i++) {
            Sprite2.player.hitPoints = 999;
            beside(boss, -30);
            synchronized (Engine.getInstance()) {
                java.lang.reflect.Field f = EnemyBoss.class.getDeclaredField("invulnerableTimer");
                f.setAccessible(true);
                f.setInt(boss, 0);
                boss.takeHit(40, 3, Sprite2.player, 0, -1, false, 0);
            }
            Emulator.frames(1);
        }
        assertTrue("the killing blow starts the death sequence", ((Boolean) Emulator.field(boss, "dead")).booleanValue());
        assertEquals(1, boss.hitPoints);
        assertTrue("still there while it dies", world.spriteAt(slot) == boss);
        // DEATH_TICKS plus 10 frames give the death sequence time to release the slot.
        for (int i = 0; i < EnemyBoss.DEATH_TICKS + 10 && world.spriteAt(slot) == boss; i++) {
            Sprite2.player.hitPoints = 999;
            Emulator.frames(1);
        }
        assertTrue("gone after the sequence", world.spriteAt(slot) != boss);
        assertTrue(GameData.flyingKilled);
        assertFalse("the arena is open", world.isActive());
        Sprite2.player.hitPoints = Sprite2.player.maxHitPoints;
        // With the arena open, x 760, y 256 on map 1 reaches the end point, state 8.
        LevelTest.placePlayer(760, 256);
        assertTrue("the end point is reached", Emulator.waitFor(8));
        LevelTest.load(menu, 0);
    }

    @Test
    public void thePlayersDeathRestartsTheLevel() throws Exception {
        MenuScreen menu = LevelTest.play();
        GameData world = LevelTest.load(menu, 0);
        EnemyBoss enemy = (EnemyBoss) find(world, 1);
        int slot = enemy.slot;
        PlayerUnit p = Sprite2.player;
        int entered = p.hitPoints;
        synchronized (Engine.getInstance()) {
            // The enemy is released first so only the direct takeHit below touches the player;
            // from 1 hit point, 30 damage leaves 0.
            world.releaseSlot(slot);
            p.setHitCooldown(0);
            p.hitPoints = 1;
            p.takeHit(30, 0, enemy, 0, -1, false, -1);
        }
        assertEquals(0, p.hitPoints);
        assertTrue(p.isDead());
        // State 4 is the reload and state 5 is play again.
        assertTrue("the level restarts", Emulator.waitFor(4));
        assertTrue(Emulator.waitFor(5));
        assertEquals(0, GameData.mapId);
        assertFalse(p.isDead());
        // If the player entered with 0 hit points, the maximum is expected instead.
        assertEquals("the hit points on entering the level again (Player.restartLevel)",
                entered > 0 ? entered : p.maxHitPoints, p.hitPoints);
        assertEquals("at the start", 40, p.posX >> 10);
        assertNotNull("the enemies are back", menu.scene.spriteAt(slot));
    }
}
