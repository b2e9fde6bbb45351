/*
 * Keeps a vector of 16-byte records, one per bag entry, equipment slot or hero, and reads each
 * byte as 0..255 through & 0xFF. Consumables stack in a single entry capped at 255, while every
 * other item takes one entry per piece. add, addBought and addSealed create entries; reduce,
 * removeItem, remove and compact delete them. Byte 2 holds the flags, and sort puts locked entries
 * last so that firstLocked and lockedCount can treat them as a tail range. The constructor flag
 * decides whether ids resolve through Resources.items or Resources.heroes.
 */
package unnamed;

import java.util.Vector;

/**
 * A list of entries (bag, equipment slots, heroes). Each entry is a byte[RECORD] record:
 * [0] definition id, [1] count, [2] flags, [3] own sale price, [4] level, [5] source map,
 * [13] hero progress. Field k of the getters is byte k of the record.
 */
public final class ItemList {

	private static final int RECORD = 16;
	/**
	 * Bit masks for byte 2 of a record; several can be set at once.
	 */
	private static final int LOCKED = 1, NEW = 2, UNKNOWN = 4, OWNED = 8;

	public Vector items = new Vector();
	/**
	 * Limits the number of entries, not the total count; GameFlow.applyState overwrites it for the
	 * player's bag.
	 */
	public int capacity = 99;
	// entries are heroes (Resources.heroes) instead of items (Resources.items)
	private final boolean heroList;

	public ItemList(boolean heroList) {
		this.heroList = heroList;
	}

	public static ItemData byId(int id) {
		return Resources.items[id];
	}

	public final int size() {
		return items.size();
	}

	public final int usedCount() {
		return items.size();
	}

	/** Raw record of entry i. */
	public final byte[] at(int i) {
		return (byte[]) items.elementAt(i);
	}

	/** Definition of entry i: an ItemData, or a Hero in the hero list; null past the end. */
	public final Object get(int i) {
		if (i < 0 || i >= items.size())
			return null;
		// Masking turns the signed byte into 0..255, so ids above 127 index correctly.
		int id = at(i)[0] & 0xFF;
		return heroList ? Resources.heroes[id] : Resources.items[id];
	}

	public final Hero getHero(int i, boolean any) {
		// On an item list the cast throws ClassCastException; past the end it returns null.
		return (Hero) get(i);
	}

	public final int getValue(int k, int i) {
		// k is a byte index into the record, 0..15.
		return at(i)[k] & 0xFF;
	}

	/** Sets the hero progress (field 13) of entry i. */
	public final void setProgress(int i, int v) {
		at(i)[13] = (byte) v;
	}

	public final int countAt(int i) {
		return at(i)[1] & 0xFF;
	}

	public final int countOf(int i) {
		return countAt(i);
	}

	public final int getLevel(int i) {
		return at(i)[4] & 0xFF;
	}

	// past the end no flag is set (the unlock tab asks for the row after the last)
	private boolean flag(int i, int f) {
		// Bounds are checked, so asking about index size() answers false instead of throwing.
		return i >= 0 && i < items.size() && (at(i)[2] & f) != 0;
	}

	private void clearFlag(int i, int f) {
		at(i)[2] &= ~f;
	}

	public final boolean isLocked(int i) {
		return flag(i, LOCKED);
	}

	public final boolean isNew(int i) {
		return flag(i, NEW);
	}

	public final boolean isKnown(int i) {
		return !flag(i, UNKNOWN);
	}

	public final boolean isOwned(int i) {
		return flag(i, OWNED);
	}

	public final int getPrice(int i) {
		return at(i)[3] & 0xFF;
	}

	/** Entry i is equipment (not a consumable). */
	public final boolean isEquipment(int i) {
		// i must be a valid index of an item list, because the definition is cast to ItemData and
		// used directly.
		return !((ItemData) get(i)).isConsumable();
	}

	public final int getKind(int i) {
		return ((ItemData) get(i)).kind;
	}

	/** Clears the "new" mark of entry i. */
	public final void clearNew(int i) {
		clearFlag(i, NEW);
	}

	/** Marks entry i locked (a companion bound to the party). */
	public final void lock(int i) {
		at(i)[2] |= LOCKED;
	}

	/** Unseals entry i. */
	public final void unlock(int i) {
		clearFlag(i, LOCKED);
	}

	/** First index whose locked flag equals flag, -1 if none. */
	public final int findIndex(boolean flag) {
		// findIndex(false) finds the first unlocked entry and findIndex(true) the first locked
		// one.
		for (int i = 0; i < items.size(); i++)
			if (isLocked(i) == flag)
				return i;
		return -1;
	}

	private int indexOf(int id) {
		for (int i = 0; i < items.size(); i++)
			if ((at(i)[0] & 0xFF) == id)
				return i;
		return -1;
	}

	/** Sum of field k over the entries of item id. */
	public final int getCount(int k, int id) {
		int sum = 0;
		for (int i = 0; i < items.size(); i++)
			if ((at(i)[0] & 0xFF) == id)
				sum += at(i)[k] & 0xFF;
		return sum;
	}

	/** How many of item id are held; 0 when fewer than n. */
	public final int countOf(int id, int n) {
		int held = getCount(1, id);
		// All or nothing: 3 held with n 5 gives 0, and 7 held with n 5 gives 7.
		return held >= n ? held : 0;
	}

	private boolean stacks(int id) {
		// A hero list never stacks, and an id without a definition counts as non-stacking.
		return !heroList && Resources.items != null && Resources.items[id] != null && Resources.items[id].isConsumable();
	}

	/** 0 when n of item id fit, 2 when the list is full (also the reason code). */
	public final int checkUse(int id, int n) {
		int i = indexOf(id);
		// A consumable already held fits whenever its stack stays within 255, whatever the
		// capacity.
		if (stacks(id) && i >= 0 && countAt(i) + n <= 255)
			return 0;
		// Otherwise the new entries are counted, one for a new stack or n for equipment. For
		// example, 28 entries, capacity 30 and 3 swords give 31, so the answer is 2.
		return items.size() + (stacks(id) ? 1 : n) <= capacity ? 0 : 2;
	}

	/** Adds n of item id, picked up on map source; each piece of equipment is an entry of its own. */
	public final void add(int id, int n, int source, boolean known) {
		int i = indexOf(id);
		if (stacks(id) && i >= 0) {
			// The stack is capped at 255; 250 plus 10 stores 255.
			at(i)[1] = (byte) Math.min(255, countAt(i) + n);
			return;
		}
		// One pass for a new stack, or n passes for equipment, with each piece its own entry of
		// count 1.
		for (int k = stacks(id) ? 1 : n; k > 0; k--) {
			byte[] e = new byte[RECORD];
			e[0] = (byte) id;
			e[1] = (byte) (stacks(id) ? n : 1);
			// Byte 2 starts as NEW alone, so a fresh entry is unlocked, unowned and known.
			e[2] = NEW;
			e[5] = (byte) source;
			items.addElement(e);
		}
	}

	/**
	 * Adds n of item id bought at the trading post: a piece of equipment comes as an owned piece
	 * (the merge tab takes two of them) that sells back for half its price.
	 */
	public final void addBought(int id, int n, int source, boolean known) {
		add(id, n, source, known);
		// For equipment, add appended exactly n entries at the end, so the last n records are the
		// ones just bought; a consumable runs this loop zero times.
		for (int k = stacks(id) ? 0 : n; k > 0; k--) {
			byte[] e = at(items.size() - k);
			e[2] |= OWNED;
			// Half the price by integer division, kept in one byte that getPrice reads back as
			// 0..255; price 300 gives 150.
			e[3] = (byte) (Resources.items[id].price / 2);
		}
	}

	/** Why item id cannot be added: the list is full. */
	public final String getDescription(int id) {
		return Resources.items[id].description + "：背包已满";
	}

	/** Removes n from the count of entry i; the entry goes when none is left. */
	public final void reduce(int i, int n) {
		// When n is at least the count the entry is removed, and every later index shifts down by
		// one.
		int left = countAt(i) - n;
		if (left > 0)
			at(i)[1] = (byte) left;
		else
			items.removeElementAt(i);
	}

	/** Removes n of item id. */
	public final void removeItem(int id, int n) {
		// Walks from the end so that removals do not shift entries still to be visited; with two
		// swords and n 1, only the later one goes. n drops by the whole count, so the loop stops
		// once the request is covered.
		for (int i = items.size() - 1; i >= 0 && n > 0; i--) {
			if ((at(i)[0] & 0xFF) == id) {
				int c = countAt(i);
				reduce(i, Math.min(c, n));
				n -= c;
			}
		}
	}

	public final void remove(int i) {
		items.removeElementAt(i);
	}

	/** Puts entry at pos, replacing what is there (equipment slot) or appending. */
	public final void insert(byte[] entry, int pos) {
		// A position at or past the end appends, so no gap is left.
		if (pos < items.size())
			items.setElementAt(entry, pos);
		else
			items.addElement(entry);
	}

	/** Drops entries whose count reached 0. */
	public final void compact() {
		// Walks backwards so that a removal does not skip the next entry.
		for (int i = items.size() - 1; i >= 0; i--)
			if (countAt(i) == 0)
				items.removeElementAt(i);
	}

	// sealed entries sort after the others
	private int sortKey(byte[] e) {
		// The locked bit adds 256 to the key, so every locked entry sorts after every unlocked
		// one, and ids 0..255 order the entries within each group.
		return (e[2] & LOCKED) * 256 + (e[0] & 0xFF);
	}

	/** Orders the entries by definition id, the sealed ones last. */
	public final void sort() {
		// Insertion sort on the vector; the strict > keeps entries with equal keys in their
		// existing order.
		for (int i = 1; i < items.size(); i++) {
			byte[] e = at(i);
			int j = i;
			for (; j > 0 && sortKey(at(j - 1)) > sortKey(e); j--)
				items.setElementAt(items.elementAt(j - 1), j);
			// Drops the saved record into the gap the shifting opened.
			items.setElementAt(e, j);
		}
	}

	public final void refresh() {
		compact();
	}

	/** The trading post opens: every entry counts as seen (no "new" marks). */
	public final void reset() {
		for (int i = 0; i < items.size(); i++)
			clearFlag(i, NEW);
	}

	/** First index and row count of the sealed entries (the unlock tab; sort puts them last). */
	public final int firstLocked() {
		for (int i = 0; i < items.size(); i++)
			if (isLocked(i))
				return i;
		// Returns size() when nothing is locked, so lockedCount gives 0 and the range is empty.
		return items.size();
	}

	public final int lockedCount() {
		return items.size() - firstLocked();
	}

	/**
	 * True refuses equipping into slot: slots 1 and 2 are closed until bought (product 12), and
	 * the item may need a higher player level.
	 */
	public final boolean canEquip(int slot, int requiredLevel) {
		// && binds before ||, so this refuses a slot above 0 while Billing.enabled is false, or a
		// player below requiredLevel; slot 0 with required level 10 and player level 8 is refused.
		return slot > 0 && !Billing.enabled || Sprite2.player != null && requiredLevel > Sprite2.player.level;
	}

	/** Gold a merge costs, by the sum of the two pieces' kinds. */
	public final int mergeCost(int kinds) {
		// For example, kinds 3 costs 50 + 75 = 125 gold.
		return 50 + kinds * 25;
	}

	/** Power a merged piece of the given level adds. */
	public final int bonusForLevel(int level) {
		return level * 2;
	}

	/** The piece a refine takes: the first sealed entry, else the first entry; and its count. */
	public final int selectedItemId() {
		// Without a locked entry, index 0 is used; an empty list gives 0 without reading any
		// record.
		int i = firstLocked() < items.size() ? firstLocked() : 0;
		return items.size() > 0 ? at(i)[0] & 0xFF : 0;
	}

	public final int selectedCount() {
		int i = firstLocked() < items.size() ? firstLocked() : 0;
		return items.size() > 0 ? countAt(i) : 0;
	}

	/** Adds a sealed entry of item id (unlocking costs 200 gold; it sells for price afterwards). */
	public final void addSealed(int id, int price) {
		add(id, 1, 0, true);
		byte[] e = at(items.size() - 1);
		// Works on the last record, the one add appended for a non-stacking item. It replaces the
		// NEW flag, so the entry is locked and owned but not marked new.
		e[2] = LOCKED | OWNED;
		e[3] = (byte) price;
	}
}
