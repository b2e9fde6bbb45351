package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop (state 9, row 0 of the in-game menu) and the purchase dialog (17). */
public class ShopTest {

    @Test
    public void aPurchaseEndsUnpaidGrantsNothingAndReturnsToTheShop() throws Exception {
        MenuScreen menu = Party.play();
        Player p = Sprite2.player;
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals("the shop", 9, menu.level);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("the purchase dialog", 17, menu.level);
        Emulator.press(Emulator.FIRE);
        Emulator.frames(35);
        assertEquals(9, menu.level);
        assertEquals(500, p.gold);
        assertEquals(3, p.inventory.size());
        assertEquals(3, p.inventory.countAt(1));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
    }
}
