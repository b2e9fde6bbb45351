/*
 * Exercises the character screen in the running game through key presses on the tabs
 * Party.characterScreen opens. Each test checks the screen's private state (tab, subMode, cursor,
 * quantity, popupChoice, formationIndex) and the player values the screen changes. Values written
 * directly, such as progress and free points, are set under the engine lock so no frame runs
 * mid-change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The character screen (state 19) in the running game. */
public class PartyTest {

    @Test
    public void theBackKeyInPlayShowsTheStats() throws Exception {
        MenuScreen menu = Party.characterScreen(0);
        assertEquals(19, menu.level);
        assertEquals(0, Emulator.intField(menu, "tab"));
        int frame = Engine.getInstance().frameCount;
        Emulator.frames(5);
        assertTrue("the stats tab is drawn frame after frame", Engine.getInstance().frameCount > frame);
        Player p = Sprite2.player;
        assertEquals("base 10 + iron sword 0 (not equipped) + the bound companion's 3", 13, p.attack);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back to play", 5, menu.level);
    }

    @Test
    public void aPointIsSpentAndTakenBackAndBackLeavesTheBar() throws Exception {
        MenuScreen menu = Party.characterScreen(1);
        Player p = Sprite2.player;
        assertEquals(6, p.freePoints);
        // Two FIRE presses open the bound companion's bar, which subMode 2 marks.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals("the bar of the bound companion", 2, Party.subMode(menu));
        // One Right spends 3 points: 6 free become 3, and value 13 of companion 0 goes from 0 to
        // 3. Left undoes it exactly.
        Emulator.press(Emulator.RIGHT);
        assertEquals(3, p.heroes.getValue(13, 0));
        assertEquals(3, p.freePoints);
        Emulator.press(Emulator.LEFT);
        assertEquals("back to the floor the bar opened at", 0, p.heroes.getValue(13, 0));
        assertEquals(6, p.freePoints);
        synchronized (Engine.getInstance()) {
            // Progress 28 with a single free point: the step is limited by the points left, so the
            // value rises to 29 and the points fall to 0.
            p.heroes.setProgress(0, 28);
            p.freePoints = 1;
        }
        Emulator.press(Emulator.RIGHT);
        assertEquals("2 short of the top of 30, 1 point: it goes 1 up", 29, p.heroes.getValue(13, 0));
        assertEquals(0, p.freePoints);
        assertEquals(1, Emulator.intField(menu, "tab"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back closes the bar only", 0, Party.subMode(menu));
        assertEquals(19, menu.level);
    }

    @Test
    public void theSwordIsEquippedAndTwoPotionsOfTheSecondRowDiscarded() throws Exception {
        MenuScreen menu = Party.characterScreen(2);
        Player p = Sprite2.player;
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.FIRE); // popup, equip, slot, confirm
        }
        assertEquals("铁剑", ((ItemData) p.equipped.get(0)).description);
        // Equipping counts at once: the earlier attack of 13 plus the sword's 5 gives 18.
        assertEquals("the sword's 5 count at once", 13 + 5, p.attack);
        assertEquals("the potions", 0, p.inventory.at(0)[0]);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Emulator.intField(menu, "cursor"));
        Emulator.press(Emulator.FIRE); // the potions' popup: discard
        Emulator.press(Emulator.FIRE);
        assertEquals("the quantity box", 4, Party.subMode(menu));
        // Inside the quantity box (subMode 4), Right raises the amount to 2 instead of switching
        // tab. FIRE then discards 2 of the 3 potions, leaving 1.
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, Emulator.intField(menu, "quantity"));
        assertEquals("Right stays in the box", 2, Emulator.intField(menu, "tab"));
        Emulator.press(Emulator.FIRE);
        assertEquals(1, p.inventory.countAt(0));
        assertEquals(1, p.equipped.size());
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE); // the sword's popup: take off / discard
        Emulator.press(Emulator.DOWN);
        assertEquals("the popup's second option", 1, Emulator.intField(menu, "popupChoice"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back closes the popup only", 0, Party.subMode(menu));
        assertEquals(19, menu.level);
    }

    @Test
    public void afterAPopupTheCarouselTurnsBothWays() throws Exception {
        MenuScreen menu = Party.characterScreen(2);
        Emulator.press(Emulator.FIRE); // the item's popup menu, which has its own width
        assertEquals(1, Party.subMode(menu));
        // The second call starts play afresh while the popup above was never closed. The carousel
        // must still turn both ways after it.
        menu = Party.characterScreen(3);
        Player p = Sprite2.player;
        assertEquals(0, p.currentHero);
        int attack = p.attack;
        Emulator.press(Emulator.UP);
        Emulator.frames(6);
        assertEquals("Up turns to the second formation", 1, Emulator.intField(menu, "formationIndex"));
        // Two FIRE presses make formation 1 the currentHero. refresh then recomputes attack, which
        // rises by 5.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, p.currentHero);
        Sprite2.player.refresh(false, true);
        assertEquals("the second formation adds attack", attack + 5, p.attack);
        Emulator.press(Emulator.DOWN);
        Emulator.frames(6);
        assertEquals("Down turns on", 0, Emulator.intField(menu, "formationIndex"));
        Emulator.press(Emulator.RIGHT);
        assertEquals("the companions' detail tab", 4, Emulator.intField(menu, "tab"));
    }
}
