package unnamed;

/**
 * The player avatar (sprite type 0), the one instance Sprite2.player. Stats, gold and lists are
 * in Player; this class holds what the avatar does on the map.
 */
public final class PlayerUnit extends Player {
    /** Attack/combo phase 0..4+. */
    public int phase;
    /** Current action; 13..22 are attacks. */
    public int actionId;
    /** Held in place by a map object (seat, ride, door). */
    public boolean held;
    /** Ticks left during which hits are ignored. */
    private int hitCooldown;
    /** Pose set by setPose, -1 = keep. */
    private int pose;
    /** Attach point (door) the avatar is bound to, -1 = none. */
    private int attachPoint = -1;
    /** Guard chance against strong hits, percent. */
    private int defense;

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

    /** Binds the avatar to attach point index of the map. */
    public void attachTo(int index) {
        attachPoint = index;
    }

    /** Stops all movement. */
    public void holdStill() {
        held = true;
        velX = 0;
        velY = 0;
        stepX = 0;
        stepY = 0;
    }

    public void releaseHold() {
        held = false;
        attachPoint = -1;
    }

    /** Pose (animation) a, with three pose parameters; -1 keeps the current value. */
    public void setPose(int a, int b, int c, int d) {
        if (a >= 0) {
            pose = a;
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
    }

    /** Speech bubble of kind with icon over the avatar for on-screen message msgId. */
    public void showBubble(int kind, int icon, int msgId) {
    }

    /** Key press while playing. */
    public void onKey(int key) {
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
