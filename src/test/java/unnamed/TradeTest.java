package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The trading post (state 22) in the running game. The merge tab does not work (see README). */
public class TradeTest {

    private static void fire(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emulator.press(Emulator.FIRE);
        }
    }

    @Test
    public void aPotionIsBoughtForTenGold() throws Exception {
        Party.tradingPost(0);
        Player p = Sprite2.player;
        p.hitPoints = 10;
        Emulator.frames(2);
        fire(2);
        assertEquals(490, p.gold);
        assertEquals(4, p.inventory.countAt(1));
    }

    @Test
    public void shortOfGoldTheOfferOpensAndItsPurchaseEndsUnpaid() throws Exception {
        MenuScreen menu = Party.tradingPost(0);
        Player p = Sprite2.player;
        p.hitPoints = 10;
        p.gold = 5;
        fire(1);
        assertEquals("the top-up offer", 41, menu.level);
        fire(1);
        assertEquals("the purchase dialog", 17, menu.level);
        fire(1);
        Emulator.frames(35);
        assertEquals("back where it came from", 41, menu.level);
        assertEquals("nothing granted", 5, p.gold);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(22, menu.level);
    }

    @Test
    public void refiningTheFirstCompanionTakesItsGold() throws Exception {
        Party.tradingPost(1);
        Player p = Sprite2.player;
        fire(2);
        Emulator.frames(15);
        assertEquals(400, p.gold);
        assertEquals("the refined companion leaves the list", 2, p.heroes.size());
    }

    @Test
    public void theSealedPendantIsUnlockedForTwoHundredGold() throws Exception {
        Party.tradingPost(2);
        Player p = Sprite2.player;
        int i = p.inventory.firstIndex();
        fire(3);
        Emulator.frames(15);
        assertEquals(300, p.gold);
        assertFalse(p.inventory.isLocked(i));
    }

    @Test
    public void aPotionIsSoldForItsPrice() throws Exception {
        Party.tradingPost(4);
        Player p = Sprite2.player;
        // passing the unlock tab sorted the bag by item id: the potions come first
        assertEquals(0, p.inventory.at(0)[0]);
        fire(2);
        assertEquals(510, p.gold);
        assertEquals(2, p.inventory.countAt(0));
    }
}
