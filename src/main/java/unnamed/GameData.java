package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The world of the current level: sprite pool and slots, camera, tile map, hit effects,
 * scripted events and on-screen messages. The statics hold global game state and tables.
 */
public class GameData {
    // ---- global state ----
    /** Current map (0..142) and its step counter. */
    public static int mapId, mapStep;
    /** Pairs (mapId byte, object index byte) of items already taken; map byte 0 = free pair. */
    public static byte[] collectedItems = new byte[256];
    /** 0 = no dialog open. */
    public static int dialogState;
    public static boolean eventPending, killFlag;
    public static int partyLevel;
    /** Screen shake: strength and direction/type left for the world to apply. */
    public static int shakeTicks, shakeType;
    /** Screen flash: ticks left and colour. */
    public static int flashTicks, flashColor;

    // ---- tables ----
    /** Companion rows: [0] id, [1] key into equipData, [2],[3] icon indexes, [5] animation row, [6..10] flags. */
    public static int[][] charData = new int[0][];
    /** [0] key, [1] skill id, [2] on, [3] skill id, [4] on. */
    public static int[][] equipData = new int[0][];
    public static EnemyType[] enemyTypes = new EnemyType[0];
    public static String[] characterNames = new String[0];
    public static String[][] charmNames = new String[2][0];

    // ---- UI sheets ----
    /** UI sheet A: digits, cursor/arrows, separator, stars. */
    public static SpriteSheet numberSheet;
    /** UI sheet B: tab halves; frame 2 gives the row height. */
    public static SpriteSheet uiFrames;

    // ---- the world ----
    /** Camera, fixed point (10 bits). */
    public int camX, camY;
    /** Visible width (fixed point), the clamp width still to fill, its left edge and spawn base. */
    public int viewWidth = 240 << 10;
    public int pendingFill, leftBound, spawnBaseX;
    /** Ticks since the last registered event. */
    public int lastSpawn;
    /** World ticks. */
    public int tickCount;
    private Sprite2[] slots = new Sprite2[64];
    private TileMap tileMap = new TileMap(0, 0, null);
    private MenuScreen level;
    private boolean active;
    private int messageSeq;

    /** Screen shake of strength ticks; the second value is the direction/type. */
    public static void playSound(int strength, int type) {
        shakeTicks = strength;
        shakeType = type;
    }

    /** Flash the screen with rgb for ticks. */
    public static void setColor(int ticks, int rgb) {
        flashTicks = ticks;
        flashColor = rgb;
    }

    public TileMap getTileMap() {
        return tileMap;
    }

    public MenuScreen getLevel() {
        return level;
    }

    /**
     * A sprite of type in a free slot (slotHint < 0 = any), attached to this world; null when the
     * pool is full.
     */
    public Sprite2 acquire(int type, int slotHint) {
        int slot = slotHint;
        if (slot < 0 || slot >= slots.length || slots[slot] != null) {
            slot = -1;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slot = i;
                    break;
                }
            }
        }
        if (slot < 0) {
            return null;
        }
        Sprite sheet = type >= 0 && type < Sprite.sprites.length ? Sprite.sprites[type] : null;
        Sprite2 s = Sprite2.create(type, sheet);
        slots[slot] = s;
        return s.attachTo(this, slot);
    }

    /** Frees slot. */
    public void releaseSlot(int slot) {
        if (slot >= 0 && slot < slots.length && slots[slot] != null) {
            Sprite2 s = slots[slot];
            slots[slot] = null;
            s.onRemoved();
        }
    }

    /** Palette (sheet image) index for sprite type. */
    public int paletteFor(int type) {
        return 0;
    }

    /** Whether extra spawns and teleports are allowed. */
    public boolean canSpawn() {
        return true;
    }

    /** Screen-clamp arena active. */
    public boolean isActive() {
        return active;
    }

    /** Hit/death burst at fixed-point x, y; dir 0 = left, 1 = right. */
    public void spawnHit(int x, int y, int force, int result, int dir) {
    }

    /** Starts scripted event for e; the world later sets EnemyBoss.alarmActive. */
    public void register(Sprite2 e, int event) {
    }

    /** On-screen message; returns its id. */
    public int show(String text, int ticks, int color, int color2, boolean centered) {
        return ++messageSeq;
    }

    /** Pauses the world (map view). */
    public void stop() {
    }

    public void prepare(int row) {
    }

    /** Warp to (id, a, b, mode). */
    public void apply(int id, int a, int b, int mode) {
    }

    /** Begins play in this world (after loading, or when a cached level restarts). */
    public void start() {
    }

    /** Lets go of this world before another level is loaded. */
    public void release() {
    }

    /** One world tick of play. */
    public void update() {
    }

    /** One tick of the map view. */
    public void tick() {
    }

    public void paint(Graphics g) {
    }

    public void paintHud(Graphics g) {
    }

    public void paintMap(Graphics g) {
    }
}
