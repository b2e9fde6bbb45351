/*
 * A level is read by readMap into a tile map, object records and event entries; start empties the
 * slots, puts the player in slot 0 and makes one sprite per record. Each tick update moves the
 * sprites, runs door and marker events and collisions and follows the player with the camera, and
 * paint draws tiles, sprites, bursts, flash, HUD and messages. recordOf links each slot to its map
 * record, and released effect actors wait in a pool for acquire. The statics are shared with the
 * rest of the game: shake and flash values set anywhere are used up by paint one frame at a time,
 * and currentWorld tells playSound which menu vibrates.
 */
package unnamed;

import java.util.Vector;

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
    /**
     * eventPending is set by register and turned into EnemyBoss.alarmActive by update 21 ticks
     * later.
     */
    public static boolean eventPending, flyingKilled;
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

    /** World y is drawn this many px lower on screen; the HUD band is above it. */
    public static final int HUD_HEIGHT = 49;
    /** Screen height left for the world, px. */
    public static final int VIEW_HEIGHT = 320 - HUD_HEIGHT;
    /** Event kinds of the map's event lines. */
    static final int EVENT_DOOR = 1, EVENT_SAVE = 2, EVENT_TRADE = 3, EVENT_END = 4, EVENT_MENU = 5;

    // ---- the world ----
    /** Camera, fixed point (10 bits). */
    public int camX, camY;
    /** Visible width (fixed point), the clamp width still to fill, its left edge and spawn base. */
    public int viewWidth = 240 << 10;
    /**
     * pendingFill is cleared by start and endArena; leftBound and spawnBaseX are set to camX at
     * the start of each tick.
     */
    public int pendingFill, leftBound, spawnBaseX;
    /** Ticks since the last registered event. */
    public int ticksSinceEvent;
    /** World ticks. */
    public int tickCount;
    /**
     * Slot 0 is kept for the player: start puts it there and acquire's search begins at 1.
     */
    private Sprite2[] slots = new Sprite2[64];
    /** Map record index of the sprite in each slot, -1 for spawned ones. */
    private int[] recordOf = new int[64];
    /** The player touched the slot's event marker last tick. */
    private boolean[] touching = new boolean[64];
    /** Released sprites kept for reuse (effect actors only). */
    private Vector pool = new Vector();
    /**
     * Empty until readMap replaces it.
     */
    private TileMap tileMap = new TileMap(0, 0, null);
    private MenuScreen menu;
    private boolean active;
    /**
     * Counts every show call; its value is the id show returns.
     */
    private int messageSeq;

    /** The map: number, name, object records and events {kind, argument}. */
    int mapNumber;
    String mapName = "";
    /**
     * records[i] is one object line as bytes (see readMap); events[k] is {kind, argument} for
     * event index k, or null when no line gave k.
     */
    byte[][] records = new byte[0][];
    int[][] events = new int[0][];

    /** On-screen messages: text, frames left, colour (drawn outlined in black). */
    private String[] msgText = new String[4];
    private int[] msgTicks = new int[4], msgColor = new int[4];
    /** Hit bursts: x, y (fixed point), ticks left. */
    private int[] burstX = new int[8], burstY = new int[8], burstTicks = new int[8];
    /** Map view paused the world; the dialog was open last tick; map-view blink counter. */
    private boolean stopped, dialogWasOpen;
    private int mapTick;

    public GameData(MenuScreen menu, int map) {
        this.menu = menu;
        mapNumber = map;
    }

    /**
     * Screen shake of strength ticks; the second value is the direction/type. The phone vibrates
     * with it while the vibration option is on.
     */
    public static void playSound(int strength, int type) {
        // paint uses up shakeTicks one per frame, so strength 6 shakes the view for 6 frames.
        shakeTicks = strength;
        shakeType = type;
        if (GameBase.currentWorld != null) {
            GameBase.currentWorld.menu.vibrateIfOn();
        }
    }

    /** Flash the screen with rgb for ticks. */
    public static void flashScreen(int ticks, int rgb) {
        // paint counts flashTicks down one per frame and fills the view on even values, so 4 ticks
        // give two flashed frames.
        flashTicks = ticks;
        flashColor = rgb;
    }

    public TileMap getTileMap() {
        return tileMap;
    }

    public MenuScreen getMenu() {
        return menu;
    }

    /**
     * A sprite of type in a free slot (slotHint < 0 = any), attached to this world; null when the
     * pool is full or the type has no animation set. A released effect actor of the same type is
     * reused.
     */
    public Sprite2 acquire(int type, int slotHint) {
        int slot = slotHint;
        // A hint that is out of range or taken falls back to the first free slot from 1 up; e.g.
        // hint 5 with slot 5 taken and slot 2 free gives slot 2. Slot 0 is used only through an
        // explicit hint.
        if (slot < 0 || slot >= slots.length || slots[slot] != null) {
            slot = -1;
            for (int i = 1; i < slots.length; i++) {
                if (slots[i] == null) {
                    slot = i;
                    break;
                }
            }
        }
        Sprite sheet = type >= 0 && type < Sprite.sprites.length ? Sprite.sprites[type] : null;
        if (slot < 0 || sheet == null) {
            return null;
        }
        Sprite2 s = null;
        // The pool is searched from its end, so the most recently released actor of that type is
        // reused first.
        for (int i = pool.size() - 1; i >= 0; i--) {
            Sprite2 p = (Sprite2) pool.elementAt(i);
            if (p.type == type) {
                pool.removeElementAt(i);
                s = p;
                break;
            }
        }
        if (s == null) {
            // With no pooled sprite of that type a new one is made on the type's sheet.
            s = Sprite2.create(type, sheet);
        }
        slots[slot] = s;
        recordOf[slot] = -1;
        touching[slot] = false;
        // recordOf is -1 here; start sets it afterwards for sprites made from map records.
        return s.attachTo(this, slot);
    }

    /** Frees slot; effect actors go back to the pool. */
    public void releaseSlot(int slot) {
        // An empty or out-of-range slot is ignored, so releasing twice does nothing.
        if (slot >= 0 && slot < slots.length && slots[slot] != null) {
            Sprite2 s = slots[slot];
            slots[slot] = null;
            recordOf[slot] = -1;
            // The sprite is detached before onRemoved, which for an Actor clears its state for the
            // next use.
            s.attached = false;
            s.onRemoved();
            // At most 32 actors are kept; further ones, and every other sprite type, are not.
            if (s instanceof Actor && pool.size() < 32) {
                pool.addElement(s);
            }
        }
    }

    /** The sprite in slot, or null. */
    Sprite2 spriteAt(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    /** Number of sprites kept for reuse. */
    int pooled() {
        return pool.size();
    }

    /** Palette (sheet image) index for sprite type. */
    public int paletteFor(int type) {
        return 0;
    }

    /** Whether extra spawns and teleports are allowed: not while the player is held, and only with room in the pool. */
    public boolean canSpawn() {
        int free = 0;
        // Counts free slots 1..63; more than 8 free means at most 54 taken.
        for (int i = 1; i < slots.length; i++) {
            if (slots[i] == null) {
                free++;
            }
        }
        return free > 8 && (Sprite2.player == null || !Sprite2.player.held);
    }

    /** Screen-clamp arena active. */
    public boolean isActive() {
        return active;
    }

    /** Hit/death burst at fixed-point x, y; dir 0 = left, 1 = right. */
    public void spawnHit(int x, int y, int force, int result, int dir) {
        // Takes the first idle burst and gives it 6 ticks; with all eight in use the burst is
        // dropped.
        for (int i = 0; i < burstTicks.length; i++) {
            if (burstTicks[i] <= 0) {
                burstX[i] = x;
                burstY[i] = y;
                burstTicks[i] = 6;
                return;
            }
        }
    }

    /**
     * Starts scripted event 1 (shots), 2 (swing) or 4 (clone sweep) for e; update sets
     * EnemyBoss.alarmActive 20 ticks later. A boss's event also closes the arena (isActive): the
     * enemies stay inside the view until endArena.
     */
    public void register(Sprite2 e, int event) {
        // ticksSinceEvent restarts at 0, so alarmActive comes on in the 21st update after the
        // latest register.
        eventPending = true;
        ticksSinceEvent = 0;
        // Only a boss's event closes the arena; other events leave isActive as it was.
        if (e != null && EnemyBoss.isBoss(e.type)) {
            active = true;
        }
        switch (event) {
        case 1:
            flashScreen(4, 0xFFE080);
            break;
        case 2:
            playSound(6, 2);
            break;
        case 4:
            flashScreen(6, 0xFFFFFF);
            playSound(6, 1);
            break;
        }
    }

    /** The arena opens again (its boss is dead). */
    public void endArena() {
        active = false;
        pendingFill = 0;
    }

    /** On-screen message for ticks world ticks; returns its id. */
    public int show(String text, int ticks, int color, int color2, boolean centered) {
        int k = 0;
        // The first free entry is taken; with none free, the one closest to running out is
        // replaced.
        for (int i = 0; i < msgText.length; i++) {
            if (msgTicks[i] <= 0) {
                k = i;
                break;
            }
            if (msgTicks[i] < msgTicks[k]) {
                k = i;
            }
        }
        msgText[k] = text;
        // Short times are raised: ticks below 10 give 30 frames, otherwise three times ticks, e.g.
        // 20 gives 60; paintHud counts them down once per paint.
        msgTicks[k] = ticks < 10 ? 30 : ticks * 3;
        msgColor[k] = color;
        return ++messageSeq;
    }

    /** Pauses the world (map view). */
    public void stop() {
        stopped = true;
        // mapTick 0 starts the player marker of paintMap in its shown phase.
        mapTick = 0;
    }

    public void prepare(int row) {
    }

    /**
     * Warp to place id of the chapter list (screen 31): map id is loaded afresh with the player
     * at (x, y) px, and id becomes the selected place.
     */
    public void apply(int id, int x, int y, int mode) {
        // The place and the position are stored in statics before selectOption is called with id.
        Resources.selectedId = id;
        Player.placeX = x;
        Player.placeY = y;
        Resources.cachedLevel = -1;
        if (menu != null) {
            menu.selectOption(id);
        }
    }

    /** Markers the player stands on once placed count as touched, so they do not fire at once. */
    public void settle() {
        Sprite2 p = Sprite2.player;
        for (int i = 1; i < slots.length; i++) {
            // Only map markers (types 43 and 84) are primed; collide then runs a marker's event
            // only when the player steps onto it afresh.
            if (slots[i] != null && p != null && (slots[i].type == 43 || slots[i].type == 84)) {
                touching[i] = slots[i].hitsSprite(p, 0);
            }
        }
    }

    /**
     * Reads the map file: "name" line, tile rows ':' + one character a tile, object lines
     * "type x y row extra..." and event lines "event index door|save|trade|end|menu [map]".
     */
    void readMap(String path) {
        String[] lines = Resources.readTable(path);
        Vector rows = new Vector(), objs = new Vector(), evs = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // Blank lines and lines whose first non-blank character is '#' are skipped, so a tile
            // row must start with ':' to use '#' as ground.
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            char c = line.charAt(0);
            if (c == ':') {
                rows.addElement(line.substring(1));
            } else if (line.startsWith("name ")) {
                mapName = line.substring(5).trim();
            } else if (line.startsWith("event ")) {
                // The line must start with its index. Example: event 3 door 12 gives numbers 3 and
                // 12 and the word door, stored as {3, EVENT_DOOR, 12}; an unknown word gives kind
                // 0 and a missing map number 0.
                int[] v = numbers(line.substring(6));
                String word = line.substring(6).trim();
                word = word.substring(word.indexOf(' ') + 1).trim();
                int kind = word.startsWith("door") ? EVENT_DOOR : word.startsWith("save") ? EVENT_SAVE
                        : word.startsWith("trade") ? EVENT_TRADE : word.startsWith("end") ? EVENT_END
                        : word.startsWith("menu") ? EVENT_MENU : 0;
                evs.addElement(new int[] { v[0], kind, v.length > 1 ? v[1] : 0 });
            } else if (c >= '0' && c <= '9') {
                // An object line needs at least four numbers (type, x, y, row); e.g. 5 100 200 2 7
                // gives an 8-byte record with 7 in byte 7.
                int[] v = numbers(line);
                // bytes 0 type, 1-2 x, 3-4 y, 5 row and mirror bits, 6 unused, 7+ extra
                byte[] rec = new byte[Math.max(6, v.length + 3)];
                rec[0] = (byte) v[0];
                // x and y are stored as two bytes, high first, so only 16 bits are kept; e.g. x
                // 300 gives bytes 1 and 44.
                rec[1] = (byte) (v[1] >> 8);
                rec[2] = (byte) v[1];
                rec[3] = (byte) (v[2] >> 8);
                rec[4] = (byte) v[2];
                rec[5] = (byte) v[3];
                // The fifth and later numbers go from byte 7 on; byte 6 stays 0.
                for (int k = 4; k < v.length; k++) {
                    rec[k + 3] = (byte) v[k];
                }
                objs.addElement(rec);
            }
        }
        // The map is as wide as its longest row; shorter rows are padded with 0, an empty tile, by
        // the new array.
        int columns = 0;
        for (int i = 0; i < rows.size(); i++) {
            columns = Math.max(columns, ((String) rows.elementAt(i)).length());
        }
        byte[] attrs = new byte[columns * rows.size()];
        for (int y = 0; y < rows.size(); y++) {
            String row = (String) rows.elementAt(y);
            for (int x = 0; x < row.length(); x++) {
                attrs[y * columns + x] = (byte) tileCode(row.charAt(x));
            }
        }
        tileMap = new TileMap(columns, rows.size(), attrs);
        records = new byte[objs.size()][];
        objs.copyInto(records);
        int count = 0;
        for (int i = 0; i < evs.size(); i++) {
            // The events array is sized by the highest index used, so unused indexes stay null and
            // a repeated index keeps its last line.
            count = Math.max(count, ((int[]) evs.elementAt(i))[0] + 1);
        }
        events = new int[count][];
        for (int i = 0; i < evs.size(); i++) {
            int[] e = (int[]) evs.elementAt(i);
            events[e[0]] = new int[] { e[1], e[2] };
        }
    }

    /** '.' empty, '#' ground, '=' one-way platform, 'B' solid block, '^' hazard, a digit its value. */
    static int tileCode(char c) {
        // Digits give their own value, so '1', '2', '3' and '5' mean the same as '#', '=', 'B' and
        // '^'; any other character is empty (0).
        switch (c) {
        case '#':
            return 1;
        case '=':
            return 2;
        case 'B':
            return 3;
        case '^':
            return 5;
        default:
            return c >= '0' && c <= '9' ? c - '0' : 0;
        }
    }

    /** The whole numbers among the words of a line (Resources.words); other words are skipped. */
    static int[] numbers(String s) {
        // Example: 12 -4 x gives {12, -4}; signed numbers are accepted.
        Vector v = new Vector();
        String[] w = Resources.words(s);
        for (int i = 0; i < w.length; i++) {
            try {
                v.addElement(Integer.valueOf(w[i]));
            } catch (NumberFormatException e) {
            }
        }
        int[] out = new int[v.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = ((Integer) v.elementAt(k)).intValue();
        }
        return out;
    }

    /**
     * Begins play in this world (after loading, or when a cached level restarts): every sprite of
     * the last run is released, the player is placed by the type-0 record and the map's objects
     * are loaded from their records.
     */
    public void start() {
        // Every slot is emptied, the player's too; the player is not released and is put back in
        // slot 0 below, so it keeps its state across maps.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i] != Sprite2.player) {
                releaseSlot(i);
            }
            slots[i] = null;
            recordOf[i] = -1;
            touching[i] = false;
        }
        // From here playSound finds this world's menu.
        GameBase.currentWorld = this;
        active = false;
        mapId = mapNumber;
        mapStep = 0;
        tickCount = 0;
        stopped = false;
        dialogWasOpen = false;
        pendingFill = 0;
        for (int i = 0; i < msgTicks.length; i++) {
            msgTicks[i] = 0;
        }
        PlayerUnit player = Sprite2.player;
        if (player != null) {
            player.releaseHold();
            player.held = false;
            player.hasPlayer = true;
            slots[0] = player;
            recordOf[0] = -1;
            player.attachTo(this, 0);
            // The first type-0 record places the player; later ones are ignored, and with none the
            // player keeps its position.
            for (int i = 0; i < records.length; i++) {
                if (records[i][0] == 0) {
                    player.load(records[i]);
                    break;
                }
            }
        }
        if (menu != null) {
            menu.menuEnabled = true;
        }
        for (int i = 0; i < records.length; i++) {
            byte[] rec = records[i];
            if (rec[0] == 0) {
                continue;
            }
            // rec[0] & 0xFF reads the type unsigned, so 200 is not taken as -56; a record whose
            // sprite cannot be made (no free slot, no sheet) is skipped.
            Sprite2 s = acquire(rec[0] & 0xFF, -1);
            if (s == null) {
                continue;
            }
            // recordOf lets collide find the marker's record bytes 7 and 8.
            recordOf[s.slot] = i;
            if (s instanceof HeroSprite) {
                ((HeroSprite) s).objectIndex = i;
            }
            s.load(rec);
        }
        // The camera is placed before the first paint.
        followPlayer();
    }

    /** Lets go of this world before another level is loaded. */
    public void release() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i] != Sprite2.player) {
                releaseSlot(i);
            }
            slots[i] = null;
        }
        // Pooled actors are dropped too, so the next world starts with an empty pool.
        pool.removeAllElements();
        if (Sprite2.player != null) {
            Sprite2.player.releaseHold();
            Sprite2.player.held = false;
        }
    }

    /**
     * One world tick of play. While the in-game menu is open the world stands still and the frame
     * goes to the menu (from the frame after it opened, whose OK key is still unread by it). The
     * menu only gets frames with a new key: it clears the keys, and a key pressed after this
     * frame's must wait for the next frame.
     */
    public void update() {
        // The hint overlay is excluded: while it is shown the world keeps running.
        if (menu != null && menu.is_dialog && !menu.hintVisible) {
            // On the dialog's first frame dialogWasOpen is still false, so the key that opened it
            // is not also read by the dialog.
            if (dialogWasOpen && Engine.getInstance().getPressedKey() != 0) {
                menu.updateDialog();
            }
            dialogWasOpen = true;
            return;
        }
        dialogWasOpen = false;
        stopped = false;
        tickCount++;
        ticksSinceEvent++;
        mapStep++;
        if (eventPending && ticksSinceEvent > 20) {
            EnemyBoss.alarmActive = true;
            eventPending = false;
        }
        leftBound = camX;
        spawnBaseX = camX;
        for (int i = 0; i < slots.length; i++) {
            Sprite2 s = slots[i];
            if (s == null) {
                continue;
            }
            if (s != Sprite2.player) {
                // Sprites more than 48 px outside the view are hidden but still updated; a hidden
                // enemy is neither struck by the player's actors nor collides with the player,
                // while inactive bosses stay visible anyway.
                s.setVisible(onScreen(s, 48) || s instanceof EnemyBoss && ((EnemyBoss) s).inactive);
            }
            s.update();
            // update may release the sprite or put another in its slot; step is then skipped for
            // this slot.
            if (slots[i] != s) {
                continue;
            }
            s.step();
        }
        // a door marker (markerType 1) has bound the player to its attach point: that event
        int door = Sprite2.player != null ? Sprite2.player.takeDoor() : -1;
        if (door >= 0) {
            runEvent(door);
        }
        // the player's death pose is over: the restart that performAction offers
        if (Sprite2.player != null && Sprite2.player.world == this && Sprite2.player.isDeathOver()
                && menu != null && menu.level == 5) {
            // After the restart request the rest of the tick is skipped.
            menu.requestAction(menu.level);
            return;
        }
        // An event that left play (state 5) ends the tick before collisions and the camera move.
        if (menu != null && menu.level != 5) {
            return;
        }
        collide();
        followPlayer();
        // Burst timers run down once per world tick; paint draws those still above 0.
        for (int i = 0; i < burstTicks.length; i++) {
            burstTicks[i]--;
        }
    }

    /** Whether s lies within margin px of the view. */
    private boolean onScreen(Sprite2 s, int margin) {
        int x = (s.posX - camX) >> 10;
        int y = (s.posY - camY) >> 10;
        // Example: a sprite 300 px right of camX is beyond 240 + 48 and is hidden. The bottom
        // margin is 40 px larger than the others.
        return x > -margin && x < 240 + margin && y > -margin && y < VIEW_HEIGHT + margin + 40;
    }

    /**
     * The player against the solid sprites (enemies): both get collideWith with the other's box,
     * the player pushed out. Event markers of markerType 0 (save point, trader, end point) run
     * their map event when the player steps onto them.
     */
    private void collide() {
        PlayerUnit p = Sprite2.player;
        if (p == null || p.world != this) {
            return;
        }
        for (int i = 1; i < slots.length; i++) {
            Sprite2 s = slots[i];
            if (s == null) {
                continue;
            }
            boolean touch = s.hitsSprite(p, 0);
            if (s instanceof EnemyBoss) {
                // Both sides are called, the enemy with the player's box first, then the player
                // with the enemy's; the last argument is true only on the player's call, the one
                // pushed out.
                if (touch && s.visible && !((EnemyBoss) s).inactive) {
                    s.collideWith(p, p.hitLeft, p.hitTop, p.hitRight, p.hitBottom, false);
                    p.collideWith(s, s.hitLeft, s.hitTop, s.hitRight, s.hitBottom, true);
                }
            } else if ((s.type == 43 || s.type == 84) && recordOf[i] >= 0) {
                byte[] rec = records[recordOf[i]];
                // markerType 0 only: a markerType 1 marker attaches the player, see update
                if (touch && !touching[i] && rec.length > 8 && rec[7] == 0 && rec[8] >= 0) {
                    touching[i] = true;
                    runEvent(rec[8]);
                    if (menu != null && menu.level != 5) {
                        // When the event left play, the remaining sprites are not checked this
                        // tick.
                        return;
                    }
                }
                // Leaving the marker clears touching, so stepping on again fires again.
                touching[i] = touch;
            }
        }
    }

    /**
     * Map event index (the attach index of a marker record, byte 8): a door loads another map, a
     * save point opens the save menu, a trader the trade screen, the end point the closing pages.
     */
    void runEvent(int index) {
        // Indexes out of range or without an event line (null entries) do nothing.
        if (menu == null || index < 0 || index >= events.length || events[index] == null) {
            return;
        }
        switch (events[index][0]) {
        case EVENT_DOOR:
            // The door's argument is the map number from its event line.
            menu.selectOption(events[index][1]);
            break;
        case EVENT_SAVE:
            menu.openSaveMenu();
            break;
        case EVENT_TRADE:
            menu.openTradingPost();
            break;
        case EVENT_END:
            menu.open();
            break;
        case EVENT_MENU:
            menu.resetScreen();
            break;
        }
        // the keys held for walking do not act on the screen the event opened
        if (events[index][0] != EVENT_DOOR) {
            MenuScreen.clearKeys();
        }
    }

    /** Centres the camera on the player, clamped to the map. */
    void followPlayer() {
        if (Sprite2.player != null && Sprite2.player.world == this) {
            camX = Sprite2.player.focusX(240 << 10);
            camY = Sprite2.player.focusY(320 << 10);
        }
        clampCamera();
    }

    /** Keeps the view inside the map; a map lower than the view shows its bottom rows. */
    void clampCamera() {
        // Example: 40 columns of 16 px give 640 px and a largest camX of 400 px.
        int maxX = (tileMap.columns * tileMap.tileW - 240) << 10;
        int maxY = (tileMap.rows * tileMap.tileH - VIEW_HEIGHT) << 10;
        camX = Math.max(0, Math.min(camX, maxX));
        // A map 160 px high in the 271 px view gives maxY -111 px: camY takes that value, drawing
        // the map 111 px lower so its bottom meets the bottom of the screen.
        camY = maxY < 0 ? maxY : Math.max(0, Math.min(camY, maxY));
    }

    /** One tick of the map view. */
    public void tick() {
        mapTick++;
    }

    public void paint(Graphics g) {
        int dx = 0, dy = 0;
        if (shakeTicks > 0) {
            // The offset is at most 4 px and flips sign each frame: with shakeTicks 6 it goes 4,
            // -4, 4, -3, 2, -1. Type 2 shakes up and down, type 3 diagonally, others sideways.
            int amp = Math.min(shakeTicks, 4) * ((shakeTicks & 1) == 0 ? 1 : -1);
            if (shakeType == 2) {
                dy = amp;
            } else {
                dx = amp;
                dy = shakeType == 3 ? amp : 0;
            }
            shakeTicks--;
        }
        g.setClip(0, 0, 240, 320);
        TextRenderer.fillRect(g, 0, 0, 240, 320, 0x5C8CC8);
        g.translate(dx, dy);
        paintTiles(g);
        int cx = camX >> 10, cy = camY >> 10;
        // Slots 1..63 are drawn first and the player in slot 0 last, so the player is on top of
        // other sprites; effects and emotes come after all sprites.
        for (int i = 1; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].draw(g, cx, cy);
            }
        }
        if (slots[0] != null) {
            slots[0].draw(g, cx, cy);
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].drawEffect(g);
                slots[i].drawEmote(g);
            }
        }
        g.setColor(0xFFFFFF);
        for (int i = 0; i < burstTicks.length; i++) {
            if (burstTicks[i] > 0) {
                // The ring grows as its ticks run out: radius (7 - 6) * 4 = 4 px on its first
                // frame, 24 px at its last tick.
                int r = (7 - burstTicks[i]) * 4;
                g.drawArc(((burstX[i] - camX) >> 10) - r, ((burstY[i] - camY) >> 10) + HUD_HEIGHT - r, 2 * r, 2 * r, 0, 360);
            }
        }
        // The shake offset is undone so the flash and HUD stay still.
        g.translate(-dx, -dy);
        g.setClip(0, 0, 240, 320);
        if (flashTicks > 0) {
            // Only even tick values flash, and only over the world area, not the HUD.
            if ((flashTicks & 1) == 0) {
                TextRenderer.fillRect(g, 0, HUD_HEIGHT, 240, VIEW_HEIGHT, flashColor);
            }
            flashTicks--;
        }
        paintHud(g);
        if (menu != null && menu.is_dialog) {
            menu.drawDialog(g);
        }
    }

    /** Tiles in view as blocks of one colour per attribute; platforms are a thin top band. */
    private void paintTiles(Graphics g) {
        int tw = tileMap.tileW, th = tileMap.tileH;
        int cx = camX >> 10, cy = camY >> 10;
        // Only tiles under the view are drawn: with camX 100 px and 16 px tiles, columns 6 to 21,
        // clamped to the map.
        int c0 = Math.max(0, cx / tw), c1 = Math.min(tileMap.columns - 1, (cx + 240) / tw);
        int r0 = Math.max(0, cy / th), r1 = Math.min(tileMap.rows - 1, (cy + VIEW_HEIGHT) / th);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int a = tileMap.attrs[r * tileMap.columns + c];
                if (a == 0) {
                    continue;
                }
                int x = c * tw - cx, y = r * th - cy + HUD_HEIGHT;
                g.setColor(tileColor(a));
                // Platforms (2) are a 4 px band at the top of the tile; other non-empty tiles fill
                // it.
                g.fillRect(x, y, tw, a == 2 ? 4 : th);
            }
        }
    }

    static int tileColor(int attr) {
        // Solid blocks (3) and the other digit tiles share the grey.
        switch (attr) {
        case 1:
            return 0x6B4A2B;
        case 2:
            return 0xC8A060;
        case 5:
            return 0xC03020;
        default:
            return 0x707070;
        }
    }

    /**
     * The HUD band above the world (hit points, gold, map name) and the on-screen messages. Over
     * the menu screens that call it (shop, offers) only the messages are drawn, so their own top
     * bars stay visible.
     */
    public void paintHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // The HUD band is drawn only in play (state 5) or with no menu.
        if (menu == null || menu.level == 5) {
            TextRenderer.fillRect(g, 0, 0, 240, HUD_HEIGHT, 0x202C4F);
            PlayerUnit p = Sprite2.player;
            g.setColor(0xFFFFFF);
            g.drawString(mapName, 120, 4, Graphics.TOP | Graphics.HCENTER);
            if (p != null) {
                g.drawString("HP " + p.hitPoints + "/" + p.maxHitPoints, 6, 26, Graphics.TOP | Graphics.LEFT);
                g.drawString("$ " + p.gold, 234, 26, Graphics.TOP | Graphics.RIGHT);
            }
        }
        // Messages stack down from 8 px below the band, 18 px apart, in entry order.
        int y = HUD_HEIGHT + 8;
        for (int i = 0; i < msgText.length; i++) {
            if (msgTicks[i] > 0 && msgText[i] != null) {
                TextRenderer.drawOutlinedString(g, msgText[i], 120, y, Graphics.TOP | Graphics.HCENTER, msgColor[i], 0);
                y += 18;
            }
            // Every entry counts down each paint, empty ones too, so values at or below 0 are what
            // show treats as free.
            msgTicks[i]--;
        }
    }

    /** The map view: the whole map scaled into the screen and the player's place blinking. */
    public void paintMap(Graphics g) {
        g.setClip(0, 0, 240, 320);
        TextRenderer.fillRect(g, 0, 0, 240, 320, 0x101820);
        g.setColor(0xFFFFFF);
        g.drawString(mapName, 120, 8, Graphics.TOP | Graphics.HCENTER);
        int cols = Math.max(1, tileMap.columns), rows = Math.max(1, tileMap.rows);
        // Each tile becomes a square cell of at least 1 px: 60 columns by 20 rows give min(230 /
        // 60, 250 / 20) = 3 px, and the map is centred in 240 by 250 px below the 40 px title
        // band.
        int cell = Math.max(1, Math.min(230 / cols, 250 / rows));
        int ox = (240 - cols * cell) / 2, oy = 40 + (250 - rows * cell) / 2;
        g.setColor(0x203850);
        g.fillRect(ox, oy, cols * cell, rows * cell);
        for (int r = 0; r < tileMap.rows; r++) {
            for (int c = 0; c < tileMap.columns; c++) {
                int a = tileMap.attrs[r * tileMap.columns + c];
                if (a != 0) {
                    g.setColor(tileColor(a));
                    g.fillRect(ox + c * cell, oy + r * cell, cell, cell);
                }
            }
        }
        PlayerUnit p = Sprite2.player;
        // (mapTick & 4) shows the marker for 4 ticks and hides it for 4; its position is scaled
        // from pixels to cells.
        if (p != null && (mapTick & 4) == 0) {
            int px = ox + (p.posX >> 10) * cell / tileMap.tileW;
            int py = oy + (p.posY >> 10) * cell / tileMap.tileH;
            g.setColor(0xFFFF00);
            g.fillRect(px - 2, py - 4, 5, 5);
        }
        // A fixed label in the bottom right corner, drawn in the two given colours.
        TextRenderer.drawOutlinedString(g, "\u8fd4\u56de", 237, 317, Graphics.BOTTOM | Graphics.RIGHT, 16724655, 16773566);
    }
}
