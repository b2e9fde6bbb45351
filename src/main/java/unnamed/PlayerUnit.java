package unnamed;

/**
 * The player avatar (sprite type 0), the one instance Sprite2.player. Stats, gold and lists are
 * in Player; this class holds what the avatar does on the map.
 *
 * Keys in play: left/right (1/2, keypad 4/6 = 2048/4096) held walk, held for RUN_DELAY ticks
 * run; up or keypad 2 (4/512) jump; OK/keypad 5 (16) attack (issue 6). The world calls
 * update() then step() each tick.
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
    /** Guard chance against strong hits, percent. */
    private int defense;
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

    public int getDefense() {
        return defense;
    }

    /** Binds the avatar to attach point index of the map (a door marker's target). */
    public void attachTo(int index) {
        attachPoint = index;
    }

    /** The door target stored by attachTo, once (-1 = none); the world loads that map. */
    public int takeDoor() {
        int target = attachPoint;
        attachPoint = -1;
        return target;
    }

    /** Stops all movement and holds the avatar for this tick and the next. */
    public void holdStill() {
        held = true;
        holdTicks = 2;
        velX = 0;
        velY = 0;
        stepX = 0;
        stepY = 0;
    }

    public void releaseHold() {
        held = false;
        holdTicks = 0;
        pose = -1;
        attachPoint = -1;
    }

    /** Shows row (pose) while held, from frame (-1 = from the start); c, d unused (-1). */
    public void setPose(int row, int frame, int c, int d) {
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

    public void enterRide() {
        holdStill();
    }

    /** true = face left. */
    public void setFacing(boolean left) {
        facing = left ? Integer.MIN_VALUE : 0;
        direction = left ? 0 : 1;
    }

    /** Speech bubble of kind with icon over the avatar for on-screen message msgId. */
    public void showBubble(int kind, int icon, int msgId) {
    }

    /** New key in play: jump (up, keypad 2) also stands up from a seat; OK/5 attacks. */
    public void onKey(int key) {
        if (key == 4 || key == 512) {
            jumpTicks = 3;
            // Player.level (the stat) hides Sprite2.level (the screen).
            MenuScreen screen = ((Sprite2) this).level;
            if (held && screen != null) {
                screen.actionPressed = true;
            }
        } else if (key == 16) {
            attack();
        }
    }

    /** Attack on OK / keypad 5: issue 6. */
    private void attack() {
    }

    public void initialize() {
        super.initialize();
        releaseHold();
        runTicks = 0;
        jumpTicks = 0;
    }

    /** One tick of movement with the held key of the frame. */
    public void update() {
        move(Engine.getInstance().getKeyState());
    }

    /** One tick of movement: held key, jump, gravity, facing and the animation row. */
    void move(int key) {
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        wallTimer = GRAVITY;
        maxFall = FALL;
        if (held && --holdTicks < 0) {
            releaseHold();
        }
        int dir = (key & (1 | 2048)) != 0 ? -1 : (key & (2 | 4096)) != 0 ? 1 : 0;
        if (held) {
            velX = 0;
            dir = 0;
        }
        if (dir != 0) {
            setFacing(dir < 0);
            runTicks++;
            velX = dir * (runTicks > RUN_DELAY ? RUN : WALK);
        } else {
            runTicks = 0;
            if (onGround) {
                velX = 0;
            }
        }
        if (jumpTicks > 0) {
            jumpTicks--;
            if (!held && onGround) {
                velY = -JUMP;
                onGround = false;
                jumpTicks = 0;
            }
        }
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

    /** Starts row with the current facing unless it already plays. */
    private void show(int row) {
        int f = row | (facing & Integer.MIN_VALUE);
        if (f != flags) {
            setFlags(f);
        }
    }

    /** Ceiling and floor at the old x, then the walls at the new y. lastTile keeps the floor tile. */
    protected void onStep() {
        if (velY > maxFall) {
            velY = maxFall;
        }
        int sx = stepX;
        stepX = 0;
        resolveCeiling();
        resolveFloor();
        int floor = lastTile;
        stepX = sx;
        sideScan = true;
        resolveWallLeft();
        resolveWallRight();
        sideScan = false;
        lastTile = floor;
    }

    /** Touching a solid sprite: with snap the avatar is pushed out sideways, not into walls. */
    public void collideWith(Sprite2 other, int left, int top, int right, int bottom,
            boolean snap) {
        if (!snap) {
            return;
        }
        int px = posX >> 10, ox = other.posX >> 10;
        int push = px < ox ? ox + left - 1 - (px + hitRight) : ox + right + 1 - (px + hitLeft);
        int floor = lastTile;
        stepX = push << 10;
        stepY = 0;
        sideScan = true;
        resolveWallLeft();
        resolveWallRight();
        sideScan = false;
        posX += stepX;
        stepX = 0;
        lastTile = floor;
    }

    protected boolean isWalkable(int tile) {
        return (tile != 2 || !sideScan) && super.isWalkable(tile);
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

    public void takeHit(int power, int force, Sprite2 attacker, int hitArg, int reaction,
            boolean flag, int hitType) {
        if (isBlocked()) {
            return;
        }
        super.takeHit(power, force, attacker, hitArg, reaction, flag, hitType);
    }
}
