/*
 * Describes one item and builds its effect text, which is chosen by effectType first and kind
 * second.
 */
package unnamed;

/** An item definition: shop rows and the entries of the bag and equipment lists. */
public final class ItemData {

	public String description;
	// icon: sprite index in Sprite.table (iconSprite) and frame in it (iconFrame)
	public int iconSprite, iconFrame;
	// map pickup actor and its frame
	public int actorType, frameId;
	// kind: 0 consumable, 1 weapon, 2 armour, 8 charm, 10 quest piece; effectType 3 hit points,
	// 7 magic points
	public int price, requiredLevel, kind, effectType;
	// stack size (more than 1 marks a consumable); amount restored or attack/defense bonus
	public int stack, value;

	public final boolean isConsumable() {
		// Stack size is the only test for a consumable; kind is not consulted.
		return stack > 1;
	}

	public final int getPrice() {
		return price;
	}

	/** Effect text of count of the item (the level and flag are not shown). */
	public final String describe(int level, int unused, boolean full, int count) {
		StringBuffer s = new StringBuffer(description);
		if (count > 1)
			s.append(" x").append(count);
		// effectType outranks kind, so effectType 3 shows healing even for a weapon. For example,
		// description Herb, count 3, effectType 3 and value 50 give "Herb x3：回复体力50".
		if (effectType == 3)
			s.append("：回复体力").append(value);
		else if (effectType == 7)
			s.append("：回复真气").append(value);
		else if (kind == 1 || kind == 8)
			s.append("：攻击+").append(value);
		else if (kind == 2)
			s.append("：防御+").append(value);
		return s.toString();
	}
}
