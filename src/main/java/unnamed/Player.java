/*
 * Holds the player's progress data and turns it into save records. Setters adjust gold, score and
 * points; refresh derives attack and defense from the level, the equipment, the locked hero
 * entries and the formation; startStats builds a new game. exportState, getQuickSaveData and
 * exportExtras write records, and readState and readProfile read them back. A profile is parsed
 * whole before it is assigned, and a failed record rolls back to a snapshot. enterLevel keeps a
 * snapshot in levelStart for restartLevel, MenuScreen.saveData serves restartFromCheckpoint, and a
 * loaded position waits in placeX/placeY until the next level load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player's data: stats, gold, the item/equipment/hero lists, the party formation and the
 * save records. The actor part lives in PlayerUnit.
 */
public class Player extends Sprite2 {

	// bag size after the options store is applied
	public static int defaultCapacity = 30;

	// purchase counters of bought items: id (-1 = free slot) and count
	public static int[] trackedIds = { -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Parallel to trackedIds: the count at index i belongs to the id at index i. readState and
	 * reset always keep both at eight entries.
	 */
	public static int[] trackedCounts = new int[8];

	public int level, attack, defense, maxHitPoints, maxMagicPoints, experience;
	public int speed, luck, magicPoints, nextExperience, power;
	// points spent on hero progress (freePoints) and on stats (statPoints)
	public int freePoints, statPoints;
	public int gold;

	// the bag, the equipment slots and the heroes/companions
	public ItemList inventory = new ItemList(false), equipped = new ItemList(false), heroes = new ItemList(true);

	// formation: chosen layout, party members (0 ends the list)
	public int currentHero, partySize;
	public int[][] heroLayouts = new int[1][1];
	public int[] partyIds = new int[0];

	public boolean hasPlayer, exitRequested;

	public Player(int typeId, Sprite sprite) {
		super(typeId, sprite);
	}

	public final int getGold() {
		return gold;
	}

	public final void addGold(int amount) {
		gold += amount;
	}

	public final void spendGold(int amount) {
		// Clamps at zero instead of going negative: 30 gold spending 50 leaves 0.
		gold = gold > amount ? gold - amount : 0;
	}

	public final void addScore(int value) {
		experience += value;
	}

	/** Restores hit points, at most to the maximum. */
	public final void addHits(int amount) {
		// Math.min caps the result: 90 of 100 hit points plus 25 gives 100.
		hitPoints = Math.min(maxHitPoints, hitPoints + amount);
	}

	public final void addPower(int amount) {
		power += amount;
	}

	/**
	 * A map item the player cannot take again (a non-consumable already held) turns into its
	 * price in coins at (x, y), fixed point.
	 */
	public final void collectItem(int id, int x, int y) {
		// Nothing happens for an id that ItemList.byId does not find, or while no world is set. A
		// price of 0 or less still drops one coin.
		ItemData item = ItemList.byId(id);
		if (item != null && world != null) {
			dropCoins(Math.max(1, item.price), x, y);
		}
	}

	/** Drops party member i (partyIds, the companions of the detail tab), then recomputes. */
	public final void removeAt(int i) {
		if (i >= 0 && i < partyIds.length) {
			// The new array keeps the old length and skips entry i, so the freed slot at the end
			// stays 0 and still ends the list: removing index 0 from {1, 2, 0} gives {2, 0, 0}. An
			// index out of range leaves partyIds as it was.
			int[] ids = new int[partyIds.length];
			for (int k = 0, n = 0; k < partyIds.length; k++)
				if (k != i)
					ids[n++] = partyIds[k];
			partyIds = ids;
		}
		// the bound companion has left (refined): the next one is bound, as the screens show one
		if (heroes.findIndex(true) < 0 && heroes.size() > 0)
			heroes.lock(0);
		// Attack and defense depend on the locked entries, so they are recomputed after every
		// removal.
		refresh(false, true);
	}

	/**
	 * Recomputes attack and defense: the level's base values, the equipped pieces (weapons and
	 * charms add attack, armour defense), the companions in the party (locked hero entries) and
	 * the chosen formation (1: attack +5 defense -2, 2: defense +5 attack -2).
	 */
	public final void refresh(boolean full, boolean party) {
		// The base values are rebuilt from scratch on each call, so repeated calls never stack
		// bonuses: level 3 starts at attack 14 and defense 7.
		attack = 8 + level * 2;
		defense = 4 + level;
		for (int i = 0; i < equipped.size(); i++) {
			ItemData item = (ItemData) equipped.get(i);
			// Kind 2 pieces add to defense and every other kind adds to attack, in both cases the
			// item's value plus its level in the equipment list.
			if (item.kind == 2)
				defense += item.value + equipped.getLevel(i);
			else
				attack += item.value + equipped.getLevel(i);
		}
		for (int i = 0; i < heroes.size(); i++) {
			// Only locked hero entries count; stat 1 of each adds to attack and stat 2 to defense.
			if (heroes.isLocked(i)) {
				attack += heroes.getHero(i, true).getStat(1);
				defense += heroes.getHero(i, true).getStat(2);
			}
		}
		// A currentHero beyond heroLayouts counts as formation 0, which adds nothing. Level 1 with
		// nothing equipped, no locked entry and formation 1 ends at attack 15 and defense 3.
		int form = heroLayouts.length > currentHero ? heroLayouts[currentHero][0] : 0;
		attack += form == 1 ? 5 : form == 2 ? -2 : 0;
		defense += form == 2 ? 5 : form == 1 ? -2 : 0;
	}

	/** Formation layout can be chosen: one of the partySize known formations. */
	public final boolean canAssign(int layout) {
		// Both bounds apply: with partySize 2 and three layouts, only 0 and 1 can be chosen.
		return layout >= 0 && layout < partySize && layout < heroLayouts.length;
	}

	/** The chosen formation's name. */
	public final String summaryText() {
		// Requires currentHero to index heroLayouts and that row's first value to index
		// GameData.enemyTypes.
		return GameData.enemyTypes[heroLayouts[currentHero][0]].name;
	}

	// true: hit points (effect 3) / magic points (effect 7) are full, so that item is not sold
	public final boolean isHitPointsFull() {
		return hitPoints >= maxHitPoints;
	}

	public final boolean isMagicPointsFull() {
		return magicPoints >= maxMagicPoints;
	}

	/** Cheat: 99999 gold, 99 points, and one of every item the bag has room for. */
	public final void grantAll(boolean all) {
		gold = 99999;
		freePoints += 99;
		// With all false the loop never runs, so only the gold and the points change. An item is
		// added only when checkUse returns 0 for one more of it.
		for (int id = 0; all && id < Resources.items.length; id++)
			if (inventory.checkUse(id, 1) == 0)
				inventory.add(id, 1, 0, true);
	}

	/**
	 * The start values of a new game: stats, gold, points, the bag (a sword, three potions, a
	 * sealed pendant), the companions (the first one in the party), two known formations and two
	 * companions in the detail tab.
	 */
	public final void startStats() {
		level = 1;
		experience = 0;
		nextExperience = 100;
		maxHitPoints = 100;
		maxMagicPoints = 50;
		speed = 5;
		luck = 5;
		power = 0;
		gold = 500;
		freePoints = 6;
		statPoints = 0;
		// The lists are emptied and their capacities set before anything is added, so the start
		// items fit under the new limits.
		inventory.items.removeAllElements();
		equipped.items.removeAllElements();
		heroes.items.removeAllElements();
		inventory.capacity = defaultCapacity;
		equipped.capacity = 3;
		inventory.add(2, 1, 0, true);
		inventory.add(0, 3, 0, true);
		inventory.addSealed(8, 30);
		for (int id = 0; id < Resources.heroes.length; id++)
			heroes.add(id, 1, 0, true);
		// Locking the first hero entry makes refresh count its stats.
		heroes.lock(0);
		currentHero = 0;
		partySize = 2;
		// Three layouts exist, but partySize 2 lets canAssign accept only the first two. partyIds
		// lists companions 1 and 2 with a closing 0.
		heroLayouts = new int[][] { { 0 }, { 1 }, { 2 } };
		partyIds = new int[] { 1, 2, 0 };
		// refresh fills in attack and defense, which are not set above; hit and magic points are
		// filled by reset afterwards, not here.
		refresh(false, true);
	}

	/*
	 * Save records. Numbers are 4-byte big-endian ints (DataOutputStream), in this fixed order,
	 * with no version field; a list is an int count followed by its elements.
	 * Slot record 1 (exportState / loadState): map, x, y (px), the profile block, the purchase
	 * counters trackedIds and trackedCounts (int lists), GameData.collectedItems (count + bytes).
	 * Profile block (also the whole settings record 2, getQuickSaveData / loadProfile): level,
	 * attack, defense, maxHitPoints, maxMagicPoints, experience, speed, luck, hitPoints,
	 * magicPoints, nextExperience, power, freePoints, statPoints, gold; the bag, the equipment
	 * and the heroes (count, then per entry its byte count and bytes); currentHero, partySize,
	 * partyIds (int list), heroLayouts (count of rows, each an int list). The bag capacity is the
	 * options store's, not saved here.
	 * Slot record 2 (exportExtras / loadProgress), shown by the slot list: byte 0 hours (at most
	 * 127), byte 1 minutes, byte 2 area = map (row of Resources.textTables[1]), then the world
	 * ticks as an int.
	 */

	/** Where the next loaded level puts the player instead of its start record; x < 0 = none. */
	static int placeX = -1, placeY;
	/** Record 1 as it was when the current level was entered (restartLevel). */
	private byte[] levelStart;

	public final byte[] exportState() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(GameData.mapId);
			// Positions are fixed point with 10 fractional bits; shifting by 10 stores whole
			// pixels, which enterLevel shifts back.
			out.writeInt(posX >> 10);
			out.writeInt(posY >> 10);
			writeProfile(out);
			writeInts(out, trackedIds);
			writeInts(out, trackedCounts);
			writeBytes(out, GameData.collectedItems);
		} catch (IOException e) {
		}
		// Writing to a ByteArrayOutputStream does not throw IOException, so the empty catch still
		// returns everything written.
		return bytes.toByteArray();
	}

	public final byte[] exportExtras() {
		// Hours are capped at 127 so the byte stays positive; loadProgress also clamps negative
		// values to 0.
		int hours = menu == null ? 0 : Math.min(127, menu.getHours());
		int area = GameData.mapId;
		// A map outside the rows of textTables[1], or tables that are not loaded yet, is stored as
		// area 0.
		if (Resources.textTables == null || area < 0 || area >= Resources.textTables[1].length)
			area = 0;
		int ticks = GameBase.currentWorld == null ? 0 : GameBase.currentWorld.tickCount;
		// The tick count goes big-endian into bytes 3 to 6: 300 ticks become 0, 0, 1, 44.
		return new byte[] { (byte) hours, (byte) (menu == null ? 0 : menu.getMinutes()), (byte) area,
				(byte) (ticks >> 24), (byte) (ticks >> 16), (byte) (ticks >> 8), (byte) ticks };
	}

	public final byte[] getQuickSaveData() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeProfile(new DataOutputStream(bytes));
		} catch (IOException e) {
		}
		return bytes.toByteArray();
	}

	/** Slot record 1: the map and the position are used by the next level load (state 4). */
	public final void loadState(byte[] data) {
		readState(data, true);
	}

	/** Slot record 2: the play time. */
	public final void loadProgress(byte[] data) {
		// Fewer than 3 bytes leave the play time untouched; 3 to 6 bytes give the hours and
		// minutes with 0 ticks.
		if (data == null || data.length < 3)
			return;
		// The top byte is not masked, so its sign becomes the sign of the int; the other three are
		// masked to 0..255 before they are shifted in.
		int ticks = data.length < 7 ? 0 : (data[3] << 24) | ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
		MenuScreen.setPlayTime(Math.max(0, data[0]), Math.max(0, data[1]), ticks);
	}

	/** Settings record 2: the stats, gold, lists and formation carried into a new game. */
	public final void loadProfile(byte[] data) {
		try {
			readProfile(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			// not a whole profile: nothing changes
		}
	}

	/**
	 * Reads slot record 1; withPlace also takes its map and position for the next level load.
	 * False, with nothing changed, when data is not a whole record.
	 */
	private boolean readState(byte[] data, boolean withPlace) {
		// A snapshot in the same format is taken first. If anything below throws, the snapshot is
		// read back, so the profile (which readProfile may already have applied) and the counters
		// return to their earlier values.
		byte[] before = exportState();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int map = in.readInt(), x = in.readInt(), y = in.readInt();
			readProfile(in);
			int[] ids = readInts(in), counts = readInts(in);
			byte[] collected = readBytes(in);
			// Stored lists of another length are fitted to the arrays: extra entries are dropped,
			// missing ids become -1 and missing counts become 0.
			for (int i = 0; i < trackedIds.length; i++) {
				trackedIds[i] = i < ids.length ? ids[i] : -1;
				trackedCounts[i] = i < counts.length ? counts[i] : 0;
			}
			// collectedItems keeps its own length in the same way, with missing bytes set to 0.
			for (int i = 0; i < GameData.collectedItems.length; i++)
				GameData.collectedItems[i] = i < collected.length ? collected[i] : 0;
			if (withPlace) {
				// The map goes to GameBase.selectedOption and the pixel position to placeX/placeY,
				// which enterLevel applies after the level has loaded.
				GameBase.selectedOption = map;
				placeX = x;
				placeY = y;
				// the level is loaded afresh, so that the position is applied (Resources.finishLoading)
				Resources.cachedLevel = -1;
				// the last record saved or loaded is the checkpoint
				MenuScreen.saveData = data;
			}
			return true;
		} catch (Exception e) {
			if (data != before)
				readState(before, false);
			return false;
		}
	}

	/**
	 * The write order must match readProfile exactly, because the record carries no field names or
	 * version.
	 */
	private void writeProfile(DataOutputStream out) throws IOException {
		int[] stats = { level, attack, defense, maxHitPoints, maxMagicPoints, experience, speed, luck,
				hitPoints, magicPoints, nextExperience, power, freePoints, statPoints, gold };
		for (int i = 0; i < stats.length; i++)
			out.writeInt(stats[i]);
		writeList(out, inventory);
		writeList(out, equipped);
		writeList(out, heroes);
		out.writeInt(currentHero);
		out.writeInt(partySize);
		writeInts(out, partyIds);
		out.writeInt(heroLayouts.length);
		for (int i = 0; i < heroLayouts.length; i++)
			writeInts(out, heroLayouts[i]);
	}

	/** Reads a whole profile block, then applies it: an incomplete block changes nothing. */
	private void readProfile(DataInputStream in) throws IOException {
		// All values go into locals first; no field changes until the last read has succeeded.
		int[] v = new int[15];
		for (int i = 0; i < v.length; i++)
			v[i] = in.readInt();
		Vector bag = readList(in), gear = readList(in), team = readList(in);
		int hero = in.readInt(), size = in.readInt();
		int[] ids = readInts(in);
		// Each layout row needs at least its 4-byte count, so count(in, 4) bounds the number of
		// rows.
		int[][] layouts = new int[count(in, 4)][];
		for (int i = 0; i < layouts.length; i++)
			layouts[i] = readInts(in);
		level = v[0];
		attack = v[1];
		defense = v[2];
		maxHitPoints = v[3];
		maxMagicPoints = v[4];
		experience = v[5];
		speed = v[6];
		luck = v[7];
		hitPoints = v[8];
		magicPoints = v[9];
		nextExperience = v[10];
		power = v[11];
		freePoints = v[12];
		statPoints = v[13];
		gold = v[14];
		// The vectors that were read replace the lists' items outright; each entry is the byte
		// array read for it.
		inventory.items = bag;
		equipped.items = gear;
		heroes.items = team;
		currentHero = hero;
		partySize = size;
		partyIds = ids;
		heroLayouts = layouts;
	}

	private static void writeInts(DataOutputStream out, int[] v) throws IOException {
		out.writeInt(v.length);
		for (int i = 0; i < v.length; i++)
			out.writeInt(v[i]);
	}

	private static void writeBytes(DataOutputStream out, byte[] v) throws IOException {
		out.writeInt(v.length);
		out.write(v);
	}

	/**
	 * Each entry is written with its own byte count (writeBytes), so entries of different sizes
	 * read back with readList.
	 */
	private static void writeList(DataOutputStream out, ItemList list) throws IOException {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++)
			writeBytes(out, list.at(i));
	}

	/** A count of elements of size bytes each that the rest of the record can hold. */
	private static int count(DataInputStream in, int size) throws IOException {
		// ByteArrayInputStream.available() gives the bytes left, so a negative count, or one
		// larger than the rest could hold, throws before any array is allocated. With 8 bytes left
		// and size 4, a count of 3 fails.
		int n = in.readInt();
		if (n < 0 || n > in.available() / size)
			throw new IOException();
		return n;
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] v = new int[count(in, 4)];
		for (int i = 0; i < v.length; i++)
			v[i] = in.readInt();
		return v;
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] v = new byte[count(in, 1)];
		in.readFully(v);
		return v;
	}

	private static Vector readList(DataInputStream in) throws IOException {
		Vector entries = new Vector();
		// Each entry starts with a 4-byte length, hence size 4 for the bound.
		for (int n = count(in, 4); n > 0; n--)
			entries.addElement(readBytes(in));
		return entries;
	}

	/**
	 * A new game (true): no pickups taken, no purchases counted, no checkpoint and no saved
	 * position pending, the start values and lists (startStats). Both: hit and magic points full.
	 */
	public final void reset(boolean newGame) {
		if (newGame) {
			for (int i = 0; i < GameData.collectedItems.length; i++)
				GameData.collectedItems[i] = 0;
			for (int i = 0; i < trackedIds.length; i++) {
				trackedIds[i] = -1;
				trackedCounts[i] = 0;
			}
			// Dropping levelStart, placeX and the checkpoint stops restartLevel, enterLevel and
			// restartFromCheckpoint from reaching a previous game's state.
			levelStart = null;
			placeX = -1;
			MenuScreen.saveData = null;
			startStats();
		}
		// Runs for both kinds of reset; for a new game it follows startStats, which has set the
		// maxima.
		hitPoints = maxHitPoints;
		magicPoints = maxMagicPoints;
	}

	/**
	 * A level has been loaded and started (Resources.finishLoading): a loaded game's position
	 * replaces the start record's, and the state on entering is kept for restartLevel.
	 */
	public final void enterLevel() {
		if (placeX >= 0) {
			// placeX and placeY are in pixels, and the shift turns them back into fixed point.
			// Clearing placeX makes the position apply to one load only.
			posX = placeX << 10;
			posY = placeY << 10;
			placeX = -1;
			if (world != null)
				world.followPlayer();
		}
		// Taken after the placement, so restartLevel reads back the stats and lists as they are at
		// this moment.
		levelStart = exportState();
	}

	/** The state on entering the level comes back; the level restarts at its start record. */
	public final void restartLevel() {
		// Without a snapshot nothing is read back. With withPlace false, readState keeps the
		// current map and leaves placeX alone.
		if (levelStart != null)
			readState(levelStart, false);
		// A player who died at 0 hit points restarts with full hit points; a positive value from
		// the snapshot is kept.
		if (hitPoints <= 0)
			hitPoints = maxHitPoints;
	}

	/** Back to the last record saved or loaded (map and position too), else as restartLevel. */
	public final void restartFromCheckpoint() {
		// A checkpoint that is missing or fails to read falls back to restartLevel; a successful
		// read also queues its map and position.
		if (MenuScreen.saveData == null || !readState(MenuScreen.saveData, true))
			restartLevel();
		if (hitPoints <= 0)
			hitPoints = maxHitPoints;
	}
}
