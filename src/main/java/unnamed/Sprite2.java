/*
 * Base class for the game's moving objects. It keeps a fixed-point position and velocity, an
 * animation row and frame from a Sprite sheet, hit boxes for that row, and tile collision against
 * the world's tile map. create maps a type id to the subclass that handles it. attachTo binds the
 * sprite to its GameData slot, and load or initialize then set its starting state; any method that
 * touches world needs attachTo first. Each tick, step advances the animation, copies velocity into
 * stepX and stepY, lets onStep change that step (the resolve methods rewrite it for tile
 * collision), and then moves. The spawn methods take new objects from world and place them
 * relative to this sprite, the camera or the shared static player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite2 {
    /**
     * Set by advanceFrame once the frame counter passes the row's last frame, and cleared only by
     * setFlags. After a looping row wraps, it therefore stays true until the next row change.
     */
    private boolean frameEnded;

    public boolean visible;
    /**
     * Shared counter. Each constructor takes its current value as serialId and then adds 1000000,
     * so every sprite's serial starts in its own block of a million and setFlags counts upward
     * inside that block.
     */
    private static int nextSerial;
    protected int type;
    /**
     * Flash counter. draw lowers it by one on each call, and load, reset and initialize clear it.
     */
    protected int flashFrames;
    /**
     * The low 16 bits select the sheet row. Bit 31 mirrors horizontally and bit 30 vertically,
     * both for the hit boxes built in setFlags and for the image, since draw passes flags to
     * sheet.draw.
     */
    protected int flags;
    protected int spriteIndex;
    /**
     * Frame within the current row. While frameCount is above zero, advanceFrame keeps it from 0
     * to frameCount - 1; setFlags puts it back to 0.
     */
    protected int frame;
    protected short frameCount;
    protected int orientFlags;
    protected boolean facingLeft;
    /**
     * When true, advanceFrame wraps to frame 0 at the end of the row; when false, it holds the
     * last frame. playAnim sets it to !once, and load, reset and initialize set it to true.
     */
    private boolean looping;
    /**
     * resolveFloor copies onGround here before it updates onGround, so the previous tick's ground
     * state and the current one can be compared.
     */
    public boolean wasOnGround;
    public boolean onGround;
    public boolean attached;
    /**
     * Main hit box as pixel offsets from the position, copied from the sheet row by setFlags. When
     * left equals right or top equals bottom, the box is empty, and both overlaps and hitsSprite
     * treat it as no contact.
     */
    protected int hitLeft;
    protected int hitRight;
    protected int hitTop;
    protected int hitBottom;
    /**
     * Second box for the same row, mirrored the same way as the main box. hitsSprite uses it when
     * hitType is 1.
     */
    private int altLeft;
    private int altRight;
    private int altTop;
    private int altBottom;
    /**
     * Index handed in by attachTo. remove gives it back through world.releaseSlot.
     */
    public int slot;
    // Positions and speeds are fixed point with 10 fractional bits.
    public int posX;
    public int posY;
    /**
     * Landing spot, set by enterFrom and by spawnEntering for kind 33.
     */
    public int targetX;
    public int targetY;
    /**
     * Displacement for the current tick only. step fills these from velX and velY, onStep may
     * rewrite them, and step then adds them to posX and posY.
     */
    public int stepX;
    public int stepY;
    public int velX;
    public int velY;
    public int bounceTimer;
    /**
     * step adds this to velY after it has copied velY into stepY, so a new gravity value first
     * changes the movement one tick later.
     */
    public int gravity;
    /**
     * load, reset and initialize set these to 15 and 20 px per tick.
     */
    public int maxSpeed;
    public int maxFall;
    /**
     * Gravity applied while nothing holds the sprite. resolveFloor and resolveCeiling copy it into
     * gravity whenever their scan finds no stopping tile.
     */
    protected int fallGravity;
    /**
     * Set from world.paletteFor(type) by load and initialize, set to 0 by reset, and passed to
     * sheet.draw.
     */
    protected int paletteIndex;
    public int direction;
    public int attackTimer;
    /**
     * spawnEntering and enterFrom copy their side argument here, and several spawnEffect cases
     * copy it into the actors they create.
     */
    public int facing;
    public int hitPoints;
    /**
     * Replaced with Sprite.sprites[37] on every drawEmote call that gets past the visibility
     * checks.
     */
    private Sprite emoteImage;
    /**
     * serialId advances on every setFlags call. lastSerialId holds the serial of another sprite
     * that changedSince saw last.
     */
    private int serialId;
    private int lastSerialId;
    /**
     * Sheet that supplies the row, hit boxes, bounds and frame counts. It is fixed at
     * construction.
     */
    protected Sprite sheet;
    protected GameData world;
    public MenuScreen menu;
    /**
     * Copied from world in attachTo. findGroundY reads this copy, while the resolve methods ask
     * world for the tile map each time.
     */
    public TileMap tileMap;
    /**
     * spawnEntering stores value here for kind 26, and initialize clears it.
     */
    public int extra;
    /**
     * The single shared PlayerUnit. The first create(0) makes it, and every later create(0)
     * returns it, as does getTarget. Spawn and emote code place things relative to it.
     */
    public static PlayerUnit player;
    /**
     * Counted down by tickLife. spawnEffect sets it directly on the actors it creates: 40 ticks
     * for cases 21, 29 and 30, and a staggered value for case 34.
     */
    private int lifeTimer;
    /**
     * Id of the last tile scanLine read, whether it matched or not. resolveCeiling checks it right
     * after a hit, when it holds the id of the hit tile.
     */
    public int lastTile;
    /**
     * In spawnEffect case 34, row 0 gives velX and row 1 gives velY, in pixels per tick, for the
     * actor with the same index i.
     */
    private static final byte[][] sideOffsets = {
            { 0, 6, 8, 6, 0, -6, -8, -6 }, { -8, -6, 0, 6, 8, 6, 0, -6 }
    };
    /**
     * Sheet rows for the five icons spawnIcons creates, one per orbit index.
     */
    private static final int[] iconSlots = { 2, 5, 8, 11, 14 };
    /**
     * Set to 4 by enterFrom and to 16 by spawnEntering for kind 33.
     */
    protected int bounceCount;
    /**
     * Seven rows of four colour values for drawEffect. effectColor picks the row, and effectPhase
     * rotates which value fills which ring.
     */
    private static int[][] palette = {
            { 14417648, 10812634, 6291390, 61076 }, { 16708059, 16571812, 16762184, 16752456 },
            { 16703456, 16557476, 16736097, 16718361 }, { 16055807, 10220031, 3467007, 2787071 },
            { 14475007, 12165119, 9394687, 9709028 }, { 16708863, 16764159, 16738008, 16722085 },
            { 16448250, 10132122, 4605510, 131586 }
    };
    /**
     * One pending ring effect. startEffect fills these fields, and drawEffect draws the rings once
     * and clears effectActive.
     */
    private int effectX;
    private int effectY;
    private boolean effectActive;
    private int effectColor;
    private int effectPhase;
    /**
     * 20480 is 20 px. drawEmote puts the icon straight above or below the player when the sprite
     * is within thresholdX horizontally, and beside the player when it is within thresholdY
     * vertically.
     */
    private int thresholdX;
    private int thresholdY;
    /**
     * Rows of sheet 37 for the edge icon on each side of the screen, plus how many pixels the icon
     * sits inside the edge.
     */
    private int iconLeft;
    private int iconRight;
    private int iconTop;
    private int iconBottom;
    private int iconInset;
    /**
     * Off-screen marker state. startEmote turns it on, with margins of 17 and 40 px and a vertical
     * offset that is added to posY when comparing with the player.
     */
    private boolean emoteActive;
    private int emoteMarginX;
    private int emoteMarginY;
    private int emoteOffset;
    /**
     * Fade progress from 0 to fadeMax, which is 30. setFadeMode chooses the start and the
     * direction, and drawFade steps it.
     */
    private int fadeFrame;
    private int fadeMax;
    private int fadeMode;
    public boolean fading;
    private boolean fadeDone;
    public byte[] scratch;

    /**
     * The constructor leaves world unset, so load, initialize, remove and every spawn or tile
     * method need attachTo first. The serial taken here is the value setFlags counts up from.
     */
    public Sprite2(int typeId, Sprite sprite) {
        this.thresholdX = 20480;
        this.thresholdY = 20480;
        this.iconLeft = 33;
        this.iconRight = 32;
        this.iconTop = 34;
        this.iconBottom = 35;
        this.iconInset = 23;
        this.scratch = new byte[4];
        this.type = typeId;
        this.sheet = sprite;
        this.attached = false;
        this.serialId = nextSerial;
        nextSerial += 1000000;
    }

    /**
     * Picks the subclass by type id; ids that are not listed fall back to a plain Sprite2. Type 0
     * returns the shared player and creates it only while player is null, so the sprite argument
     * matters only on that first call.
     */
    public static final Sprite2 create(int typeId, Sprite sprite) {
        switch (typeId) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 10:
            case 11:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 61:
                return new EnemyBoss(typeId, sprite);
            case 4:
            case 5:
            case 6:
            case 9:
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
            case 34:
                return new Projectile(typeId, sprite);
            case 25:
            case 28:
            case 29:
            case 67:
                return new Overlay(typeId, sprite);
            case 0:
                if (player == null) {
                    player = new PlayerUnit(typeId, sprite);
                }
                return player;
            case 30:
            case 32:
            case 33:
            case 39:
            case 43:
            case 49:
            case 51:
            case 53:
            case 68:
            case 70:
            case 71:
            case 74:
            case 75:
            case 81:
            case 84:
                return new HeroSprite(typeId, sprite);
            case 35:
            case 36:
            case 50:
            case 54:
            case 55:
            case 59:
            case 78:
                return new Actor(typeId, sprite);
            case 37:
            case 42:
            case 45:
            case 46:
            case 48:
            case 58:
            case 62:
            case 63:
                return new BossSprite(typeId, sprite);
        }
        return new Sprite2(typeId, sprite);
    }

    /**
     * Decrements first, then reports whether the count is below zero. With 40, the first 40 calls
     * return false and the 41st returns true; the count keeps falling, so each later call is also
     * true.
     */
    protected final boolean tickLife() {
        this.lifeTimer--;
        if (this.lifeTimer < 0) {
            return true;
        }
        return false;
    }

    protected final void setLifeTimer(int ticks) {
        this.lifeTimer = ticks;
    }

    protected final int getLifeTimer() {
        return lifeTimer;
    }

    /**
     * Needs attachTo first, since world supplies the palette. Byte layout: x in bytes 1-2 and y
     * in bytes 3-4, in pixels, shifted into fixed point. Byte 5 holds the sheet row in its low six
     * bits, with bit 7 for horizontal and bit 6 for vertical mirroring. Type 84 also reads byte 7
     * when present. At least six bytes are required.
     */
    public boolean load(byte[] data) {
        // initialize runs first, so the type-based direction, the palette and row 0 are in place;
        // the lines below then overwrite the position, some directions and the row.
        initialize();
        visible = true;
        // Shifting by 10 turns pixels into fixed point: a stored x of 100 becomes 102400.
        posX = ResourceLoader.readField(data, 1, 2) << 10;
        posY = ResourceLoader.readField(data, 3, 2) << 10;
        paletteIndex = world.paletteFor(type);
        // The low six bits give the row, 0 to 63. The same value also chooses the direction for
        // types 42 and 51 below.
        int loadedFlags = data[5] & 63;
        switch (type) {
            case 34:
                direction = 2;
                break;
            case 42:
                // Rows 0 and 1 give -2. Any other row leaves direction at 0, because initialize
                // has no case for type 42.
                switch (loadedFlags) {
                    case 0:
                        direction = -2;
                        break;
                    case 1:
                        direction = -2;
                        break;
                    default:
                        break;
                }
                break;
            case 43:
                direction = -1;
                break;
            case 51:
                // The listed rows give direction 1, and every other row gives -2.
                switch (loadedFlags) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 29:
                    case 30:
                    case 34:
                    case 35:
                        direction = 1;
                        break;
                    default:
                        direction = -2;
                        break;
                }
                break;
            case 77:
                direction = 1;
                break;
            // initialize already set -1 for type 84, so with seven bytes or fewer the direction
            // stays -1. Byte 7 equal to 2 gives 2.
            case 84:
                if (data.length > 7) {
                    switch (data[7]) {
                        case 2:
                            direction = 2;
                            break;
                        default:
                            direction = -1;
                            break;
                        case 1:
                            direction = -1;
                            break;
                    }
                }
                break;
        }
        // The two mirror bits move to bits 31 and 30 of flags, where setFlags and draw look for
        // them; the row stays in the low bits.
        if ((data[5] & 128) != 0) {
            loadedFlags |= Integer.MIN_VALUE;
        }
        if ((data[5] & 64) != 0) {
            loadedFlags |= 1073741824;
        }
        emoteActive = false;
        // Called after the mirror bits are added, so the hit boxes are mirrored from the start.
        setFlags(loadedFlags);
        // Motion is zeroed again after setFlags. onGround starts true, and fallGravity is 8 px per
        // tick squared.
        stepY = 0;
        stepX = 0;
        velY = 0;
        velX = 0;
        gravity = 0;
        bounceTimer = 0;
        maxSpeed = 15360;
        maxFall = 20480;
        flashFrames = 0;
        onGround = true;
        looping = true;
        fallGravity = 8192;
        return true;
    }

    /**
     * x and y are in pixels here. Unlike initialize, this leaves direction, extra and visible as
     * they were, and it sets fallGravity.
     */
    private void reset(int rowFlags, int x, int y) {
        // Callers pass fixed-point values shifted right by 10, so the sub-pixel part is lost:
        // 102500 becomes 100 px and then 102400.
        posX = x << 10;
        posY = y << 10;
        paletteIndex = 0;
        stepY = 0;
        stepX = 0;
        velY = 0;
        velX = 0;
        gravity = 0;
        bounceTimer = 0;
        maxSpeed = 15360;
        maxFall = 20480;
        flashFrames = 0;
        onGround = true;
        looping = true;
        fallGravity = 8192;
        setFlags(rowFlags);
    }

    /**
     * Must run before load, initialize, remove or any method that uses world. menu and tileMap are
     * read from ctx once, here. Returns this so the call can be chained.
     */
    public final Sprite2 attachTo(GameData ctx, int slotIdx) {
        slot = slotIdx;
        attached = true;
        world = ctx;
        menu = ctx.getMenu();
        tileMap = ctx.getTileMap();
        return this;
    }

    /**
     * Only gives the slot back to world. onRemoved is a separate hook, and this method does not
     * call it.
     */
    public final void remove() {
        world.releaseSlot(slot);
    }

    /**
     * Every call restarts the animation at frame 0 and bumps serialId, even when the row is
     * unchanged; playAnim avoids the call when flags would stay the same.
     */
    public final void setFlags(int flags) {
        this.flags = flags;
        // The row is the low 16 bits, so it lies from 0 to 65535. When it is above sheet.rowCount,
        // the new flags are stored, but the hit boxes, frame data and serial stay as they were.
        int row = flags & 65535;
        Sprite sprite;
        if (row < 0 || row > (sprite = sheet).rowCount) {
            return;
        }
        // Mirroring negates and swaps the edges, so left stays at or below right: hitLeft -5 and
        // hitRight 10 become -10 and 5.
        if ((this.flags & Integer.MIN_VALUE) == 0) {
            hitLeft = sprite.hitLeft[row];
            hitRight = sprite.hitRight[row];
            altLeft = sprite.altLeft[row];
            altRight = sprite.altRight[row];
        } else {
            hitLeft = -sprite.hitRight[row];
            hitRight = -sprite.hitLeft[row];
            altLeft = -sprite.altRight[row];
            altRight = -sprite.altLeft[row];
        }
        if ((this.flags & 1073741824) == 0) {
            hitTop = sprite.hitTop[row];
            hitBottom = sprite.hitBottom[row];
            altTop = sprite.altTop[row];
            altBottom = sprite.altBottom[row];
        } else {
            hitTop = -sprite.hitBottom[row];
            hitBottom = -sprite.hitTop[row];
            altTop = -sprite.altBottom[row];
            altBottom = -sprite.altTop[row];
        }
        frameCount = sprite.framesPerRow[row];
        frame = 0;
        frameEnded = false;
        spriteIndex = row;
        // orientFlags keeps the top four bits, and facingLeft is true if any of them is set.
        orientFlags = this.flags & 0xf0000000;
        facingLeft = (this.flags & 0xf0000000) != 0;
        // changedSince, run on another sprite, relies on this increment to notice that the row
        // changed.
        serialId++;
    }

    /**
     * With frameCount 4, the frames run 0, 1, 2, 3 and then either wrap to 0 or stay on 3.
     * frameEnded is set on the call that reaches the end.
     */
    public final void advanceFrame() {
        frame++;
        if (frame >= frameCount) {
            if (looping) {
                frame = 0;
            } else {
                frame--;
            }
            frameEnded = true;
        }
    }

    public final boolean isFrameEnded() {
        return frameEnded;
    }

    /**
     * Order of steps: animation, then the step copied from velocity, then gravity added to
     * velocity for the next tick, then onStep, then the move. With velY 0 and gravity 8192, the
     * first tick moves 0 px and the next one 8 px.
     */
    public void step() {
        advanceFrame();
        stepX = velX;
        stepY = velY;
        velY += gravity;
        // Subclasses can call the resolve methods here, so stepX and stepY are clipped against
        // solid tiles before posX and posY change.
        onStep();
        posX += stepX;
        posY += stepY;
    }

    protected void onStep() {
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    /**
     * The base class allows overlap at every point; subclasses may override this.
     */
    protected boolean canOverlap(int x, int y) {
        return true;
    }

    public void onRemoved() {
    }

    public void draw(Graphics g, int camX, int camY) {
        // While flashing, only every other frame is drawn.
        if (flashFrames != 0) {
            // With flashFrames at 3, the next calls go to 2 (skipped), 1 (drawn) and 0 (skipped),
            // and after that normal drawing resumes.
            flashFrames--;
            if (flashFrames <= 0 || (flashFrames & 1) == 0) {
                return;
            }
        }
        // Converts world fixed point to screen pixels and shifts the scene down by HUD_HEIGHT.
        int screenX = (posX >> 10) - camX;
        int screenY = (posY >> 10) - camY + GameData.HUD_HEIGHT;
        int xFlip = flags & Integer.MIN_VALUE;
        int yFlip = flags & 1073741824;
        int rightEdge;
        // The sheet bounds are mirrored like the hit boxes, so the culling tests below use the box
        // as it is drawn.
        if (xFlip != 0) {
            rightEdge = -sheet.boundLeft;
        } else {
            rightEdge = sheet.boundRight;
        }
        int leftEdge;
        if (xFlip != 0) {
            leftEdge = -sheet.boundRight;
        } else {
            leftEdge = sheet.boundLeft;
        }
        // The sprite is drawn only if its whole box lies inside the 240 px width; a sprite that is
        // partly past an edge is not drawn.
        if (screenX + leftEdge < 0 || screenX + rightEdge > 240) {
            return;
        }
        int bottomEdge;
        if (yFlip != 0) {
            bottomEdge = -sheet.boundTop;
        } else {
            bottomEdge = sheet.boundBottom;
        }
        int topEdge;
        if (yFlip != 0) {
            topEdge = -sheet.boundBottom;
        } else {
            topEdge = sheet.boundTop;
        }
        // The same test against the 320 px height.
        if (screenY + topEdge < 0 || screenY + bottomEdge > 320) {
            return;
        }
        sheet.draw(g, screenX, screenY, flags, frame, paletteIndex);
        // Puts the clip back to the full 240 by 320 screen after sheet.draw.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Takes a box in world pixels. Edges count as touching: this box's right edge at 10 and an x1
     * of 10 overlap. An empty box on either side never overlaps.
     */
    public final boolean overlaps(int x1, int y1, int x2, int y2) {
        int selfLeft;
        int selfTop;
        int selfRight;
        int selfBottom;
        if (hitLeft == hitRight || hitTop == hitBottom || x1 == x2 || y1 == y2) {
            return false;
        }
        selfLeft = (posX >> 10) + hitLeft;
        selfRight = (posX >> 10) + hitRight;
        selfTop = (posY >> 10) + hitTop;
        selfBottom = (posY >> 10) + hitBottom;
        if (selfRight < x1 || selfLeft > x2 || selfBottom < y1 || selfTop > y2) {
            return false;
        }
        return true;
    }

    /**
     * hitType 0 uses the main box and 1 the second box. Any other value leaves the box empty and
     * returns false. The chosen box is moved to world pixels and tested against the other sprite's
     * main box.
     */
    protected final boolean hitsSprite(Sprite2 other, int hitType) {
        int boxLeft = 0;
        int boxRight = 0;
        int boxTop = 0;
        int boxBottom = 0;
        if (hitType == 0) {
            boxLeft = hitLeft;
            boxRight = hitRight;
            boxTop = hitTop;
            boxBottom = hitBottom;
        } else if (hitType == 1) {
            boxLeft = altLeft;
            boxRight = altRight;
            boxTop = altTop;
            boxBottom = altBottom;
        }
        int x1;
        int x2;
        int y1;
        int y2;
        if (boxLeft == boxRight || boxTop == boxBottom) {
            return false;
        }
        x1 = boxLeft + (posX >> 10);
        x2 = boxRight + (posX >> 10);
        y1 = boxTop + (posY >> 10);
        y2 = boxBottom + (posY >> 10);
        return other.overlaps(x1, y1, x2, y2);
    }

    /**
     * Both values share posX's units; the result is posX moved left by half the width.
     */
    public int focusX(int width) {
        return posX - width / 2;
    }

    /**
     * Computes posY - (height - 50176) * 4 / 5. With height 100352, the difference is 50176; times
     * 4 it is 200704, and integer division by 5 gives 40140, so the result is posY - 40140.
     */
    public int focusY(int height) {
        return posY - (height - 50176 << 2) / 5;
    }

    public void paint(Graphics g) {
    }

    /**
     * Keeps one remembered serial. It answers true the first time it sees the other sprite after
     * that sprite's setFlags, false after that, and true when asked about a different sprite than
     * last time. Serials of different sprites start a million apart, so they differ until one
     * sprite has had a million setFlags calls.
     */
    protected final boolean changedSince(Sprite2 other) {
        int otherId;
        otherId = other.serialId;
        if (otherId != lastSerialId) {
            lastSerialId = otherId;
            return true;
        }
        return false;
    }

    /**
     * Acts only when moving left. Columns are snapped to the tile grid and scanned from the
     * current left edge to where it will be. The rows use the y after this tick's stepY, with a 2
     * px inset so the box's top and bottom rows stay out of the test. With 16 px tiles, posX 100
     * px, hitLeft -4 and stepX -10 px, cellX is 96 and cellXNext is 80; if column 80 is solid,
     * stepX becomes 98304 - 98304 = 0.
     */
    protected boolean resolveWallLeft() {
        if (stepX >= 0) {
            return false;
        }
        int tw = world.getTileMap().tileWidth();
        int th = world.getTileMap().tileHeight();
        int cellX = ((posX >> 10) + hitLeft) / tw * tw;
        int cellXNext = ((posX + stepX >> 10) + hitLeft) / tw * tw;
        int cellY = ((posY + stepY >> 10) + hitTop + 2) / th * th;
        int cellYEnd = ((posY + stepY >> 10) + hitBottom - 2) / th * th;
        int[] hit = { 0, 0 };
        for (int y = cellY; y <= cellYEnd; y += th) {
            if (scanLine(cellX, y, cellXNext, y, -tw, 0, hit)) {
                // Puts the left edge on the first pixel right of the solid tile, at hit[0] + tw.
                stepX = (hit[0] + tw << 10) - (posX + (hitLeft << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * The mirror of resolveWallLeft, for rightward steps. With posX 100 px, hitRight 4 and stepX
     * 20 px, the columns are 96 and 112; if 112 is solid, stepX becomes 113664 - 106496 = 7168,
     * which is 7 px, leaving the right edge on pixel 111.
     */
    protected boolean resolveWallRight() {
        if (stepX <= 0) {
            return false;
        }
        int tw = world.getTileMap().tileWidth();
        int th = world.getTileMap().tileHeight();
        int cellX = ((posX >> 10) + hitRight) / tw * tw;
        int cellXNext = ((posX + stepX >> 10) + hitRight) / tw * tw;
        int cellY = ((posY + stepY >> 10) + hitTop + 2) / th * th;
        int cellYEnd = ((posY + stepY >> 10) + hitBottom - 2) / th * th;
        int[] hit = { 0, 0 };
        for (int y = cellY; y <= cellYEnd; y += th) {
            if (scanLine(cellX, y, cellXNext, y, tw, 0, hit)) {
                stepX = (hit[0] - 1 << 10) - (posX + (hitRight << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Runs when stepY is 0 or more. It scans each tile column under the box, with a 3 px inset at
     * each side and the x after stepX, from the current bottom row to the row after the step. It
     * reads stepX as it is at call time, so a wall method run earlier in the same tick changes
     * which columns are tested.
     */
    protected boolean resolveFloor() {
        if (stepY < 0) {
            wasOnGround = onGround;
            onGround = false;
            return false;
        }
        int tw = world.getTileMap().tileWidth();
        int th = world.getTileMap().tileHeight();
        int cellX = ((posX + stepX >> 10) + hitLeft + 3) / tw * tw;
        int cellXNext = ((posX + stepX >> 10) + hitRight - 3) / tw * tw;
        int cellY = ((posY >> 10) + hitBottom) / th * th;
        int cellYEnd = ((posY + stepY >> 10) + hitBottom) / th * th;
        wasOnGround = onGround;
        int[] hit = { 0, 0 };
        for (int x = cellX; x <= cellXNext; x += tw) {
            if (scanLine(x, cellY, x, cellYEnd, 0, th, hit)) {
                gravity = 0;
                velY = 0;
                // Lands the bottom one pixel inside the tile's top row, so the next tick's scan
                // starts on this tile and onGround stays true even with stepY 0. With 16 px tiles,
                // posY 200 px, hitBottom 0 and stepY 20 px, the rows are 192 and 208; if 208 is
                // solid, stepY = 214016 - 204800 = 9216, which is 9 px.
                stepY = (hit[0] + 1 << 10) - (posY + (hitBottom << 10));
                onGround = true;
                return true;
            }
        }
        // No floor under the box, so gravity becomes fallGravity and is added to velY on the next
        // step. load and reset set fallGravity to 8192 (8 px per tick squared); initialize leaves it
        // as it was.
        gravity = fallGravity;
        onGround = false;
        return false;
    }

    /**
     * Runs when stepY is 0 or less and scans upward from the box's top row to the row after the
     * step, with a 2 px inset at each side. Tile 2 stops falling in resolveFloor but not rising
     * here: a hit on it ends the scan and leaves the step as it is. This method and resolveFloor
     * both write gravity, so when both run in one tick the later call decides it.
     */
    protected boolean resolveCeiling() {
        if (stepY > 0) {
            return false;
        }
        int tw = world.getTileMap().tileWidth();
        int th = world.getTileMap().tileHeight();
        int cellX = ((posX + stepX >> 10) + hitLeft + 2) / tw * tw;
        int cellXNext = ((posX + stepX >> 10) + hitRight - 2) / tw * tw;
        int cellY = ((posY >> 10) + hitTop) / th * th;
        int cellYEnd = ((posY + stepY >> 10) + hitTop) / th * th;
        int[] hit = { 0, 0 };
        for (int x = cellX; x <= cellXNext; x += tw) {
            if (scanLine(x, cellY, x, cellYEnd, 0, -th, hit)) {
                if (lastTile != 2) {
                    velY = 0;
                    gravity = 8192;
                    // The top lands at hit[0] + th + 1, and gravity becomes 8192 rather than
                    // fallGravity. With 16 px tiles, posY 200 px, hitTop -30 and stepY -20 px, the
                    // rows are 160 and 144; if 144 is solid, stepY = 164864 - 174080 = -9216,
                    // which is 9 px up.
                    stepY = (hit[0] + th + 1 << 10) - (posY + (hitTop << 10));
                    return true;
                }
                break;
            }
        }
        gravity = fallGravity;
        return false;
    }

    /**
     * Walks tile by tile along one axis, from start to end inclusive, and reports the first tile
     * isSolid accepts. hitOut[0] is the x of a horizontal walk or the y of a vertical walk
     * where that tile was found, and hitOut[1] is its id. A nonzero stepCols walks horizontally
     * along startY. Otherwise stepRows sets the vertical direction and must be nonzero, or with no
     * solid tile the last loop never advances. lastTile keeps the last tile read, whether or not
     * it matched.
     */
    protected final boolean scanLine(int startX, int startY, int endX, int endY, int stepCols, int stepRows,
            int[] hitOut) {
        TileMap tm = world.getTileMap();
        // A horizontal walk tests only startY, and a vertical walk only startX. Both ends are
        // included, so a start equal to the end reads one tile.
        if (stepCols != 0) {
            if (stepCols < 0) {
                while (startX >= endX) {
                    lastTile = tm.tileAt(startX, startY);
                    if (isSolid(lastTile)) {
                        hitOut[0] = startX;
                        hitOut[1] = lastTile;
                        return true;
                    }
                    startX += stepCols;
                }
                return false;
            }
            while (startX <= endX) {
                lastTile = tm.tileAt(startX, startY);
                if (isSolid(lastTile)) {
                    hitOut[0] = startX;
                    hitOut[1] = lastTile;
                    return true;
                }
                startX += stepCols;
            }
            return false;
        }
        if (stepRows < 0) {
            while (startY >= endY) {
                lastTile = tm.tileAt(startX, startY);
                if (isSolid(lastTile)) {
                    hitOut[0] = startY;
                    hitOut[1] = lastTile;
                    return true;
                }
                startY += stepRows;
            }
            return false;
        }
        while (startY <= endY) {
            lastTile = tm.tileAt(startX, startY);
            if (isSolid(lastTile)) {
                hitOut[0] = startY;
                hitOut[1] = lastTile;
                return true;
            }
            startY += stepRows;
        }
        return false;
    }

    /**
     * Takes pixel coordinates; callers shift fixed point right by 10 first. It goes through
     * isSolid, so a subclass override changes this test as well.
     */
    protected final boolean isSolidAt(int wx, int wy) {
        TileMap tm = world.getTileMap();
        return isSolid(tm.tileAt(wx, wy));
    }

    /**
     * Ids 1, 2, 3, 6 and 10 are solid for the base class. Overriding this changes what scanLine,
     * isSolidAt and findGroundY stop on.
     */
    protected boolean isSolid(int tileId) {
        if (tileId == 2) {
            return true;
        }
        if (tileId == 1) {
            return true;
        }
        if (tileId == 10) {
            return true;
        }
        if (tileId == 3) {
            return true;
        }
        if (tileId == 6) {
            return true;
        }
        return false;
    }

    /**
     * x and y are fixed point and reach reset as pixels. The acquired object is cast to Actor, so
     * actorType must give an Actor. Returns null when acquire does.
     */
    public final Actor spawnChild(int rowFlags, int actorType, int x, int y) {
        Actor e = (Actor) world.acquire(actorType, -1);
        if (e != null) {
            ((Sprite2) e).reset(rowFlags, x >> 10, y >> 10);
            e.direction = 1;
            e.spawnType = 0;
        }
        return e;
    }

    /**
     * Spawns the actors for an effect type. x and y are fixed-point coordinates for
     * the types that use them. Types 4 to 9 place actors ahead when facing is 0; other types place
     * them to the left when facing is Integer.MIN_VALUE. Any acquire may return null, and that
     * actor is then left out.
     */
    public final void spawnEffect(int type, int damage, int maxHits, int x, int y, int actorType,
            int rowFlags, boolean flag) {
        Actor e;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // Cases 1 to 3 and 10 to 15 place one actor on this sprite's position with its
                // facing.
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    e.posX = posX;
                    e.posY = posY;
                    e.setFlags(rowFlags);
                    e.spawner = this;
                    e.facing = facing;
                    e.spawnType = type;
                    // attackHits is static on Actor, so this resets a count that all actors share.
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                    // spawnMode by type: 10 and 12 give 0, 13 to 15 give 1, and 1, 2, 3 and 11
                    // give 2.
                    e.spawnMode = (e.spawnType != 10 && e.spawnType != 12) ? ((e.spawnType == 13 || e.spawnType == 14 || e.spawnType == 15) ? 1 : 2) : 0;
                    e.duration = e.pickDuration();
                }
                break;
            case 4:
            case 5:
            case 6:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    // 51200 is 50 px: the actor starts 50 px to the side given by facing and 125
                    // px above.
                    e.posX = facing == 0 ? posX + 51200 : posX - 51200;
                    e.posY = posY - 128000;
                    e.setFlags(rowFlags);
                    e.spawner = this;
                    e.spawnType = type;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                    e.spawnMode = 4;
                    e.targetX = posX;
                    e.spawnerFacing = facing;
                    e.duration = e.pickDuration();
                }
                break;
            case 7:
                // Six actors in a line at 30, 50, 70, 90, 110 and 130 px from posX on the facing
                // side, 40 px up. Each keeps its index in rowIndex.
                for (int i = 0; i < 6; i++) {
                    e = (Actor) world.acquire(actorType, -1);
                    if (e != null) {
                        e.initialize();
                        e.rowIndex = i;
                        e.posX = facing == 0 ? posX + (30 + i * 20 << 10) : posX - (30 + i * 20 << 10);
                        e.posY = posY - 40960;
                        e.facing = facing;
                        e.setFlags(rowFlags);
                        e.spawner = this;
                        e.spawnType = type;
                        e.spawnGroup = damage;
                        e.spawnTag = maxHits;
                        e.spawnMode = 3;
                        e.duration = e.pickDuration();
                    }
                }
                break;
            case 8:
                // Twelve actors in two rows of six, with x as in case 7 from i % 6. The first row
                // sits 48 to 63 px above in 3 px steps, the second 33 to 18 px above.
                for (int i = 0; i < 12; i++) {
                    e = (Actor) world.acquire(actorType, -1);
                    if (e != null) {
                        e.initialize();
                        e.posX = facing == 0 ? posX + (30 + i % 6 * 20 << 10) : posX - (30 + i % 6 * 20 << 10);
                        if (i / 6 == 0) {
                            e.posY = posY - (48 + i % 6 * 3 << 10);
                        } else if (i / 6 == 1) {
                            e.posY = posY + (-33 + i % 6 * 3 << 10);
                        }
                        e.facing = facing;
                        e.setFlags(rowFlags);
                        e.spawner = this;
                        e.spawnType = type;
                        e.spawnGroup = damage;
                        e.spawnTag = maxHits;
                        e.spawnMode = 3;
                        e.duration = e.pickDuration();
                    }
                }
                break;
            case 9:
                // Twenty-four actors in four rows of six. The rows sit 75 to 105 px above in 6 px
                // steps, 55 px above, 35 px above, and from 15 px above to 15 px below in 6 px
                // steps.
                for (int i = 0; i < 24; i++) {
                    e = (Actor) world.acquire(actorType, -1);
                    if (e != null) {
                        e.initialize();
                        e.rowIndex = i % 6;
                        e.posX = facing == 0 ? posX + (30 + i % 6 * 20 << 10) : posX - (30 + i % 6 * 20 << 10);
                        if (i / 6 == 0) {
                            e.posY = posY - (75 + i * 6 << 10);
                        } else if (i / 6 == 1) {
                            e.posY = posY - 56320;
                        } else if (i / 6 == 2) {
                            e.posY = posY - 35840;
                        } else {
                            e.posY = posY + (-15 + i % 6 * 6 << 10);
                        }
                        e.facing = facing;
                        e.setFlags(rowFlags);
                        e.spawner = this;
                        e.spawnType = type;
                        e.spawnGroup = damage;
                        e.spawnTag = maxHits;
                        e.spawnMode = 3;
                        e.duration = e.pickDuration();
                    }
                }
                break;
            case 20:
                // Places the actor with reset, at x and y cut to whole pixels. For actor type 36,
                // a rowFlags of 1 or less gives spawnMode 2 and 3 gives 3; other values set no
                // spawnMode here.
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    ((Sprite2) e).reset(rowFlags, x >> 10, y >> 10);
                    e.direction = 1;
                    e.spawner = this;
                    e.spawnType = 20;
                    e.spawnGroup = damage;
                    e.spawnTag = 0;
                    e.lit = flag;
                    e.duration = e.pickDuration();
                    if (actorType == 36 && rowFlags <= 1) {
                        e.spawnMode = 2;
                    } else if (actorType == 36 && rowFlags == 3) {
                        e.spawnMode = 3;
                    }
                }
                break;
            case 21:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    e.setFlags(rowFlags);
                    e.spawner = this;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnType = type;
                    e.spawnTag = maxHits;
                    e.posY = posY - 66560;
                    if (facing == Integer.MIN_VALUE) {
                        // More than 60 px from x, the shot covers the distance in 7 ticks.
                        // Closer than that, it moves at a fixed 12 px per tick.
                        if (posX - x > 61440) {
                            // Example: an x 140 px to the left gives 143360 / 7 = 20480, which is
                            // 20 px per tick to the left.
                            e.velX = -(posX - x) / 7;
                        } else {
                            e.velX = -12288;
                        }
                        e.posX = posX - 51200;
                    } else {
                        if (x - posX > 61440) {
                            e.velX = (x - posX) / 7;
                        } else {
                            e.velX = 12288;
                        }
                        e.posX = posX + 51200;
                    }
                    // Starts moving at 20 px per tick toward larger y, while gravity -2730 reduces
                    // that each tick. velY is 1370 after seven ticks of gravity and -1360 after
                    // eight, so the vertical motion turns during the eighth tick.
                    e.velY = 20480;
                    e.gravity = -2730;
                    ((Sprite2) e).lifeTimer = 40;
                }
                break;
            case 22:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    e.posX = posX;
                    e.posY = posY;
                    // The row is always 10 here, whatever rowFlags holds.
                    e.setFlags(10);
                    e.spawner = this;
                    e.spawnType = type;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                }
                break;
            case 23:
                // Ten type-59 actors around 120 px right of the camera's x, placed left and right
                // of that point in turn by Rng.nextInt(70) pixels, all at world y 5 px.
                for (int i = 0; i < 10; i++) {
                    e = (Actor) world.acquire(59, -1);
                    if (e != null) {
                        e.initialize();
                        e.rowIndex = i;
                        if (i % 2 == 0) {
                            e.posX = world.camX + 122880 - (Rng.nextInt(70) << 10);
                        } else {
                            e.posX = world.camX + 122880 + (Rng.nextInt(70) << 10);
                        }
                        e.posY = 5120;
                        e.setFlags(17);
                        e.spawner = this;
                        e.spawnType = type;
                        Actor.attackHits = 0;
                        e.spawnGroup = damage;
                        e.spawnTag = maxHits;
                    }
                }
                break;
            case 24:
                // One type-36 actor 5 px right of the camera's x and 85 px below its y, on row 4.
                e = (Actor) world.acquire(36, -1);
                if (e != null) {
                    e.initialize();
                    e.posX = world.camX + 5120;
                    e.posY = world.camY + 87040;
                    e.setFlags(4);
                    e.spawner = this;
                    e.spawnType = type;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                }
                break;
            case 25:
                e = (Actor) world.acquire(36, -1);
                // Computed before the first null check, so the ground under the player is found
                // even when no actor is available.
                int groundY = findGroundY(player);
                if (e != null) {
                    // The two actors stand 40 px apart at fixed world x: 657 and 697 px on wide
                    // screens, 372 and 412 px otherwise. Both stand on groundY.
                    e.initialize();
                    if (Overlay.isWideScreen()) {
                        e.posX = 672768;
                    } else {
                        e.posX = 380928;
                    }
                    e.posY = groundY;
                    e.setFlags(5);
                    e.spawner = this;
                    e.wide = true;
                    e.spawnType = type;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                }
                e = (Actor) world.acquire(36, -1);
                if (e != null) {
                    e.initialize();
                    if (Overlay.isWideScreen()) {
                        e.posX = 713728;
                    } else {
                        e.posX = 421888;
                    }
                    e.posY = groundY;
                    e.setFlags(5);
                    e.wide = true;
                    e.spawner = this;
                    e.spawnType = type;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                }
                // spawnSeq is static on Actor and is reset after both acquires.
                Actor.spawnSeq = 0;
                break;
            case 27:
                // Six actors at random offsets of Rng.nextInt(100) pixels. Indexes 0 and 1 go
                // right and up; 2 and 3 go ahead (50 px further, on the side given by facingLeft)
                // and up; 4 and 5 go ahead and down.
                for (int i = 0; i < 6; i++) {
                    e = (Actor) world.acquire(actorType, -1);
                    if (e != null) {
                        e.initialize();
                        switch (i) {
                            case 0:
                            case 1:
                                e.posX = posX + (Rng.nextInt(100) << 10);
                                e.posY = posY - (Rng.nextInt(100) << 10);
                                e.bounces = true;
                                break;
                            case 2:
                            case 3:
                                if (!facingLeft) {
                                    e.posX = posX + (Rng.nextInt(100) + 50 << 10);
                                } else {
                                    e.posX = posX - (Rng.nextInt(100) + 50 << 10);
                                }
                                e.posY = posY - (Rng.nextInt(100) << 10);
                                e.bounces = true;
                                break;
                            case 4:
                            case 5:
                                if (!facingLeft) {
                                    e.posX = posX + (Rng.nextInt(100) + 50 << 10);
                                } else {
                                    e.posX = posX - (Rng.nextInt(100) + 50 << 10);
                                }
                                e.posY = posY + (Rng.nextInt(100) << 10);
                                e.bounces = true;
                                break;
                        }
                        e.setFlags(rowFlags);
                        e.spawner = this;
                        e.spawnType = type;
                        Actor.attackHits = 0;
                        e.subtype = 0;
                        e.spawnGroup = damage;
                        e.spawnTag = maxHits;
                    }
                }
                break;
            case 29:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    e.setFlags(rowFlags);
                    e.spawner = this;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnType = type;
                    e.spawnTag = maxHits;
                    // Starts 30 px ahead and 25 px up, with a velocity that covers the distance to
                    // x, y in six ticks.
                    e.posX = !facingLeft ? posX + 30720 : posX - 30720;
                    e.posY = posY - 25600;
                    e.velX = (x - e.posX) / 6;
                    e.velY = (y - e.posY) / 6;
                    // The speed cap below works on the effect's speed: these locals hold it.
                    int velX = e.velX, velY = e.velY;
                    // Only a speed toward larger y of more than 15 px per tick is capped; velX is
                    // then rescaled to reach x in the same number of capped steps. The divisor is
                    // at least 6, because this branch needs the distance to exceed six capped
                    // steps. Example: 150 px down and 60 px across give dy 10 and velX 6144, which
                    // is 6 px per tick.
                    if (velY > 15360) {
                        velY = 15360;
                        int dy = Math.abs((y - e.posY) / 15360);
                        e.velX = (x - e.posX) / dy;
                        velX = e.velX;
                    } else if (Math.abs(velX) > 15360) {
                        if (x - e.posX > 0) {
                            velX = 15360;
                        } else {
                            velX = -15360;
                        }
                        int dx = Math.abs((x - e.posX) / 15360);
                        velY = (y - e.posY) / dx;
                    }
                    e.velX = velX;
                    e.velY = velY;
                    ((Sprite2) e).lifeTimer = 40;
                }
                break;
            case 30:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    e.spawner = this;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.spawnType = type;
                    e.spawnTag = maxHits;
                    // The same aim as case 29, from 40 px ahead and 12 px up, but over four ticks,
                    // so the capped divisors are at least 4. The row is mirrored when facingLeft
                    // is set.
                    e.posX = !facingLeft ? posX + 40960 : posX - 40960;
                    e.posY = posY - 12288;
                    e.velX = (x - e.posX) / 4;
                    e.velY = (y - e.posY) / 4;
                    // The speed cap below works on the effect's speed: these locals hold it.
                    int velX = e.velX, velY = e.velY;
                    if (velY > 15360) {
                        velY = 15360;
                        int dy = Math.abs((y - e.posY) / 15360);
                        e.velX = (x - e.posX) / dy;
                        velX = e.velX;
                    } else if (Math.abs(velX) > 15360) {
                        if (x - e.posX > 0) {
                            velX = 15360;
                        } else {
                            velX = -15360;
                        }
                        int dx = Math.abs((x - e.posX) / 15360);
                        velY = (y - e.posY) / dx;
                    }
                    e.velX = velX;
                    e.velY = velY;
                    e.bounces = true;
                    ((Sprite2) e).lifeTimer = 40;
                    if (!facingLeft) {
                        e.setFlags(rowFlags);
                    } else {
                        e.setFlags(rowFlags | Integer.MIN_VALUE);
                    }
                }
                break;
            case 33: {
                // Six type-55 actors at 100, 54, 8, -38, -84 and -130 px from posX, 42 px below.
                Actor[] actors = new Actor[6];
                for (int i = 0; i < 6; i++) {
                    actors[i] = (Actor) world.acquire(55, -1);
                    if (actors[i] != null) {
                        actors[i].initialize();
                        actors[i].direction = 3;
                        actors[i].spawner = this;
                        actors[i].spawnType = type;
                        actors[i].posX = posX + (100 - i * 46 << 10);
                        actors[i].posY = posY + 43008;
                        actors[i].setFlags(10);
                        // Set after setFlags, because setFlags puts the frame back to 0.
                        actors[i].frame = 3;
                        actors[i].hitsDone = 0;
                    }
                }
                break;
            }
            case 34: {
                // Eight type-55 actors from one point 29 px left and 76 px up, each with the
                // velocity from index i of sideOffsets. lifeTimer values of 5, 8, ... up to 26 end
                // them one after another.
                Actor[] actors = new Actor[8];
                for (int i = 0; i < 8; i++) {
                    actors[i] = (Actor) world.acquire(55, -1);
                    if (actors[i] != null) {
                        actors[i].initialize();
                        actors[i].direction = 3;
                        actors[i].spawner = this;
                        Actor.attackHits = 0;
                        actors[i].subtype = 7;
                        actors[i].spawnGroup = damage;
                        actors[i].spawnType = type;
                        actors[i].spawnTag = maxHits;
                        actors[i].posX = posX - 29696;
                        actors[i].posY = posY - 77824;
                        actors[i].setFlags(0);
                        actors[i].velX = sideOffsets[0][i] << 10;
                        actors[i].velY = sideOffsets[1][i] << 10;
                        actors[i].hitsDone = 0;
                        ((Sprite2) actors[i]).lifeTimer = i * 3 + 5;
                    }
                }
                break;
            }
            case 35:
                // Always 30 px to the right and 40 px below, whatever the facing; only the row is
                // mirrored when facingLeft is set.
                e = (Actor) world.acquire(55, -1);
                if (e != null) {
                    e.initialize();
                    e.spawner = this;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnGroup = damage;
                    e.bounces = true;
                    e.spawnType = type;
                    e.spawnTag = maxHits;
                    e.posX = posX + 30720;
                    e.posY = posY + 40960;
                    if (!facingLeft) {
                        e.setFlags(3);
                    } else {
                        e.setFlags(Integer.MIN_VALUE | 3);
                    }
                }
                break;
            case 36:
                // A type-59 actor that takes this sprite's position, vertical speed and gravity.
                e = (Actor) world.acquire(59, -1);
                if (e != null) {
                    e.initialize();
                    e.spawner = this;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                    e.spawnType = type;
                    e.posX = posX;
                    e.posY = posY;
                    e.velY = velY;
                    e.gravity = gravity;
                    e.setFlags(rowFlags);
                }
                break;
            case 37:
            case 39:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    // x comes from the argument as given, and y from this sprite.
                    e.posX = x;
                    e.posY = posY;
                    e.spawner = this;
                    e.spawnGroup = damage;
                    e.spawnType = type;
                    e.setFlags(rowFlags);
                    e.attackTimer = 0;
                }
                break;
            case 38:
            case 48:
            case 53:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    // Starts just outside the 240 px screen: 20 px left of the camera when facing
                    // is Integer.MIN_VALUE, otherwise 260 px right of the camera's left edge. It
                    // starts 45 px up.
                    if (facing == Integer.MIN_VALUE) {
                        e.posX = world.camX - 20480;
                    } else {
                        e.posX = world.camX + 266240;
                    }
                    e.posY = posY - 46080;
                    e.facing = facing;
                    e.setFlags(rowFlags);
                    // An inactive EnemyBoss records the shared player as the spawner instead of
                    // itself.
                    if (this instanceof EnemyBoss && ((EnemyBoss) this).inactive) {
                        e.spawner = player;
                    } else {
                        e.spawner = this;
                    }
                    e.spawnType = type;
                    e.spawnGroup = damage;
                    e.subtype = 0;
                    e.spawnTag = maxHits;
                    // Type 38 doubles the damage and sets duration 5 and spawnMode -2.
                    if (e.spawnType == 38) {
                        e.duration = 5;
                        e.spawnGroup = damage << 1;
                        e.spawnMode = -2;
                    }
                }
                break;
            case 40:
                e = (Actor) world.acquire(55, -1);
                if (e != null) {
                    e.initialize();
                    // Placed 7 px right of the player and 31 px above.
                    e.posX = player.posX + 7168;
                    e.posY = player.posY - 31744;
                    e.spawner = this;
                    e.spawnType = type;
                    e.setFlags(9);
                    e.spawnGroup = damage;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                }
                break;
            case 41:
                e = (Actor) world.acquire(78, -1);
                if (e != null) {
                    e.initialize();
                    // The type-78 actor is put at the world origin.
                    e.posX = 0;
                    e.posY = 0;
                    e.spawner = this;
                    e.spawnType = type;
                    e.spawnGroup = damage;
                    Actor.attackHits = 0;
                    e.subtype = 0;
                }
                break;
            case 45:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    ((Sprite2) e).reset(rowFlags, x >> 10, y >> 10);
                    e.subtype = 0;
                    e.spawner = this;
                    e.spawnType = 45;
                }
                break;
            case 46: {
                // The coin drop from dropCoins. A count of 0 or less spawns nothing; otherwise the
                // actor starts moving toward smaller y at 18 px per tick.
                if (damage <= 0) {
                    break;
                }
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    e.setFlags(rowFlags);
                    e.posX = x;
                    e.posY = y;
                    e.spawnType = type;
                    e.spawnGroup = damage;
                    e.velY = -18432;
                }
                break;
            }
            case 49:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    // Only y is set; x stays at 0 from initialize.
                    e.posY = y;
                    e.spawnType = type;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                    e.spawner = this;
                }
                break;
            case 51:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    // Starts 25 px ahead and 40 px up, moving 20 px per tick in the facing
                    // direction, with the row mirrored for Integer.MIN_VALUE.
                    if (facing == Integer.MIN_VALUE) {
                        e.posX = posX - 25600;
                        e.velX = -20480;
                        e.setFlags(rowFlags | Integer.MIN_VALUE);
                    } else {
                        e.posX = posX + 25600;
                        e.velX = 20480;
                        e.setFlags(rowFlags);
                    }
                    e.posY = posY - 40960;
                    e.spawner = this;
                    e.spawnType = type;
                    e.spawnGroup = damage;
                    e.spawnTag = maxHits;
                }
                break;
            case 52:
                e = (Actor) world.acquire(actorType, -1);
                if (e != null) {
                    e.initialize();
                    // Starts 30 px ahead and 50 px up, thrown at 7.5 px per tick sideways and 10
                    // px per tick toward smaller y, with a gravity of 4 px per tick squared.
                    if (facing == Integer.MIN_VALUE) {
                        e.posX = posX - 30720;
                        e.velX = -7680;
                    } else {
                        e.posX = posX + 30720;
                        e.velX = 7680;
                    }
                    e.posY = posY - 51200;
                    e.velY = -10240;
                    e.gravity = 4096;
                    e.facing = facing;
                    e.setFlags(rowFlags);
                    e.spawner = this;
                    e.spawnType = type;
                    e.spawnGroup = damage;
                    e.extra = 0;
                    e.spawnTag = maxHits;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Larger counts pick later rows: 250 gives row 16 and 600 row 18. The count goes on to
     * spawnEffect as the damage argument of case 46.
     */
    public final void dropCoins(int count, int x, int y) {
        int coinType;
        if (count <= 0) {
            return;
        }
        if (count <= 100) {
            coinType = 15;
        } else if (count <= 300) {
            coinType = 16;
        } else if (count <= 500) {
            coinType = 17;
        } else {
            coinType = 18;
        }
        spawnEffect(46, count, 0, x, y, 55, coinType, false);
    }

    public void takeHit(int rawDamage, int force, Sprite2 attacker, int hitArg, int reaction,
            boolean canCrit, int hitType) {
        int dmg;
        dmg = rawDamage;
        // A damage of 0 or less is replaced by Rng.nextInt(4) + 2. hitPoints may drop below zero.
        if (dmg <= 0) {
            dmg = Rng.nextInt(4) + 2;
        }
        hitPoints -= dmg;
    }

    public final boolean isActorType() {
        // True for ids 1 to 29, 34, 61 and 67.
        switch (type) {
            case 29:
            case 34:
            case 61:
            case 67:
                return true;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                return true;
            default:
                return false;
        }
    }

    public final boolean isFlying() {
        switch (type) {
            case 20:
            case 25:
            case 26:
            case 28:
            case 29:
                return true;
            default:
                return false;
        }
    }

    public final boolean isProjectileType() {
        // Each of these ids is one that create turns into a BossSprite.
        switch (type) {
            case 45:
            case 46:
            case 48:
            case 58:
            case 62:
            case 63:
                return true;
            default:
                return false;
        }
    }

    public final boolean isPlayer() {
        if (type == 0) {
            return true;
        }
        return false;
    }

    public final boolean isStationary() {
        // These are also the kinds spawnEntering handles.
        switch (type) {
            case 26:
            case 30:
            case 32:
            case 33:
                return true;
            default:
                return false;
        }
    }

    public final boolean isSpecialType() {
        if (type == 26) {
            return true;
        }
        return false;
    }

    /**
     * Needs world from attachTo. Resets motion and picks a starting direction by type. fallGravity
     * is not reset here, unlike in load and reset.
     */
    public void initialize() {
        posX = 0;
        posY = 0;
        paletteIndex = 0;
        direction = 0;
        stepY = 0;
        stepX = 0;
        velY = 0;
        velX = 0;
        gravity = 0;
        bounceTimer = 0;
        maxSpeed = 15360;
        maxFall = 20480;
        flashFrames = 0;
        onGround = true;
        looping = true;
        // Types that are not listed keep direction 0 from above.
        switch (type) {
            case 37:
                direction = 1;
                break;
            case 47:
                direction = -2;
                break;
            case 49:
                direction = -1;
                break;
            case 84:
                direction = -1;
                break;
            case 75:
                direction = -1;
                break;
            case 77:
                direction = 1;
                break;
            case 80:
                direction = 1;
                break;
            case 81:
                direction = -1;
                break;
            case 82:
                direction = -1;
                break;
        }
        emoteActive = false;
        paletteIndex = world.paletteFor(type);
        // Resets to row 0 without mirroring, so callers choose their row after initialize, as the
        // spawn methods do.
        setFlags(0);
        extra = 0;
        visible = true;
    }

    /**
     * Acquires up to count type-39 sparks and skips any that come back null. x and y are fixed
     * point and are set after beginDrop or scatter.
     */
    public final void spawnSparks(int x, int y, int count, boolean startDrop) {
        HeroSprite spark = null;
        for (int i = 0; i < count; i++) {
            spark = (HeroSprite) world.acquire(39, -1);
            if (spark != null) {
                spark.initialize();
                if (startDrop) {
                    spark.beginDrop();
                } else {
                    spark.scatter(1);
                }
                spark.posX = x;
                spark.posY = y;
                spark.direction = 1;
            }
        }
    }

    /**
     * A negative type spawns nothing. Consumable items use actor type 71 and row 14; other items
     * use their own actorType and frameId. x and y are fixed point.
     */
    public final void spawnItem(int x, int y, int type, int sourceMap) {
        if (type < 0) {
            return;
        }
        HeroSprite pickup;
        ItemData item = ItemList.byId(type);
        if (item.isConsumable()) {
            pickup = (HeroSprite) world.acquire(71, -1);
        } else {
            pickup = (HeroSprite) world.acquire(item.actorType, -1);
        }
        if (pickup != null) {
            pickup.initialize();
            pickup.initAt(type, sourceMap);
            if (item.isConsumable()) {
                pickup.setFlags(14);
            } else {
                pickup.setFlags(item.frameId);
            }
            pickup.posX = x;
            pickup.posY = y;
            pickup.direction = -1;
        }
    }

    /**
     * Five type-70 icons, each with its row from iconSlots and its index passed to startOrbit.
     */
    public final void spawnIcons() {
        for (int i = 0; i < 5; i++) {
            HeroSprite icon = (HeroSprite) world.acquire(70, -1);
            if (icon != null) {
                icon.initialize();
                icon.setFlags(iconSlots[i]);
                icon.startOrbit(i);
                icon.direction = 1;
            }
        }
    }

    /**
     * value means something different per kind: 26 stores it in extra, 30 in timer, 32 uses 5
     * instead, and 33 treats -1 as an instant placement. Other kinds spawn nothing.
     */
    public final void spawnEntering(int kind, int x, int y, int side, int value) {
        switch (kind) {
            case 26: {
                EnemyBoss enemy = (EnemyBoss) world.acquire(26, -1);
                if (enemy != null) {
                    enemy.initialize();
                    ((Sprite2) enemy).enterFrom(x, y, side);
                    enemy.deactivate();
                    enemy.extra = value;
                }
                break;
            }
            case 30: {
                HeroSprite hero = (HeroSprite) world.acquire(kind, -1);
                if (hero != null) {
                    hero.initialize();
                    ((Sprite2) hero).enterFrom(x, y, side);
                    hero.startAction(8, true);
                    hero.timer = value;
                }
                break;
            }
            case 32: {
                HeroSprite hero = (HeroSprite) world.acquire(kind, -1);
                if (hero != null) {
                    hero.initialize();
                    ((Sprite2) hero).enterFrom(x, y, side);
                    hero.startAction(0, true);
                    hero.timer = 5;
                }
                break;
            }
            case 33: {
                HeroSprite hero = (HeroSprite) world.acquire(33, -1);
                if (hero != null) {
                    hero.initialize();
                    hero.posX = x;
                    hero.targetX = x;
                    hero.posY = y;
                    hero.targetY = y;
                    hero.velX = 0;
                    hero.facing = side;
                    hero.direction = 1;
                    // value -1 puts the sprite straight on the spot with action 4. Otherwise it drops
                    // from 80 px above at 5 px per tick.
                    if (value == -1) {
                        hero.startAction(4, true);
                        break;
                    }
                    hero.posY -= 81920;
                    hero.velY = 5120;
                    hero.bounceCount = 16;
                    // Shift one step sideways when that spot has floor and free headroom.
                    if (side == 0) {
                        // 61440 is 60 px. The test reads the tile at y and the one 20 px above it.
                        if (hero.isSolidAt(x - 61440 >> 10, y >> 10) && !hero.isSolidAt(x - 61440 >> 10, y - 20480 >> 10)) {
                            hero.posX = x - 61440;
                        }
                    } else if (hero.isSolidAt(x + 61440 >> 10, y >> 10) && !hero.isSolidAt(x + 61440 >> 10, y - 20480 >> 10)) {
                        hero.posX = x + 61440;
                    }
                    hero.startAction(1, false);
                    hero.timer = value;
                }
                break;
            }
            default:
                break;
        }
    }

    // Starts at the screen edge on the given side and moves toward the landing spot.
    private void enterFrom(int x, int y, int side) {
        targetY = y;
        if (side == 0) {
            // Side 0 enters from the camera's left edge; any other side enters 240 px to the
            // right, the screen width draw uses.
            posX = world.camX;
            // The landing spot moves 60 px toward the entry side when that spot has floor at y and
            // is clear 20 px above.
            if (isSolidAt(x - 61440 >> 10, y >> 10) && !isSolidAt(x - 61440 >> 10, y - 20480 >> 10)) {
                targetX = x - 61440;
            } else {
                targetX = x;
            }
        } else {
            posX = world.camX + 245760;
            if (isSolidAt(x + 61440 >> 10, y >> 10) && !isSolidAt(x + 61440 >> 10, y - 20480 >> 10)) {
                targetX = x + 61440;
            } else {
                targetX = x;
            }
        }
        // Starts 100 px above the landing spot, moving at 20 px per tick toward larger y. velX
        // covers the horizontal distance in five ticks: 120 px from the camera's x gives 24576,
        // which is 24 px per tick.
        posY = y - 102400;
        velX = (targetX - posX) / 5;
        velY = 20480;
        bounceCount = 4;
        facing = side;
        direction = 1;
    }

    public final Sprite2 getTarget() {
        // Always the shared player, whatever this sprite is.
        return player;
    }

    /**
     * Walks down half a tile at a time from where s will be after one more step of velocity, until
     * s.isSolid accepts a tile. There is no limit, so such a tile must exist below. The result
     * is the top of the tile row holding the hit point plus half a tile, in fixed point. With 16
     * px tiles, a hit at y 100 gives 96 and a hit at y 105 gives 112.
     */
    public final int findGroundY(Sprite2 s) {
        // Uses the tileMap copied at attachTo, and tileWidth also as the vertical unit.
        int tileSize = tileMap.tileWidth();
        int worldX = s.posX + s.velX >> 10;
        int worldY = s.posY + s.velY >> 10;
        int tile;
        do {
            tile = tileMap.tileAt(worldX, worldY);
            worldY += tileSize >> 1;
        } while (!s.isSolid(tile));
        return (worldY / tileSize * tileSize) << 10;
    }

    public final void startEffect(int x, int y, int colorIndex) {
        effectX = x;
        effectY = y;
        effectActive = true;
        effectColor = colorIndex;
        // Overlay stays busy until drawEffect has drawn the rings.
        Overlay.setBusy(true);
    }

    public final void drawEffect(Graphics g) {
        if (effectActive) {
            // The phase advances on each draw, so the four colours shift one ring each time. Drawn
            // once per startEffect, then cleared. effectColor must be 0 to 6.
            int col0 = (++effectPhase) & 3;
            int col1 = (effectPhase + 1) & 3;
            int col2 = (effectPhase + 2) & 3;
            int col3 = (effectPhase + 3) & 3;
            // Four concentric ellipses, 82 by 22, 72 by 18, 58 by 12 and 32 by 8 px, centred on
            // the effect point and drawn largest first, so each smaller one lies on top. With
            // effectPhase 0 before the call, it becomes 1 and the colour columns run 1, 2, 3, 0
            // from outer to inner.
            g.setColor(palette[effectColor][col0]);
            g.fillArc((effectX - world.camX >> 10) - 41, (effectY - world.camY >> 10) - 11 + GameData.HUD_HEIGHT, 82, 22, 0, 360);
            g.setColor(palette[effectColor][col1]);
            g.fillArc((effectX - world.camX >> 10) - 36, (effectY - world.camY >> 10) - 9 + GameData.HUD_HEIGHT, 72, 18, 0, 360);
            g.setColor(palette[effectColor][col2]);
            g.fillArc((effectX - world.camX >> 10) - 29, (effectY - world.camY >> 10) - 6 + GameData.HUD_HEIGHT, 58, 12, 0, 360);
            g.setColor(palette[effectColor][col3]);
            g.fillArc((effectX - world.camX >> 10) - 16, (effectY - world.camY >> 10) - 4 + GameData.HUD_HEIGHT, 32, 8, 0, 360);
            effectActive = false;
            Overlay.setBusy(false);
        }
    }

    protected final void drawEmote(Graphics g) {
        // Draws a marker at the screen edge toward this sprite, only while it is outside the
        // screen plus its margins. The icon frame follows Engine's global frameCount, so all
        // markers animate in step.
        if (!emoteActive) {
            return;
        }
        if (!isOffScreen(posX, posY, emoteMarginX, emoteMarginY)) {
            return;
        }
        emoteImage = Sprite.sprites[37];
        // Within 20 px of the player horizontally, the marker goes above or below the player's x,
        // at y 59 + iconInset or 310 - iconInset; the offset-adjusted y decides which.
        if (Math.abs(posX - player.posX) <= thresholdX) {
            int px = player.posX;
            if (posY + emoteOffset > player.posY) {
                emoteImage.draw(g, px - world.camX >> 10, 310 - iconInset, iconBottom,
                        Engine.getInstance().frameCount % emoteImage.framesPerRow[iconBottom], 0);
            } else {
                emoteImage.draw(g, px - world.camX >> 10, 59 + iconInset, iconTop,
                        Engine.getInstance().frameCount % emoteImage.framesPerRow[iconTop], 0);
            }
        } else {
            // Within 20 px vertically, the marker goes at the player's y, at 10 + iconInset on the
            // left or 230 - iconInset on the right.
            if (Math.abs(posY + emoteOffset - player.posY) <= thresholdY) {
                int py = player.posY;
                if (posX - player.posX > 0) {
                    emoteImage.draw(g, 230 - iconInset, py - world.camY >> 10, iconRight,
                            Engine.getInstance().frameCount % emoteImage.framesPerRow[iconRight], 0);
                } else {
                    emoteImage.draw(g, 10 + iconInset, py - world.camY >> 10, iconLeft,
                            Engine.getInstance().frameCount % emoteImage.framesPerRow[iconLeft], 0);
                }
                return;
            }
            // Line from the player to this sprite; the icon goes where it crosses the screen edge.
            int slope = (posY + emoteOffset - player.posY << 10) / (posX - player.posX);
            int intercept = (posY + emoteOffset << 10) - posX * slope;
            // The candidate crossings are 10 px inside the left edge, 230 px across, and 59 and
            // 310 px below the camera's top, matching where the icons are drawn. The first
            // candidate that lands on screen is drawn.
            int screenLeft = world.camX + 10240;
            int screenLeftY = screenLeft * slope + intercept >> 10;
            if (posX <= player.posX && !isOffScreen(screenLeft, screenLeftY, 0, 0)) {
                emoteImage.draw(g, 10 + iconInset, screenLeftY - world.camY >> 10, iconLeft,
                        Engine.getInstance().frameCount % emoteImage.framesPerRow[iconLeft], 0);
                return;
            }
            int screenRight = world.camX + 235520;
            int screenRightY = screenRight * slope + intercept >> 10;
            if (posX > player.posX && !isOffScreen(screenRight, screenRightY, 0, 0)) {
                emoteImage.draw(g, 230 - iconInset, screenRightY - world.camY >> 10, iconRight,
                        Engine.getInstance().frameCount % emoteImage.framesPerRow[iconRight], 0);
                return;
            }
            int screenTop = world.camY + 60416;
            int screenTopX = ((screenTop << 10) - intercept) / slope;
            if (posY <= player.posY && !isOffScreen(screenTopX, screenTop, 0, 0)) {
                emoteImage.draw(g, screenTopX - world.camX >> 10, 59 + iconInset, iconTop,
                        Engine.getInstance().frameCount % emoteImage.framesPerRow[iconTop], 0);
                return;
            }
            int screenBottom = world.camY + 317440;
            int screenBottomX = ((screenBottom << 10) - intercept) / slope;
            // The bottom crossing is used only when the sprite is below the player.
            if (posY <= player.posY) {
                return;
            }
            if (isOffScreen(screenBottomX, screenBottom, 0, 0)) {
                return;
            }
            emoteImage.draw(g, screenBottomX - world.camX >> 10, 310 - iconInset, iconBottom,
                    Engine.getInstance().frameCount % emoteImage.framesPerRow[iconBottom], 0);
        }
    }

    private boolean isOffScreen(int x, int y, int expandX, int expandY) {
        // The visible area is the camera box widened by expandX on both sides and raised by
        // expandY at the top. The bottom limit is always 320 px below camY and takes no margin.
        if (x > world.camX - (expandX << 10) && x < world.camX + (expandX + 240 << 10)
                && y + stepY > world.camY - (expandY << 10) && y < world.camY + 327680) {
            return false;
        }
        return true;
    }

    public final void startEmote(boolean onGround, int x, int y, int offsetY) {
        // The margins are fixed at 17 px across and 40 px vertically.
        emoteActive = true;
        emoteMarginX = 17;
        emoteMarginY = 40;
        emoteOffset = offsetY;
    }

    public final void setFadeMode(int mode) {
        fadeMode = mode;
        fading = true;
        fadeDone = false;
        // Mode 0 counts fadeFrame up from 0, and mode 1 counts it down from 30. Any other mode
        // keeps fadeFrame, and drawFade then does nothing for it.
        switch (mode) {
            case 0:
                fadeFrame = 0;
                break;
            case 1:
                fadeFrame = 30;
                break;
        }
        fadeMax = 30;
    }

    public final boolean isFadeDone() {
        return fadeDone;
    }

    public final void drawFade(Graphics g, int originX, int originY, int flipX, int flipY, int spriteRow, int leftX,
            int topY, int rightX, int bottomY) {
        // Each call moves the fade one step and draws it, so a full fade takes 30 calls. Mode 0
        // clears fading when it reaches 30; mode 1 sets fadeDone at 0 but leaves fading true.
        switch (fadeMode) {
            case 0:
                if (fadeFrame < 30) {
                    fadeFrame++;
                    drawStrip(g, fadeFrame, fadeMax, 0, sheet, flipX, flipY, spriteRow, originX, originY, leftX, topY,
                            rightX, bottomY, 5);
                }
                if (fadeFrame == 30) {
                    fadeDone = true;
                    fading = false;
                    break;
                }
                break;
            case 1:
                if (fadeFrame > 0) {
                    fadeFrame--;
                    drawStrip(g, fadeFrame, fadeMax, 0, sheet, flipX, flipY, spriteRow, originX, originY, leftX, topY,
                            rightX, bottomY, 5);
                }
                if (fadeFrame == 0) {
                    fadeDone = true;
                    break;
                }
                break;
        }
    }

    private void drawStrip(Graphics g, int progress, int maxProgress, int param, Sprite sprite, int flipX, int flipY,
            int spriteRow, int originX, int originY, int leftX, int topY, int rightX, int bottomY, int unusedArg) {
        // As progress rises, the visible width grows to the full rectangle and the sideways wave
        // shrinks to nothing. With width 60, height 40 and progress 15 of 30: clipWidth 30,
        // halfWidth 900 / 120 = 7, angleStart 180 and angleStep 1800 / 40 = 45 per row.
        int rectWidth = rightX - leftX;
        int rectHeight = bottomY - topY;
        int centerX = rectWidth / 2;
        int sliceHeight = rectHeight;
        int clipWidth = rectWidth * progress / maxProgress;
        int halfWidth = rectWidth * (maxProgress - progress) / (maxProgress << 2);
        int angleStart = progress * 360 / maxProgress;
        int angleStep = 1800 / sliceHeight;
        int angle = angleStart;
        // Draws one-pixel rows, each shifted sideways along a sine wave.
        for (int i = 0; i < sliceHeight; i++) {
            // Each row is clipped to a band clipWidth wide, centred in the rectangle and moved by
            // the same xOffset as the image.
            int xOffset = halfWidth * GameMath.sin(angle) >> 10;
            sprite.drawRow(g, originX + xOffset, originY, flipX, flipY, spriteRow,
                    originX + leftX + centerX - clipWidth / 2 + xOffset, originY + topY + i,
                    originX + leftX + centerX - clipWidth / 2 + xOffset + clipWidth, originY + topY + i + 1);
            angle += angleStep;
        }
    }

    /** Sprite height, fixed point; used to aim at mid-body. */
    public int height;

    /** Per-tick behaviour, run by the world before step(). */
    public void update() {
    }

    /**
     * Called by the world when this sprite touches the solid sprite other; left..bottom is the
     * other's box in px relative to its position, snap = push out.
     */
    public void collideWith(Sprite2 other, int left, int top, int right, int bottom, boolean snap) {
    }

    /**
     * Starts row, mirrored when facingLeft, without restarting it when it already plays (callers
     * run this every tick). once = hold the last frame instead of looping.
     */
    protected final void playAnim(int row, boolean once) {
        // Example: row 5 with facingLeft set gives 5 | Integer.MIN_VALUE. When flags already equal
        // that, the frame and serial keep running. looping is written on every call, so a change
        // of once takes effect without a restart.
        int newFlags = row | (facingLeft ? Integer.MIN_VALUE : 0);
        if (newFlags != flags) {
            setFlags(newFlags);
        }
        looping = !once;
    }
}
