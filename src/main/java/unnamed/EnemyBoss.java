/*
 * Runs the behaviour of several enemy kinds as a per-tick state machine keyed on type and
 * subState. Two of those kinds, types 20 and 26, are bosses. Each tick update counts its timers
 * down, lets a running hit reaction (updateEngaged) hold the machine, then runs the branch for the
 * enemy's type. step then advances the animation, applies gravity, resolves walls and floor
 * through onStep and keeps the enemy inside the view before moving it. takeHit turns hits into
 * damage, knockback or a hit reaction, and on zero hit points pays out rewards and releases the
 * world slot; a boss's killing blow instead arms a 40-tick death sequence in onDeath. Positions
 * and speeds are fixed point shifted left by 10, and state changes go through setSubState, mostly
 * by way of setAction, which also picks the animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One instance per enemy. The type value picks which branch of update, setAction, selectAnimation
 * and isInAttackFrame applies, and subState picks the step inside that branch.
 */
public final class EnemyBoss extends Sprite2 {
    /**
     * Current step of the type's state machine. It is changed only through setSubState, mostly by
     * way of setAction, so tick is zeroed on every change.
     */
    private int subState;
    /**
     * Type 61 records here where its duck (state 6) came from: 4 when it started while wandering,
     * 1 when it started close to the player. State 7 reads it to return to state 4 or to state 1.
     */
    private int variant;
    /**
     * While above 0, takeHit drops the hit. update lowers it by one each tick, and type 24's state
     * 14 lowers it a second time per tick, so a value of 30 runs out on the 16th tick there (30 -
     * 2 × 16 = -2, below 0).
     */
    private int invulnerableTimer = 0;
    /**
     * Zeroed by every state change. The inactive branch of type 26 uses it as its own step
     * counter, from 0 to 3.
     */
    private int tick;
    private Rng random;
    /**
     * Hits landed during one dash of chase or patrol. The dash stops damaging after 5 of them, and
     * the count resets when a wall or the view edge ends the dash.
     */
    private int attackCount;
    /**
     * Knockback clock. takeHit sets it to maxDelay and update lowers it by one per tick. knockback
     * and spawnHitEffect act on exact values of it, so it has to move down by exactly one each
     * tick.
     */
    private int delay = 0;
    /**
     * Set to 10 by a hit that rolls the 2-in-20 pause instead of knockback. While it is above 0,
     * later hits spawn a spark but start no knockback.
     */
    private int pauseTimer = 0;
    /**
     * Guard window of the bosses. While above 0, takeHit cuts damage and force to 60 percent and
     * starts no hit reaction, and state 3 of types 20 and 26 returns straight to state 1.
     */
    private int waitTimer = 0;
    /**
     * Damage and force of the latest hit. spawnHitEffect reports them a tick later through
     * world.spawnHit.
     */
    private int damage;
    private int strength;
    /**
     * Damage taken outside the guard window. For type 26, once the sum passes a fifth of
     * maxHitPoints the enemy is stunned and the sum starts over.
     */
    private int accumulated;
    /**
     * Result code of the latest hit from getHitResult. spawnHitEffect passes it to world.spawnHit.
     */
    private int hitResult;
    /**
     * Types 1 to 3 store the jump chosen in state 1 here: 0 for the long leap, 1 for the short
     * hop. States 6 and 9 read it to pick speed, gravity and animation.
     */
    private int side;
    /**
     * Ticks spent walking in state 1 by types 15 and 16. The sink-and-reappear move needs more
     * than 80 of them.
     */
    private int idleTimer;
    /**
     * Tells type 20's state 18 which wind-up it is finishing. 12 leads to the ranged state 11, 19
     * launches the clone sweep, and any other value leads to the slam of state 16.
     */
    private int nextState;
    /**
     * Shots fired in type 20's state 11. The state ends after the third one, once the animation
     * has ended.
     */
    private int shotCount;
    /**
     * Wind-ups started from state 12. Once it is above 1, each tick in that branch has an even
     * chance of the reversed dive into state 23, which resets the count.
     */
    private int comboCount;
    /**
     * Set for the reversed dive. onStep then skips one floor check, so the enemy is not put back
     * on the floor in the same step that it leaves it.
     */
    private boolean reversing;
    /**
     * Clone number, 0 to 7, from the sweep in state 18. Clone i enters when spawnTimer reaches 3 +
     * 3i, so the clones enter three ticks apart.
     */
    private int index;
    /**
     * Ticks since a clone was set up, counted up by the clone itself. The inactive type 26 branch
     * instead counts it down in its step 2.
     */
    private int spawnTimer;
    /**
     * The boss that launched a clone. The clone copies its vertical position on entry.
     */
    private Sprite2 owner;
    /**
     * This flag is static, so every instance shares it. Nothing in this class sets it true. States
     * 11, 16 and 19 only move on while it is true, and several states clear it, so one enemy can
     * end another's wait.
     */
    public static boolean alarmActive = false;
    /**
     * Two horizontal ranges and a top line of the type 20 arena. They are read from bytes 7 to 11
     * of the load data, scaled by the map's unit size, and isInsideZone tests against them.
     */
    private int zoneLeft;
    private int zoneLeft2;
    private int zoneRight;
    private int zoneRight2;
    private int zoneTop;
    /**
     * Type 20 sets this to 30 when a return dash, slam or volley ends, and update lowers it by one
     * per tick. While it is above 0 the boss walks slower, and any hit sets the player's hit
     * cooldown to 30 instead of 0.
     */
    private int burstTimer = 0;
    /**
     * Records which marker height type 26 chose in state 1: 0 for low, 1 for high. States 18 and
     * 11 pick the event and the shot from it.
     */
    private byte shotKind;
    /**
     * Set on the sweep clones of type 21 and by deactivate. While it is true, takeHit ignores
     * hits, onStep does nothing and step does not hold the enemy inside the view. update also runs
     * the separate scripted branch for types 21 and 26.
     */
    boolean inactive = false;
    /**
     * Velocity captured by deactivate. The inactive type 26 branch replays it reversed in its step
     * 2.
     */
    private int savedSpeedX;
    private int savedSpeedY;
    /**
     * Frames that hurt on contact, indexed by type, for the types that have no table of their own.
     * isInAttackFrame compares only the frame number here, whatever animation row is playing.
     */
    private static final int[][] actionFrames = new int[][]{
        new int[0],
        new int[]{2, 3},
        new int[]{2, 3},
        new int[]{2, 3},
        new int[]{2, 3},
        new int[]{2, 3},
        new int[]{2, 3},
        new int[]{2, 3},
        new int[]{2},
        new int[]{2},
        new int[]{5, 6, 7},
        new int[]{5, 6, 7},
        new int[]{2},
        new int[]{2},
        new int[]{2},
        new int[]{1},
        new int[]{1},
        new int[]{2},
        new int[]{2},
        new int[]{2},
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[]{2},
        new int[]{7},
        new int[]{9},
        new int[]{2},
        new int[]{2},
        new int[]{2},
        new int[]{2}
    };
    /**
     * Hurting frames for types 10 and 11, indexed by animation row (spriteIndex). The tables below
     * use the same layout, one per type, as listed in isInAttackFrame.
     */
    private static final int[][] frameSetB = new int[][]{new int[0], new int[0], new int[]{5, 6, 7}, new int[]{4, 5, 6}};
    private static final int[][] frameSetC = new int[][]{new int[0], new int[0], new int[]{2, 3, 4}, new int[]{2, 3}, new int[]{5, 6, 7}, new int[0], new int[]{2, 3}, new int[]{5, 6, 7}};
    private static final int[][] frameSetD = new int[][]{new int[0], new int[0], new int[]{2, 3, 4}, new int[]{2, 3}, new int[]{5, 6, 7}, new int[0], new int[0], new int[]{5, 6, 7}};
    private static final int[][] frameSetE = new int[][]{
        new int[0], new int[0], new int[]{11, 12, 13}, new int[]{7, 8, 9}, new int[0]
    };
    private static final int[][] frameSetF = new int[][]{
        new int[0], new int[0], new int[]{12, 13, 14}, new int[]{10, 11, 12}, new int[0]
    };
    private static final int[][] frameSetG = new int[][]{
        new int[0], new int[0], new int[]{8, 9}, new int[0], new int[]{10, 11}, new int[0]
    };
    /**
     * Row 6 is the animation setAction gives type 61 in state 14, where tryAttack runs, and nearly
     * every frame of it hurts.
     */
    private static final int[][] frameSetH = new int[][]{
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[]{7, 8},
        new int[0],
        new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}
    };
    /**
     * Knockback schedule. A hit sets delay to maxDelay; knockback pushes at maxDelay - 1, pulls
     * back at maxDelay - 2, stops at maxDelay - 3, pushes again at midDelay and stops at midDelay
     * - 1.
     */
    private int maxDelay = 7;
    private int midDelay = 3;
    /**
     * True while updateEngaged runs a hit reaction. update returns early while it stays true, and
     * knockback then leaves out its spark.
     */
    private boolean isFinishing = false;
    /**
     * Step of approachTarget: 0 starts the walk and 1 waits for arrival.
     */
    private int approachStep;
    /**
     * Overlay that draw shows at two screen x positions while effectTimer is above 0. showEffect
     * fills these fields, and the timer counts down in update.
     */
    private int effectTimer;
    private int effectX1;
    private int effectX2;
    private int effectY;
    private int effectFrame;
    private Sprite effectImage;

    public EnemyBoss(int id, Sprite sprite) {
        super(id, sprite);
        // Each enemy keeps its own Rng for the decisions made through this.random.
        this.random = new Rng();
    }

    @Override
    public final void initialize() {
        super.initialize();
        this.invulnerableTimer = 0;
        this.delay = 0;
        this.waitTimer = 0;
        this.tick = 0;
        // setAction(0) zeroes subState and tick and plays animation 0.
        this.setAction(0);
        this.setLifeTimer(0);
        // The tier must be set before resetStats, which looks up hit points by type and tier.
        this.tier = this.getDefaultTier();
        this.engaged = false;
        this.idleTimer = 0;
        this.resetStats();
    }

    @Override
    public final boolean load(byte[] data) {
        // super.load runs first, because posX and type are read right after it. The spawn x
        // becomes targetX, the home that wander turns back to.
        super.load(data);
        this.targetX = this.posX;
        this.facingLeft = Sprite2.player.posX < this.posX;
        // Only type 20 reads the arena bytes. A type 26 with more than 7 bytes of data skips the
        // rest of the setup, and other types fall into the checks below.
        if (this.type == 20 && data.length > 7) {
            this.zoneLeft = data[7] * this.tileMap.getUnitSize();
            this.zoneRight = data[8] * this.tileMap.getUnitSize();
            this.zoneLeft2 = data[9] * this.tileMap.getUnitSize();
            this.zoneRight2 = data[10] * this.tileMap.getUnitSize();
            this.zoneTop = data[11] * this.tileMap.getUnitSize();
        } else if (this.type != 26 || data.length <= 7) {
            if (this.type == 15 || this.type == 16) {
                this.playAnim(0, false);
                // Types 15 and 16 start on the last frame of animation 0.
                this.frame = this.frameCount - 1;
            } else if (this.type == 1 || this.type == 2 || this.type == 3) {
                // Types 1 to 3 start idle in state 0 when Rng.nextInt(10) is below 3; otherwise
                // they start wandering in state 4.
                if (Rng.nextInt(10) < 3) {
                    this.setAction(0);
                } else {
                    this.setAction(4);
                }
            }
        }

        return true;
    }

    @Override
    public final void update() {
        // These timers count down every tick with no floor and go negative. Tests use > 0, <= 0 or
        // < 0. Only delay is matched against exact values, and those are the ones knockback expects.
        this.effectTimer--;
        this.invulnerableTimer--;
        this.delay--;
        this.waitTimer--;
        this.pauseTimer--;
        // stunTimer only counts while slowed is set, and reaching 0 ends the slow.
        if (this.slowed && --this.stunTimer <= 0) {
            this.slowed = false;
        }
        // This runs before the visibility check, so a hit effect that is due this tick is spawned
        // even when the enemy is hidden.
        this.spawnHitEffect();
        // Hidden enemies do nothing else. Types 15 and 16 are reset to walking in state 1 with a
        // fresh idle count.
        if (!this.visible) {
            if (this.type == 15 || this.type == 16) {
                this.playAnim(0, false);
                this.idleTimer = 0;
                this.setAction(1);
            }
            return;
        }

        if (this.engaged) {
            this.updateEngaged();
            // While updateEngaged is mid-sequence the normal state machine waits.
            if (this.isFinishing) {
                return;
            }
        }

        // A branch that returns or breaks ends update. The exception is type 20, whose breaks fall
        // to the setAction(1) after its inner switch.
        switch (this.type) {
            case 1:
            case 2:
            case 3:
                switch (this.subState) {
                    // Stands still until the player is within 120 units horizontally (122880 = 120
                    // << 10).
                    case 0:
                        this.playAnim(0, false);
                        this.velX = 0;
                        this.velY = 0;
                        if (this.isWithinX(122880)) {
                            this.setAction(1);
                        }
                        break;
                    case 1:
                        // Walks at 4 units per tick (4096). The life timer counts only while the
                        // player is within 20 units vertically, and a jump needs it below 0.
                        this.playAnim(5, false);
                        this.moveWithSpeed(4096);
                        if (this.isVerticallyAligned()) {
                            this.tickLife();
                            // Long leap: the player is 90 to 110 units away, the landing spot 90
                            // units toward the player is open, and the roll is even. State 6 then
                            // winds up for 10 ticks.
                            if (this.getLifeTimer() < 0 && this.isWithinX(112640) && !this.isWithinX(92160)
                                    && this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 92160 : this.posX + 92160, this.posY)
                                    && this.random.nextInt(10) < 5) {
                                this.velX = 0;
                                this.side = 0;
                                this.setAction(6);
                                this.setLifeTimer(10);
                                return;
                            }

                            // Short hop: the player is within 50 units and the spot 60 units
                            // toward the player is open. The wind-up is 7 ticks.
                            if (this.getLifeTimer() < 0 && this.isWithinX(51200) && this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 61440 : this.posX + 61440, this.posY)) {
                                this.velX = 0;
                                this.side = 1;
                                this.setAction(6);
                                this.setLifeTimer(7);
                                return;
                            }

                            // Facing follows the player only beyond 120 units, so a nearer enemy
                            // keeps its heading until a wall or a blocking tile turns it.
                            if (!this.isWithinX(122880)) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                            }
                        } else {
                            // Losing vertical alignment sends the enemy back to wandering.
                            this.setAction(4);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 10, 5);
                        break;
                    case 4:
                        this.wander(120, 65);
                        break;
                    case 6:
                        // side 0 uses setSubState, which keeps setAction from choosing an
                        // animation. side 1 goes through setAction(9), and its animation 2 is then
                        // replaced by animation 1. For side 0 the rise of 25600 with gravity 4096
                        // is used up after about 6 ticks.
                        if (this.tickLife()) {
                            if (this.side == 0) {
                                this.velY = -25600;
                                this.gravity = 4096;
                                this.setSpeed(8192);
                                this.setSubState(9);
                                this.playAnim(2, false);
                            } else {
                                this.velY = -8533;
                                // The divisor is Rng.roll(3) + 3. A divisor of 4 gives gravity
                                // 2048, and the rise of 8533 then lasts about 4 ticks.
                                this.gravity = 8192 / (Rng.roll(3) + 3);
                                this.setSpeed(4096);
                                this.setAction(9);
                                this.playAnim(1, false);
                            }
                            return;
                        }
                        break;
                    case 9:
                        if (this.side == 0) {
                            this.playAnim(2, false);
                        } else {
                            this.playAnim(1, false);
                        }

                        // Contact during the jump can hurt the player on the type's hurting
                        // frames.
                        this.tryAttack(false);
                        if (this.velY < 0) {
                            this.frame = 1;
                            // Touching a tile while rising sets velY to 1, so the enemy starts
                            // falling at once.
                            if (this.lastTile != 0) {
                                this.velY = 1;
                            }
                        } else if (this.velY > 0) {
                            this.frame = 2;
                        } else {
                            // velY reads 0 only after onStep has put the enemy on the floor. The
                            // 40 ticks are counted down in state 1, which delays the next jump
                            // after landing.
                            this.setAction(0);
                            this.setLifeTimer(40);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                switch (this.subState) {
                    case 0:
                    case 1:
                    case 4:
                        this.playAnim(0, false);
                        // Speed is (2 + Rng.roll(2)) << 10, because + binds tighter than <<. A
                        // roll of 1 gives 3072.
                        this.moveWithSpeed(2 + Rng.roll(2) << 10);
                        if (this.isVerticallyAligned()) {
                            if (this.isWithinX(51200)) {
                                // tryAttack hurts only on hurting frames, so within 50 units this
                                // acts as a contact check.
                                this.tryAttack(false);
                            }
                        } else {
                            this.setAction(4);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 10, 5);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
            case 11:
                switch (this.subState) {
                    case 0:
                    case 4:
                        this.wander(120, 60);
                        break;
                    case 1:
                        // Speed is (3 + Rng.roll(2)) << 10, for the same precedence reason as
                        // above.
                        this.moveWithSpeed(3 + Rng.roll(2) << 10);
                        this.playAnim(1, false);
                        if (this.isVerticallyAligned()) {
                            this.tickLife();
                            // Only type 10 fires from range, and only when the player is 50 to 70
                            // units out. Any type here swings within 60 units.
                            if (this.isWithinX(71680) && !this.isWithinX(51200) && this.getLifeTimer() <= 0 && this.type == 10) {
                                this.velX = 0;
                                this.setAction(11);
                                return;
                            }

                            if (this.isWithinX(61440) && this.getLifeTimer() <= 0) {
                                this.setAction(2);
                                this.velX = 0;
                                return;
                            }

                            if (!this.isWithinX(81920)) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                            }
                        } else {
                            this.setAction(4);
                        }
                        break;
                    case 2:
                        // A hit also spawns one of four sparks 40 units above the player (kind
                        // 59). Type 11 adds a kind 55 child at the enemy, with the sign bit
                        // carrying the facing as in facing.
                        if (this.hitsSprite(Sprite2.player, 1) && this.isInAttackFrame() && !Sprite2.player.isBlocked()) {
                            Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, -1, false, -1);
                            this.spawnChild(this.random.nextInt(4), 59, Sprite2.player.posX, Sprite2.player.posY - 40960);
                            if (this.type == 11) {
                                this.spawnChild(this.facingLeft ? Integer.MIN_VALUE + 13 : 13, 55, this.posX, this.posY);
                            }
                        }

                        // After the swing the enemy walks for 16 ticks before it may attack again.
                        if (this.isFrameEnded()) {
                            this.setLifeTimer(16);
                            this.setAction(1);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 8, 40);
                        break;
                    case 11:
                        // facing stores left as Integer.MIN_VALUE and right as 0.
                        this.facing = this.facingLeft ? Integer.MIN_VALUE : 0;
                        // The shot (effect 52) goes out while frame 5 shows. After the animation
                        // ends, the enemy walks for 15 ticks.
                        if (this.frame == 5) {
                            this.spawnEffect(52, this.getAttackPower(), 0, this.posX, this.posY, 55, 4, false);
                        } else if (this.isFrameEnded()) {
                            this.setLifeTimer(15);
                            this.playAnim(1, true);
                            this.setAction(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 15:
            case 16:
                switch (this.subState) {
                    case 0:
                        // Submerged with animation 4, where takeHit drops hits while spriteIndex
                        // is 4. It surfaces when the world refuses spawns or the player comes
                        // within 30 units.
                        this.playAnim(4, false);
                        if (this.isVerticallyAligned()) {
                            if (!this.world.canSpawn()) {
                                this.invulnerableTimer = 10;
                                this.playAnim(1, true);
                                this.setAction(7);
                                return;
                            }

                            if (this.isWithinX(30720)) {
                                this.invulnerableTimer = 10;
                                this.playAnim(1, true);
                                this.setAction(7);
                                return;
                            }
                        }
                        break;
                    case 1:
                        this.moveWithSpeed(2048);
                        this.playAnim(0, false);
                        this.tryAttack(false);
                        this.idleTimer++;
                        // After more than 80 ticks of walking, when Rng.roll(100) is below 1 and
                        // the world has room to spawn, it sinks. It is invulnerable for 15 ticks
                        // and then waits 20 ticks in state 24.
                        if (Rng.roll(100) < 1 && this.idleTimer > 80 && this.world.canSpawn()) {
                            this.playAnim(2, false);
                            this.invulnerableTimer = 15;
                            this.setLifeTimer(20);
                            this.velX = 0;
                            this.idleTimer = 0;
                            this.setAction(24);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 8, 40);
                        // knockback sets state 0 when delay runs out, and this line replaces that
                        // with state 1 in the same tick.
                        if (this.delay <= 0) {
                            this.setAction(1);
                        }
                        break;
                    case 7:
                        if (this.frame == 1) {
                            this.playAnim(1, true);
                        }

                        // When the surfacing animation ends it keeps the last frame, resets the
                        // idle count and walks.
                        if (this.isFrameEnded()) {
                            this.invulnerableTimer = 0;
                            this.frame = this.frameCount - 1;
                            this.idleTimer = 0;
                            this.setAction(1);
                        }
                        break;
                    case 24:
                        // takeHit drops every hit in state 24. When the 20 ticks end, the enemy
                        // reappears under the player if the player stands on tile 1 within 10
                        // units vertically; otherwise it reappears at its home x.
                        if (this.isFrameEnded()) {
                            this.playAnim(4, false);
                        }

                        if (this.tickLife()) {
                            this.invulnerableTimer = 10;
                            if (Sprite2.player.lastTile == 1 && Math.abs(Sprite2.player.posY - this.posY) >> 10 < 10) {
                                this.posX = Sprite2.player.posX;
                            } else {
                                this.posX = this.targetX;
                            }

                            this.playAnim(1, false);
                            this.setAction(7);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (this.subState) {
                    case 0:
                        this.playAnim(0, false);
                        this.velY = 0;
                        // tickLife is reached only when the enemy is aligned, because && stops at
                        // the first false. The player must also be within 85 units (87040 = 85 <<
                        // 10). Half the time it starts hopping; otherwise it waits another 20
                        // ticks.
                        if (this.isVerticallyAligned() && this.tickLife() && this.isWithinX(87040)) {
                            if (this.random.nextInt(10) < 5) {
                                this.setAction(9);
                            } else {
                                this.setLifeTimer(20);
                            }
                        }
                        break;
                    case 2:
                        this.tryAttack(false);
                        if (this.isFrameEnded()) {
                            this.velX = 0;
                            this.setLifeTimer(20);
                            this.setAction(0);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 10, 5);
                        break;
                    case 9:
                        // Once the timer is done and the player is within 20 units, it strikes.
                        // setSubState(2) is used, so setAction's animation is not chosen, and
                        // setFlags picks 1, with the sign bit set when facing left.
                        if (this.tickLife() && this.isWithinX(20480)) {
                            this.velX = 0;
                            this.setSubState(2);
                            this.facingLeft = Sprite2.player.posX < this.posX;
                            if (!this.facingLeft) {
                                this.setFlags(1);
                            } else {
                                this.setFlags(Integer.MIN_VALUE + 1);
                            }
                        }

                        // Each landing (velY 0) starts a new hop. A rise of 17066 with gravity
                        // 5461 ends after about 3 ticks. Speed is 6826 if the spot 55 units toward
                        // the player is open and 3413 if the one at 30 units is open. If only 10
                        // units are open, velX is zeroed.
                        if (this.velY == 0) {
                            if (this.isVerticallyAligned()) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                                this.playAnim(1, false);
                                this.velY = -17066;
                                this.gravity = 5461;
                                if (this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 56320 : this.posX + 56320, this.posY)) {
                                    this.setSpeed(6826);
                                } else if (this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 30720 : this.posX + 30720, this.posY)) {
                                    this.setSpeed(3413);
                                } else if (this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 10240 : this.posX + 10240, this.posY)) {
                                    this.velX = 0;
                                }
                            } else {
                                // Landing out of alignment ends the hopping and returns the enemy
                                // to state 0.
                                this.velX = 0;
                                this.setAction(0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                // While dying, the boss runs only the death sequence.
                if (this.dead) {
                    this.onDeath();
                    return;
                }

                this.burstTimer--;
                switch (this.subState) {
                    case 0:
                    case 1:
                    case 4:
                        this.playAnim(1, false);
                        // Walks at 4 units per tick while burstTimer runs and at 6 units
                        // otherwise.
                        if (this.burstTimer > 0) {
                            this.moveWithSpeed(4096);
                        } else {
                            this.moveWithSpeed(6144);
                        }

                        if (this.isVerticallyAligned()) {
                            this.tickLife();
                            // Attacks need the player 30 to 90 units away and the life timer below
                            // 0. The roll picks the move, and the hit-point band shifts the odds:
                            // with 200 hit points the bands are above 140, above 60, and the rest.
                            if (this.isWithinX(92160) && !this.isWithinX(30720) && this.isVerticallyAligned() && this.getLifeTimer() < 0) {
                                int roll = this.random.nextInt(10);
                                if (this.hitPoints > this.maxHitPoints * 7 / 10) {
                                    if (this.isInsideZone() && roll < 5) {
                                        this.startJump();
                                    } else if (roll < 3) {
                                        this.velX = 0;
                                        this.playAnim(6, true);
                                        this.setLifeTimer(30);
                                        this.setAction(17);
                                    } else if (roll < 5 && this.lastTile == 1) {
                                        this.startLeap();
                                    } else if (this.isWithinX(76800)) {
                                        this.velX = 0;
                                        this.setLifeTimer(6);
                                        this.setAction(2);
                                    }
                                    return;
                                }

                                // In the middle band the same roll under 3 starts a wind-up
                                // instead (startSwing), which later leads to the slam of state 16.
                                if (this.hitPoints > this.maxHitPoints * 3 / 10) {
                                    if (this.isInsideZone() && roll < 5) {
                                        this.startJump();
                                    } else if (roll < 3) {
                                        this.startSwing();
                                    } else if (roll < 5 && this.lastTile == 1) {
                                        this.startLeap();
                                    } else if (this.isWithinX(76800)) {
                                        this.velX = 0;
                                        this.setLifeTimer(6);
                                        this.setAction(2);
                                    }
                                    return;
                                }

                                // In the low band, outside the zone, rolls under 6 wind up and
                                // rolls 6 and 7 leap when the boss stands on tile 1. Special moves
                                // therefore take most of the choices.
                                if (this.isInsideZone() && roll < 5) {
                                    this.startJump();
                                } else if (roll < 6) {
                                    this.startSwing();
                                } else if (roll < 8 && this.lastTile == 1) {
                                    this.startLeap();
                                } else if (this.isWithinX(76800)) {
                                    this.velX = 0;
                                    this.setLifeTimer(6);
                                    this.setAction(2);
                                }
                                return;
                            }

                            // Facing follows the player only beyond 90 units.
                            if (!this.isWithinX(92160)) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                            }
                            return;
                        }

                        // Standing on tile 2 starts state 12. If the player stands on tile 2, a
                        // jump is more likely.
                        if (this.lastTile == 2) {
                            this.setAction(12);
                        } else if (Sprite2.player.lastTile == 2 && this.isInsideZone() && this.random.nextInt(10) < 5) {
                            this.startJump();
                        }
                        return;
                    case 2:
                        // Until the timer runs out, the swing holds frame 3 as a wind-up. After
                        // that it plays, can hurt, and ends with 30 ticks of walking.
                        if (this.tickLife()) {
                            this.tryAttack(false);
                            if (this.isFrameEnded()) {
                                this.setLifeTimer(30);
                                this.setAction(0);
                            }
                            return;
                        }

                        this.frame = 3;
                        return;
                    case 3:
                        // During the guard window there is no knockback. The break below falls to
                        // setAction(1) after the switch, so unless nextState is 12 the boss is
                        // back in state 1 after this tick.
                        if (this.waitTimer > 0) {
                            this.setAction(1);
                        } else {
                            this.knockback(this.getKnockbackBonus(), 45);
                        }

                        alarmActive = false;
                        if (this.nextState == 12) {
                            this.setAction(12);
                            return;
                        }
                        break;
                    case 9:
                        this.tryAttack(false);
                        // On landing it walks again, stopping first if it is aligned with the
                        // player.
                        if (this.velY == 0) {
                            if (this.isVerticallyAligned()) {
                                this.velX = 0;
                            }

                            this.setAction(0);
                        }
                        return;
                    case 10:
                        this.chase();
                        return;
                    case 11:
                        // Waits until alarmActive is set. Frame 4 fires effect 21 at the player's
                        // position and counts the shot. After three shots and the end of the
                        // animation, the alarm is cleared and the boss rests for 20 ticks in state
                        // 22.
                        if (alarmActive && this.tickLife()) {
                            if (this.frame == 4) {
                                ++this.shotCount;
                                this.spawnEffect(21, this.getAttackPower(), 0, Sprite2.player.posX, Sprite2.player.posY, 55, 2, false);
                            } else if (this.isFrameEnded() && this.shotCount == 3) {
                                this.playAnim(8, false);
                                alarmActive = false;
                                this.shotCount = 0;
                                this.setLifeTimer(20);
                                this.waitTimer = 20;
                                this.setAction(22);
                            }
                        }
                        return;
                    case 12:
                        // Clears the alarm on every tick in this state. It walks at 2457 while
                        // burstTimer runs and at 4096 otherwise, and when aligned it breaks to
                        // setAction(1) below.
                        alarmActive = false;
                        this.playAnim(1, false);
                        if (this.burstTimer > 0) {
                            this.moveWithSpeed(2457);
                        } else {
                            this.moveWithSpeed(4096);
                        }

                        if (!this.isVerticallyAligned()) {
                            // A wind-up needs the player below the boss and the boss on tile 2.
                            // With nextState 12, the wind-up leads to the ranged state 11.
                            if (Sprite2.player.posY > this.posY && this.lastTile == 2) {
                                if (this.tickLife()) {
                                    this.velX = 0;
                                    this.playAnim(4, true);
                                    this.waitTimer = 35;
                                    this.nextState = 12;
                                    this.setAction(18);
                                    ++this.comboCount;
                                    this.setLifeTimer(30);
                                }

                                // The dive starts at velY 25600 with gravity -8192, which brings
                                // the speed to 0 after about 3 ticks and then reverses it.
                                // onGround is cleared and reversing makes onStep skip one floor
                                // check.
                                if (this.comboCount > 1 && this.random.nextInt(10) < 5) {
                                    this.onGround = false;
                                    this.reversing = true;
                                    this.velY = 25600;
                                    this.gravity = -8192;
                                    this.setAction(23);
                                    this.playAnim(3, false);
                                    this.setSpeed(10240);
                                    this.comboCount = 0;
                                }
                            }
                            return;
                        }
                        break;
                    case 15:
                        // Jump started by startJump. On landing the boss returns to state 12 when
                        // not aligned, and otherwise to state 1 through the break.
                        if (this.resolveFloor()) {
                            this.velX = 0;
                            if (!this.isVerticallyAligned()) {
                                this.setLifeTimer(16);
                                this.setAction(12);
                                return;
                            }
                            break;
                        }
                        return;
                    case 16:
                        // Waits for the alarm. On frame 9 the slam hurts the player whenever they
                        // are vertically aligned, wherever they stand horizontally. When the timer
                        // ends, a player beyond 80 units and a boss lower than 450 units (460800 =
                        // 450 << 10) start the dash of state 10.
                        if (alarmActive) {
                            if (this.frame == 9) {
                                GameData.playSound(10, 2);
                                if (this.isVerticallyAligned() && !Sprite2.player.isBlocked()) {
                                    Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 6, false, -1);
                                }
                            }

                            if (this.tickLife()) {
                                if (!this.isWithinX(81920) && this.posY > 460800) {
                                    GameData.playSound(5, 1);
                                    alarmActive = false;
                                    this.setAction(10);
                                    this.bounce();
                                    return;
                                }

                                // Any other outcome of the slam sets burstTimer to 30, closes the
                                // guard window and breaks to state 1.
                                alarmActive = false;
                                this.burstTimer = 30;
                                this.waitTimer = 0;
                                break;
                            }
                        }
                        return;
                    case 17:
                        // Charge from the top band, which hurts on contact. When the timer ends, a
                        // boss above 450 units swings in state 2 after 10 ticks, and a lower one
                        // dashes.
                        if (this.hitsSprite(Sprite2.player, 1) && this.isInAttackFrame() && !Sprite2.player.isBlocked()) {
                            Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 6, false, -1);
                            this.spawnSprite();
                        }

                        if (this.frame == 2) {
                            GameData.playSound(2, 2);
                        }

                        if (this.tickLife()) {
                            if (this.posY < 460800) {
                                this.setLifeTimer(10);
                                this.setAction(2);
                            } else {
                                GameData.playSound(5, 1);
                                this.setAction(10);
                                this.bounce();
                            }
                        }
                        return;
                    case 18:
                        // Wind-up, where nextState picks what follows. Frame 1 is held and
                        // startEffect runs on every tick of the wait.
                        if (this.nextState == 12) {
                            this.frame = 1;
                            this.startEffect(this.posX, this.posY, 1);
                            if (this.tickLife()) {
                                this.registerEvent(1);
                                this.facing = this.facingLeft ? Integer.MIN_VALUE : 0;
                                this.setAction(11);
                            }
                            return;
                        }

                        if (this.nextState == 19) {
                            this.frame = 1;
                            this.startEffect(this.posX, this.posY, 4);
                            if (this.tickLife()) {
                                this.playAnim(4, true);
                                this.facing = this.facingLeft ? Integer.MIN_VALUE : 0;
                                this.setLifeTimer(35);
                                this.registerEvent(4);

                                // eight clones sweep across the screen one after another
                                for (int i = 0; i < 8; ++i) {
                                    EnemyBoss clone;
                                    // A null from world.acquire means no slot is free; that clone
                                    // is skipped and fewer than eight run. Clones start at 0,0
                                    // with inactive set, and each places itself on its entry tick.
                                    if ((clone = (EnemyBoss) this.world.acquire(21, -1)) != null) {
                                        clone.initialize();
                                        clone.index = i;
                                        clone.posX = 0;
                                        clone.posY = 0;
                                        clone.facing = this.facing;
                                        clone.owner = this;
                                        clone.inactive = true;
                                        clone.lastCode = 3;
                                        clone.spawnTimer = 0;
                                    }
                                }

                                this.setAction(19);
                            }
                            return;
                        }

                        // For any other nextState, animation 10 plays once the timer ends, and on
                        // its frame 2 the slam of state 16 starts with 60 ticks.
                        this.startEffect(this.posX, this.posY, 2);
                        if (this.tickLife()) {
                            this.playAnim(10, true);
                            if (this.frame == 2) {
                                this.setLifeTimer(60);
                                this.registerEvent(2);
                                this.setAction(16);
                            }
                        }
                        return;
                    case 19:
                        // Waits for the alarm through the sweep, then returns to state 1 with
                        // burstTimer 30 and no guard window.
                        if (alarmActive) {
                            this.frame = 1;
                            if (this.tickLife()) {
                                alarmActive = false;
                                this.burstTimer = 30;
                                this.waitTimer = 0;
                                break;
                            }
                        }
                        return;
                    case 20:
                        this.patrol();
                        return;
                    case 21:
                        // Pause after chase hits a wall. Frame 1 is held for the 20 ticks that
                        // chase set, and then the return dash of state 20 starts.
                        this.frame = 1;
                        if (this.tickLife()) {
                            this.playAnim(2, false);
                            this.setAction(20);
                        }
                        return;
                    case 22:
                        // After the volley the boss waits out the 20 ticks and walks on tile 2
                        // again.
                        if (this.tickLife()) {
                            this.playAnim(1, false);
                            this.burstTimer = 30;
                            this.setLifeTimer(30);
                            this.waitTimer = 0;
                            this.setAction(12);
                        }
                        return;
                    case 23:
                        // Reversed dive: frame 7 is held until the boss is on tile 1. Then it
                        // returns to state 12 if not aligned, and otherwise to state 1 through the
                        // break.
                        this.frame = 7;
                        if (this.lastTile == 1) {
                            this.velX = 0;
                            if (!this.isVerticallyAligned()) {
                                this.setLifeTimer(16);
                                this.setAction(12);
                                return;
                            }
                            break;
                        }
                        return;
                    default:
                        return;
                }

                // Reached only by the breaks above, and returns the boss to walking.
                this.setAction(1);
                break;
            case 21:
                if (this.inactive) {
                    // A clone hurts on frames 1 to 3 with reaction 6, and it checks nothing about
                    // blocking.
                    if (this.hitsSprite(Sprite2.player, 1) && (this.frame == 2 || this.frame == 3 || this.frame == 1)) {
                        Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 6, false, -1);
                        this.spawnSprite();
                    }

                    if (this.frame == 1) {
                        GameData.playSound(1, 2);
                    }

                    // Entry tick is 3 + 3 × index, so clone 2 enters at tick 9. Facing 0 starts 30
                    // units left of world.spawnBaseX, and otherwise it starts 270 units right of
                    // it, at the boss's height. Speed is (Rng.nextInt(15) + 20) << 10; a value of
                    // 5 gives 25600.
                    if (this.spawnTimer == 3 + this.index * 3) {
                        if (this.facing == 0) {
                            this.setFlags(2);
                            this.posX = -30720 + this.world.spawnBaseX;
                        } else {
                            this.setFlags(Integer.MIN_VALUE + 2);
                            this.posX = 276480 + this.world.spawnBaseX;
                        }

                        this.posY = this.owner.posY;
                        this.velX = this.facing == 0 ? Rng.nextInt(15) + 20 << 10 : -(Rng.nextInt(15) + 20) << 10;
                    }

                    ++this.spawnTimer;
                    // A clone still at rest after its entry tick gets 30 units per tick in its
                    // facing direction.
                    if (this.spawnTimer > 3 + this.index * 3 && this.velX == 0) {
                        this.velX = this.facing == 0 ? 30720 : -30720;
                    }

                    // A clone removes itself at the first wall. Its stepX comes from step, because
                    // onStep does nothing while it is inactive.
                    if (this.hitWallLeft() || this.hitWallRight()) {
                        this.remove();
                    }
                } else {
                    switch (this.subState) {
                        case 0:
                        case 4:
                            this.wander(120, 60);
                            break;
                        case 1:
                            this.playAnim(1, false);
                            this.moveWithSpeed(4 + Rng.roll(2) << 10);
                            if (this.isVerticallyAligned()) {
                                this.tickLife();
                                // Attack roll: the player is 40 to 100 units away, the spot 70
                                // units toward the player is open, the timer is below 0 and the
                                // first roll is even. A second roll then picks the move.
                                if (this.isWithinX(102400) && !this.isWithinX(40960) && this.isVerticallyAligned() && this.getLifeTimer() < 0 && this.random.nextInt(10) < 5
                                        && this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 71680 : this.posX + 71680, this.posY)) {
                                    int roll;
                                    // Below 30 percent of hit points, a roll under 3 starts the
                                    // animation 8 wind-up; above that, the same roll charges in
                                    // state 17.
                                    if ((roll = this.random.nextInt(10)) < 3 && this.hitPoints < this.maxHitPoints * 3 / 10) {
                                        this.velX = 0;
                                        this.playAnim(8, true);
                                        this.setLifeTimer(30);
                                        this.waitTimer = 35;
                                        this.nextState = 1;
                                        this.setAction(18);
                                    } else if (roll < 3) {
                                        this.velX = 0;
                                        this.playAnim(6, true);
                                        this.setLifeTimer(30);
                                        this.setAction(17);
                                    } else if (this.isWithinX(76800)) {
                                        this.velX = 0;
                                        this.setLifeTimer(10);
                                        this.setAction(2);
                                    }
                                } else if (!this.isWithinX(112640)) {
                                    this.facingLeft = Sprite2.player.posX < this.posX;
                                }
                            } else {
                                this.setAction(4);
                            }
                            break;
                        case 2:
                            // idle returns to state 0 when the swing ends. The timer is redrawn on
                            // every tick, so the value left on exit is a random nextInt(4) + 13.
                            this.idle();
                            this.setLifeTimer(this.random.nextInt(4) + 13);
                            break;
                        case 3:
                            this.knockback(this.getKnockbackBonus() + 5, 45);
                            break;
                        case 10:
                            this.chase();
                            break;
                        case 16:
                            // Same alarm-gated slam as type 20, but with reaction 7, and the dash
                            // always follows.
                            if (alarmActive) {
                                if (this.frame == 9) {
                                    GameData.playSound(10, 2);
                                    if (this.isVerticallyAligned() && !Sprite2.player.isBlocked()) {
                                        Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 7, false, -1);
                                    }
                                }

                                if (this.tickLife()) {
                                    GameData.playSound(5, 1);
                                    alarmActive = false;
                                    this.setAction(10);
                                    this.bounce();
                                }
                            }
                            break;
                        case 17:
                            // Unlike type 20, this state only plays a sound on frame 2 and dashes
                            // when the timer ends; it makes no contact check of its own.
                            if (this.frame == 2) {
                                GameData.playSound(2, 2);
                            }

                            if (this.tickLife()) {
                                GameData.playSound(5, 1);
                                this.setAction(10);
                                this.bounce();
                            }
                            break;
                        case 18:
                            // Type 21 does not read nextState and always goes on to the slam of
                            // state 16.
                            this.startEffect(this.posX, this.posY, 2);
                            if (this.tickLife()) {
                                this.playAnim(9, true);
                                if (this.frame == 2) {
                                    this.setLifeTimer(60);
                                    this.registerEvent(2);
                                    this.setAction(16);
                                }
                            }
                            break;
                        case 20:
                            this.patrol();
                            break;
                        case 21:
                            this.frame = 1;
                            if (this.tickLife()) {
                                this.playAnim(2, false);
                                this.setAction(20);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 22:
            case 23:
                switch (this.subState) {
                    case 0:
                    case 4:
                        this.wander(120, 60);
                        break;
                    case 1:
                        this.moveWithSpeed(3 + Rng.roll(2) << 10);
                        this.playAnim(1, false);
                        if (this.isVerticallyAligned()) {
                            this.tickLife();
                            if (this.getLifeTimer() < 0 && this.isWithinX(76800)) {
                                this.velX = 0;
                                this.setAction(2);
                            } else if (!this.isWithinX(92160)) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                            }
                        } else {
                            this.setAction(4);
                        }
                        break;
                    case 2:
                        this.tryAttack(false);
                        // Sound cue on the swing frame: frame 14 for type 23, frame 10 for type
                        // 22.
                        if (this.type == 23 && this.frame == 14 || this.type == 22 && this.frame == 10) {
                            GameData.playSound(5, 2);
                        }

                        if (this.isFrameEnded()) {
                            this.setLifeTimer(16);
                            this.setAction(1);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 1, 40);
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (this.subState) {
                    case 0:
                    case 4:
                        this.wander(120, 60);
                        break;
                    case 1:
                        this.playAnim(1, false);
                        this.moveWithSpeed(3 + Rng.roll(2) << 10);
                        if (this.isVerticallyAligned()) {
                            this.tickLife();
                            // With the player 60 to 75 units away, the enemy swings 7 times in 10
                            // and otherwise guards in state 14 for 30 ticks of invulnerability.
                            if (this.isWithinX(76800) && !this.isWithinX(61440) && this.getLifeTimer() < 0) {
                                if (this.random.nextInt(10) < 7) {
                                    this.velX = 0;
                                    this.setAction(2);
                                } else {
                                    this.invulnerableTimer = 30;
                                    this.velX = 0;
                                    this.setAction(14);
                                }
                            } else if (this.isWithinX(92160) && Sprite2.player.actionId > 12 && Sprite2.player.actionId < 23 && this.getLifeTimer() < 0) {
                                if (this.random.nextInt(10) < 3) {
                                    this.invulnerableTimer = 30;
                                    this.velX = 0;
                                    this.setAction(14);
                                }
                            } else if (!this.isWithinX(102400)) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                            }
                        } else {
                            this.setAction(4);
                        }
                        break;
                    case 2:
                        this.tryAttack(false);
                        if (this.frame == 8) {
                            GameData.playSound(5, 2);
                        }

                        if (this.isFrameEnded()) {
                            this.setLifeTimer(16);
                            this.setAction(1);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 1, 40);
                        break;
                    case 14:
                        // Leaves the guard once the timer drops below 0. While the guard lasts,
                        // takeHit spawns the kind 20 block spark instead of taking damage.
                        if (--this.invulnerableTimer < 0) {
                            this.setAction(1);
                            this.setLifeTimer(20);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                if (!this.inactive) {
                    if (this.dead) {
                        this.onDeath();
                        return;
                    }

                    switch (this.subState) {
                        case 0:
                        case 4:
                            this.wander(120, 100);
                            break;
                        case 1:
                            // setSpeed alone, without collideHorizontal, so this walk does not
                            // turn at blocking tiles ahead. Walls found by onStep still turn it.
                            this.setSpeed(10240);
                            this.playAnim(1, false);
                            if (this.isVerticallyAligned()) {
                                this.tickLife();
                                // An attack needs the player 30 to 80 units away, and velX is
                                // zeroed whether or not a move is chosen.
                                if (this.getLifeTimer() < 0 && this.isWithinX(81920) && !this.isWithinX(30720)) {
                                    this.velX = 0;
                                    int roll;
                                    if ((roll = this.random.nextInt(10)) < 3) {
                                        this.setLifeTimer(20);
                                        this.playAnim(0, true);
                                        if (Rng.nextInt(10) < 5) {
                                            // Markers are drawn on the side the player is on. Case
                                            // 0 draws them 20 px above the enemy and case 1 draws
                                            // them 60 px above, and shotKind records which one
                                            // for state 18 and state 11.
                                            if (!this.facingLeft) {
                                                this.showEffect(30, 25, 14, (this.posY >> 10) - 20, 32);
                                            } else {
                                                this.showEffect(30, 215, 227, (this.posY >> 10) - 20, 33);
                                            }
                                            this.shotKind = 0;
                                        } else {
                                            if (!this.facingLeft) {
                                                this.showEffect(30, 25, 14, (this.posY >> 10) - 60, 32);
                                            } else {
                                                this.showEffect(30, 215, 227, (this.posY >> 10) - 60, 33);
                                            }
                                            this.shotKind = 1;
                                        }

                                        this.setAction(18);
                                    } else if (roll < 7 && this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 61440 : this.posX + 61440, this.posY)) {
                                        this.setAction(9);
                                        this.velY = -12800;
                                        this.gravity = 4096;
                                        this.setSpeed(10240);
                                    } else if (this.isWithinX(51200)) {
                                        this.setAction(2);
                                    }
                                } else if (!this.isWithinX(92160)) {
                                    this.facingLeft = Sprite2.player.posX < this.posX;
                                }
                            }
                            break;
                        case 2:
                            // After the swing, 12 ticks pass before the next attack, and 2 times
                            // in 10 the swing chains into state 9.
                            this.tryAttack(false);
                            if (this.isFrameEnded()) {
                                this.setLifeTimer(12);
                                if (this.random.nextInt(10) < 2) {
                                    this.setAction(9);
                                } else {
                                    this.setAction(1);
                                }
                            }
                            break;
                        case 3:
                            // Same guard rule as type 20, but the break here simply ends update.
                            if (this.waitTimer > 0) {
                                this.setAction(1);
                            } else {
                                this.knockback(this.getKnockbackBonus(), 45);
                            }

                            alarmActive = false;
                            break;
                        case 6:
                            // Recovery after the ranged shot, with animation 3, then 12 ticks of
                            // walking before the next attack.
                            this.playAnim(3, false);
                            if (this.tickLife()) {
                                this.setLifeTimer(12);
                                this.setAction(1);
                            }
                            break;
                        case 9:
                            if (this.tickLife() && this.isWithinX(51200)) {
                                this.velX = 0;
                                this.setAction(2);
                            }

                            // Each landing (velY 0 and floor found) has a 3 in 10 chance of
                            // another leap if 40 units are open toward the player; otherwise the
                            // enemy walks.
                            if (this.velY == 0 && this.resolveFloor()) {
                                if (this.isPathClear(Sprite2.player.posX < this.posX ? this.posX - 40960 : this.posX + 40960, this.posY) && this.random.nextInt(10) < 3) {
                                    this.facingLeft = Sprite2.player.posX < this.posX;
                                    this.playAnim(5, false);
                                    this.setSpeed(10240);
                                    this.velY = -17066;
                                    this.gravity = 5461;
                                } else {
                                    this.setAction(1);
                                }
                            }
                            break;
                        case 11:
                            // Waits for the alarm. The shot fires on frame 9 or when the timer
                            // reads 2, with a white flash: effect 48 for the low marker and 53 for
                            // the high one. Frame 11 or timer 0 ends it, with 35 ticks of recovery
                            // in state 6.
                            if (alarmActive) {
                                this.tickLife();
                                this.facing = this.facingLeft ? Integer.MIN_VALUE : 0;
                                if (this.frame != 9 && this.getLifeTimer() != 2) {
                                    if (this.frame == 11 || this.getLifeTimer() == 0) {
                                        this.setLifeTimer(35);
                                        alarmActive = false;
                                        this.setAction(6);
                                    }
                                } else {
                                    GameData.flashScreen(10, 16777215);
                                    if (this.shotKind == 0) {
                                        this.spawnEffect(48, this.getAttackPower(), 0, Sprite2.player.posX, Sprite2.player.posY, 55, 7, false);
                                    } else {
                                        this.spawnEffect(53, this.getAttackPower(), 0, Sprite2.player.posX, Sprite2.player.posY, 55, 7, false);
                                    }
                                }
                            }
                            break;
                        case 18:
                            // Wind-up. startEffect and the registered event follow shotKind, 1 for
                            // low and 0 for high, and then 20 ticks follow in state 11.
                            if (this.shotKind == 0) {
                                this.startEffect(this.posX, this.posY, 1);
                            } else {
                                this.startEffect(this.posX, this.posY, 0);
                            }

                            if (this.tickLife()) {
                                this.setLifeTimer(20);
                                if (this.shotKind == 0) {
                                    this.registerEvent(1);
                                } else {
                                    this.registerEvent(0);
                                }

                                this.setAction(11);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Scripted sequence after deactivate, stepped by tick. It lands and jumps to
                    // the player, holds, fires effect 38 with the player's power, turns round and
                    // replays the saved velocity reversed, then releases its slot.
                    switch (this.tick) {
                        case 0:
                            if (this.resolveFloor()) {
                                this.velX = 0;
                                this.velY = 0;
                                this.posX = Sprite2.player.posX;
                                this.posY = Sprite2.player.posY;
                                // facing & 0xf0000000 keeps only the top bits, which carry the
                                // mirror flag.
                                this.setFlags(2 | this.facing & 0xf0000000);
                                ++this.tick;
                                this.setLifeTimer(18);
                            }
                            break;
                        case 1:
                            if (this.isFrameEnded()) {
                                // Holds the last frame of the current row.
                                this.frame = this.sheet.framesPerRow[this.spriteIndex] - 1;
                            }

                            if (this.tickLife()) {
                                this.spawnEffect(38, Sprite2.player.power, 0, Sprite2.player.posX, Sprite2.player.posY, 55, 14, false);
                                GameData.playSound(10, 2);
                                ++this.tick;
                            }
                            break;
                        case 2:
                            if (this.isFrameEnded()) {
                                this.frame = this.sheet.framesPerRow[this.spriteIndex] - 1;
                            }

                            // spawnTimer is whatever the sprite still holds, so a value of 0 or
                            // less turns it round at once.
                            if (--this.spawnTimer <= 0) {
                                if (this.facing == Integer.MIN_VALUE) {
                                    this.facing = 0;
                                } else {
                                    this.facing = Integer.MIN_VALUE;
                                }

                                this.setFlags(5 | this.facing & 0xf0000000);
                                this.velX = -this.savedSpeedX;
                                this.velY = -this.savedSpeedY;
                                this.setLifeTimer(5);
                                ++this.tick;
                            }
                            break;
                        case 3:
                            if (this.tickLife()) {
                                // Ends the sequence by clearing inactive and releasing this
                                // enemy's slot to the world.
                                this.inactive = false;
                                this.world.releaseSlot(this.slot);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 27:
                switch (this.subState) {
                    case 0:
                    case 4:
                        this.wander(120, 40);
                        break;
                    case 1:
                        this.moveWithSpeed(8192);
                        this.playAnim(1, false);
                        if (this.isVerticallyAligned()) {
                            this.tickLife();
                            // Ranged attack when the player is 55 to 80 units away, 4 times in 10;
                            // melee swing at 30 to 55 units.
                            if (this.isWithinX(81920) && !this.isWithinX(56320) && this.getLifeTimer() <= 0 && this.random.nextInt(10) < 4) {
                                this.velX = 0;
                                this.setLifeTimer(15);
                                this.setAction(11);
                            } else if (this.isWithinX(56320) && !this.isWithinX(30720) && this.getLifeTimer() <= 0) {
                                this.velX = 0;
                                this.setAction(2);
                            } else if (!this.isWithinX(92160)) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                            }
                        } else {
                            this.setAction(4);
                        }
                        break;
                    case 2:
                        this.idle();
                        this.setLifeTimer(16);
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 8, 45);
                        break;
                    case 11:
                        // Shot (effect 51) on frame 11 or when the timer reads 3. Frame 13 or
                        // timer 0 returns to walking, with 25 ticks before the next attack.
                        this.facing = this.facingLeft ? Integer.MIN_VALUE : 0;
                        this.tickLife();
                        if (this.frame == 11 || this.getLifeTimer() == 3) {
                            this.spawnEffect(51, this.getAttackPower(), 0, Sprite2.player.posX, Sprite2.player.posY, 55, 7, false);
                        } else if (this.frame == 13 || this.getLifeTimer() <= 0) {
                            this.setLifeTimer(25);
                            this.playAnim(1, true);
                            this.setAction(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 61:
                switch (this.subState) {
                    case 0:
                    case 4:
                        this.wander(120, 40);
                        // Each tick of wandering has a 5 in 50 chance to duck. Variant 4 sends it
                        // back to wandering afterwards.
                        if (Rng.nextInt(50) < 5) {
                            this.velX = 0;
                            this.playAnim(7, false);
                            this.setLifeTimer(35);
                            this.variant = 4;
                            this.setAction(6);
                        }
                        break;
                    case 1:
                        // Speed is (Rng.roll(3) + 1) << 10, so a roll of 2 gives 3072.
                        this.setSpeed(Rng.roll(3) + 1 << 10);
                        this.playAnim(3, false);
                        if (this.isVerticallyAligned()) {
                            this.tickLife();
                            if (this.getLifeTimer() <= 0 && this.isWithinX(71680) && !this.isWithinX(30720)) {
                                this.velX = 0;
                                this.setAction(2);
                            } else if (this.getLifeTimer() <= 0 && this.isWithinX(30720) && this.random.nextInt(10) < 3) {
                                this.velX = 0;
                                this.playAnim(7, false);
                                this.variant = 1;
                                this.setAction(6);
                            } else if (!this.isWithinX(92160)) {
                                this.facingLeft = Sprite2.player.posX < this.posX;
                            }
                        } else {
                            this.setAction(4);
                        }
                        break;
                    case 2:
                        // Its swing hurts only on frame 6.
                        if (this.hitsSprite(Sprite2.player, 1) && this.frame == 6 && !Sprite2.player.isBlocked()) {
                            Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, -1, false, -1);
                            this.spawnSprite();
                        }

                        if (this.isFrameEnded()) {
                            this.setLifeTimer(20);
                            this.setAction(1);
                        }
                        break;
                    case 3:
                        this.knockback(this.getKnockbackBonus() + 10, 45);
                        if (this.delay <= 0) {
                            this.setAction(1);
                        }
                        break;
                    case 6:
                        // When the duck animation ends it hides in state 24, where takeHit drops
                        // every hit.
                        if (this.isFrameEnded()) {
                            this.playAnim(0, false);
                            this.setAction(24);
                        }
                        break;
                    case 7:
                        if (this.isFrameEnded()) {
                            if (this.variant == 4) {
                                this.setAction(4);
                            } else {
                                this.setAction(1);
                            }
                        }
                        break;
                    case 14:
                        this.tryAttack(true);
                        if (this.tickLife()) {
                            this.playAnim(1, false);
                            this.setAction(7);
                        }
                        break;
                    case 24:
                        // A player within 50 units and aligned is struck at once with the heavy
                        // reaction, and state 14 runs for 20 ticks. Otherwise the enemy rises in
                        // state 7 when the timer ends.
                        if (this.isWithinX(51200) && this.isVerticallyAligned()) {
                            this.tryAttack(true);
                            this.setLifeTimer(20);
                            this.setAction(14);
                        } else if (this.tickLife()) {
                            this.playAnim(1, false);
                            this.setAction(7);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private boolean isVerticallyAligned() {
        // True when the vertical gap is under 20 units. The shift comes after abs, so a gap of
        // 20479 passes and 20480 fails.
        return Math.abs(Sprite2.player.posY - this.posY) >> 10 < 20;
    }

    private boolean isWithinX(int range) {
        // Strict test on the horizontal gap in fixed point. Callers pass units shifted by 10, for
        // example 51200 for 50.
        return Math.abs(Sprite2.player.posX - this.posX) < range;
    }

    private void setSpeed(int speed) {
        // Applies the facing and the slow. While slowed the speed is cut to two fifths, so 10240
        // becomes 20480 / 5 = 4096 and -10240 becomes -4096.
        this.velX = this.facingLeft ? -speed : speed;
        if (this.slowed) {
            this.velX = (this.velX << 1) / 5;
        }
    }

    private void moveWithSpeed(int speed) {
        // Speed is set first and the tile ahead at that speed is checked after. A blocked tile
        // flips facing for the next tick, while velX stays as set here.
        this.setSpeed(speed);
        this.collideHorizontal();
    }

    private void bounce() {
        // Dash speed of 10 units per tick, with the same tile check.
        this.setSpeed(10240);
        this.collideHorizontal();
    }

    private void idle() {
        // Swing step shared by several types: it can hurt, and it returns to state 0 when the
        // animation ends.
        this.tryAttack(false);
        if (this.isFrameEnded()) {
            this.setAction(0);
        }
    }

    private void chase() {
        // Dash of state 10: up to 5 contact hits per dash and a sound on frame 1. At either wall
        // there is a 20-tick pause in state 21, facing away from the wall. The wall tests read
        // stepX from the last step.
        if (this.hitsSprite(Sprite2.player, 1) && this.isInAttackFrame() && this.attackCount < 5) {
            ++this.attackCount;
            if (this.type == 20) {
                Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 6, false, -1);
            } else {
                Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 7, false, -1);
            }

            this.spawnSprite();
        }

        if (this.frame == 1) {
            GameData.playSound(1, 2);
        }

        this.bounce();
        if (this.hitWallLeft()) {
            this.facingLeft = false;
            this.attackCount = 0;
            this.setAction(21);
            this.velX = 0;
            this.setLifeTimer(20);
            GameData.playSound(10, 3);
        }

        if (this.hitWallRight()) {
            this.facingLeft = true;
            this.attackCount = 0;
            this.setAction(21);
            this.velX = 0;
            this.setLifeTimer(20);
            GameData.playSound(10, 3);
        }
    }

    private void patrol() {
        // Return dash of state 20. The wall checks also need velX still pointing into the wall,
        // and the dash ends in state 1 with burstTimer 30 and no guard window.
        if (this.hitsSprite(Sprite2.player, 1) && this.isInAttackFrame() && this.attackCount < 5) {
            ++this.attackCount;
            Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 6, false, -1);
            this.spawnSprite();
        }

        if (this.frame == 1) {
            GameData.playSound(1, 2);
        }

        this.bounce();
        if (this.hitWallLeft() && this.velX <= 0) {
            this.burstTimer = 30;
            this.setAction(1);
            GameData.playSound(10, 3);
            this.facingLeft = false;
            this.waitTimer = 0;
            this.attackCount = 0;
        }

        if (this.hitWallRight() && this.velX >= 0) {
            this.attackCount = 0;
            this.burstTimer = 30;
            this.setAction(1);
            GameData.playSound(10, 3);
            this.facingLeft = true;
            this.waitTimer = 0;
        }
    }

    private void wander(int range, int homeRange) {
        // Sets state 4 on every call, which zeroes tick and replays the state 4 animation choice.
        // A player within 120 units and aligned switches the enemy to state 1 in the same tick.
        this.setAction(4);
        this.moveWithSpeed(3 + Rng.roll(2) << 10);
        if (this.isVerticallyAligned() && this.isWithinX(120 << 10)) {
            this.setAction(1);
        }

        // turn back once too far from the home position
        if (!(Math.abs(this.posX - this.targetX) < homeRange << 10)) {
            // Example: homeRange 60, home at 100 and the enemy at 170 units. The gap of 70 is not
            // under 60, so the enemy turns left toward home.
            this.facingLeft = this.targetX < this.posX;
        }
    }

    private void setSubState(int state) {
        this.subState = state;
        // The inactive type 26 branch uses tick as its step, so every state change restarts that
        // count.
        this.tick = 0;
    }

    private void setAction(int action) {
        // Picks the animation for the new state by type. Actions with no case here (5, 7, 8, 12,
        // 13 and 16 upward) change no animation, so their callers or the state itself set it.
        this.setSubState(action);
        switch (action) {
            case 0:
                this.playAnim(0, false);
                return;
            case 1:
                switch (this.type) {
                    case 1:
                    case 2:
                    case 3:
                        this.playAnim(5, false);
                        return;
                    case 7:
                    case 8:
                    case 15:
                    case 16:
                        this.playAnim(0, false);
                        return;
                    case 20:
                    case 27:
                        this.playAnim(1, false);
                        return;
                    case 61:
                        this.playAnim(3, false);
                        return;
                    default:
                        this.playAnim(1, true);
                        return;
                }
            case 2:
                // Action 2 is the swing. Types with no case here keep their current animation.
                switch (this.type) {
                    case 7:
                    case 8:
                        this.playAnim(0, false);
                        return;
                    case 10:
                    case 22:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                        this.playAnim(2, true);
                        return;
                    case 11:
                        this.playAnim(3, true);
                        return;
                    case 19:
                        this.playAnim(1, true);
                        return;
                    case 20:
                        this.playAnim(7, true);
                        return;
                    case 21:
                    case 61:
                        this.playAnim(4, true);
                        return;
                    default:
                        return;
                }
            case 3:
                // Action 3 is knockback and uses the type's hurt animation.
                this.selectAnimation();
                return;
            case 4:
                switch (this.type) {
                    case 1:
                    case 2:
                    case 3:
                        this.playAnim(5, false);
                        return;
                    case 7:
                    case 8:
                    case 15:
                    case 16:
                        this.playAnim(0, false);
                        return;
                    case 61:
                        this.playAnim(3, false);
                        return;
                    default:
                        this.playAnim(1, false);
                        return;
                }
            case 6:
                // Only types 1 to 3 get a crouch animation for the jump wind-up.
                switch (this.type) {
                    case 1:
                    case 2:
                    case 3:
                        this.playAnim(4, true);
                        break;
                    default:
                        break;
                }
                return;
            case 9:
            case 15:
                switch (this.type) {
                    case 1:
                    case 2:
                    case 3:
                        this.playAnim(2, false);
                        return;
                    case 7:
                    case 8:
                        this.playAnim(0, true);
                        return;
                    case 19:
                        this.playAnim(1, true);
                        return;
                    case 20:
                    case 21:
                        this.playAnim(3, true);
                        return;
                    case 26:
                        this.playAnim(5, true);
                        return;
                    default:
                        return;
                }
            case 10:
                switch (this.type) {
                    case 7:
                    case 8:
                        this.playAnim(0, true);
                        return;
                    case 20:
                    case 21:
                        this.playAnim(2, false);
                        return;
                    default:
                        return;
                }
            case 11:
                switch (this.type) {
                    case 10:
                        this.playAnim(2, true);
                        return;
                    case 20:
                    case 21:
                        this.playAnim(4, false);
                        return;
                    case 26:
                    case 27:
                        this.playAnim(3, false);
                        return;
                    default:
                        return;
                }
            case 14:
                switch (this.type) {
                    case 15:
                    case 16:
                        this.playAnim(1, false);
                        return;
                    case 61:
                        this.playAnim(6, true);
                        return;
                    default:
                        this.playAnim(3, true);
                        return;
                }
            default:
                break;
        }
    }

    private void selectAnimation() {
        // Hurt animation by type, used for knockback, hit reactions and some hits in takeHit.
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
                this.playAnim(3, false);
                return;
            case 7:
            case 8:
                this.playAnim(1, false);
                return;
            case 10:
            case 11:
            case 22:
            case 23:
            case 26:
            case 27:
                this.playAnim(4, false);
                return;
            case 19:
                this.playAnim(2, false);
                return;
            case 20:
            case 21:
            case 24:
            case 61:
                this.playAnim(5, false);
                return;
            default:
                break;
        }
    }

    public final void onStep() {
        // Per-step collision. Walls found by hitWallLeft or hitWallRight turn the enemy away and
        // trim stepX, a floor stops vertical motion unless a dive just set reversing, and tile 5
        // removes the enemy.
        if (this.inactive) {
            return;
        }

        if (this.hitWallLeft()) {
            this.facingLeft = false;
        }

        if (this.hitWallRight()) {
            this.facingLeft = true;
        }

        if (this.reversing) {
            this.reversing = false;
        } else if (this.resolveFloor()) {
            this.gravity = 0;
            this.velY = 0;
        }

        if (this.lastTile == 5) {
            this.remove();
        }
    }

    @Override
    public final void step() {
        // Order matters here. stepX and stepY take the velocity before gravity is added, so
        // gravity first shows in the next step, and onStep may shorten stepX before the view clamp
        // and the final move.
        this.advanceFrame();
        this.stepX = this.velX;
        this.stepY = this.velY;
        this.velY += this.gravity;
        this.onStep();
        if (this.visible && this.world.isActive() && !this.inactive) {
            // A pendingFill of 0 is taken as the full view width.
            if (this.world.pendingFill == 0) {
                this.world.pendingFill = this.world.viewWidth;
            }

            // keep the enemy inside the visible area
            if (this.posX + (this.hitLeft << 10) <= this.world.leftBound && this.velX < 0) {
                // At the left edge, a dash (state 10) starts the wall pause, a return dash (state
                // 20) resets the hit count, and any other state walks. In every case the move is
                // cancelled and the enemy turns right.
                if (this.subState == 10) {
                    this.attackCount = 0;
                    this.setAction(21);
                    this.setLifeTimer(20);
                    GameData.playSound(10, 3);
                } else if (this.subState == 20) {
                    this.attackCount = 0;
                    this.setAction(1);
                    GameData.playSound(10, 3);
                } else {
                    this.setAction(1);
                }

                this.stepX = 0;
                this.velX = 0;
                this.facingLeft = false;
            } else if (this.posX + (this.hitRight << 10) > this.world.leftBound + this.world.pendingFill && this.velX > 0) {
                if (this.subState == 10) {
                    this.attackCount = 0;
                    this.setAction(21);
                    this.setLifeTimer(20);
                    GameData.playSound(10, 3);
                } else {
                    if (this.subState == 20) {
                        this.attackCount = 0;
                        GameData.playSound(10, 3);
                    }

                    this.setAction(1);
                }

                this.stepX = 0;
                this.velX = 0;
                this.facingLeft = true;
            }
        }

        this.posX += this.stepX;
        this.posY += this.stepY;
    }

    private void collideHorizontal() {
        // Checks the one column that the leading edge reaches at this velocity, at the row of posY
        // + velY; fromX equals toX, so the loop body runs once. Tile attributes 0, 3, 5 and 6
        // block. During knockback the push just stops; otherwise the enemy turns and, outside
        // states 12 and 4, walks.
        int tileWidth = this.tileMap.tileWidth();
        int fromX;
        int toX;
        if (this.velX < 0) {
            fromX = (this.posX + this.velX >> 10) + this.hitLeft;
            toX = (this.posX + this.velX >> 10) + this.hitLeft;
        } else {
            // A velX of 0 checks nothing.
            if (this.velX <= 0) {
                return;
            }

            fromX = (this.posX + this.velX >> 10) + this.hitRight;
            toX = (this.posX + this.velX >> 10) + this.hitRight;
        }

        int row = this.posY + this.velY >> 10;
        for (int x = fromX; x <= toX; x += tileWidth) {
            int attr = this.tileMap.tileAt(x, row);
            if (attr == 0 || attr == 5 || attr == 6 || attr == 3) {
                if (this.subState == 3) {
                    this.velX = 0;
                } else {
                    this.facingLeft = !this.facingLeft;
                    if (this.subState != 12 && this.subState != 4) {
                        this.setAction(1);
                    }
                }
            }
        }
    }

    /**
     * This tests one column at x, moved by the current velocity, on the side the enemy is moving.
     * An enemy standing still (velX 0) tests the side that x lies on.
     * Blocking attributes are the same as in collideHorizontal.
     */
    private boolean isPathClear(int x, int y) {
        int tileWidth = this.tileMap.tileWidth();
        int fromX = 0;
        int toX = 0;
        if (this.velX < 0) {
            fromX = (x + this.velX >> 10) + this.hitLeft;
            toX = (x + this.velX >> 10) + this.hitLeft;
        } else if (this.velX > 0) {
            fromX = (x + this.velX >> 10) + this.hitRight;
            toX = (x + this.velX >> 10) + this.hitRight;
        } else {
            // At rest, the edge to test follows which side of posX the spot lies on.
            fromX = toX = (x >> 10) + (x < this.posX ? this.hitLeft : this.hitRight);
        }

        int row = y >> 10;
        for (int column = fromX; column <= toX; column += tileWidth) {
            int attr;
            if ((attr = this.tileMap.tileAt(column, row)) == 0 || attr == 5 || attr == 6 || attr == 3) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void takeHit(int power, int force, Sprite2 attacker, int hitArg, int reaction, boolean flag, int hitType) {
        // Hits are dropped while invulnerable, for inactive enemies, in the hidden state 24,
        // during a boss death sequence, and for types 15 and 16 while spriteIndex is 4. Type 24
        // shows its block spark instead.
        if (this.invulnerableTimer > 0 || this.inactive || this.subState == 24 || this.dead
                || (this.type == 15 || this.type == 16) && this.spriteIndex == 4) {
            if (this.type == 24) {
                this.spawnChild(this.facingLeft ? Integer.MIN_VALUE + 20 : 20, 59, this.posX + (this.random.nextOffset(10) << 10),
                        this.posY - (40 + this.random.nextOffset(10) << 10));
            }
            return;
        }

        // During a type 20 burst the player's hit cooldown is set to 30; otherwise it is set to 0.
        if (this.burstTimer > 0) {
            Sprite2.player.setHitCooldown(30);
        } else {
            Sprite2.player.setHitCooldown(0);
        }

        // computeDamage runs first, because it can flag a boss as dead, close the guard window and
        // cap the damage. applyHit then reads that flag.
        this.damage = this.computeDamage(power, attacker, hitArg, flag, hitType);
        this.applyHit(this.damage, attacker, hitArg, hitType, reaction);
        if (force < 1) {
            force = 1;
        }

        this.strength = force;
        // Hits that isGuardedHit accepts do no damage and no knockback strength. The hit result and
        // reactions below still run.
        if (this.isGuardedHit(attacker, hitArg, hitType)) {
            this.damage = 0;
            this.strength = 0;
        } else {
            if (this.waitTimer > 0) {
                // 60 percent, rounded down: 25 damage becomes 15, and force is cut the same way.
                this.damage = this.damage * 60 / 100;
                this.strength = this.strength * 60 / 100;
            } else {
                this.accumulated += this.damage;
                // Type 26 with 500 hit points is stunned for 50 ticks once more than 100 damage
                // has built up. This also opens a 50-tick guard window.
                if (this.type == 26 && this.accumulated > (this.maxHitPoints << 1) / 10) {
                    this.stunTimer = 50;
                    this.waitTimer = 50;
                    this.accumulated = 0;
                }
            }

            // Example of a killing blow on a boss with 15 hit points in its guard window. Power 20
            // critical is 30, cut to 18 in computeDamage, which is at least 15, so dead is set,
            // the window closed and 14 returned; with no cut here, the boss is left at 1.
            this.hitPoints -= this.damage;
        }

        this.hitResult = this.getHitResult(attacker, hitArg, hitType);
        // A type of -2 reports the hit at once through world.spawnHit. Other types leave it to
        // spawnHitEffect, which fires only when delay is maxDelay - 1.
        if (this.type == -2) {
            if (this.tier == 0) {
                this.world.spawnHit(this.posX, this.posY + 15360, this.strength, this.hitResult, this.facingLeft ? 0 : 1);
            } else {
                this.world.spawnHit(this.posX, this.posY, this.strength, this.hitResult, this.facingLeft ? 0 : 1);
            }
        } else {
            this.spawnHitEffect();
        }

        if (this.hitPoints > 0) {
            this.faceTarget(attacker, hitArg, hitType, reaction);
            // A shielded enemy plays a guard sound and takes the player's phase as the reaction
            // code, except when the code is -2.
            if (this.shielded && reaction != -2) {
                GameData.playSound(8, 2);
                reaction = Sprite2.player.phase;
            }

            // A dying boss gets no hit reaction. Otherwise a reaction starts only with a code of 0
            // or more, none running and no guard window, and for codes 2 and 3 only when
            // nextInt(100) is at most the player's defense.
            if (this.getHitResult(attacker, hitArg, hitType) == 2) {
                this.engaged = false;
            } else if (reaction >= 0 && !this.engaged && this.waitTimer <= 0
                    && (reaction != 3 && reaction != 2 || this.random.nextInt(100) <= Sprite2.player.getDefense())) {
                this.phase = 0;
                this.engaged = true;
                this.lastCode = reaction;
            }

            // Update lowers delay before it calls spawnHitEffect and knockback. The tick
            // after this hit therefore sees delay 6, which is maxDelay - 1. That spawns the hit
            // effect once and starts the first knockback step.
            this.delay = this.maxDelay;
            // No knockback when the enemy is busy (any state but 0, 1 and 4, unless lastCode is
            // 1), in a guard window or paused. Only a spark appears, higher in the window. Type 26
            // outside states 6, 11 and 18 and any pause also shows its hurt animation.
            if (this.subState != 1 && this.subState != 0 && this.subState != 4 && this.lastCode != 1
                    || this.waitTimer > 0 || this.pauseTimer > 0) {
                if (this.waitTimer > 0) {
                    this.spawnChild(this.facingLeft ? Integer.MIN_VALUE + 20 : 20, 59, this.posX + (this.random.nextOffset(10) << 10),
                            this.posY - (45 + this.random.nextOffset(10) << 10));
                } else {
                    if (this.type == 26 && this.subState != 6 && this.subState != 11 && this.subState != 18
                            && this.pauseTimer <= 0) {
                        this.selectAnimation();
                    }

                    this.spawnChild(0, 59, this.posX + (this.random.nextOffset(10) << 10),
                            this.posY - (30 + this.random.nextOffset(10) << 10));
                }
            } else {
                // Type 20 outside a burst shows the hurt animation and a spark, but keeps its
                // state and speed.
                if (this.type == 20 && this.burstTimer <= 0) {
                    this.spawnChild(0, 59, this.posX + (this.random.nextOffset(10) << 10),
                            this.posY - (30 + this.random.nextOffset(10) << 10));
                    this.selectAnimation();
                    return;
                }

                this.velX = 0;
                // Small enemies (tier 0) get the spark lower on the body.
                if (this.tier == 0) {
                    this.spawnChild(0, 59, this.posX + (this.random.nextOffset(10) << 10),
                            this.posY - (5 + this.random.nextOffset(15) << 10));
                } else {
                    this.spawnChild(0, 59, this.posX + (this.random.nextOffset(10) << 10),
                            this.posY - (40 + this.random.nextOffset(15) << 10));
                }

                // Two hits in 20 pause the enemy for 10 ticks instead of knocking it back; the
                // rest enter state 3.
                if (this.random.nextInt(20) < 2) {
                    this.pauseTimer = 10;
                } else {
                    this.setAction(3);
                }
            }
        } else {
            // Killed. Tiers 0 and 1 report the hit 15 units up and larger tiers 30 units up,
            // before score, coins, item, sparks and debris are handed out.
            if (this.tier <= 1) {
                this.world.spawnHit(this.posX, this.posY - 15360, force,
                        this.getHitResult(attacker, hitArg, hitType), this.facingLeft ? 0 : 1);
            } else {
                this.world.spawnHit(this.posX, this.posY - 30720, force,
                        this.getHitResult(attacker, hitArg, hitType), this.facingLeft ? 0 : 1);
            }

            if (this.isFlying()) {
                GameData.flyingKilled = true;
            }

            Sprite2.player.addScore(this.getScoreValue());
            if (this.isFlying()) {
                this.dropFromAir();
            }

            this.dropCoins(this.getCoinCount(), this.posX, this.posY);
            this.spawnItem(this.posX, this.posY, this.getDropItem(0), this.getDropSourceMap());
            this.spawnSparks(this.posX, this.posY, this.getSparkCount(), false);

            int debrisKind;
            // Debris kind by tier: 0 gives 3, 1 gives 5, 2 gives 6, and anything else gives 4.
            switch (this.tier) {
                case 0:
                    debrisKind = 3;
                    break;
                case 1:
                    debrisKind = 5;
                    break;
                case 2:
                    debrisKind = 6;
                    break;
                default:
                    debrisKind = 4;
                    break;
            }

            this.spawnChild(debrisKind, 50, this.posX, this.posY);
            // finishDeath ends a boss's arena state before the slot goes back to the world.
            this.finishDeath();
            this.world.releaseSlot(this.slot);
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding stops horizontal motion, and a grounded active enemy also shows animation 0.
        if (!this.visible) {
            this.velX = 0;
            if (this.onGround && !this.inactive) {
                this.playAnim(0, false);
            }
        }
    }

    /**
     * This also resets world.ticksSinceEvent, restarting whatever the world times from it.
     */
    private void registerEvent(int event) {
        GameData.eventPending = true;
        this.world.register(this, event);
        this.world.ticksSinceEvent = 0;
    }

    private boolean isInsideZone() {
        // Inside means 40 units in from either end of one of the two ranges, and below the top
        // line. Precedence makes zoneLeft + 40 << 10 equal (zoneLeft + 40) << 10, so with a range
        // of 100 to 300, x from 140 to 260 qualifies.
        if ((this.posX >= this.zoneLeft + 40 << 10 && this.posX <= this.zoneRight - 40 << 10
                || this.posX >= this.zoneLeft2 + 40 << 10
                && this.posX <= this.zoneRight2 - 40 << 10) && this.posY > this.zoneTop << 10) {
            return true;
        }
        return false;
    }

    private void startJump() {
        // A rise of 38400 with gravity 8192 lasts about 5 ticks, at 10 units per tick across.
        this.velY = -38400;
        this.gravity = 8192;
        this.setAction(15);
        this.setSpeed(10240);
    }

    private void startSwing() {
        // 30-tick wind-up in state 18 with a 35-tick guard window. nextState 1 leads on to the
        // slam of state 16.
        this.velX = 0;
        this.playAnim(9, true);
        this.setLifeTimer(30);
        this.waitTimer = 35;
        this.nextState = 1;
        this.setAction(18);
    }

    private void startLeap() {
        // 20-tick wind-up with a 25-tick guard window. nextState 19 launches the clone sweep.
        this.velX = 0;
        this.playAnim(4, true);
        this.setLifeTimer(20);
        this.waitTimer = 25;
        this.nextState = 19;
        this.setAction(18);
    }

    public final void deactivate() {
        // Moves the enemy into the scripted inactive branch. The velocity is saved for the replay,
        // and flags 5 are set with the mirror bits kept.
        this.inactive = true;
        this.savedSpeedX = this.velX;
        this.savedSpeedY = this.velY;
        this.setFlags(5 | this.facing & 0xf0000000);
    }

    private boolean isInAttackFrame() {
        // Types with their own table look up by animation row; the others use actionFrames by
        // type.
        switch (this.type) {
            case 10:
            case 11:
                return this.isInFrameSet(frameSetB);
            case 20:
                return this.isInFrameSet(frameSetC);
            case 21:
                return this.isInFrameSet(frameSetD);
            case 22:
                return this.isInFrameSet(frameSetE);
            case 23:
                return this.isInFrameSet(frameSetF);
            case 24:
                return this.isInFrameSet(frameSetG);
            case 61:
                return this.isInFrameSet(frameSetH);
            default:
                for (int i = 0; i < actionFrames[this.type].length; ++i) {
                    if (this.frame == actionFrames[this.type][i]) {
                        return true;
                    }
                }

                return false;
        }
    }

    private boolean isInFrameSet(int[][] frameSets) {
        // spriteIndex must be a valid row of the table passed in.
        for (int i = 0; i < frameSets[this.spriteIndex].length; ++i) {
            if (this.frame == frameSets[this.spriteIndex][i]) {
                return true;
            }
        }

        return false;
    }

    private void tryAttack(boolean heavy) {
        // Needs contact, a hurting frame and a player who is not blocking. heavy passes reaction 6
        // and otherwise -1, and both spawn sparks.
        if (this.hitsSprite(Sprite2.player, 1) && this.isInAttackFrame() && !Sprite2.player.isBlocked()) {
            if (heavy) {
                Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, 6, false, -1);
            } else {
                Sprite2.player.takeHit(this.getAttackPower(), 0, this, 0, -1, false, -1);
            }

            this.spawnSprite();
        }
    }

    private void spawnSprite() {
        // Two sparks 40 units above the player: one of two kinds at the player, and one of two
        // more kinds 20 units to its right, mirrored by the sign bit when the player faces left.
        this.spawnChild(this.random.nextInt(2), 59, Sprite2.player.posX, Sprite2.player.posY - 40960);
        this.spawnChild(Sprite2.player.facing == Integer.MIN_VALUE ? this.random.nextInt(2) + 2 | 0x80000000 : this.random.nextInt(2) + 2, 59,
                Sprite2.player.posX + 20480, Sprite2.player.posY - 40960);
    }

    private void spawnHitEffect() {
        // Fires on the single tick when delay equals maxDelay - 1, the tick after the hit. Tier 0
        // reports 15 units lower.
        if (this.delay == this.maxDelay - 1) {
            if (this.tier == 0) {
                this.world.spawnHit(this.posX, this.posY + 15360, this.strength, this.hitResult, this.facingLeft ? 0 : 1);
                return;
            }

            this.world.spawnHit(this.posX, this.posY, this.strength, this.hitResult, this.facingLeft ? 0 : 1);
        }
    }

    private void knockback(int speed, int height) {
        // Trace with speed 13 after a hit (delay 7): delay 6 pushes away from the player at (13 <<
        // 10) / 2 = 6656. Delay 5 reverses that to 6656 toward the player and 4 stops. Delay 3
        // pushes away at 13312 with a tile check, 2 stops, and at 0 the enemy returns to state 0.
        if (this.delay <= 0) {
            this.setAction(0);
        }

        // facingLeft here means the player is on the left, so a positive velX moves the enemy
        // away.
        this.facingLeft = Sprite2.player.posX < this.posX;
        if (this.delay == this.maxDelay - 1) {
            this.velX = this.facingLeft ? (speed << 10) / 2 : -(speed << 10) / 2;
            if (!this.isFinishing) {
                this.spawnChild(this.facingLeft ? Integer.MIN_VALUE + 2 : 2, 59, this.posX + (this.random.nextOffset(10) << 10),
                        this.posY - (height + this.random.nextOffset(15) << 10));
            }
        } else if (this.delay == this.maxDelay - 2) {
            this.velX = -this.velX;
        } else if (this.delay == this.maxDelay - 3) {
            this.velX = 0;
        } else if (this.delay == this.midDelay) {
            this.velX = this.facingLeft ? speed << 10 : -(speed << 10);
            this.collideHorizontal();
        } else if (this.delay == this.midDelay - 1) {
            this.velX = 0;
            this.collideHorizontal();
        }
    }

    public final void updateEngaged() {
        // Runs the hit reaction over three phases and keeps isFinishing true while it lasts. Phase
        // 0 launches a kind 59 projectile with flags 13 for tier 0 and 15 for tiers 1 and 2. Phase
        // 1 waits 30 ticks and spawns child (tier << 1) + 14, and phase 2 returns the enemy to
        // walking.
        this.velX = 0;
        this.bounceTimer = 0;
        this.isFinishing = true;
        switch (this.phase) {
            case 0:
                this.selectAnimation();
                boolean failed;
                if (this.tier < 2) {
                    failed = this.spawnProjectile((this.tier << 1) + 13);
                } else {
                    failed = this.spawnProjectile(15);
                }

                // With no free slot, the reaction ends at once.
                if (failed) {
                    if (this.subState != 12 && this.subState != 4) {
                        this.setAction(1);
                    }

                    this.engaged = false;
                    this.isFinishing = false;
                    return;
                }

                this.setLifeTimer(30);
                if (!this.shielded) {
                    GameData.flashScreen(10, 16777215);
                }

                // (direction << 1) - 1 maps a direction of 1 to 1 and 0 to -1.
                GameData.playSound(10, (Sprite2.player.direction << 1) - 1);
                ++this.phase;
                return;
            case 1:
                if (this.tickLife()) {
                    this.spawnChild((this.tier << 1) + 14, 59, this.posX, this.posY);
                    ++this.phase;
                    return;
                }
                break;
            case 2:
                // Phase 2 clears isFinishing, so update goes on into the state machine in this
                // same tick.
                if (this.subState != 12 && this.subState != 4) {
                    this.setAction(1);
                }

                this.isFinishing = false;
                this.engaged = false;
                break;
            default:
                break;
        }
    }

    // returns true when no projectile slot was free
    private boolean spawnProjectile(int flags) {
        Actor projectile;
        // Copies position and vertical motion, resets the shared Actor.attackHits count and marks
        // this enemy as the spawner.
        if ((projectile = (Actor) this.world.acquire(59, -1)) != null) {
            projectile.initialize();
            projectile.spawner = this;
            Actor.attackHits = 0;
            projectile.subtype = 0;
            projectile.spawnType = 36;
            projectile.posX = this.posX;
            projectile.posY = this.posY;
            projectile.velY = this.velY;
            projectile.gravity = this.gravity;
            projectile.setFlags(flags);
            return false;
        }
        return true;
    }

    private int getKnockbackBonus() {
        // Extra knockback speed by lastCode, where -1 depends on the player's phase. For example,
        // a type 1 hit with lastCode 1 is knocked back at 8 + 10 = 18. Code 2 falls out of the
        // switch to 5, and unknown codes give -1.
        switch (this.lastCode) {
            case -1:
                switch (Sprite2.player.phase) {
                    case 0:
                        return 3;
                    case 1:
                        return 4;
                    case 2:
                        return 3;
                    case 3:
                        return 2;
                    case 4:
                        return 6;
                    default:
                        return 5;
                }
            case 0:
                return 2;
            case 1:
                return 8;
            case 2:
                break;
            case 3:
                return 5;
            case 4:
                return 2;
            default:
                return -1;
        }

        return 5;
    }

    protected final boolean hitWallLeft() {
        // Only for leftward steps. Scans tile-aligned columns from the left edge now to the left
        // edge after the step, over the rows the body covers, trimmed 2 pixels top and bottom so
        // floor and ceiling tiles do not count.
        if (this.stepX >= 0) {
            return false;
        }

        int tileWidth = this.world.getTileMap().tileWidth();
        int tileHeight = this.world.getTileMap().tileHeight();
        int fromX = ((this.posX >> 10) + this.hitLeft) / tileWidth * tileWidth;
        int toX = ((this.posX + this.stepX >> 10) + this.hitLeft) / tileWidth * tileWidth;
        int top = ((this.posY + this.stepY >> 10) + this.hitTop + 2) / tileHeight * tileHeight;
        int bottom = ((this.posY + this.stepY >> 10) + this.hitBottom - 2) / tileHeight * tileHeight;
        int[] hit = new int[]{0, 0};
        for (int y = top; y <= bottom; y += tileHeight) {
            if (this.scanLine(fromX, y, toX, y, -tileWidth, 0, hit)) {
                // A hit while lastTile is 2 is passed through, as if open.
                if (this.lastTile == 2) {
                    return false;
                }

                // Moves the left edge to the right side of the column scanLine reports in hit[0].
                // With tileWidth 16 and hit[0] at 64, the edge ends at 80.
                this.stepX = (hit[0] + tileWidth << 10) - (this.posX + (this.hitLeft << 10));
                return true;
            }
        }

        return false;
    }

    /**
     * This mirrors hitWallLeft: on a hit the right edge stops one pixel left of the blocking
     * tile.
     */
    protected final boolean hitWallRight() {
        if (this.stepX <= 0) {
            return false;
        }

        int tileWidth = this.world.getTileMap().tileWidth();
        int tileHeight = this.world.getTileMap().tileHeight();
        int fromX = ((this.posX >> 10) + this.hitRight) / tileWidth * tileWidth;
        int toX = ((this.posX + this.stepX >> 10) + this.hitRight) / tileWidth * tileWidth;
        int top = ((this.posY + this.stepY >> 10) + this.hitTop + 2) / tileHeight * tileHeight;
        int bottom = ((this.posY + this.stepY >> 10) + this.hitBottom - 2) / tileHeight * tileHeight;
        int[] hit = new int[]{0, 0};
        for (int y = top; y <= bottom; y += tileHeight) {
            if (this.scanLine(fromX, y, toX, y, tileWidth, 0, hit)) {
                if (this.lastTile == 2) {
                    return false;
                }

                this.stepX = (hit[0] - 1 << 10) - (this.posX + (this.hitRight << 10));
                return true;
            }
        }

        return false;
    }

    protected final boolean approachTarget(int x, int y) {
        // Returns true once, on arrival, then resets for the next call. velX is set directly to
        // 10240, so the slow does not apply. Arrival is within 11 units (11264), a window 22 units
        // wide that a 10-unit step cannot pass over.
        switch (this.approachStep) {
            case 0:
                this.setAction(1);
                this.facingLeft = x < this.posX;
                if (!this.facingLeft) {
                    this.velX = 10240;
                } else {
                    this.velX = -10240;
                }

                switch (this.type) {
                    case 20:
                        this.playAnim(2, false);
                        break;
                    case 26:
                        this.playAnim(1, false);
                        break;
                    default:
                        break;
                }

                ++this.approachStep;
                break;
            case 1:
                if (Math.abs(x - this.posX) < 11264) {
                    this.velX = 0;
                    this.approachStep = 0;
                    // On arrival the flags take only the mirror bit of the facing.
                    this.setFlags(this.facingLeft ? Integer.MIN_VALUE : 0);
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    private void showEffect(int duration, int x1, int x2, int y, int frame) {
        // The overlay lasts 30 ticks. x1 and x2 are screen x, while y is in map pixels and draw
        // converts it.
        this.effectTimer = 30;
        this.effectX1 = x1;
        this.effectX2 = x2;
        this.effectY = y;
        this.effectFrame = frame;
    }

    @Override
    public final void draw(Graphics graphics, int mapOffsetX, int mapOffsetY) {
        super.draw(graphics, mapOffsetX, mapOffsetY);
        if (this.effectTimer > 0) {
            // The overlay image comes from Sprite.sprites[37] on first use. Both copies show the
            // same frame, effectTimer modulo the row length, so the frame steps as the timer
            // counts down.
            if (this.effectImage == null) {
                this.effectImage = Sprite.sprites[37];
            }

            this.effectImage.draw(graphics, this.effectX1, this.effectY - mapOffsetY + GameData.HUD_HEIGHT, this.effectFrame, this.effectTimer % this.effectImage.framesPerRow[this.effectFrame], 0);
            this.effectImage.draw(graphics, this.effectX2, this.effectY - mapOffsetY + GameData.HUD_HEIGHT, this.effectFrame, this.effectTimer % this.effectImage.framesPerRow[this.effectFrame], 0);
        }
    }

    @Override
    public final void collideWith(Sprite2 other, int left, int top, int right, int bottom, boolean snap) {
        // Stops against another sprite only when moving toward it. The enemy turns away and walks,
        // and with snap it is placed just outside the other's box.
        int leftEdge = other.posX + (left << 10);
        int rightEdge = other.posX + (right << 10);
        if (this.posX > other.posX) {
            if (this.velX <= 0) {
                this.bounceTimer = 0;
                this.stepX = 0;
                this.velX = 0;
                this.facingLeft = false;
                this.setAction(1);
                if (snap) {
                    this.posX = rightEdge - (this.hitLeft - 1 << 10);
                }
            }
        } else if (this.velX >= 0) {
            this.bounceTimer = 0;
            this.stepX = 0;
            this.velX = 0;
            this.facingLeft = true;
            this.setAction(1);
            if (snap) {
                this.posX = leftEdge - (this.hitRight + 1 << 10);
            }
        }
    }

    /** Size class: 0 small .. 2 large; picks hit-effect offsets, debris and dash projectiles. */
    private int tier;
    /** A hit reaction (updateEngaged) is running. */
    private boolean engaged;
    /** updateEngaged phase 0..2. */
    private int phase;
    /** Last hit-reaction code. */
    private int lastCode;
    /** Boss death sequence running (types 20, 26): set by the killing blow, run by onDeath. */
    private boolean dead;
    /**
     * Full hit points from maxHitPointsFor. The type 20 thresholds and the type 26 stun scale with
     * it.
     */
    private int maxHitPoints;
    /** Moves at two fifths of the speed while stunTimer runs (set by the player's heavy hits). */
    private boolean slowed;
    /** Carries a guard (types 24, 61): hits from the front that are not critical do nothing. */
    private boolean shielded;
    /**
     * Ticks left of the slow. Heavy hits set it to 30 and the type 26 stun sets it to 50.
     */
    private int stunTimer;
    /** Ticks of the boss death sequence run so far. */
    private int deathTicks;
    /** Length of the boss death sequence, ticks. */
    static final int DEATH_TICKS = 40;

    /** Hit points by tier (0 small, 1 middle, 2 large); bosses 20 and 26 have their own. */
    static final int[] TIER_HP = { 30, 80, 200 };
    /** Damage dealt by tier. */
    static final int[] TIER_POWER = { 6, 10, 15 };
    /** Score, coins and soul sparks by tier. */
    static final int[] TIER_SCORE = { 10, 30, 80 }, TIER_COINS = { 5, 20, 60 }, TIER_SPARKS = { 1, 2, 3 };

    /** Full hit points for this type. */
    static int maxHitPointsFor(int type, int tier) {
        // tier must be 0 to 2, and getDefaultTier returns only those values.
        switch (type) {
            case 20:
                return 200;
            case 26:
                return 500;
            default:
                return TIER_HP[tier];
        }
    }

    /** Boss types: the killing blow starts a death sequence instead of ending them at once. */
    static boolean isBoss(int type) {
        return type == 20 || type == 26;
    }

    /** Fresh hit points and status for this type (called by initialize). */
    private void resetStats() {
        // Bosses ignore tier here, so the tier order in initialize matters only for other types.
        this.maxHitPoints = maxHitPointsFor(this.type, this.tier);
        this.hitPoints = this.maxHitPoints;
        this.dead = false;
        this.deathTicks = 0;
        this.slowed = false;
        this.stunTimer = 0;
        this.shielded = this.type == 24 || this.type == 61;
        this.accumulated = 0;
    }

    /** Damage this enemy deals; also carried by its shots. Bosses hit 1.5 times harder. */
    private int getAttackPower() {
        // Example: tier 2 has power 15, and a boss deals 15 × 3 / 2 = 22.
        int power = TIER_POWER[this.tier];
        return isBoss(this.type) ? power * 3 / 2 : power;
    }

    private int getDefaultTier() {
        switch (this.type) {
            case 20:
            case 21:
            case 26:
            case 61:
                return 2;
            case 22:
            case 23:
            case 24:
            case 27:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Final damage of an incoming hit: power, half again for a critical hit, at least 1.
     * The killing blow on a boss leaves it 1 hit point and starts its death sequence.
     */
    private int computeDamage(int power, Sprite2 attacker, int hitArg, boolean critical, int hitType) {
        int damage = damageFor(power, critical);
        // takeHit cuts hits during a wait to 60%
        int taken = this.waitTimer > 0 ? damage * 60 / 100 : damage;
        // The check uses the damage after the guard cut, which is what takeHit would apply.
        // deathTicks == 0 keeps the final blow from onDeath from starting a second sequence.
        if (isBoss(this.type) && !this.inactive && this.deathTicks == 0 && taken >= this.hitPoints) {
            this.dead = true;
            this.velX = 0;
            this.waitTimer = 0;
            // Leaves exactly 1 hit point. waitTimer was cleared, so takeHit subtracts this amount
            // without the cut.
            return this.hitPoints - 1;
        }
        return damage;
    }

    /** Damage rule: power, x1.5 when critical, at least 1. */
    static int damageFor(int power, boolean critical) {
        // Integer math: power 5 critical gives 7, and 0 becomes 1.
        int damage = critical ? power * 3 / 2 : power;
        return damage < 1 ? 1 : damage;
    }

    /** Side effects of a hit: the enemy blinks; a heavy hit (reaction 6, 7) slows it a while. */
    private void applyHit(int damage, Sprite2 attacker, int hitArg, int hitType, int reaction) {
        // The enemy blinks for 6 frames after any hit that takeHit accepts.
        this.flashFrames = 6;
        if (reaction == 6 || reaction == 7) {
            this.slowed = true;
            this.stunTimer = 30;
        }
        // A boss's killing blow also flashes the screen white and plays the heavy sound.
        if (this.dead) {
            GameData.flashScreen(10, 0xFFFFFF);
            GameData.playSound(10, 3);
        }
    }

    /** true = the hit is nullified: a shielded enemy facing the attacker turns aside a plain hit. */
    private boolean isGuardedHit(Sprite2 attacker, int hitArg, int hitType) {
        // Guarded when facing the hitting sprite and hitType is not 1. A hit with no sprite is
        // never guarded.
        return this.shielded && attacker != null && hitType != 1
                && (attacker.posX < this.posX) == this.facingLeft;
    }

    /** Hit-result code: 2 once the boss is dying (no more reactions), 1 a guarded hit, else 0. */
    private int getHitResult(Sprite2 attacker, int hitArg, int hitType) {
        if (this.dead) {
            return 2;
        }
        return this.isGuardedHit(attacker, hitArg, hitType) ? 1 : 0;
    }

    /** Turns toward the attacker. */
    private void faceTarget(Sprite2 attacker, int hitArg, int hitType, int reaction) {
        if (attacker != null) {
            // A hit with no sprite leaves the facing as it was.
            this.facingLeft = attacker.posX < this.posX;
        }
    }

    private int getScoreValue() {
        return isBoss(this.type) ? 500 : TIER_SCORE[this.tier];
    }

    private int getCoinCount() {
        // Bosses drop a fixed 300. Others drop the tier's base plus a random extra from
        // nextInt(base + 1).
        return isBoss(this.type) ? 300 : TIER_COINS[this.tier] + this.random.nextInt(TIER_COINS[this.tier] + 1);
    }

    /**
     * Item dropped on death, < 0 = none: a boss drops the sword (item 2), a middle enemy a large
     * potion (1) one time in two, a small one a small potion (0) one time in four.
     */
    private int getDropItem(int index) {
        return dropItemFor(this.type, this.tier, this.random.nextInt(100));
    }

    /** Drop rule for type and tier with a roll 0..99. */
    static int dropItemFor(int type, int tier, int roll) {
        // Example: a roll of 30 gives a middle enemy item 1 and a small enemy nothing.
        if (isBoss(type)) {
            return 2;
        }
        if (tier >= 1) {
            return roll < 50 ? 1 : -1;
        }
        return roll < 25 ? 0 : -1;
    }

    /** Passed to spawnItem's last argument, which the pickup keeps as its source map. */
    private int getDropSourceMap() {
        return GameData.mapId;
    }

    /** Number of soul sparks released on death. */
    private int getSparkCount() {
        return isBoss(this.type) ? 5 : TIER_SPARKS[this.tier];
    }

    /** Death of a flying enemy: its body falls as debris with a heavy shake. */
    private void dropFromAir() {
        // Debris kind 6 spawns 20 units above the body.
        this.spawnChild(6, 50, this.posX, this.posY - 20480);
        GameData.playSound(10, 2);
    }

    /** Cleanup before the slot is released: a boss ends its scripted events and the arena. */
    private void finishDeath() {
        this.engaged = false;
        this.isFinishing = false;
        // A boss also clears the alarm and the pending event and closes the arena through
        // world.endArena.
        if (isBoss(this.type)) {
            alarmActive = false;
            GameData.eventPending = false;
            GameData.flashScreen(16, 0xFFFFFF);
            this.world.endArena();
        }
    }

    /**
     * Per-tick boss death sequence: the boss stands blinking while bursts go off around it and the
     * screen shakes; at the end the killing blow lands again and the normal death (rewards,
     * debris, release) runs.
     */
    private void onDeath() {
        // Bursts go off at deathTicks 0, 8, 16, 24 and 32, five in all. At 40 the flags are
        // cleared so takeHit accepts the final blow, whose power equals the last hit point. Since
        // deathTicks is already 40, computeDamage does not re-arm, and the boss dies with force 3
        // and reaction -2.
        this.velX = 0;
        this.flashFrames = 2;
        if (this.deathTicks % 8 == 0) {
            this.world.spawnHit(this.posX + (this.random.nextOffset(20) << 10),
                    this.posY - (20 + this.random.nextOffset(20) << 10), 3, 2, this.facingLeft ? 0 : 1);
            GameData.playSound(6, 1);
        }
        if (++this.deathTicks >= DEATH_TICKS) {
            this.dead = false;
            this.invulnerableTimer = 0;
            this.waitTimer = 0;
            this.takeHit(this.hitPoints, 3, Sprite2.player, 0, -2, false, -1);
        }
    }
}
