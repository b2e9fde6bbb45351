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
    public void aFreePointGoesIntoTheFirstCompanionsBar() throws Exception {
        MenuScreen menu = Party.characterScreen(1);
        Player p = Sprite2.player;
        assertEquals(6, p.freePoints);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals("the bar of the bound companion", 2, Party.subState(menu));
        Emulator.press(Emulator.RIGHT);
        assertEquals(3, p.heroes.getValue(13, 0));
        assertEquals(3, p.freePoints);
        assertEquals(1, Emulator.intField(menu, "tab"));
    }

    @Test
    public void theSwordIsEquippedTakenOffAndAPotionDiscarded() throws Exception {
        MenuScreen menu = Party.characterScreen(2);
        Player p = Sprite2.player;
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals(1, p.equipped.size());
        assertEquals("铁剑", ((ItemData) p.equipped.get(0)).description);
        assertEquals(2, p.inventory.size());
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals("taken off to the end of the bag", 0, p.equipped.size());
        assertEquals(3, p.inventory.countAt(0));
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals("one potion discarded", 2, p.inventory.countAt(0));
        assertEquals(19, menu.level);
    }

    @Test
    public void afterAPopupTheCarouselTurnsToTheNextFormation() throws Exception {
        MenuScreen menu = Party.characterScreen(2);
        Emulator.press(Emulator.FIRE); // the item's popup menu, which has its own width
        assertEquals(1, Party.subState(menu));
        menu = Party.characterScreen(3);
        Player p = Sprite2.player;
        assertEquals(0, p.currentHero);
        int attack = p.attack;
        Emulator.press(Emulator.DOWN);
        Emulator.frames(6);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, p.currentHero);
        Sprite2.player.refresh(false, true);
        assertEquals("the second formation adds attack", attack + 5, p.attack);
        Emulator.press(Emulator.RIGHT);
        assertEquals("the companions' detail tab", 4, Emulator.intField(menu, "tab"));
    }
}
