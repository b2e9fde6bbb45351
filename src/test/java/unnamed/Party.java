/*
 * Brings the running game to a known point for the party tests. play() backs out of any screen a
 * previous test left open, reaches state 5 and resets the player. The other helpers open a party
 * screen from play and press Right until the wanted tab shows.
 */
package unnamed;

/** Test helpers of the party screens: a fresh new game in play, the screens and their tabs. */
final class Party {

    /** In play on map 0 with the start values of a new game. */
    static MenuScreen play() throws Exception {
        MenuScreen menu = Emulator.start();
        // the party screens, the shop, the offer and the purchase dialog all go back to play
        for (int i = 0; i < 4 && menu.level != 5 && menu.level > 5; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.frames(35);
        }
        if (menu.level != 5) {
            Emulator.mainMenu();
            Emulator.choose(0);
            Emulator.waitFor(5);
        }
        Emulator.frames(5);
        // reset(true) restores new-game values, so stats changed by earlier tests do not carry
        // over.
        Sprite2.player.reset(true);
        Emulator.frames(2);
        return menu;
    }

    /** The character screen (back key in play) on tab. */
    static MenuScreen characterScreen(int tab) throws Exception {
        MenuScreen menu = play();
        // the first frames of a level (its name banner) do not open the screen yet
        for (int i = 0; i < 20 && menu.level != 19; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.frames(5);
        }
        toTab(menu, tab);
        return menu;
    }

    /** The trading post (what the trader in the level opens) on tab. */
    static MenuScreen tradingPost(int tab) throws Exception {
        MenuScreen menu = play();
        menu.openTradingPost();
        Emulator.frames(2);
        toTab(menu, tab);
        return menu;
    }

    static void toTab(MenuScreen menu, int tab) throws Exception {
        // At most six Right presses. If the tab never shows, the helper returns without failing
        // and leaves the check to the caller.
        for (int i = 0; i < 6 && Emulator.intField(menu, "tab") != tab; i++) {
            Emulator.press(Emulator.RIGHT);
        }
    }

    /** The step within the tab of the character screen and the trading post. */
    static int subMode(MenuScreen menu) throws Exception {
        return Emulator.intField(menu, "subMode");
    }
}
