/*
 * Drives the avatar each tick. update reads the held keys, and move runs, in order: the hit
 * cooldown, death, the knock-back lock, the swing, the hold timeout, walking or running, the
 * pending jump and the animation row. onKey keeps jump presses pending for a few ticks and starts
 * or queues attacks; attack, startSwing and swing form the combo, with struck limiting each enemy
 * to one hit per swing. takeHit applies damage, knock-back and invulnerability, or starts the
 * death count that isDead and isDeathOver read. onStep and collideWith resolve tiles, and sideScan
 * lets isSolid ignore one-way tiles during wall checks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player avatar (sprite type 0), the one instance Sprite2.player. Stats, gold and lists are
 * in Player; this class holds what the avatar does on the map.
 *
 * Keys in play: left/right (1/2, keypad 4/6 = 2048/4096) held walk, held for RUN_DELAY ticks
 * run; up or keypad 2 (4/512) jump; the extra key (128: '*', '#', '0') attacks. OK/keypad 5 (16)
 * opens the in-game menu, so it cannot attack. The world calls update() then step() each tick.
 *
 * Attacks: a press starts the combo (phase 0, actionId 13) or, late in a swing, queues the next
 * phase. Phases 0-2 are sword swings (actionId 13-15) that hit the enemies inside the attack box
 * of the row on its active frames; phase 3 (actionId 16) throws a wave (effect 51) that flies
 * ahead and hits. In the air the attack is a single swing (actionId 18).
 */
public final class PlayerUnit extends Player {
    /** Speeds, fixed point per tick; gravity per tick squared. */
    static final int WALK = 3 << 10, RUN = 5 << 10, JUMP = 22 << 10, GRAVITY = 4 << 10,
            FALL = 16 << 10;
    /** Ticks a direction is held before walking turns into running. */
    static final int RUN_DELAY = 10;
    /** Rows of sprite 0: idle, walk, run, rising, falling; 5 = pose of seats and doors. */
    static final int ROW_IDLE = 0, ROW_WALK = 1, ROW_RUN = 2, ROW_RISE = 3, ROW_FALL = 4;

    /** Attack/combo phase 0..4+. */
    public int phase;
    /** Current action; 13..22 are attacks. */
    public int actionId;
    /** Held in place by a map object (seat, ride, door). */
    public boolean held;
    /** Ticks left during which hits are ignored. */
    private int hitCooldown;
    /** Row set by setPose while held, -1 = none. */
    private int pose = -1;
    /** Attach point (door target) the avatar was bound to, -1 = none; read by takeDoor. */
    private int attachPoint = -1;
    /** Attack rows: ground combo 13..16 by phase, air swing 18. 13..22 mean attacking. */
    static final int ACT_COMBO = 13, ACT_AIR = 18, ACT_LAST = 22, PHASES = 4;
    /** Frames of an attack row that hit, and the frame from which a press queues the next phase. */
    static final int HIT_FROM = 2, HIT_TO = 3, QUEUE_FROM = 2;
    /** Ticks of invulnerable blinking after a hit; ticks of the death pose before the restart. */
    static final int HURT_TICKS = 24, DEATH_TICKS = 30;
    /** Enemies already hit by the current swing. */
    private Sprite2[] struck = new Sprite2[8];
    /**
     * Counts hits since the swing started. struck is filled at struckCount modulo its length, and
     * wasStruck scans at most that many entries.
     */
    private int struckCount;
    /** Next combo phase queued by a press during the swing. */
    private boolean comboQueued;
    /** Ticks the controls stay locked after a hit; ticks of the death pose so far (-1 alive). */
    private int hurtTicks, deathTicks = -1;
    /** Ticks the current direction has been held; ticks a jump press stays pending. */
    private int runTicks, jumpTicks;
    /** Ticks the hold lasts unless its holder renews it (holders renew it every tick). */
    private int holdTicks;
    /** Set while the wall scans run: one-way tiles (2) are no walls. */
    private boolean sideScan;

    public PlayerUnit(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }

    /** Guarding or invulnerable: enemy hits are skipped. */
    public boolean isBlocked() {
        return hitCooldown > 0;
    }

    public void setHitCooldown(int ticks) {
        hitCooldown = ticks;
    }

    /** Chance in percent (used against rolls of 100): the defense stat, at most 50. */
    public int getDefense() {
        // Clamped to 0..50: a defense of 73 gives 50 and -4 gives 0.
        return Math.min(50, Math.max(0, defense));
    }

    /** Binds the avatar to attach point index of the map (a door marker's target). */
    public void attachTo(int index) {
        attachPoint = index;
    }

    /** The door target stored by attachTo, once (-1 = none); the world loads that map. */
    public int takeDoor() {
        // Reading clears the stored target, so one bind yields one door transition.
        int target = attachPoint;
        attachPoint = -1;
        return target;
    }

    /** Stops all movement and holds the avatar for this tick and the next. */
    public void holdStill() {
        // With holdTicks at 2, move releases the hold on its third call without a renewal (1, 0,
        // then below zero).
        held = true;
        holdTicks = 2;
        velX = 0;
        velY = 0;
        stepX = 0;
        stepY = 0;
    }

    public void releaseHold() {
        // pose and attachPoint are cleared too, so a released avatar picks its row from movement
        // again and carries no door target.
        held = false;
        holdTicks = 0;
        pose = -1;
        attachPoint = -1;
    }

    /** Shows row (pose) while held, from frame (-1 = from the start); c, d unused (-1). */
    public void setPose(int row, int frame, int c, int d) {
        // A negative row keeps the current pose; a frame outside the row's frameCount is ignored.
        if (row >= 0) {
            pose = row;
            show(row);
        }
        if (frame >= 0 && frame < frameCount) {
            this.frame = frame;
        }
    }

    public void enterSeat() {
        holdStill();
    }

    /** Standing on a ride holds the avatar; a jump press lets it go (the jump follows the hold). */
    public void enterRide() {
        // A pending jump press skips the hold, so move can still launch the jump from the ride.
        if (jumpTicks == 0) {
            holdStill();
        }
    }

    /** true = face left. */
    public void setFacing(boolean left) {
        // facing is nonzero exactly when the avatar faces left, which is what the rest of the
        // class tests; direction gets 0 for left and 1 for right.
        facing = left ? Integer.MIN_VALUE : 0;
        direction = left ? 0 : 1;
    }

    /** The bubble's icon (a row of sprite 37, the icon set) and the ticks it stays up. */
    private int bubbleIcon, bubbleTicks;

    /** Speech bubble of kind with icon over the avatar for on-screen message msgId. */
    public void showBubble(int kind, int icon, int msgId) {
        bubbleIcon = icon;
        bubbleTicks = 30;
    }

    /** The avatar, then its bubble 40 px above the feet. */
    public void draw(Graphics g, int camX, int camY) {
        super.draw(g, camX, camY);
        if (bubbleTicks > 0 && Sprite.sprites[37] != null) {
            // The countdown runs once per draw call, so the bubble lasts 30 drawn frames; it is
            // skipped while sprite 37 is null.
            bubbleTicks--;
            Sprite.sprites[37].draw(g, (posX >> 10) - camX, (posY >> 10) - camY + 9, bubbleIcon, 0, 0);
        }
    }

    /** New key in play: jump (up, keypad 2) also stands up from a seat; the extra key attacks. */
    public void onKey(int key) {
        if (key == 4 || key == 512) {
            // The press stays pending for 3 calls of move, so a press made just before landing
            // still jumps.
            jumpTicks = 3;
            if (held && menu != null) {
                menu.actionPressed = true;
            }
        } else if (key == ATTACK_KEY) {
            attack();
        }
    }

    /** The attack key: 128 ('*', '#', '0'); OK (16) belongs to the in-game menu. */
    public static final int ATTACK_KEY = 128;

    public boolean isAttacking() {
        return actionId >= ACT_COMBO && actionId <= ACT_LAST;
    }

    public boolean isDead() {
        return deathTicks >= 0;
    }

    /** The death pose has run out: the world restarts the level. */
    public boolean isDeathOver() {
        return deathTicks >= DEATH_TICKS;
    }

    /** Starts a swing, or queues the next combo phase late in the current one. */
    void attack() {
        if (held || isDead() || hurtTicks > 0) {
            return;
        }
        if (!isAttacking()) {
            phase = 0;
            startSwing(onGround ? ACT_COMBO : ACT_AIR);
        } else if (actionId < ACT_COMBO + PHASES - 1 && frame >= QUEUE_FROM) {
            comboQueued = true;
        }
    }

    private void startSwing(int action) {
        actionId = action;
        // Each swing clears its struck list, so an enemy can be hit once in every phase of the
        // combo.
        struckCount = 0;
        comboQueued = false;
        Actor.attackHits = 0;
        facingLeft = facing != 0;
        playAnim(action, true);
        // The wave gets 1.5 times attackPower: at phase 3 with base 20, attackPower is 35 and the
        // wave gets 52.
        if (action == ACT_COMBO + PHASES - 1) {
            // the finisher throws a wave that flies 20 px a tick
            spawnEffect(51, attackPower() * 3 / 2, 1, posX, posY, 55, 7, false);
        } else if (action == ACT_AIR) {
            // in the air a dart flies at the nearest enemy ahead within AIM_RANGE
            Sprite2 target = nearestEnemy();
            if (target != null) {
                // The dart spawns at the target, 15 px above its position; with no enemy in reach,
                // the air swing fires nothing.
                spawnEffect(29, attackPower(), 1, target.posX, target.posY - (15 << 10), 55, 8, false);
            }
        }
    }

    /** Reach of the air attack's dart, fixed point. */
    static final int AIM_RANGE = 160 << 10;

    /** The nearest visible, active enemy ahead within AIM_RANGE, or null. */
    private Sprite2 nearestEnemy() {
        Sprite2 best = null;
        // Sprite indices 1 to 63 are searched; index 0 is skipped.
        for (int i = 1; world != null && i < 64; i++) {
            Sprite2 s = world.spriteAt(i);
            // d is the distance in the facing direction, so enemies behind give d <= 0 and are
            // skipped; for the kept best, Math.abs of its offset equals its d.
            int d = s == null ? 0 : (s.posX - posX) * (facing != 0 ? -1 : 1);
            if (s instanceof EnemyBoss && s.visible && !((EnemyBoss) s).inactive && d > 0 && d < AIM_RANGE
                    && (best == null || d < Math.abs(best.posX - posX))) {
                best = s;
            }
        }
        return best;
    }

    /** Damage of the player's hits: the attack stat plus the power bonus, more late in the combo. */
    int attackPower() {
        int base = Math.max(1, attack + power);
        // Grows by a quarter of the base per phase, with integer division: base 20 gives 20, 25,
        // 30 and 35 for phases 0 to 3.
        return base + base * phase / 4;
    }

    /** One tick of a swing: hits on its active frames, then the queued phase or the end. */
    private void swing() {
        // Ground swings stand still; in the air the horizontal speed carries on.
        velX = onGround ? 0 : velX;
        if (frame >= HIT_FROM && frame <= HIT_TO && world != null) {
            // Rolled on every active tick, with luck as the percent chance of a critical.
            boolean critical = Rng.nextInt(100) < luck;
            // the finisher knocks far (reaction 1); the others knock back by the phase
            int reaction = actionId == ACT_COMBO + PHASES - 1 ? 1 : -1;
            for (int i = 1; i < 64; i++) {
                Sprite2 s = world.spriteAt(i);
                // wasStruck stops frames 2 and 3 from hitting the same enemy twice in one swing.
                if (s instanceof EnemyBoss && s.visible && !((EnemyBoss) s).inactive && !wasStruck(s)
                        && hitsSprite(s, 1)) {
                    struck[struckCount++ % struck.length] = s;
                    Actor.attackHits++;
                    // Force rises with the phase, from 2 to 5 over the ground combo.
                    s.takeHit(attackPower(), 2 + phase, this, phase, reaction, critical, 0);
                }
            }
        }
        if (isFrameEnded()) {
            // A queued phase starts as soon as the row ends; otherwise the avatar returns to idle
            // with phase 0.
            if (comboQueued && actionId < ACT_COMBO + PHASES - 1) {
                phase++;
                startSwing(actionId + 1);
            } else {
                actionId = 0;
                phase = 0;
                show(ROW_IDLE);
            }
        }
    }

    private boolean wasStruck(Sprite2 s) {
        for (int i = 0; i < struckCount && i < struck.length; i++) {
            if (struck[i] == s) {
                return true;
            }
        }
        return false;
    }


    public void initialize() {
        // Clears the hold, pending inputs, combo, knock-back, invulnerability and death after the
        // base reset, so a restart begins standing and under control.
        super.initialize();
        releaseHold();
        runTicks = 0;
        jumpTicks = 0;
        actionId = 0;
        phase = 0;
        comboQueued = false;
        hurtTicks = 0;
        hitCooldown = 0;
        deathTicks = -1;
    }

    /** One tick of movement with the held key of the frame. */
    public void update() {
        move(Engine.getInstance().getKeyState());
    }

    /** Lies still in the hurt pose until the restart. */
    private void dying() {
        velX = 0;
        fallGravity = GRAVITY;
        maxFall = FALL;
        show(ROW_FALL);
        // isDeathOver turns true when this count reaches 30.
        deathTicks++;
    }

    /** One tick of movement: held key, jump, gravity, facing and the animation row. */
    void move(int key) {
        if (hitCooldown > 0) {
            // The invulnerability counts down before every early return, so it also runs out while
            // dead or knocked back.
            hitCooldown--;
        }
        if (isDead()) {
            dying();
            return;
        }
        fallGravity = GRAVITY;
        maxFall = FALL;
        if (hurtTicks > 0) {
            // knocked back: no control until it runs out or the avatar lands
            if (--hurtTicks > 0 && !(onGround && velY >= 0 && hurtTicks < HURT_TICKS / 2)) {
                return;
            }
            hurtTicks = 0;
        }
        // A swing returns before the hold timer, so the hold does not count down during it.
        if (isAttacking()) {
            swing();
            return;
        }
        if (held && --holdTicks < 0) {
            releaseHold();
        }
        // Bits 1 and 2048 mean left and 2 and 4096 mean right; left wins when both are held.
        int dir = (key & (1 | 2048)) != 0 ? -1 : (key & (2 | 4096)) != 0 ? 1 : 0;
        if (held) {
            velX = 0;
            dir = 0;
        }
        if (dir != 0) {
            setFacing(dir < 0);
            runTicks++;
            // With RUN_DELAY 10, the eleventh consecutive tick switches from WALK (3 px, 3072 in
            // fixed point) to RUN (5 px).
            velX = dir * (runTicks > RUN_DELAY ? RUN : WALK);
        } else {
            runTicks = 0;
            if (onGround) {
                // In the air, with no key held, the horizontal speed keeps its value.
                velX = 0;
            }
        }
        if (jumpTicks > 0) {
            jumpTicks--;
            // The press launches only on the ground and when not held; otherwise it simply expires
            // after 3 ticks.
            if (!held && onGround) {
                velY = -JUMP;
                onGround = false;
                jumpTicks = 0;
            }
        }
        // A pose set while held overrides the movement rows.
        if (pose >= 0) {
            show(pose);
        } else if (!onGround) {
            show(velY < 0 ? ROW_RISE : ROW_FALL);
        } else if (velX != 0) {
            show(runTicks > RUN_DELAY ? ROW_RUN : ROW_WALK);
        } else {
            show(ROW_IDLE);
        }
    }

    /** Starts row (looping) with the current facing unless it already plays. */
    private void show(int row) {
        facingLeft = facing != 0;
        playAnim(row, false);
    }

    /** Ceiling and floor at the old x, then the walls at the new y. lastTile keeps the floor tile. */
    protected void onStep() {
        // velY is capped at maxFall (16 px a tick in play) before any scan.
        if (velY > maxFall) {
            velY = maxFall;
        }
        // stepX is zeroed during the ceiling and floor scans so they test the old x, then restored
        // for the wall scans.
        int sx = stepX;
        stepX = 0;
        resolveCeiling();
        resolveFloor();
        int floor = lastTile;
        stepX = sx;
        // sideScan makes isSolid treat one-way tiles (2) as open while the walls are scanned.
        sideScan = true;
        resolveWallLeft();
        resolveWallRight();
        sideScan = false;
        // The wall scans may overwrite lastTile, so the floor scan's value is put back.
        lastTile = floor;
    }

    /** Touching a solid sprite: with snap the avatar is pushed out sideways, not into walls. */
    public void collideWith(Sprite2 other, int left, int top, int right, int bottom,
            boolean snap) {
        if (!snap) {
            return;
        }
        // push moves the avatar's box one pixel clear of the other's, on the side it is already
        // on. With the other at x 100 and left -8, and the avatar at 95 with hitRight 6, push is
        // -10 and the avatar's right edge lands at 91.
        int px = posX >> 10, ox = other.posX >> 10;
        int push = px < ox ? ox + left - 1 - (px + hitRight) : ox + right + 1 - (px + hitLeft);
        int floor = lastTile;
        stepX = push << 10;
        stepY = 0;
        sideScan = true;
        // The wall scans can shorten stepX before posX changes, so the push stops at a wall.
        resolveWallLeft();
        resolveWallRight();
        sideScan = false;
        posX += stepX;
        stepX = 0;
        lastTile = floor;
    }

    protected boolean isSolid(int tile) {
        // Tile 2 counts as solid everywhere except during the wall scans.
        return (tile != 2 || !sideScan) && super.isSolid(tile);
    }

    /** Position in pixels. */
    public int getX() {
        return posX >> 10;
    }

    public void setX(int x) {
        posX = x << 10;
    }

    public void setY(int y) {
        posY = y << 10;
    }

    /**
     * An enemy's hit or shot: nothing while blocked (blinking after a hit) or dead; else the
     * damage (damageTaken) comes off the hit points, the avatar blinks, is knocked away from the
     * attacker (higher for the heavy reactions 6 and 7) and the swing is lost. At 0 it dies.
     */
    public void takeHit(int power, int force, Sprite2 attacker, int hitArg, int reaction,
            boolean flag, int hitType) {
        if (isBlocked() || isDead()) {
            return;
        }
        // Only positive power goes through damageTaken; zero or negative power is passed on
        // unchanged.
        super.takeHit(power > 0 ? damageTaken(power, defense) : power, force, attacker, hitArg, reaction, flag, hitType);
        flashFrames = HURT_TICKS;
        // Gives 24 ticks of blinking and of isBlocked, during which further hits return at once.
        hitCooldown = HURT_TICKS;
        actionId = 0;
        phase = 0;
        releaseHold();
        // The knock-back points away from the attacker; with no attacker, or one at the same x or
        // to the right, it goes left.
        boolean fromLeft = attacker != null && attacker.posX < posX;
        // Reactions 6 and 7 throw 6 px sideways and 12 px up per tick; all others throw 3 and 6.
        velX = (fromLeft ? 1 : -1) * (reaction == 6 || reaction == 7 ? 6 << 10 : 3 << 10);
        velY = reaction == 6 || reaction == 7 ? -12 << 10 : -6 << 10;
        onGround = false;
        // hurtTicks at 12 locks the controls in move until the avatar lands or the count runs out.
        hurtTicks = HURT_TICKS / 2;
        if (hitPoints <= 0) {
            // Hit points are clamped at 0, and deathTicks 0 makes isDead true, so move switches to
            // dying.
            hitPoints = 0;
            deathTicks = 0;
            GameData.flashScreen(8, 0xFF0000);
        }
    }

    /** Damage rule of hits on the player: power * 100 / (100 + defense), at least 1. */
    static int damageTaken(int power, int defense) {
        // Negative defense counts as 0. Power 30 against defense 50 gives 3000 / 150 = 20; power 1
        // against defense 100 gives 0, which is raised to 1.
        int d = power * 100 / (100 + Math.max(0, defense));
        return d < 1 ? 1 : d;
    }
}
