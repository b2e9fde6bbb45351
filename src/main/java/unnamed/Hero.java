/*
 * Holds one companion row and builds the companion table from a text file with one companion per
 * line. Each kept line splits into at least fourteen words, which readTable parses in a fixed
 * field order.
 */
package unnamed;

/** A companion of the hero list (Resources.heroes, res/heroes.txt). */
public final class Hero {

	// rank: grade letter, description: level number (both shown before "级")
	public String name, title, rank, description;
	// 0..4: label of the class; icon: frame in Sprite.sprites[69]; flag 0: the bar can be filled
	public int category, icon, flag;
	// attack and defense bonus (getStat 1 and 2)
	private int attack, defense;
	// points that fill the training bar (list field 13), bar value a refine needs
	public int maxValue, refineLevel;
	// refine cost: item id, how many of it, gold
	public int itemId, needCount, costGold;
	// cannot be sent away
	public boolean available;

	public final boolean isAvailable() {
		return available;
	}

	public final int getStat(int k) {
		// Any k other than 1 returns defense.
		return k == 1 ? attack : defense;
	}

	/** No further refine: the bar value a refine needs is past the bar. */
	public final boolean isFull() {
		// For example, refineLevel 12 with maxValue 10 counts as full, while 10 with 10 does not.
		return refineLevel > maxValue;
	}

	/**
	 * Reads res/heroes.txt: icon category max refine item need cost fixed attack defense name
	 * title grade level.
	 */
	static Hero[] readTable(String path) {
		String[] lines = Resources.readTable(path);
		java.util.Vector list = new java.util.Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] w = Resources.words(lines[i]);
			// Lines of fewer than fourteen words, such as blank ones, are skipped and extra words
			// are ignored; a number field that does not parse throws NumberFormatException.
			if (w.length < 14)
				continue;
			Hero h = new Hero();
			h.icon = Integer.parseInt(w[0]);
			h.category = Integer.parseInt(w[1]);
			h.maxValue = Integer.parseInt(w[2]);
			h.refineLevel = Integer.parseInt(w[3]);
			h.itemId = Integer.parseInt(w[4]);
			h.needCount = Integer.parseInt(w[5]);
			h.costGold = Integer.parseInt(w[6]);
			// Only the exact word 1 sets available; any other word leaves it false.
			h.available = w[7].equals("1");
			h.attack = Integer.parseInt(w[8]);
			h.defense = Integer.parseInt(w[9]);
			h.name = w[10];
			h.title = w[11];
			h.rank = w[12];
			h.description = w[13];
			list.addElement(h);
		}
		// The array is sized by the lines kept, so a hero's index counts only valid lines.
		Hero[] table = new Hero[list.size()];
		list.copyInto(table);
		return table;
	}
}
