/*
 * Drives the trading post with simulated key presses. Each test opens the post through
 * Party.tradingPost, then checks gold, bag contents and private menu fields through
 * Emulator.intField and Emulator.field. The gold asserts fit a start of 500: 440 after two at 30,
 * 260 after two at 120, 300 after a 200 unlock. drawn and drawFrame paint one frame under the
 * engine's monitor, either to collect the strings drawn or only to check that drawing does not
 * throw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The trading post (state 22) and its top-up offer (state 41) in the running game. */
public class TradeTest {

    /**
     * Each loop presses FIRE once, so n of 0 presses nothing.
     */
    private static void fire(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emulator.press(Emulator.FIRE);
        }
    }

    /**
     * Each loop presses DOWN once; n of 0 presses nothing.
     */
    private static void down(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emulator.press(Emulator.DOWN);
        }
    }

    @Test
    public void twoOfTheSecondRowAreBought() throws Exception {
        MenuScreen menu = Party.tradingPost(0);
        Player p = Sprite2.player;
        p.magicPoints = 10;
        Emulator.frames(2);
        down(1);
        fire(1);
        // After RIGHT the count is 2 and tab is still 0, so RIGHT acts on the quantity box rather
        // than switching tabs.
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, Emulator.intField(menu, "buyCount"));
        assertEquals("Right stays in the quantity box", 0, Emulator.intField(menu, "tab"));
        fire(1);
        // 440 is 500 less 2 × 30.
        assertEquals("two 清心露 at 30", 440, p.gold);
        // at(3)[0] is read as the item id of bag slot 3, as at(0)[0] is in the sell test.
        assertEquals(1, p.inventory.at(3)[0]);
        assertEquals(2, p.inventory.countAt(3));
    }

    @Test
    public void theOfferShowsItsProductLinesAndReopensOnItsFirstChoice() throws Exception {
        MenuScreen menu = Party.tradingPost(0);
        Player p = Sprite2.player;
        p.hitPoints = 10;
        p.gold = 5;
        // With 5 gold, this FIRE opens state 41 rather than a purchase.
        fire(1);
        assertEquals("the top-up offer", 41, menu.level);
        String text = drawn(menu);
        // The lines are joined in drawing order, so startsWith tests the first string drawn.
        assertTrue(text, text.startsWith("您是否购买："));
        assertTrue(text, text.indexOf("购买金钱5000") > 0 && text.indexOf("购买金钱20000") > 0);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Emulator.intField(menu, "offerChoice"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(22, menu.level);
        fire(1);
        assertEquals(41, menu.level);
        // Going back to 22 and in again resets the choice from 1 to 0.
        assertEquals(0, Emulator.intField(menu, "offerChoice"));
        fire(1);
        assertEquals("the purchase dialog", 17, menu.level);
        fire(1);
        // After 35 frames the dialog has returned to state 41 and gold is still 5.
        Emulator.frames(35);
        assertEquals("back where it came from", 41, menu.level);
        assertEquals("nothing granted", 5, p.gold);
    }

    /** The lines one frame of the current screen draws. */
    private static String drawn(MenuScreen menu) throws Exception {
        final List<String> lines = new ArrayList<String>();
        // Only drawString is recorded, in call order; getFont returns the default font.
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                lines.add(s);
            }

            public Font getFont() {
                return Font.getDefaultFont();
            }
        };
        synchronized (Engine.getInstance()) {
            menu.updateScreen(g);
        }
        return String.join("\n", lines);
    }

    private static void drawFrame(MenuScreen menu) {
        synchronized (Engine.getInstance()) {
            // The 240×320 image matches the screen size asserted in StartTest; nothing is read
            // back.
            menu.updateScreen(Image.createImage(240, 320).getGraphics());
        }
    }

    @Test
    public void everyRankUpTheTableAllowsIsDoneAndBothScreensStillDraw() throws Exception {
        MenuScreen menu = Party.tradingPost(1);
        Player p = Sprite2.player;
        fire(1);
        // With the first bar not full, FIRE only sets message 174 and subMode stays 0.
        assertEquals("阿青's bar is not full", GameBase.menuLabels[174], Emulator.field(menu, "messageText"));
        assertEquals(0, Party.subMode(menu));
        p.heroes.setProgress(0, 30);
        fire(2);
        Emulator.frames(15);
        assertEquals(400, p.gold);
        // The ranked-up companion is removed, leaving 2, and findIndex(true) finds the next bound
        // one at 0.
        assertEquals("the ranked-up companion leaves the list", 2, p.heroes.size());
        assertEquals("the next one is bound", 0, p.heroes.findIndex(true));
        p.heroes.setProgress(0, 45); // 石头's bar full
        fire(1);
        assertEquals("石头 is at the top rank", GameBase.menuLabels[76], Emulator.field(menu, "messageText"));
        assertEquals(0, Party.subMode(menu));
        p.heroes.setProgress(1, 60); // 小雨's bar full
        down(1);
        fire(2);
        Emulator.frames(15);
        // Gold goes from 400 to 100, so this second rank-up costs 300.
        assertEquals(100, p.gold);
        assertEquals(1, p.heroes.size());
        // Removing the last row moves the cursor onto the new last row.
        assertEquals("on the new last row", 0, Emulator.intField(menu, "cursor"));
        drawFrame(menu);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        // This presses back at most 20 times, stopping on state 19.
        for (int i = 0; i < 20 && menu.level != 19; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        Party.toTab(menu, 1);
        assertEquals("the character screen's companion list", 1, Emulator.intField(menu, "tab"));
        drawFrame(menu);
    }

    @Test
    public void theSealedPendantIsUnlockedForTwoHundredGoldAndThenNeedsNone() throws Exception {
        MenuScreen menu = Party.tradingPost(2);
        Player p = Sprite2.player;
        // The index of the first locked item is taken before the unlock, so the same slot can be
        // checked afterwards.
        int i = p.inventory.firstLocked();
        fire(3);
        Emulator.frames(15);
        assertEquals(300, p.gold);
        assertFalse(p.inventory.isLocked(i));
        fire(1);
        // A second FIRE with nothing locked gives message 73 and no sub-mode.
        assertEquals("nothing sealed is left", GameBase.menuLabels[73], Emulator.field(menu, "messageText"));
        assertEquals(0, Party.subMode(menu));
    }

    @Test
    public void twoBoughtSwordsAreMergedIntoTheLowerOne() throws Exception {
        MenuScreen menu = Party.tradingPost(0);
        Player p = Sprite2.player;
        // Emptying the bag leaves only the two swords bought here.
        p.inventory.items.removeAllElements();
        down(5);
        fire(1);
        Emulator.press(Emulator.RIGHT);
        fire(1); // two 铁剑 at 120 in one purchase, each an owned piece
        assertEquals(260, p.gold);
        // Each sword is its own entry, so size is 2.
        assertEquals(2, p.inventory.size());
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(3, Emulator.intField(menu, "tab"));
        down(1);
        fire(2);
        // Row 2 is picked first; UP and FIRE then pick the other.
        assertEquals("the first piece chosen", 2, Party.subMode(menu));
        Emulator.press(Emulator.UP);
        fire(1);
        assertEquals("the merge asks", 3, Party.subMode(menu));
        assertEquals(100, Emulator.intField(menu, "mergeCost"));
        fire(1);
        Emulator.frames(15);
        assertEquals(0, Party.subMode(menu));
        assertEquals("the top piece went into the lower one", 1, p.inventory.size());
        assertEquals(1, p.inventory.getLevel(0));
        // Merging lifts the kept piece to level 1 and power to 2.
        assertEquals(2, p.power);
        // mergeCost reads 100, yet gold stays 260.
        assertEquals("no gold charged", 260, p.gold);
        assertEquals("the cursor stays on the list", 0, Emulator.intField(menu, "cursor"));
        assertEquals(0, Emulator.intField(menu, "firstRow"));
    }

    @Test
    public void theSwordOfTheSecondRowIsSoldForItsPrice() throws Exception {
        MenuScreen menu = Party.tradingPost(4);
        Player p = Sprite2.player;
        // passing the unlock tab sorted the bag by item id: the potions come first
        assertEquals(0, p.inventory.at(0)[0]);
        down(1);
        fire(2);
        assertEquals(1, Emulator.intField(menu, "cursor"));
        assertEquals(620, p.gold);
        // After the sale the first slot holds 3, with 2 entries left.
        assertEquals(3, p.inventory.countAt(0));
        assertEquals(2, p.inventory.size());
    }
}
