/*
 * Each world tick runs update, which takes the spawn's settings on the first tick, moves the actor
 * by its spawnMode, lets an attack strike and then checks its end. Movement steps call onStep,
 * which ends shots at walls or outside the map and lands coins and bouncing actors on the floor.
 * Hits go into a small ring of struck targets that strike consults, so a lasting attack hurts each
 * enemy once. Pooled actors are reused without initialize, so resetState, run on release, must
 * clear every field a spawn may set.
 */
package unnamed;

/**
 * Pooled effect/attack actor (shots, sparks, coins, debris, formations, auras), set up by
 * Sprite2.spawnEffect / spawnChild and EnemyBoss.spawnProjectile.
 *
 * What it does follows its fields: spawnType says whether it hits (the attack types), is a coin
 * (46) or only shows (sparks, debris, icons: spawnChild's 0, 36, 37, 39, 45, 49...); spawnMode
 * how it moves; duration (or the life timer some spawns set) how long it lasts; spawnGroup the
 * damage (the amount for a coin); hitsDone the hits done. An actor of the player hits the
 * enemies, any other actor the player. A shot ends on its first hit, at a wall or outside the
 * map; a swing or formation actor hits each target once until its time runs out; bounces makes
 * it bounce on the floor instead of ending there.
 */
public class Actor extends Sprite2 {
    /** Reset to 0 by every spawn; hits of the current attack so far. */
    public static int attackHits;
    /** Sequence counter reset by effect 25. */
    public static int spawnSeq;
    /** Owner, credited for hits. */
    public Sprite2 spawner;
    /** Effect type 1..53 (0 = spawnChild); drives the behaviour. */
    public int spawnType;
    /** spawnEffect's damage: the damage of a hit, the amount of a coin. */
    public int spawnGroup;
    /** spawnEffect's maxHits: the hits a shot makes before it ends (at least 1). */
    public int spawnTag;
    /**
     * Movement pattern: 0 stays where spawned, 1 stays with the spawner, 2 flies ahead at 12 px a
     * tick, 3 (formations) stays, 4 drops from above, -2 crosses the view.
     */
    public int spawnMode;
    public int subtype;
    /** Lifetime in ticks (0 = until the animation, the life timer or a hit ends it). */
    public int duration;
    /** Index within a formation. */
    public int rowIndex;
    /** Facing of the spawner when the actor was spawned. */
    public int spawnerFacing;
    /** Hits already done. */
    public int hitsDone;
    public boolean bounces;
    public boolean lit;
    public boolean wide;

    /** Ticks lived; coins lie COIN_TICKS before they go. */
    private int age;
    /** The spawn set a life timer (effects 21, 29, 30, 34): it ends the actor. */
    private boolean timed;
    static final int COIN_TICKS = 300;
    /** Targets already hit (swings and formations hit each once). */
    private Sprite2[] struck = new Sprite2[8];

    public Actor(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }

    /** Lifetime for the current spawnType/spawnMode. */
    public int pickDuration() {
        // Example: a formation actor (mode 3) with rowIndex 4 lasts 10 + 4 * 2 = 18 ticks, so
        // later rows of a formation stay longer; modes outside 0..4, such as -2, get 12.
        switch (spawnMode) {
        case 0:
        case 1:
            return 8;
        case 2:
            return 16;
        case 3:
            return 10 + rowIndex * 2;
        case 4:
            return 20;
        default:
            return 12;
        }
    }

    public void initialize() {
        super.initialize();
        resetState();
    }

    /** A released actor forgets its last use (spawnChild does not initialize). */
    public void onRemoved() {
        resetState();
    }

    /** Clears what a previous use of this pooled actor left. */
    private void resetState() {
        // Every field a spawn may set is cleared here, the life timer too, so a reused actor
        // starts with no duration, owner, hits or struck targets from its last use.
        age = 0;
        timed = false;
        setLifeTimer(0);
        hitsDone = 0;
        bounces = false;
        lit = false;
        wide = false;
        duration = 0;
        spawnMode = 0;
        spawnGroup = 0;
        spawnTag = 0;
        rowIndex = 0;
        spawner = null;
        for (int i = 0; i < struck.length; i++) {
            struck[i] = null;
        }
    }

    /** Whether this spawn type hurts what it touches. */
    static boolean isAttack(int spawnType) {
        // Type 0 and anything above 53 fall to the default and are not attacks either; e.g. 46
        // (coin) is listed here, while 21 or 50 hurt.
        switch (spawnType) {
        case 20:
        case 25:
        case 26:
        case 28:
        case 31:
        case 32:
        case 36:
        case 37:
        case 39:
        case 41:
        case 45:
        case 46:
        case 49:
            return false;
        default:
            return spawnType > 0 && spawnType <= 53;
        }
    }

    /** Shots end on their first hit; swings and formations go on until their time is up. */
    static boolean isShot(int spawnType) {
        switch (spawnType) {
        case 21:
        case 29:
        case 30:
        case 35:
        case 38:
        case 48:
        case 51:
        case 52:
        case 53:
            return true;
        default:
            return false;
        }
    }

    public void update() {
        // age is 1 on the first tick, the tick that takes the spawn's settings.
        age++;
        if (age == 1) {
            // The life timer is read here rather than in initialize because resetState clears it
            // whenever the actor is initialized or released; timed then stays fixed for this use.
            timed = getLifeTimer() > 0;
            if (spawnType == 46) {
                // A coin starts in the air so that onStep lets it fall before it can be picked up.
                onGround = false;
            }
        }
        // Coins skip movement, striking and ended(); they end only by pickup or by age in coin().
        if (spawnType == 46) {
            coin();
            return;
        }
        // Mode 1 copies the spawner's position every tick; the other modes set a velocity once, on
        // the first tick, and leave the motion to step.
        if (spawnMode == 1 && spawner != null) {
            posX = spawner.posX;
            posY = spawner.posY;
        } else if (spawnMode == 2 && age == 1 && spawnType < 20) {
            // 12 << 10 is 12 px a tick in 10-bit fixed point; either facing equal to
            // Integer.MIN_VALUE sends it left, any other value right. Only types below 20 get this
            // velocity.
            velX = spawnerFacing == Integer.MIN_VALUE || facing == Integer.MIN_VALUE ? -12 << 10 : 12 << 10;
        } else if (spawnMode == 4 && age == 1) {
            velY = 16 << 10;
        } else if (spawnMode == -2 && age == 1) {
            // camX + 120 px is the middle of the 240 px view: an actor spawned left of it crosses
            // rightwards at 20 px a tick, else leftwards.
            velX = posX < (world.camX + (120 << 10)) ? 20 << 10 : -20 << 10;
        }
        // A negative spawnGroup turns striking off for this actor.
        if (isAttack(spawnType) && spawnGroup >= 0) {
            strike();
            // If the actor is no longer attached after striking, the end check and its remove are
            // skipped.
            if (!attached) {
                return;
            }
        }
        if (ended()) {
            remove();
        }
    }

    /** The end of a non-coin actor by its time, its life timer or (visuals) its animation. */
    private boolean ended() {
        // duration comes first: with duration 8 the actor ends on the tick age reaches 8, whatever
        // its timer or animation.
        if (duration > 0) {
            return age >= duration;
        }
        if (timed) {
            return tickLife();
        }
        // Without either, a visual ends when its animation ends and an attack after 40 ticks, at
        // age 41.
        return !isAttack(spawnType) ? isFrameEnded() : age > 40;
    }

    /** Hits the targets it touches: the enemies for the player's actors, else the player. */
    private void strike() {
        PlayerUnit p = player;
        // mine holds only when the player itself spawned the actor; actors spawned by enemies, or
        // with no spawner, strike the player.
        boolean mine = spawner == p && p != null;
        if (!mine) {
            // The player is hit only when in this world, overlapping, and with isBlocked and
            // isDead both false; the hit is credited to the spawner, or to the actor when it has
            // none.
            if (p != null && p.world == world && !p.isBlocked() && !p.isDead() && hitsSprite(p, 0)) {
                p.takeHit(spawnGroup, 0, spawner != null ? spawner : this, 0, -1, false, -1);
                hit(p);
            }
            return;
        }
        // Slot 0 is the player, so enemies are searched from slot 1; the attached test stops the
        // loop once the actor has been detached, and wasStruck skips enemies this actor already
        // hit.
        for (int i = 1; i < 64 && attached; i++) {
            Sprite2 s = world.spriteAt(i);
            if (s instanceof EnemyBoss && s.visible && !((EnemyBoss) s).inactive && !wasStruck(s)
                    && hitsSprite(s, 0)) {
                s.takeHit(spawnGroup, 3, p, p.phase, -1, false, 1);
                hit(s);
            }
        }
    }

    private void hit(Sprite2 s) {
        // struck is a ring of eight: the ninth hit overwrites entry 0, so only the last eight
        // targets are remembered.
        struck[hitsDone % struck.length] = s;
        hitsDone++;
        // attackHits counts hits of all actors since a spawn last reset it.
        attackHits++;
        // A spawnTag of 0 still ends a shot on its first hit; with spawnTag 3 it ends on its
        // third.
        if (isShot(spawnType) && hitsDone >= Math.max(1, spawnTag)) {
            remove();
        }
    }

    private boolean wasStruck(Sprite2 s) {
        // Only the entries filled so far are compared: with hitsDone 2, entries 0 and 1.
        for (int i = 0; i < struck.length && i < hitsDone; i++) {
            if (struck[i] == s) {
                return true;
            }
        }
        return false;
    }

    /** A coin pops up, falls to the floor, and gives its amount to the player who touches it. */
    private void coin() {
        // A coin can be taken only once it lies on the floor; until then it is left to fall.
        if (onGround && player != null && player.world == world && hitsSprite(player, 0)) {
            player.addGold(spawnGroup);
            // ticks 8 is below 10, so show keeps this message for 30 frames.
            world.show("+" + spawnGroup, 8, 0xFFE040, 0xFFE040, false);
            remove();
        } else if (age > COIN_TICKS) {
            remove();
        }
    }

    /** Coins and bouncing actors fall on the floor; shots end at walls and outside the map. */
    protected void onStep() {
        if (spawnType == 46) {
            // The falling gravity is applied while the coin rises; once it moves down, landing on
            // the floor (resolveFloor true) stops its sideways motion.
            fallGravity = 2 << 10;
            if (stepY < 0) {
                gravity = fallGravity;
            } else if (resolveFloor()) {
                velX = 0;
            }
            return;
        }
        // Visual actors pass through walls and the map edge.
        if (!isAttack(spawnType)) {
            return;
        }
        TileMap map = world.getTileMap();
        // Position after this step, in pixels (the 10 fixed-point bits shifted off).
        int x = posX + stepX >> 10, y = posY + stepY >> 10;
        // Leaving the map sideways or below removes the actor; above the top it may rise up to 200
        // px before it goes.
        if (x < 0 || y < -200 || x >= map.columns * map.tileWidth() || y >= map.rows * map.tileHeight()) {
            remove();
            return;
        }
        // A bouncing actor landing while moving down flips and halves its vertical speed, e.g. 8
        // px down becomes 4 px up, and is not checked against walls this step.
        if (bounces && stepY > 0 && resolveFloor()) {
            velY = -velY / 2;
            return;
        }
        // Only a moving shot ends in a wall; the solid test is 4 px above the new position.
        if (isShot(spawnType) && (stepX != 0 || stepY != 0) && isSolidAt(x, y - 4)) {
            remove();
        }
    }
}
