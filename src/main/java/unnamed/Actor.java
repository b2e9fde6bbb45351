package unnamed;

/**
 * Pooled effect/attack actor (shots, sparks, coins, debris, formations, auras), set up by
 * Sprite2.spawnEffect / spawnChild and EnemyBoss.spawnProjectile.
 */
public class Actor extends Sprite2 {
    /** Reset to 0 by every spawn; shared hit counter of the current attack. */
    public static int spawnCounter;
    /** Sequence counter reset by effect 25. */
    public static int spawnSeq;
    /** Owner, credited for hits. */
    public Sprite2 spawner;
    /** Effect type 1..53; drives the behaviour. */
    public int spawnType;
    /** param1: damage or amount. */
    public int spawnGroup;
    /** param2. */
    public int spawnTag;
    /** Movement pattern. */
    public int spawnMode;
    public int subtype;
    /** Lifetime in ticks. */
    public int duration;
    /** Index within a formation. */
    public int rowIndex;
    public int tint;
    /** Hits already done. */
    public int hitsDone;
    public boolean bounces;
    public boolean lit;
    public boolean wide;

    public Actor(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }

    /** Lifetime for the current spawnType/spawnMode. */
    public int pickDuration() {
        return 20;
    }
}
