/*
 * Runs the per-tick behaviour of several kinds of map object, chosen by the type code: dropped
 * pickups (68/70/71), turrets (30/32), a spawner (33), a homing shot (39), seat and ride points
 * (43/84/75/81), a contact switch (49), a pusher with a typed hint (51) and a flyer to a target
 * (53). initialize resets each kind, load reads extra record bytes, update advances its state
 * machine, and draw adds markers and hint text. step fixes this tick's movement from velocity,
 * applies gravity, lets onStep handle pickup falling and landing, then moves. Persistent pickups
 * write (mapId, objectIndex) byte pairs into GameData.collectedItems, and load removes any object
 * it finds there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上的附属精灵：掉落道具、机关与发射物
 */
public final  class HeroSprite extends Sprite2 {
	/**
	 * Sub-mode per type: pickups use 0 for a dropped item and 1 for orbiting the player, turrets
	 * run their sequence only in 1, and type 33 stays inert in 2, the value initialize gives it.
	 */
	private int mode;
	/**
	 * Map id passed to inventory.add when the item is picked up.
	 */
	private int sourceMap;
	/**
	 * Both hint flags are static, so each tip is offered at most once per run, across all
	 * instances.
	 */
	private static boolean showFullHint = true;
	private static boolean showRefuseHint = true;
	public static boolean itemRefused = false;
	/**
	 * Refusal hint 9 is offered only once this reaches 5.
	 */
	public static int refuseCount;
	private int markerOffsetY;
	private int markerOffsetX;
	/**
	 * Arc radius in pixels; shifted left by 10 to place the arc centre in position units.
	 */
	private int radius = 50;
	private int arcAngle;
	private int arcStep = 10;
	private boolean playerOnLeft;
	private boolean arcUp;
	private int hitValue;
	private int arcCenterX;
	private int arcCenterY;
	private int stickOffsetX;
	private int stickOffsetY;
	/**
	 * Position units are pixels shifted left by 10 (draw uses posX >> 10), so this caps homing at
	 * 30 px per tick.
	 */
	private static int maxAimSpeed = 30720;
	/**
	 * Ticks a scattered type 39 shot waits before choosing to arc or home.
	 */
	private static int launchDelay = 15;
	private int itemId;
	/**
	 * Set only for pickups whose map record carries an item id; only these are recorded in
	 * GameData.collectedItems.
	 */
	private boolean persistent;
	private int orbitRadius;
	private int actionId;
	private int savedSpeedX;
	private int savedSpeedY;
	private int orbitAngle;
	private int pauseTicks;
	private int flightTicks = 0;
	private int flightSpeed;
	private int initialAction = 0;
	/**
	 * Hold point handed to player.attachTo; -1 when the record has no extra bytes, which disables
	 * holding.
	 */
	private int attachIndex;
	/**
	 * 1 means the player can be held here and the marker is drawn; below 2 faces -1, 2 faces 1.
	 */
	private int markerType;
	private String hintText;
	int timer;
	/**
	 * -1 means hintLines has not been built yet, which forces a full rebuild on the next draw.
	 */
	private int shownLength;  //展示文本长度
	private String[] hintLines;

	public HeroSprite(int id, Sprite sprite) {
		super(id, sprite);
	}

	/**
	 * Resets the fields each type's state machine starts from; fields of other types are left as
	 * they were, apart from persistent and shownLength.
	 */
	public final void initialize() {
		super.initialize();
		if(this.type == 74) {
			this.direction = -2;
		}
		else if(this.type == 81) {
			this.state = 0;
		}
		else if(this.type == 75) {
			this.state = 0;
			this.timer = 0;
		}
		else if(this.type == 43 || this.type == 84) {
			this.state = 0;
		}
		else if(this.type == 71 || this.type == 70 || this.type == 68) {
			// Pickups spawn effect 37 for their item 10 px right of and 20 px above their
			// position.
			this.spawnEffect(37, this.itemId, 54, this.posX + 10240, this.posY - 20480, 54, 5, false);
			this.state = 0;
			this.mode = 0;
		}
		else if(this.type == 33) {
			this.mode = 2;
		}

		this.persistent = false;
		this.shownLength = -1;
	}

	public final boolean load(byte[] data) {
		super.load(data);
		if(this.type == 53) {
			// Record bytes are signed and shifted by 14, so targets are in steps of 16 px (16 <<
			// 10) and may be negative.
			this.targetX = data[7] << 14;
			this.targetY = data[8] << 14;
			this.flightSpeed = data[9] << 10;
			// A negative value means no opening action; isReady then lets the flight start at
			// once.
			this.initialAction = data[10];
			this.flightTicks = 0;
			this.state = 0;
		}
		else if(this.type != 71 && this.type != 70 && this.type != 68) {
			if(this.type == 51) {
				// On map 109, once the story step is past 30, this object starts at x 670 px in
				// action 0.
				if(GameData.mapId == 109 && GameData.mapStep > 30) {
					this.posX = 686080;
					this.setFlags(0);
				}
			}
			else if(this.type == 43 || this.type == 84) {
				this.attachIndex = -1;
				// Records shorter than 8 bytes keep attachIndex -1 and the current markerType.
				if(data.length > 7) {
					if(this.type == 43 && this.spriteIndex < 2) {
						this.markerOffsetY = 25;
					}
					else if(this.type == 84 && this.spriteIndex == 8) {
						this.markerOffsetY = 22;
					}

					this.markerType = data[7];
					this.attachIndex = data[8];
				}

				if(this.markerType < 2) {
					this.direction = -1;
				}
				else if(this.markerType == 2) {
					this.direction = 1;
				}

			}
			else if(this.type == 81) {
				// The top flag bit marks a mirrored sprite, stored as facing Integer.MIN_VALUE.
				if((this.flags & 0x80000000) != 0) {
					this.facing = Integer.MIN_VALUE;
				}

				// Marker offsets: spriteIndex 0 gives -20, or 20 when mirrored. spriteIndex 1 gives -50, or 50
				// when mirrored. Any other spriteIndex gives 20, or -20 when mirrored.
				if(this.spriteIndex == 0) {
					if(this.facing != Integer.MIN_VALUE) {
						this.markerOffsetX = -20;
						return true;
					}
				}
				else {
					if(this.spriteIndex == 1) {
						if(this.facing == Integer.MIN_VALUE) {
							this.markerOffsetX = 50;
							return true;
						}

						this.markerOffsetX = -50;
						return true;
					}

					if(this.facing == Integer.MIN_VALUE) {
						this.markerOffsetX = -20;
						return true;
					}
				}
				this.markerOffsetX = 20;
			}
		}
		else {
			// A pickup record without an item byte stays non-persistent with no item id.
			if(data.length <= 7) {
				return true;
			}
			this.itemId = data[7];
			this.persistent = true;
			this.sourceMap = GameData.mapId;
			// 已经拾取过的道具不再出现
			for(int i = 0; i < GameData.collectedItems.length / 2; ++i) {
				// Both sides are compared as bytes, so mapId and objectIndex match only by their
				// low 8 bits.
				if(((byte)GameData.mapId) == GameData.collectedItems[i * 2] && ((byte)this.objectIndex) == GameData.collectedItems[i * 2 + 1]) {
					this.remove();
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Dispatches on type; types without a case do nothing here.
	 */
	public final void update() {
		switch(this.type) {
			case 30: 
			case 32: {
				if(this.mode == 1) {
					switch(this.state) {
						case 0: {
							// Post-decrement: with bounceCount 2 the turret stops on the third
							// tick.
							if((this.bounceCount--) == 0) {
								this.velY = 0;
								this.velX = 0;
								this.state = 1;
							}

							break;
						}
						case 1: {
							// & binds tighter than |, so the top four flag bits of facing are
							// carried into the animation id.
							this.setFlags(1 | this.facing & 0xf0000000);
							this.state = 2;
							break;
						}
						case 2: {
							if(this.isFrameEnded()) {
								this.frame = this.sheet.framesPerRow[this.spriteIndex] - 1;
								this.state = 3;
							}
							else if(this.frame == 5) {
								// Fires each update in which the animation shows frame 5.
								this.shoot();
							}

							break;
						}
						case 3: {
							this.frame = this.sheet.framesPerRow[this.spriteIndex] - 1;
							// After timer runs out the turret mirrors itself, replays the action
							// saved by startAction and moves back at the reversed saved speed,
							// then disappears 6 ticks later.
							if(this.timer-- == 0) {
								if(this.facing == Integer.MIN_VALUE) {
									this.facing = 0;
								}
								else {
									this.facing = Integer.MIN_VALUE;
								}

								this.setFlags(this.actionId | this.facing & 0xf0000000);
								this.timer = 5;
								this.velX = -this.savedSpeedX;
								this.velY = -this.savedSpeedY;
								this.state = 4;
							}

							break;
						}
						case 4: {
							if(this.timer-- == 0) {
								this.remove();
							}

							break;
						}
						default: {
							break;
						}
					}
				}

				break;
			}
			case 33: {
				// Mode 2 from initialize keeps type 33 idle until beginDrop or startAction sets
				// mode 0 or 1.
				if(this.mode != 0 && this.mode != 1) {
					break;
				}

				switch(this.state) {
					case 0: {
						if(this.mode == 0) {
							// Landing stops motion and waits 3 more ticks before playing action 2.
							if(this.bounceCount-- == 0) {
								this.velY = 0;
								this.velX = 0;
								this.state = 2;
								this.pauseTicks = 3;
							}

							break;
						}

						if(this.mode == 1 && this.isFrameEnded()) {
							this.remove();
						}

						break;
					}
					case 2: {
						if(this.pauseTicks-- == 0) {
							this.setFlags(2 | this.facing & 0xf0000000);
							this.state = 3;
						}

						break;
					}
					case 3: {
						if(this.isFrameEnded()) {
							this.frame = this.sheet.framesPerRow[this.spriteIndex] - 1;
							if(this.timer-- == 0) {
								this.remove();
							}
						}
						else if(this.frame == 4) {
							// Spawns a type 33 entry at targetX/targetY on each update that shows
							// frame 4.
							this.spawnEntering(33, this.targetX, this.targetY, this.facing, -1);
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			case 39: {
				switch(this.state) {
					case 0: {
						// Decides once the launch delay set by scatter runs out; timer counts down
						// through 0.
						if(this.timer-- <= 0) {
							boolean headingToPlayer;
							// isPlayerLeft also stores playerOnLeft, which the arc in state 1
							// reads.
							if(this.isPlayerLeft()) {
								headingToPlayer = this.velX < 0;
							}
							else {
								headingToPlayer = this.velX > 0;
							}

							if(headingToPlayer) {
								this.state = 2;
								break;
							}

							// 先沿弧线飞行，再追向目标
							this.state = 1;
							if(this.isPlayerLeft()) {
								// The arc centre sits radius px toward the player's side, at the
								// current height.
								this.arcCenterX = this.posX - (this.radius << 10);
							}
							else {
								this.arcCenterX = this.posX + (this.radius << 10);
							}

							if(this.velY < 0) {
								this.arcUp = true;
							}
							else {
								this.arcUp = false;
							}

							this.arcCenterY = this.posY;
							this.arcAngle = 0;
						}

						break;
					}
					case 1: {
						// arcStep 10 from 0 passes 45 on the fifth tick (50), which ends the arc
						// and starts homing.
						this.arcAngle += this.arcStep;
						if(this.playerOnLeft) {
							this.posX = this.arcCenterX + this.radius * GameMath.cos(this.arcAngle);
						}
						else {
							this.posX = this.arcCenterX - this.radius * GameMath.cos(this.arcAngle);
						}

						if(this.arcUp) {
							this.posY = this.arcCenterY - this.radius * GameMath.sin(this.arcAngle);
						}
						else {
							this.posY = this.arcCenterY + this.radius * GameMath.sin(this.arcAngle);
						}

						if(this.arcAngle >= 45) {
							this.state = 2;
							this.aimAtTarget();
						}

						break;
					}
					case 2: {
						this.aimAtTarget();
						// On contact the shot freezes and plays action 1, taking the top flag bit
						// when moving left and the next bit when moving up.
						if(this.hitsSprite(this.getTarget(), 0)) {
							this.state = 3;
							int flip = 0;
							if(this.velX < 0) {
								flip = 0x80000000;
							}

							if(this.velY < 0) {
								flip |= 0x40000000;
							}

							this.setFlags(1 | flip);
							this.stickOffsetX = this.getTarget().posX - this.posX;
							// Offsets are taken from the target's mid-height, so the stuck shot
							// keeps its place on the body as the target moves.
							this.stickOffsetY = this.getTarget().posY + (this.getTarget().height / 2 >> 10) - this.posY;
							this.velX = 0;
							this.velY = 0;
						}

						break;
					}
					case 3: {
						// 命中后贴在目标身上
						if(this.mode == 0) {
							this.posX = this.getTarget().posX - this.stickOffsetX;
							this.posY = this.getTarget().posY + (this.getTarget().height / 2 >> 10) - this.stickOffsetY;
						}

						if(this.isFrameEnded()) {
							this.remove();
							// The player's hit count grows by hitValue only when the hit animation
							// ends.
							Sprite2.player.addHits(this.hitValue);
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			case 43: 
			case 84: {
				switch(this.state) {
					case 0: {
						// Only markerType 1 with a valid attachIndex holds the player; holdStill
						// and pose 5 are reapplied each tick while contact lasts.
						if(this.hitsSprite(Sprite2.player, 0) && this.attachIndex >= 0 && this.markerType == 1) {
							Sprite2.player.attachTo(this.attachIndex);
							Sprite2.player.holdStill();
							Sprite2.player.setPose(5, -1, -1, -1);
							this.state = 1;
						}

						break;
					}
					case 1: {
						if(!this.hitsSprite(Sprite2.player, 0)) {
							// Leaving the marker frees the player and clears held before the
							// marker can grab again.
							Sprite2.player.releaseHold();
							Sprite2.player.held = false;
							this.state = 0;
							break;
						}

						Sprite2.player.holdStill();
						Sprite2.player.setPose(5, -1, -1, -1);
						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			case 49: {
				switch(this.state) {
					case 0: {
						// Plays action 1 once on contact, then waits in state 2 until the player
						// leaves before it can trigger again.
						if(this.hitsSprite(Sprite2.player, 0)) {
							this.state = 1;
							this.setFlags(1);
						}

						break;
					}
					case 1: {
						if(this.isFrameEnded()) {
							this.setFlags(0);
							this.state = 2;
						}

						break;
					}
					case 2: {
						if(!this.hitsSprite(Sprite2.player, 0)) {
							this.state = 0;
							this.setFlags(0);
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			case 51: {
				// Acts only while the low 16 bits of flags (the action) are 0.
				if((this.flags & 0xffff) == 0) {
					if(GameData.mapId == 109 && this.hitsSprite(Sprite2.player, 0)) {
						Sprite2.player.stepY = 0;
						Sprite2.player.velY = 0;
						// Pushes both itself and the player at 4 px per tick, leftward when the
						// player faces mirrored and rightward otherwise.
						if(Sprite2.player.facing == Integer.MIN_VALUE) {
							Sprite2.player.setFacing(false);
							this.velX = -4096;
							Sprite2.player.velX = -4096;
							break;
						}

						Sprite2.player.setFacing(false);
						this.velX = 4096;
						Sprite2.player.velX = 4096;
					}
				}

				break;
			}
			case 53: {
				switch(this.state) {
					case 0: {
						if(this.initialAction >= 0) {
							this.changeAction(this.initialAction);
						}

						this.state = 1;
						break;
					}
					case 1: {
						if(this.isReady()) {
							if(this.flightSpeed != 0) {
								this.velX = this.flightSpeed;
							}
							else {
								this.velX = 10240;
							}

							// Ticks are the horizontal distance divided by velX, truncated
							// toward zero, and they also divide the vertical distance, so the
							// target must lie at least one step ahead. Example: 102400 ahead at
							// 10240 gives 10 ticks, and a 20480 rise gives velY 2048.
							this.flightTicks = (this.targetX - this.posX) / this.velX;
							this.velY = (this.targetY - this.posY) / this.flightTicks;
							this.state = 2;
						}

						break;
					}
					case 2: {
						if(--this.flightTicks <= 0) {
							this.remove();
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			case 68: 
			case 70: 
			case 71: {
				if(this.mode == 0) {
					switch(this.state) {
						case 0: {
							this.state = 1;
							break;
						}
						case 1: {
							break;
						}
						case 2: {
							// Alternates 1 px up for two frames and 1 px down for two, so a landed
							// pickup bobs in place while it waits to be picked up.
							if(Engine.getInstance().frameCount % 4 < 2) {
								this.velY = -1024;
							}
							else {
								this.velY = 1024;
							}

							this.tryCollect(this.itemId);
							break;
						}
						case 4: {
							// Reached when tryCollect finds the player already owns the item; the
							// player's own collect handles it.
							Sprite2.player.collectItem(this.itemId, this.posX, this.posY);
							this.remove();
							if(this.persistent) {
								// The first pair whose map byte is 0 counts as free; if none is
								// free, nothing is recorded.
								for(int i = 0; i < GameData.collectedItems.length / 2; ++i) {
									if(GameData.collectedItems[i * 2] == 0) {
										GameData.collectedItems[i * 2] = (byte)GameData.mapId;
										GameData.collectedItems[i * 2 + 1] = (byte)this.objectIndex;
										break;
									}
								}
							}

							break;
						}
						default: {
							break;
						}
					}

					break;
				}

				// 绕着玩家旋转并收拢
				switch(this.state) {
					case 0: {
						// timer 17 from startOrbit gives an 18-tick wait before spinning.
						if((this.timer--) == 0) {
							this.timer = 12;
							this.state = 1;
						}

						break;
					}
					case 1: {
						// Spins 40 angle units per tick for 13 ticks around a point 10 px left of
						// and 30 px above the player.
						this.orbitAngle += 40;
						this.posX = Sprite2.player.posX - 10240 - this.orbitRadius * GameMath.sin(this.orbitAngle);
						this.posY = Sprite2.player.posY - 30720 - this.orbitRadius * GameMath.cos(this.orbitAngle);
						if((this.timer--) == 0) {
							this.state = 3;
							this.timer = 5;
						}

						break;
					}
					case 3: {
						// Shrinks 10 per tick from 40, so the radius reaches exactly 0 on the
						// fourth tick; a start radius not divisible by 10 would skip the == 0
						// check.
						this.orbitRadius -= 10;
						this.posX = Sprite2.player.posX - 10240 - this.orbitRadius * GameMath.sin(this.orbitAngle);
						this.posY = Sprite2.player.posY - 30720 - this.orbitRadius * GameMath.cos(this.orbitAngle);
						if(this.orbitRadius == 0) {
							this.remove();
							this.spawnSparks(Sprite2.player.posX + 5120, Sprite2.player.posY - 40960, 1, true);
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			case 75: {
				switch(this.state) {
					case 0: {
						// Pre-decrement: from initialize's 0 this goes negative and never ends;
						// only the value set on leaving counts down to 0.
						if(--this.timer == 0) {
							this.setFlags(0);
							this.frame = this.sheet.framesPerRow[this.spriteIndex] - 1;
						}

						if(this.hitsSprite(Sprite2.player, 0) && Sprite2.player.onGround) {
							Sprite2.player.enterSeat();
							Sprite2.player.setPose(5, -1, -1, -1);
							this.state = 1;
						}

						break;
					}
					case 1: {
						// Pressing action gets the player off, plays action 1 and waits three
						// times the row's frame count before going back to action 0 on its last
						// frame.
						if(this.menu.actionPressed) {
							this.state = 0;
							Sprite2.player.releaseHold();
							Sprite2.player.held = false;
							this.menu.actionPressed = false;
							this.setFlags(1);
							this.timer = this.sheet.framesPerRow[this.spriteIndex] * 3;
							break;
						}

						if(this.hitsSprite(Sprite2.player, 0) && Sprite2.player.onGround) {
							Sprite2.player.enterSeat();
							Sprite2.player.setPose(5, -1, -1, -1);
							break;
						}

						// Walking off or leaving the ground also releases the player, without the
						// action 1 animation.
						Sprite2.player.releaseHold();
						Sprite2.player.held = false;
						this.setFlags(0);
						this.state = 0;
						break;
					}
					case 2: {
						if(this.isFrameEnded()) {
							this.setFlags(2);
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			case 81: {
				switch(this.state) {
					case 0: {
						// Holds only while the player touches the object and stands on the ground;
						// enterRide is repeated each tick.
						if(this.hitsSprite(Sprite2.player, 0) && Sprite2.player.onGround) {
							this.state = 1;
							Sprite2.player.setPose(5, -1, -1, -1);
							Sprite2.player.enterRide();
						}

						break;
					}
					case 1: {
						if(this.hitsSprite(Sprite2.player, 0) && Sprite2.player.onGround) {
							Sprite2.player.enterRide();
							break;
						}

						this.state = 0;
						Sprite2.player.releaseHold();
						Sprite2.player.held = false;
						break;
					}
					default: {
						break;
					}
				}

				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Prepares a type 39 shot: it waits launchDelay ticks and moves 4 to 5 px per tick on both
	 * axes, as GameMath.random returns.
	 */
	public final void scatter(int unused) {
		this.state = 0;
		this.timer = launchDelay;
		this.hitValue = 1;
		this.velX = (GameMath.random(4, 5) << 10);
		this.velY = (GameMath.random(4, 5) << 10);
	}

	/**
	 * Sets mode 1 and jumps to state 3, so a type 33 plays action 1 and runs its spawn and removal
	 * logic.
	 */
	public final void beginDrop() {
		this.state = 3;
		this.setFlags(1);
		this.mode = 1;
	}

	private void aimAtTarget() {
		int dx = this.getTarget().posX - this.posX;
		int dy = this.getTarget().posY + (this.getTarget().height / 2 >> 10) - this.posY;
		if(Math.abs(dx) > Math.abs(dy)) {
			// The larger axis moves at most maxAimSpeed per tick and the other axis is scaled so
			// both arrive together. Example: dx 70000 and dy 20000 give steps 3, velX 30720 and
			// velY 6666. With one step left the exact remainder is used so the sprite lands on
			// target.
			int steps = Math.abs(dx) / maxAimSpeed + (Math.abs(dx) % maxAimSpeed > 0 ? 1 : 0);
			this.velX = (steps <= 1 ? dx : dx > 0 ? maxAimSpeed : -maxAimSpeed);
			if(steps != 0) {
				this.velY = dy/steps;
			}
		}
		else {
			// Vertical distance is larger or equal; when both distances are 0, steps is 0, velY
			// becomes 0 and velX keeps its old value.
			int steps = Math.abs(dy) / maxAimSpeed + (Math.abs(dy) % maxAimSpeed > 0 ? 1 : 0);
			this.velY = (steps <= 1 ? dy : dy > 0 ? maxAimSpeed : -maxAimSpeed);
			if(steps != 0) {
				this.velX = dx/steps;
			}
		}
	}

	/**
	 * Compares against the player's x, not the target's.
	 */
	private boolean isPlayerLeft() {
		int playerX = Sprite2.player.posX;
		if(playerX < this.posX) {
			this.playerOnLeft = true;
			return true;
		}

		this.playerOnLeft = false;
		return false;
	}

	/**
	 * Launches a dropped pickup straight up at 18 px per tick and spawns effect 37 with argument 3
	 * (5 in initialize).
	 */
	public final void initAt(int itemId, int sourceMap) {
		this.itemId = itemId;
		this.velX = 0;
		this.velY = -18432;
		this.sourceMap = sourceMap;
		this.spawnEffect(37, this.itemId, 54, this.posX + 10240, this.posY - 20480, 54, 3, false);
	}

	public final void startOrbit(int slot) {
		// Slots are 72 units apart, starting at 90, and all start 40 units from the orbit centre.
		this.orbitAngle = 90 + slot * 72;
		this.orbitRadius = 40;
		this.posX = Sprite2.player.posX - 10240 - this.orbitRadius * GameMath.sin(this.orbitAngle);
		this.posY = Sprite2.player.posY - 30720 - this.orbitRadius * GameMath.cos(this.orbitAngle);
		this.spawnEffect(39, 0, 54, this.posX + 10240, this.posY - 20480, 54, 3, false);
		this.mode = 1;
		this.timer = 17;
	}

	/**
	 * True once a mode 0 pickup has landed (state 2).
	 */
	public final boolean isWaiting() {
		if(this.state == 2) {
			return true;
		}

		return false;
	}

	private void tryCollect(int item) {
		if(this.hitsSprite(Sprite2.player, 0)) {
			// checkUse 0 allows the pickup, 1 refuses it, and any other value takes the last
			// branch with hint 7.
			int result = Sprite2.player.inventory.checkUse(item, 1);
			if(result == 0) {
				ItemData data = ItemList.byId(item);
				// Consumables are added at once with message 116; other items go on to the owned
				// check.
				if(data.isConsumable()) {
					int message = this.world.show(GameBase.menuLabels[116], 10, 0xFDAC55, 0xFDAC55, false);
					Sprite2.player.showBubble(1, 14, message);
					Sprite2.player.inventory.add(item, 1, this.sourceMap, false);
					this.spawnChild(4, 54, this.posX, this.posY);
					this.remove();
					if(this.persistent) {
						for(int i = 0; i < GameData.collectedItems.length / 2; ++i) {
							if(GameData.collectedItems[i * 2] == 0) {
								GameData.collectedItems[i * 2] = ((byte)GameData.mapId);
								GameData.collectedItems[i * 2 + 1] = ((byte)this.objectIndex);
								return;
							}
						}
						return;
					}
					return;
				}

				// If the player already has one, state 4 lets the next update pass it to
				// player.collectItem.
				if(Sprite2.player.inventory.countOf(item, 1) != 0) {
					this.state = 4;
					return;
				}

				MenuScreen.textBuffer.delete(0, MenuScreen.textBuffer.length());
				MenuScreen.textBuffer.append(GameBase.menuLabels[117]);
				MenuScreen.textBuffer.append("【");
				MenuScreen.textBuffer.append(data.description);
				MenuScreen.textBuffer.append("】");
				int withDetail;
				// These requiredLevel values add the item's describe text after a comma and use 20
				// in place of 10 as show's second argument.
				switch(data.requiredLevel) {
					case 1: 
					case 3: 
					case 4: 
					case 5: 
					case 6: 
					case 7: 
					case 8: 
					case 9: 
					case 41: {
						withDetail = 1;
						break;
					}
					default: {
						withDetail = 0;
						break;
					}
				}

				if(withDetail != 0) {
					MenuScreen.textBuffer.append(",");
					this.world.show(new StringBuffer().append(MenuScreen.textBuffer.toString()).append(data.describe(0, 0, false, 1)).toString(), 20, 0xFDAC55, 0xFDAC55, false);
				}
				else {
					int message = this.world.show(MenuScreen.textBuffer.toString(), 10, 0xFDAC55, 0xFDAC55, false);
					Sprite2.player.showBubble(2, 15, message);
				}

				Sprite2.player.inventory.add(item, 1, this.sourceMap, false);
				this.spawnChild(4, 54, this.posX, this.posY);
				this.remove();
				if(this.persistent) {
					for(int i = 0; i < GameData.collectedItems.length / 2; ++i) {
						if(GameData.collectedItems[i * 2] == 0) {
							GameData.collectedItems[i * 2] = ((byte)GameData.mapId);
							GameData.collectedItems[i * 2 + 1] = ((byte)this.objectIndex);
							return;
						}
					}
					return;
				}
				return;
			}

			if(result == 1) {
				itemRefused = true;
				// itemRefused has just been set true, so the refusal hint needs only refuseCount,
				// the one-shot flag and the shop's check.
				if(refuseCount >= 5 && itemRefused && showRefuseHint && this.menu.shop.showHint(9, true)) {
					showRefuseHint = false;
					this.menu.shop.showHint(9, GameBase.tips[30], this.menu.level);
					return;
				}

				this.world.show(Sprite2.player.inventory.getDescription(item), 10, 0xFDAC55, 0xFDAC55, false);
				return;
			}

			if(showFullHint && this.menu.shop.showHint(7, true)) {
				showFullHint = false;
				this.menu.shop.showHint(7, GameBase.tips[28], this.menu.level);
				return;
			}

			this.world.show(Sprite2.player.inventory.getDescription(item), 10, 0xFDAC55, 0xFDAC55, false);
		}
	}

	/**
	 * Saves the current velocity so the turret's state 3 can move back at the reversed speed.
	 */
	public final void startAction(int actionId, boolean returning) {
		this.state = 0;
		this.actionId = actionId;
		this.setFlags(actionId | this.facing & 0xf0000000);
		this.savedSpeedX = this.velX;
		this.savedSpeedY = this.velY;
		if(returning) {
			this.mode = 1;
			return;
		}

		this.mode = 0;
	}

	public final void draw(Graphics g, int cameraX, int cameraY) {
		super.draw(g, cameraX, cameraY);
		switch(this.type) {
			case 43: 
			case 84: {
				if(this.markerType == 1) {
					Sprite marker = Sprite.sprites[37];
					// Screen coordinates are position >> 10 minus camera, with HUD_HEIGHT added on
					// y.
					int drawX = (this.posX >> 10) - cameraX;
					int drawY = (this.posY >> 10) - cameraY + GameData.HUD_HEIGHT + this.markerOffsetY;
					int frameCount = Engine.getInstance().frameCount;
					int action = 31;
					// Marker action 31 loops with the global frame count, not the sprite's own
					// frame.
					marker.drawFrame(g, drawX, drawY, 31, frameCount % marker.framesPerRow[action], 0);
				}
			}
			// Without a break, types 43 and 84 continue into this hint drawing as well.
			case 51: {
				if(this.velX != 0 && GameData.dialogState == 0) {
					if(this.hintText == null) {
						this.hintText = GameBase.hints[9];
					}

					++this.timer;
					// One character is revealed every 4 draws; with timer 40, length is 10.
					int length = Math.min(this.hintText.length(), this.timer / 4);
					if(this.shownLength == -1) {
						// Built on the first draw, with room for one entry per full 5-character
						// group.
						this.hintLines = new String[this.hintText.length() / 5];
					}

					// 文字逐字出现，每行 5 个字
					int lastLine = Math.min(length / 5, this.hintText.length() / 5 - 1);
					for(int line = 0; line <= lastLine; ++line) {
						// After the first build only the last two lines change, and only when the
						// revealed length has changed; the other lines keep their cached text.
						if(length != this.shownLength && (line == lastLine || line == lastLine - 1) || this.shownLength == -1) {
							this.hintLines[line] = this.hintText.substring(line * 5, Math.min(length, 5 * (line + 1)));
						}

						// Each 5-character group is drawn at x 25 + 25 per group and y 65.
						this.menu.drawTextBlock(g, this.hintLines[line], 25 + line * 25, 65, MenuScreen.cjkCharWidth + 1, 0xFEF5B2, 0xDA475C, 17);
					}

					this.shownLength = length;
				}

				break;
			}
			case 81: {
				Sprite marker = Sprite.sprites[37];
				int drawX = (this.posX >> 10) - cameraX + this.markerOffsetX;
				int drawY = (this.posY >> 10) - cameraY + GameData.HUD_HEIGHT;
				int frameCount = Engine.getInstance().frameCount;
				int action = 31;
				marker.drawFrame(g, drawX, drawY, 31, frameCount % marker.framesPerRow[action], 0);
				return;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * stepX and stepY take velocity before gravity is added, so gravity affects the next tick;
	 * onStep runs after the step is fixed and before the position moves.
	 */
	public final void step() {
		this.advanceFrame();
		this.stepX = this.velX;
		this.stepY = this.velY;
		this.velY += this.gravity;
		this.onStep();
		this.posX += this.stepX;
		this.posY += this.stepY;
	}

	public final void onStep() {
		switch(this.type) {
			case 68: 
			case 70: 
			case 71: {
				if(this.mode == 0) {
					switch(this.state) {
						case 0: {
							break;
						}
						// A falling pickup can be caught before it lands.
						case 1: {
							this.tryCollect(this.itemId);
							break;
						}
						default: {
							// Once landed or collecting, onStep neither moves nor checks the item;
							// bobbing comes from velY set in update.
							return;
						}
					}

					if(this.velY < 0) {
						// Rising stops at a ceiling; otherwise it slows by 3072 on top of gravity.
						if(this.resolveCeiling()) {
							this.velY = 0;
							return;
						}

						this.velY += 3072;
						return;
					}

					this.velY += 2048;
					// Falling speeds up by 2048 plus gravity; touching the floor stops it and
					// moves to the landed state 2.
					if(this.resolveFloor()) {
						this.state = 2;
						this.velY = 0;
						this.velX = 0;
					}
				}

				break;
			}
			default: {
				break;
			}
		}
	}

	protected final boolean isSolid(int tile) {
		// Six tile codes count as solid for these sprites; all others let them pass.
		if(tile != 2 && tile != 1 && tile != 10 && tile != 3 && tile != 6 && tile != 5) {
			return false;
		}

		return true;
	}

	/** State of the per-type state machine in update. */
	private int state;
	/** Index of this object's map record; stored with mapId in GameData.collectedItems. */
	public int objectIndex;

	/** Turrets 30/32: fire this turret's shot (a Projectile, type 4) ahead at 6 px a tick. */
	private void shoot() {
		Sprite2 shot = this.world.acquire(4, -1);
		if(shot != null) {
			shot.initialize();
			shot.posX = this.posX;
			// The shot starts 16 px above the turret and takes the turret's mirror bits.
			shot.posY = this.posY - 16384;
			shot.velX = this.facing == Integer.MIN_VALUE ? -6144 : 6144;
			shot.setFlags(this.facing & 0xf0000000);
		}
	}

	/** Starts action row, keeping the mirror bits of facing. */
	private void changeAction(int action) {
		this.setFlags(action | this.facing & 0xf0000000);
	}

	/** Type 53 starts flying once its initial action has played. */
	private boolean isReady() {
		return this.initialAction < 0 || this.isFrameEnded();
	}
}
