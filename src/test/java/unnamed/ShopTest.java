/*
 * Walks from play into the shop, moves to its second row and opens the purchase dialog, then lets
 * the purchase end without payment and checks that gold and the bag are unchanged. States are read
 * from menu.level and from the shop's private product field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop (state 9, row 0 of the in-game menu) and the purchase dialog (17). */
public class ShopTest {

    @Test
    public void theSecondRowLeadsToItsOwnPurchaseWhichEndsUnpaid() throws Exception {
        MenuScreen menu = Party.play();
        Player p = Sprite2.player;
        // From play, two OKs reach row 0 of the in-game menu, the shop.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals("the shop", 9, menu.level);
        Emulator.press(Emulator.DOWN);
        Engine engine = Engine.getInstance();
        synchronized (engine) {
            // OK pressed after a frame has read the keys and before the shop clears them
            engine.keyPressed(Emulator.FIRE);
            engine.keyReleased(Emulator.FIRE);
            engine.clearKeys();
        }
        Emulator.frames(3);
        assertEquals("the purchase dialog", 17, menu.level);
        assertEquals("product 1, the row's own", 1, Emulator.intField(Emulator.field(menu, "shop"), "product"));
        Emulator.press(Emulator.FIRE);
        // 35 frames let the dialog end without payment and return to the shop.
        Emulator.frames(35);
        assertEquals(9, menu.level);
        assertEquals(500, p.gold);
        assertEquals(3, p.inventory.size());
        assertEquals("no 清心露 (product 1's item)", 0, p.inventory.getCount(1, 1));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
    }
}
