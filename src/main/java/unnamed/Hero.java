package unnamed;

/** A hero/companion definition of the hero list. */
public final class Hero {

	public String name, title, rank, description;
	// 0..4: label of the class; icon: frame in Sprite.sprites[69]
	public int id, category, icon, flag;
	// target of list field 13 and the level needed to refine
	public int maxValue, refineLevel;
	// refine cost: item id, how many of it, gold
	public int itemId, needCount, costGold;
	public int[] stats = new int[3];
	public boolean available;

	public final boolean isAvailable() {
		return available;
	}

	public final boolean isFull() {
		return refineLevel >= maxValue;
	}

	public final int getStat(int k) {
		return stats[k];
	}
}
