package unnamed;

/**
 * The player's data: stats, gold, the item/equipment/hero lists, the party formation and the
 * save records. The actor part lives in PlayerUnit.
 */
public class Player extends Sprite2 {

	// bag size after the options store is applied
	public static int defaultCapacity = 30;

	// purchase counters of bought items: id (-1 = free slot) and count
	public static int[] trackedIds = { -1, -1, -1, -1, -1, -1, -1, -1 };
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
		gold = gold > amount ? gold - amount : 0;
	}

	public final void addScore(int value) {
		experience += value;
	}

	/** Restores hit points, at most to the maximum. */
	public final void addHits(int amount) {
		hitPoints = Math.min(maxHitPoints, hitPoints + amount);
	}

	public final void addPower(int amount) {
		power += amount;
	}

	/** Picks up item id at (x, y). */
	public final void collectItem(int id, int x, int y) {
	}

	/** Drops party member i, then recomputes the derived stats. */
	public final void removeAt(int i) {
		heroes.remove(i);
		refresh(false, true);
	}

	/** Recomputes the derived stats. */
	public final void refresh(boolean full, boolean party) {
	}

	public final boolean canAssign(int layout) {
		return layout >= 0 && layout < heroLayouts.length;
	}

	public final String summaryText() {
		return "";
	}

	// true: the shop's gauge item (entry 3 / entry 7) is full and cannot be bought
	public final boolean isShopLocked() {
		return false;
	}

	public final boolean isQiLocked() {
		return false;
	}

	/** Cheat: grants everything. */
	public final void grantAll(boolean all) {
	}

	// save records: slot record 1 and 2, settings record 2
	public final byte[] exportState() {
		return new byte[1];
	}

	public final byte[] exportExtras() {
		return new byte[3];
	}

	public final byte[] getQuickSaveData() {
		return new byte[1];
	}

	public final void loadState(byte[] data) {
	}

	public final void loadProgress(byte[] data) {
	}

	public final void loadProfile(byte[] data) {
	}

	/** New game (true) or reset of the session. */
	public final void reset(boolean newGame) {
	}

	public final void restartLevel() {
	}

	public final void restartFromCheckpoint() {
	}
}
