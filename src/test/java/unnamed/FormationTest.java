package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The formation carousel (state 19, tab 3), in a JVM of its own: the carousel's selected
 * formation (maxLevel) is also the width of the popup menus (drawPathMenu), so after any popup
 * the carousel indexes past the formations (unjoined, see the report).
 */
public class FormationTest {

    @Test
    public void theCarouselTurnsToTheNextFormation() throws Exception {
        MenuScreen menu = Party.characterScreen(3);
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
