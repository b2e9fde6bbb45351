/*
 * Tests the bag, price and companion rules directly on ItemList, item and Hero objects built from
 * the res/ tables, with no emulator. The tables are loaded once into the static Resources fields
 * before any test runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the bag, the prices, merging and sealed items (the tables of res/, no emulator). */
public class PartyRulesTest {

    @BeforeClass
    public static void tables() {
        Resources.items = Resources.readItems("/res/items.txt");
        Resources.heroes = Hero.readTable("/res/heroes.txt");
    }

    @Test
    public void aFullBagRefusesNewEntriesButStacksHeldConsumables() {
        ItemList bag = new ItemList(false);
        bag.capacity = 2;
        bag.add(0, 3, 0, true);
        // As these asserts show, checkUse returns 0 when the entry can go in and 2 when the bag is
        // full.
        assertEquals(0, bag.checkUse(2, 1));
        bag.add(2, 1, 0, true);
        assertEquals("full", 2, bag.checkUse(5, 1));
        // Item 0 is already held, so 10 more stack onto its entry: 3 + 10 = 13. The entry count
        // stays at the capacity of 2.
        assertEquals("a held consumable still stacks", 0, bag.checkUse(0, 10));
        bag.add(0, 10, 0, true);
        assertEquals(13, bag.countAt(0));
        assertEquals(2, bag.size());
    }

    @Test
    public void pricesComeFromTheTables() {
        assertEquals(10, Resources.items[0].getPrice());
        assertEquals(120, Resources.items[2].getPrice());
        assertEquals(16, GameFlow.variants.length);
        for (int i = 0; i < GameFlow.variants.length; i++) {
            assertTrue("every product has a price", GameFlow.variants[i] > 0);
        }
    }

    @Test
    public void mergeCostGrowsWithTheKindsOfBothPieces() {
        ItemList bag = new ItemList(false);
        // The argument is the sum of both pieces' kinds, here 1 + 2 = 3, which mergeCost prices at
        // 125.
        assertEquals("weapon (1) + armour (2)", 125, bag.mergeCost(1 + 2));
        assertEquals(4, bag.bonusForLevel(2));
    }

    @Test
    public void sealedEntriesSortLastAndUnlock() {
        ItemList bag = new ItemList(false);
        bag.addSealed(8, 30);
        bag.add(2, 1, 0, true);
        assertTrue(bag.isLocked(0));
        assertTrue(bag.isOwned(0));
        assertEquals(30, bag.getPrice(0));
        bag.sort();
        // The sealed item was added first at index 0. After sort() the bought item leads and the
        // sealed one sits at index 1.
        assertEquals("the sealed pendant goes last", 1, bag.firstLocked());
        assertEquals(1, bag.lockedCount());
        assertEquals(8, bag.selectedItemId());
        // unlock takes the index after sorting, so 1 is the sealed entry.
        bag.unlock(1);
        assertFalse(bag.isLocked(1));
        assertEquals(0, bag.lockedCount());
    }

    @Test
    public void boughtEquipmentIsAnOwnedPieceAndPastTheEndNothingIsOwned() {
        ItemList bag = new ItemList(false);
        bag.addBought(2, 1, 1, false);
        bag.addBought(0, 2, 1, false);
        assertTrue("a sword to merge", bag.isOwned(0));
        // Sell-back is half the table price: 120 / 2 = 60.
        assertEquals("it sells back for half of 120", 60, bag.getPrice(0));
        assertFalse("potions are no pieces", bag.isOwned(1));
        // Index 2 is past both entries, and isOwned and isLocked return false there rather than
        // failing.
        assertFalse(bag.isOwned(2));
        assertFalse(bag.isLocked(2));
    }

    @Test
    public void theCompanionTableHoldsTheRefineCosts() {
        Hero h = Resources.heroes[0];
        assertEquals(100, h.costGold);
        assertFalse(h.isFull());
        assertTrue(Resources.heroes[2].isAvailable());
    }
}
