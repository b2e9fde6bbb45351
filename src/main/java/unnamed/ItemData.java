package unnamed;

/** An item definition: shop rows and the entries of the bag and equipment lists. */
public final class ItemData {

	public String description;
	// icon: sprite index in Sprite.table (minLevel) and frame in it (maxLevel)
	public int minLevel, maxLevel;
	// map pickup actor and its frame
	public int actorType, frameId;
	public int price, requiredLevel, kind, effectType;
	// stack size; more than 1 marks a consumable
	public int stack;

	public final boolean isConsumable() {
		return stack > 1;
	}

	public final int getScaledPrice() {
		return price;
	}

	/** Effect text of the item at the given level and count. */
	public final String describe(int level, int value, boolean full, int count) {
		return description;
	}

	public final String computeValue(int level, int value, boolean full, int count) {
		return describe(level, value, full, count);
	}
}
