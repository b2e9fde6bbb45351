package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Menu, loading, shop, settings, save and offer screens, chosen by the inherited state in
 * updateScreen.
 */
public final class MenuScreen extends GameBase {
    /**
     * Step of the level picker in state 16; it toggles between 1 and 10.
     */
    private int levelStep = 1;
    private boolean loadingStarted;
    public int loadTimer;
    private int waitPhase;
    private int frameCounter;
    /**
     * Static, so the help pager reopens on the page last shown.
     */
    private static int currentPage = 1;
    public static byte[] saveData;
    private static int lastSlot;
    public int resultValue;
    /**
     * Set once when state 1 finishes loading.
     */
    public static int lineHeight;
    /**
     * Stays 0 until state 1 finishes, and layout code divides by it.
     */
    public static int cjkCharWidth;
    private int tab;
    private int subMode;
    private int cursor;
    public static int[] valueTable;
    public static int[] indexTable;
    private int packOption;
    private int minLevel;
    private int quantity;
    public int scrollY;
    private int delay;
    private boolean adjusting;
    private int visibleRows;
    private int firstRow;
    private int pointsBefore;
    private int promptType;
    private int promptTimer;
    private boolean promptShown;
    private boolean redraw;
    private int keyDelay;
    private int listTop;
    private int listBottom;
    public static StringBuffer textBuffer;
    private static StringBuffer lineBuffer;
    private boolean[] slotFlags = {false, false, false, false, false};
    public boolean volumeActive;
    private int optionMode;
    private int pageCount;
    private int volume;
    /**
     * Gates grantAll on tab 0 of the character screen.
     */
    public static boolean cheatsEnabled;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    private int optionFocus;
    private int optionIndex;
    private String[] menuLines;
    private int scrollOffset;
    private static boolean initialized;
    private int buyCount;
    private int itemIndex;
    private static int retryCount = 0;
    private static int lastResult;
    private static int lastKey;
    private boolean[] slotUsed;
    private static boolean firstSave;
    private int guideStep;
    private int guideOffset;
    private int guideFrame;
    private int guidePage;
    private Image guideImage;
    private boolean guideReady;
    private AnimSprite effectSprite;
    private int scrollSpeed = 2;
    private int returnState;
    private int levelCursor;
    private int entryCursor;
    private int entryGroup;
    private int shopItem;
    private int shopCursor;
    /**
     * Static, so the shop's pack step outlives this object.
     */
    private static int shopPhase = 0;
    /**
     * Static prefix of the offer text in state 41.
     */
    private static String offerPrefix = null;
    private int offerPrice;
    private int offerType;
    private int offerChoice;
    private int offerReturnState;
    private int offerProduct;

    // Draws the current screen and handles its key input.
    public final void updateScreen(Graphics graphics) {
        // Nothing follows this switch, so "break screen" and "return" both simply end the call.
        screen: switch (state) {
            case 1:
                {
                    GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                    graphics.setColor(16678828);
                    graphics.drawString("\u8bfb\u53d6\u6570\u636e\u4e2d", 120, 245, 17);
                    drawProgressBar(graphics, 280, 160, 240, loadStep, 6, 1179603);
                    // loadPart returns true once the last part is in. loadStep grows by one per
                    // frame, and the bar measures it against 6 parts. Everything below runs once,
                    // after all parts are loaded.
                    if (Resources.loadPart(loadStep++)) {
                        slotStores = new SaveStore[3];
                        for (int i = 0; i < 3; i++) {
                            // Three slot stores are made here; saveSlot in states 24 and 25
                            // indexes them and wraps over 0..2.
                            slotStores[i] = new SaveStore(GameBase.slotStoreNames[i], 2);
                        }
                        optionsStore = new SaveStore(GameBase.optionsStoreName, 2);
                        if (optionsStore.hasRecord(1)) {
                            shop.loadState();
                            shop.applyState();
                            // This runs after applyState, so the bag ends with the default
                            // capacity whatever applyState left.
                            World.player.bag.capacity = Player.defaultCapacity;
                        }
                        settingsStore = new SaveStore(GameBase.settingsStoreName, 2);
                        Engine engine = Engine.getInstance();
                        // lineHeight and cjkCharWidth are captured once, here. Later states size
                        // panels with them and divide by cjkCharWidth, so they rely on this having
                        // run.
                        lineHeight = engine.font.getHeight();
                        cjkCharWidth = engine.font.charWidth('\u4f60');
                        // Keys pressed during loading are dropped before the menu starts reading
                        // input.
                        Engine.getInstance().clearKeys();
                        enterMenu(0);
                        return;
                    }
                    return;
                }
            case 2:
                {
                    drawMainMenu(graphics);
                    int key = Engine.getInstance().getPressedKey();
                    if (key == 1) {
                        if (menuIndex > 0) {
                            menuIndex--;
                            break;
                        }
                        // Main menu entries are 0..7, and the cursor wraps at both ends.
                        menuIndex = 7;
                        break;
                    }
                    if (key == 2) {
                        if (menuIndex < 7) {
                            menuIndex++;
                            break;
                        }
                        menuIndex = 0;
                        break;
                    }
                    if (key == 16) {
                        selectMainMenu();
                    }
                    return;
                }
            case 3:
                return;
            case 4:
                {
                    if (loadTimer > 9) {
                        GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                        if (!splashReady) {
                            graphics.setColor(16678828);
                            graphics.drawString(GameBase.texts[1], 120, 245, 17);
                            drawProgressBar(graphics, 280, 160, 240, loadStep, 5, 1179603);
                        } else {
                            GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                            if (Resources.splashImage != null && Resources.logoImage != null) {
                                graphics.drawImage(Resources.splashImage, 10, 38, 0);
                                graphics.drawImage(Resources.logoImage, 130, 115, 0);
                            }
                            graphics.setColor(16678828);
                            graphics.drawString(GameBase.texts[1], 120, 245, 17);
                            drawProgressBar(graphics, 280, 160, 240, 1, 1, 1179603);
                        }
                        // loadTimer is forced to 21 on every loading frame and set to 10 only when
                        // loading completes. The > 9 gate therefore stays open throughout loading,
                        // and the 10 and 11 set elsewhere also pass it.
                        loadTimer = 21;
                        if (loadingStarted) {
                            // With the level cached nothing is loaded. loadStep counts up to 5,
                            // one per frame, so the bar fills before the existing scene restarts.
                            if (levelCached) {
                                if (loadStep == 5) {
                                    loadTimer = 10;
                                    scene.start();
                                    clockTick();
                                    state = 5;
                                }
                            } else if (loadStep == 0) {
                                if (scene != null) {
                                    scene.release();
                                }
                            } else if (Resources.loadLevel(this, GameBase.level, loadStep - 1)) {
                                // When the last part is in, the new scene is created, started and
                                // switched to in this same frame. Gameplay drawing starts on the
                                // next call.
                                loadTimer = 10;
                                scene = Resources.createScene();
                                state = 5;
                                scene.start();
                                Resources.finishLoading();
                                clockTick();
                            }
                            loadStep++;
                        }
                        // loadingStarted becomes true only after the first frame has drawn. That
                        // frame shows just the progress screen, and the first load step runs on
                        // the next frame.
                        loadingStarted = true;
                    }
                    paint(graphics);
                    return;
                }
            case 5:
                // While flashCount is positive it drops by one each frame. On frames where the new
                // value is odd, neither update nor paint runs, so the scene blinks and also stands
                // still on those frames. Starting from 4 the frames go 3 skip, 2 draw, 1 skip, 0
                // draw; once it is 0 every frame draws again.
                if (Resources.flashCount > 0 && (--Resources.flashCount & 1) != 0) {
                    break;
                }
                scene.update();
                scene.paint(graphics);
                return;
            case 6:
                {
                    drawBackground(graphics, 0, 0, 240, 320);
                    drawPanel(graphics, 30, 176 - lineHeight / 2 - 8, 180, lineHeight + 16);
                    drawWrappedText(graphics, GameBase.texts[3], 120, 176 - lineHeight / 2, 170, 2374762, 16711125, 17);
                    AnimSprite sprite = AnimSprite.sprites[0];
                    switch (waitPhase) {
                        case 0:
                            {
                                // The idle animation 25 loops on the engine frame count. Animation
                                // 26 plays once through frameCounter.
                                int frame = Engine.getInstance().frameCount % sprite.frameCounts[25];
                                sprite.drawAnimFrame(graphics, 120, 176 - lineHeight / 2 - 13, 25, frame, 0);
                                break;
                            }
                        case 1:
                            {
                                sprite.drawAnimFrame(graphics, 120, 176 - lineHeight / 2 - 13, 26, frameCounter, 0);
                                // The post-increment test fires returnToMenu on the frame that
                                // draws the last frame, count - 1. frameCounter has to be 0 when
                                // phase 1 begins for the whole animation to play.
                                if (frameCounter++ == sprite.frameCounts[26] - 1) {
                                    returnToMenu();
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    drawSoftKeys(graphics, 215, 216);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            confirmWait();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 7:
                state = 7;
                return;
            case 8:
                {
                    // Each tutorial page draws until drawTutorialPage returns true; then the next
                    // page is set up. Page 5 also computes the scroll length for help text 10,
                    // which page 6 scrolls.
                    switch (tutorialPage) {
                        case 0:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                startFade(0, true, 20);
                                showTutorial(1, 1, 8, Resources.firstTutorial, false);
                                break screen;
                            }
                            break;
                        case 1:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                startFade(0, true, 20);
                                showTutorial(2, 1, 9, Resources.secondTutorial, false);
                                break screen;
                            }
                            break;
                        case 2:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                startFade(0, true, 20);
                                showTutorial(3, 1, 10, Resources.thirdTutorial, false);
                                break screen;
                            }
                            break;
                        case 3:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                startFade(0, true, 20);
                                showTutorial(4, 1, 11, Resources.fourthTutorial, false);
                                break screen;
                            }
                            break;
                        case 4:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                startFade(0, true, 20);
                                showTutorial(5, 1, 12, Resources.fifthTutorial, false);
                                break screen;
                            }
                            break;
                        case 5:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                scrollText = GameBase.helpTexts[10];
                                // The line count assumes every character is as wide as one CJK
                                // glyph. cjkCharWidth is only set when state 1 finishes loading,
                                // so this page has to come after that or the division is by zero.
                                int charsPerLine = 180 / cjkCharWidth;
                                // This is rounding-up division. A 100-character text at 15
                                // characters per line gives 99 / 15 + 1 = 7 lines. An empty text
                                // still counts as 1 line, since -1 / 15 truncates to 0.
                                int lines = (scrollText.length() - 1) / charsPerLine + 1;
                                int textHeight = lines * lineHeight;
                                // The scroll runs long enough to move the whole text plus 160 px
                                // at scrollSpeed px per frame, plus 40 frames. With 7 lines of 14
                                // px and speed 2: (98 + 160) / 2 + 40 = 169.
                                scrollLength = (textHeight + 320 - 160) / scrollSpeed + 40;
                                showTutorial(6, 5, 0, null, false);
                                break screen;
                            }
                            break;
                        case 6:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                clockTick();
                                // After the last page the confirmation screen, state 30, follows.
                                state = 30;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 9:
                {
                    drawBottomBar(graphics);
                    scene.paintHud(graphics);
                    Engine engine = Engine.getInstance();
                    // The shop reads getKeyState rather than getPressedKey, and each pair of codes
                    // below is handled alike. Keys are cleared and repeat is reset on every frame
                    // of this state.
                    switch (engine.getKeyState()) {
                        case 1:
                        case 2048:
                            // Tabs wrap over 0..2. Every tab change refreshes the tab contents and
                            // resets the scroll limit to 30.
                            if (--tabIndex < 0) {
                                tabIndex = 2;
                            }
                            refreshShopTab();
                            setScrollLimit(30);
                            break;
                        case 2:
                        case 4096:
                            if (++tabIndex >= 3) {
                                tabIndex = 0;
                            }
                            refreshShopTab();
                            setScrollLimit(30);
                            break;
                        case 4:
                        case 512:
                            // Items 3, 4 and 5 have a second step, shopPhase 1, that picks between
                            // two packs. In that step the list cursor is frozen and the keys go to
                            // handleSelection instead. shopPhase is static, so the step survives
                            // leaving and re-creating this screen.
                            switch (shopItem) {
                                case 3:
                                case 4:
                                case 5:
                                    switch (shopPhase) {
                                        case 0:
                                            if (--shopCursor < 0) {
                                                // The cursor wraps within the current tab's item
                                                // count.
                                                shopCursor = getItemCount(tabIndex) - 1;
                                            }
                                            setScrollLimit(30);
                                            break;
                                        case 1:
                                            handleSelection(4, 2);
                                            break;
                                        default:
                                            break;
                                    }
                                    // These branches clear keys and reset repeat themselves, then
                                    // end the call.
                                    engine.clearKeys();
                                    engine.resetRepeat();
                                    break screen;
                                default:
                                    if (--shopCursor < 0) {
                                        shopCursor = getItemCount(tabIndex) - 1;
                                    }
                                    setScrollLimit(30);
                                    break;
                            }
                            break;
                        case 8:
                        case 16384:
                            switch (shopItem) {
                                case 3:
                                case 4:
                                case 5:
                                    switch (shopPhase) {
                                        case 0:
                                            if (++shopCursor >= getItemCount(tabIndex)) {
                                                shopCursor = 0;
                                            }
                                            setScrollLimit(30);
                                            break;
                                        case 1:
                                            handleSelection(8, 2);
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.clearKeys();
                                    engine.resetRepeat();
                                    break screen;
                                default:
                                    if (++shopCursor >= getItemCount(tabIndex)) {
                                        shopCursor = 0;
                                    }
                                    setScrollLimit(30);
                                    break;
                            }
                            break;
                        case 16:
                        case 65536:
                            {
                                int item = shopItem;
                                switch (item) {
                                    case 3:
                                    case 4:
                                    case 5:
                                        switch (shopPhase) {
                                            case 0:
                                                // Entering the pack step always starts on pack
                                                // option 0.
                                                shopPhase = 1;
                                                packOption = 0;
                                                break;
                                            case 1:
                                                // canBuy is checked against the list item, but the
                                                // shop opens the chosen pack's product.
                                                if (shop.canBuy(item, false)) {
                                                    int price = 0;
                                                    int product = 0;
                                                    // Pack prices and products: item 3 is 1 or 3
                                                    // (product 13), item 4 is 5000 or 20000 (product
                                                    // 14), item 5 is 1000 or 3000 (product 15). The
                                                    // offer screen, state 41, repeats this table for
                                                    // types 17, 18 and 19, so both places must change
                                                    // together.
                                                    if (item == 4) {
                                                        if (packOption == 0) {
                                                            price = 5000;
                                                            product = item;
                                                        } else {
                                                            price = 20000;
                                                            product = 14;
                                                        }
                                                    } else if (item == 5) {
                                                        if (packOption == 0) {
                                                            price = 1000;
                                                            product = item;
                                                        } else {
                                                            price = 3000;
                                                            product = 15;
                                                        }
                                                    } else if (item == 3) {
                                                        if (packOption == 0) {
                                                            price = 1;
                                                            product = item;
                                                        } else {
                                                            price = 3;
                                                            product = 13;
                                                        }
                                                    }
                                                    // Product names sit at product + 21, so product 14
                                                    // opens under productNames[35]. The same offset
                                                    // appears for 12 → 33, 9 → 30 and 4 → 25.
                                                    shop.open(product, GameBase.productNames[product + 21], -1);
                                                    shop.setAmount(price);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        if (shop.canBuy(item, false)) {
                                            shop.open(item, GameBase.productNames[item + 21], -1);
                                        }
                                        break;
                                }
                                break;
                            }
                        case 131072:
                            switch (shopItem) {
                                case 3:
                                case 4:
                                case 5:
                                    switch (shopPhase) {
                                        case 0:
                                            // In the list step this key leaves the shop; in the
                                            // pack step it only returns to the list.
                                            leaveShop();
                                            setScrollLimit(30);
                                            break;
                                        case 1:
                                            shopPhase = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.clearKeys();
                                    engine.resetRepeat();
                                    break screen;
                                default:
                                    leaveShop();
                                    setScrollLimit(30);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    engine.clearKeys();
                    engine.resetRepeat();
                    return;
                }
            case 10:
            case 11:
            case 20:
                {
                    drawBackground(graphics, 0, 0, 240, 320);
                    drawFrame(graphics, 120, 285, 210, 270, 9612254, true, true);
                    drawSoftKeys(graphics, -1, 59);
                    // This is rounding-up division. 23 lines at 10 per page gives 22 / 10 + 1 = 3
                    // pages. A count of 0 still gives 1 page, because -1 / 10 truncates to 0.
                    int pages = (GameBase.pageLayout[0] - 1) / GameBase.pageLayout[1] + 1;
                    graphics.setColor(16561812);
                    GfxUtil.drawTextPage(graphics, helpLines, pageOffset, GameBase.pageLayout[1], GameBase.pageLayout[2],
                            GameBase.pageLayout[3], GameBase.pageLayout[4], 20);
                    int key = Engine.getInstance().getPressedKey();
                    if (key == 1) {
                        // pageOffset is kept at (currentPage - 1) times the lines per page. Going
                        // back from page 1 wraps to the last page: with 3 pages of 10 lines, that
                        // sets offset 20 and page 3.
                        if (currentPage > 1) {
                            pageOffset -= GameBase.pageLayout[1];
                            currentPage--;
                        } else {
                            pageOffset = (pages - 1) * GameBase.pageLayout[1];
                            currentPage = pages;
                        }
                    } else if (key == 2) {
                        if (currentPage < pages) {
                            pageOffset += GameBase.pageLayout[1];
                            currentPage++;
                        } else {
                            pageOffset = 0;
                            currentPage = 1;
                        }
                    }
                    GfxUtil.drawOutlinedString(graphics, new StringBuffer().append(currentPage).append("/").append(pages).toString(),
                            120, 290, 17, 16773566, 16724655);
                    // The arrows sit at 87 and 153 on frames 3..5 of every 6 and at 84 and 156 on
                    // the rest, so they move 3 px outward and back. -2147483597 is 51 with the
                    // sign bit set (Integer.MIN_VALUE + 51), so both arrows use module 51 with
                    // different flags.
                    if (Engine.getInstance().frameCount % 6 > 2) {
                        Resources.arrowSprite.drawModule(graphics, 87, 295, 51, 0);
                        Resources.arrowSprite.drawModule(graphics, 153, 295, -2147483597, 0);
                        break;
                    }
                    Resources.arrowSprite.drawModule(graphics, 84, 295, 51, 0);
                    Resources.arrowSprite.drawModule(graphics, 156, 295, -2147483597, 0);
                    return;
                }
            case 12:
                return;
            case 13:
                return;
            case 14:
                {
                    int key = Engine.getInstance().getPressedKey();
                    drawSettings(graphics, key);
                    options: switch (key) {
                        case 1:
                            // In mode 0 codes 1, 2, 4 and 8 do nothing. Modes 1 and 2 share all
                            // handling.
                            switch (optionMode) {
                                case 0:
                                    break options;
                                case 1:
                                case 2:
                                    switch (optionFocus) {
                                        case 0:
                                            // On the first option, the first press of 1 or 2 only
                                            // moves focus to the volume level; the level changes
                                            // from the next press.
                                            if (optionIndex == 0) {
                                                optionFocus = 1;
                                                if (volume == 0) {
                                                    volume = 0;
                                                    break options;
                                                }
                                            }
                                            break;
                                        case 1:
                                            // Volume moves in steps of 10. At 0 or below it is
                                            // clamped to 0, sound is turned off and focus returns
                                            // to the option row.
                                            if (volume > 0) {
                                                volume -= 10;
                                            }
                                            if (volume <= 0) {
                                                volume = 0;
                                                volumeActive = false;
                                                disableSound();
                                                optionFocus = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 2:
                            switch (optionMode) {
                                case 0:
                                    break options;
                                case 1:
                                case 2:
                                    switch (optionFocus) {
                                        case 0:
                                            if (optionIndex == 0) {
                                                optionFocus = 1;
                                                if (volume == 0) {
                                                    volume = 0;
                                                    break options;
                                                }
                                            }
                                            break;
                                        case 1:
                                            // From 90 one press gives 100; further presses do
                                            // nothing.
                                            if (volume < 100) {
                                                volume += 10;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 4:
                            switch (optionMode) {
                                case 0:
                                    break options;
                                case 1:
                                case 2:
                                    switch (optionFocus) {
                                        case 0:
                                            // optionIndex wraps over the two options, 0 and 1.
                                            optionIndex--;
                                            if (optionIndex < 0) {
                                                optionIndex = 1;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 8:
                            switch (optionMode) {
                                case 0:
                                    break screen;
                                case 1:
                                case 2:
                                    switch (optionFocus) {
                                        case 0:
                                            optionIndex++;
                                            if (optionIndex > 1) {
                                                optionIndex = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            // Code 16 leaves settings in every mode.
                            enterPlaying();
                            break screen;
                        default:
                            break;
                    }
                    return;
                }
            case 15:
                {
                    GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                    graphics.setColor(255);
                    graphics.drawString(GameBase.texts[0], 120, 160, 17);
                    Engine engine = Engine.getInstance();
                    int key = engine.getPressedKey();
                    // 65536 confirms. 131072 goes back to the main menu, state 2, and drops
                    // pending keys.
                    if (key == 65536) {
                        confirmPrompt();
                        break;
                    }
                    if (key == 131072) {
                        state = 2;
                        engine.clearKeys();
                    }
                    return;
                }
            case 16:
                {
                    GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                    graphics.setColor(255);
                    graphics.drawRect(30, 20, 180, 270);
                    graphics.drawString(new StringBuffer().append("[   Level ").append(GameBase.level).append("    ]").toString(),
                            120, 160, 17);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 1:
                            // Levels run 0..149 in steps of 1 or 10, and code 128 switches the
                            // step. An overrun jumps to the far end instead of wrapping by the
                            // remainder: from 5 with step 10 going down gives 149, and from 145
                            // going up gives 0.
                            if (GameBase.level - levelStep >= 0) {
                                GameBase.level -= levelStep;
                                break screen;
                            }
                            GameBase.level = 149;
                            break screen;
                        case 2:
                            if (GameBase.level + levelStep < 150) {
                                GameBase.level += levelStep;
                                break screen;
                            }
                            GameBase.level = 0;
                            break screen;
                        case 16:
                            startSelectedLevel(state);
                            break;
                        case 128:
                            if (levelStep == 1) {
                                levelStep = 10;
                                break screen;
                            }
                            levelStep = 1;
                            break screen;
                        default:
                            break;
                    }
                    return;
                }
            case 17:
                shop.paint(graphics);
                scene.paintHud(graphics);
                drawFooter(graphics);
                return;
            case 18:
                scene.paintMap(graphics);
                scene.tick();
                return;
            case 19:
                {
                    drawCharacterScreen(graphics);
                    Engine engine = Engine.getInstance();
                    switch (engine.getPressedKey()) {
                        // Codes 1 and 2 walk the tabs. Code 1 goes 4→3→2→1→0 and code 2 goes
                        // 0→1→2→3, plus 4→0. On tab 0 with code 1, and tab 3 with code 2,
                        // loadRowTexts runs instead. In tabs 1 and 2 the move happens only in
                        // subMode 0.
                        case 1:
                            switch (tab) {
                                case 0:
                                    loadRowTexts();
                                    break;
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            tab = 0;
                                            subMode = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            tab = 1;
                                            cursor = 0;
                                            subMode = 0;
                                            scrollOffset = 0;
                                            break;
                                        case 4:
                                            {
                                                int max;
                                                // The item list shows equipped rows first and bag
                                                // rows after them. A cursor past the equipped count
                                                // indexes the bag at cursor minus that count: with 3
                                                // equipped, cursor 5 is bag row 2. getValue(1, ...)
                                                // supplies the upper bound for quantity.
                                                if (cursor < World.player.equipped.items.size()) {
                                                    max = World.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = World.player.bag.getValue(1, cursor - World.player.equipped.items.size());
                                                }
                                                // quantity wraps within 1..max: stepping below 1
                                                // goes to max, and stepping past max goes back to 1.
                                                if (quantity > 1) {
                                                    quantity--;
                                                    break;
                                                }
                                                quantity = max;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    tab = 2;
                                    cursor = 0;
                                    firstRow = 0;
                                    subMode = 0;
                                    scrollOffset = 0;
                                    break;
                                case 4:
                                    tab = 3;
                                    promptShown = false;
                                    pointsBefore = World.player.statPoints;
                                    cursor = 0;
                                    subMode = 0;
                                    firstRow = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (tab) {
                                case 0:
                                    tab = 1;
                                    subMode = 0;
                                    cursor = 0;
                                    break;
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            tab = 2;
                                            subMode = 0;
                                            cursor = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            tab = 3;
                                            pointsBefore = World.player.statPoints;
                                            promptShown = false;
                                            subMode = 0;
                                            scrollOffset = 0;
                                            break;
                                        case 4:
                                            {
                                                int max;
                                                if (cursor < World.player.equipped.items.size()) {
                                                    max = World.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = World.player.bag.getValue(1, cursor - World.player.equipped.items.size());
                                                }
                                                if (quantity < max) {
                                                    quantity++;
                                                    break;
                                                }
                                                quantity = 1;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    loadRowTexts();
                                    break;
                                case 4:
                                    tab = 0;
                                    subMode = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:
                            switch (tab) {
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            if (cursor > 0) {
                                                cursor--;
                                                break;
                                            }
                                            cursor = World.player.skills.items.size() - 1;
                                            break;
                                        case 1:
                                            {
                                                SkillDef skill = (SkillDef) World.player.skills.get(cursor);
                                                // The condition amounts to "available or already
                                                // learned". Such skills pass 1 to handleSelection;
                                                // all others pass 2.
                                                if (skill.isAvailable() && !World.player.skills.isLearned(cursor)
                                                        || World.player.skills.isLearned(cursor)) {
                                                    handleSelection(4, 1);
                                                    break;
                                                }
                                                handleSelection(4, 2);
                                                break;
                                            }
                                        case 2:
                                            // Allocation mode, subMode 3, is only entered while
                                            // free points remain; otherwise hint 19 is shown.
                                            if (World.player.freePoints > 0) {
                                                subMode = 3;
                                                adjusting = true;
                                                break;
                                            }
                                            showHint(19);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            {
                                                // firstRow is the top visible row, and moving up
                                                // from it scrolls by one. Wrapping up from row 0
                                                // puts the last row at the bottom of the window: 12
                                                // rows with 8 visible gives cursor 11 and firstRow
                                                // 4.
                                                if (cursor > 0) {
                                                    if (cursor == firstRow) {
                                                        firstRow--;
                                                    }
                                                    cursor--;
                                                    break;
                                                }
                                                int total = World.player.bag.items.size() + World.player.equipped.items.size();
                                                cursor = total - 1;
                                                if (total > visibleRows) {
                                                    firstRow = total - visibleRows;
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                // Equipped rows, and bag rows holding an equipped
                                                // item, use the two-entry selection; other bag rows
                                                // use one.
                                                if (cursor < World.player.equipped.items.size()) {
                                                    handleSelection(4, 2);
                                                    break;
                                                }
                                                if (World.player.bag.isEquipped(cursor - World.player.equipped.items.size())) {
                                                    handleSelection(4, 2);
                                                    break;
                                                }
                                                handleSelection(4, 1);
                                                break;
                                            }
                                        case 2:
                                            // With Billing enabled, a selection list of at most 3
                                            // entries opens. Otherwise product 12 opens directly,
                                            // and this state is passed to the shop, where the shop
                                            // screen passes -1.
                                            if (Billing.enabled) {
                                                handleSelection(4, Math.min(3, World.player.equipped.items.size() + 1));
                                                break;
                                            }
                                            shop.open(12, GameBase.productNames[33], state);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                            // On tab 3, codes 4 and 8 both set prompt type 1 with
                                            // a timer of 5.
                                            promptType = 1;
                                            promptShown = false;
                                            promptTimer = 5;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switchPage(false);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            switch (tab) {
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            if (cursor < World.player.skills.items.size() - 1) {
                                                cursor++;
                                                break;
                                            }
                                            cursor = 0;
                                            break;
                                        case 1:
                                            {
                                                SkillDef skill = (SkillDef) World.player.skills.get(cursor);
                                                if (skill.isAvailable() && !World.player.skills.isLearned(cursor)
                                                        || World.player.skills.isLearned(cursor)) {
                                                    handleSelection(8, 1);
                                                    break;
                                                }
                                                handleSelection(8, 2);
                                                break;
                                            }
                                        case 2:
                                            {
                                                World.player.skills.get(cursor);
                                                // This resets the skill to minLevel and refunds
                                                // every point above it: level 9 with minLevel 5
                                                // refunds 4. At or below minLevel nothing changes.
                                                if (World.player.skills.getValue(13, cursor) > minLevel) {
                                                    World.player.freePoints += World.player.skills.getValue(13, cursor) - minLevel;
                                                    World.player.skills.setLevel(cursor, minLevel);
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            {
                                                // The window scrolls when the cursor is on the
                                                // bottom visible row, checked before the move.
                                                // Wrapping past the last row resets both cursor and
                                                // firstRow to 0.
                                                if (cursor - firstRow == visibleRows - 1) {
                                                    firstRow++;
                                                }
                                                if (cursor < World.player.bag.items.size()
                                                        + World.player.equipped.items.size() - 1) {
                                                    cursor++;
                                                    break;
                                                }
                                                cursor = 0;
                                                firstRow = 0;
                                                break;
                                            }
                                        case 1:
                                            {
                                                if (cursor < World.player.equipped.items.size()) {
                                                    handleSelection(4, 2);
                                                    break;
                                                }
                                                if (World.player.bag.isEquipped(cursor - World.player.equipped.items.size())) {
                                                    handleSelection(8, 2);
                                                    break;
                                                }
                                                handleSelection(8, 1);
                                                break;
                                            }
                                        case 2:
                                            if (Billing.enabled) {
                                                handleSelection(8, 3);
                                                break;
                                            }
                                            shop.open(12, GameBase.productNames[33], state);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                            promptType = 1;
                                            promptShown = false;
                                            promptTimer = 5;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switchPage(true);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            resetCursor();
                            break;
                        case 128:
                            switch (tab) {
                                case 0:
                                    // grantAll only runs while cheatsEnabled is set.
                                    if (cheatsEnabled) {
                                        World.player.grantAll(true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // After the pressed-key pass above, the key state is read a second time in the
                    // same frame. Only point allocation in tab 1, subMode 2 reacts to it.
                    switch (engine.getKeyState()) {
                        case 1:
                            switch (tab) {
                                case 1:
                                    switch (subMode) {
                                        case 2:
                                            {
                                                World.player.skills.get(cursor);
                                                // Lowering refunds up to 3 points per pass but never
                                                // goes below minLevel. Level 10 with minLevel 5
                                                // becomes 7 and refunds 3. Level 6 becomes 5 and
                                                // refunds 1.
                                                if (World.player.skills.getValue(13, cursor) - 3 >= minLevel) {
                                                    World.player.skills.setLevel(cursor, World.player.skills.getValue(13, cursor) - 3);
                                                    World.player.freePoints += 3;
                                                    return;
                                                }
                                                World.player.freePoints += World.player.skills.getValue(13, cursor) - minLevel;
                                                World.player.skills.setLevel(cursor, minLevel);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 2:
                            switch (tab) {
                                case 1:
                                    switch (subMode) {
                                        case 2:
                                            {
                                                SkillDef skill = (SkillDef) World.player.skills.get(cursor);
                                                if (World.player.freePoints > 0) {
                                                    // Points go in steps of at most 3, capped by both
                                                    // the free points and maxLevel. Level 4, maxLevel 9,
                                                    // 2 free: next is 7, which fits, so the step is 2,
                                                    // giving level 6 and 0 free. Level 8, maxLevel 9, 5
                                                    // free: next is 11, too high, so the skill goes to 9
                                                    // and 1 point is spent, leaving 4.
                                                    int next = World.player.skills.getValue(13, cursor) + 3;
                                                    if (next <= skill.maxLevel) {
                                                        int step;
                                                        if (World.player.freePoints - 3 >= 0) {
                                                            step = 3;
                                                        } else {
                                                            step = World.player.freePoints;
                                                        }
                                                        World.player.skills.setLevel(cursor, World.player.skills.getValue(13, cursor) + step);
                                                        World.player.freePoints -= step;
                                                    } else {
                                                        Player player = World.player;
                                                        int points = player.freePoints;
                                                        player.freePoints = points - (skill.maxLevel - World.player.skills.getValue(13, cursor));
                                                        World.player.skills.setLevel(cursor, skill.maxLevel);
                                                    }
                                                } else {
                                                    showHint(19);
                                                }
                                                // handleSelection gets the cursor and the skill id
                                                // after every allocation press, including presses
                                                // with no free points.
                                                handleSelection(cursor, skill.id);
                                                return;
                                            }
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 22:
                {
                    drawStorage(graphics);
                    Engine engine = Engine.getInstance();
                    switch (engine.getKeyState()) {
                        // Storage tabs cycle 0..4 in both directions. Leaving tab 2 either way
                        // sorts the bag before the new tab shows.
                        case 1:
                            switch (tab) {
                                case 0:
                                    switch (subMode) {
                                        case 0:
                                            tab = 4;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            engine.resetRepeat();
                                            break;
                                        case 1:
                                            lastResult = 0;
                                            if (-1 == lastResult) {
                                                if (++retryCount < 5) {
                                                    engine.resetRepeat();
                                                    break;
                                                }
                                            } else {
                                                retryCount = 0;
                                            }
                                            if (buyCount > 1) {
                                                buyCount--;
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            tab = 0;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.resetRepeat();
                                    return;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            tab = 1;
                                            World.player.bag.sort();
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.resetRepeat();
                                    return;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                            tab = 2;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.resetRepeat();
                                    return;
                                case 4:
                                    switch (subMode) {
                                        case 0:
                                            tab = 3;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        case 1:
                                            {
                                                int max;
                                                if (cursor < World.player.equipped.items.size()) {
                                                    max = World.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = World.player.bag.getValue(1, cursor - World.player.equipped.items.size());
                                                }
                                                if (buyCount > 1) {
                                                    buyCount--;
                                                    break;
                                                }
                                                buyCount = max;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    engine.resetRepeat();
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 2:
                            switch (tab) {
                                case 0:
                                    switch (subMode) {
                                        case 0:
                                            tab = 1;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            engine.resetRepeat();
                                            break;
                                        case 1:
                                            {
                                                lastResult = 0;
                                                if (-1 == lastResult) {
                                                    if (++retryCount < 5) {
                                                        engine.resetRepeat();
                                                        break;
                                                    }
                                                } else {
                                                    retryCount = 0;
                                                }
                                                ShopItem item = Resources.shopItems[Resources.shopOrder[cursor]];
                                                // The next unit must be affordable at the new count.
                                                // Price 120, count 2, 400 gold: 3 × 120 = 360 fits,
                                                // so the bag is asked for 3.
                                                if ((buyCount + 1) * item.getPrice() <= World.player.getGold()) {
                                                    int result;
                                                    // A result of 0 means room for buyCount + 1 items,
                                                    // and the count grows. Results 3 and 4 stop with no
                                                    // offer; any other result offers product 9 if it can
                                                    // be bought.
                                                    if ((result = World.player.bag.add(Resources.shopOrder[cursor], buyCount + 1)) == 0) {
                                                        buyCount++;
                                                        break;
                                                    }
                                                    if (result != 4 && result != 3 && shop.canBuy(9, true)) {
                                                        shop.open(9, GameBase.productNames[30], state);
                                                        break;
                                                    }
                                                    return;
                                                }
                                                // When gold falls short, product 4 is offered
                                                // instead.
                                                if (shop.canBuy(4, true)) {
                                                    shop.open(4, GameBase.productNames[25], state);
                                                }
                                                return;
                                            }
                                        default:
                                            return;
                                    }
                                    break;
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            tab = 2;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.resetRepeat();
                                    return;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            tab = 3;
                                            World.player.bag.sort();
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.resetRepeat();
                                    return;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                            tab = 4;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    engine.resetRepeat();
                                    return;
                                case 4:
                                    switch (subMode) {
                                        case 0:
                                            tab = 0;
                                            cursor = 0;
                                            subMode = 0;
                                            firstRow = 0;
                                            scrollOffset = 0;
                                            return;
                                        case 1:
                                            {
                                                int max;
                                                if (cursor < World.player.equipped.items.size()) {
                                                    max = World.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = World.player.bag.getValue(1, cursor - World.player.equipped.items.size());
                                                }
                                                // buyCount wraps within 1..max, where max comes from
                                                // the combined equipped-then-bag row.
                                                if (buyCount < max) {
                                                    buyCount++;
                                                } else {
                                                    buyCount = 1;
                                                }
                                                engine.resetRepeat();
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 4:
                            switch (tab) {
                                case 0:
                                    switch (subMode) {
                                        case 0:
                                            if (cursor > 0) {
                                                if (cursor == firstRow) {
                                                    firstRow--;
                                                }
                                                cursor--;
                                                break;
                                            }
                                            // Tab 0 always has 15 rows, 0..14. Wrapping up with 6
                                            // visible rows sets firstRow to 9; with 15 or more
                                            // visible, firstRow stays where it is.
                                            cursor = 14;
                                            if (15 > visibleRows) {
                                                firstRow = 15 - visibleRows;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            if (cursor > 0) {
                                                cursor--;
                                                break;
                                            }
                                            cursor = World.player.skills.items.size() - 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            {
                                                if (cursor > 0) {
                                                    if (cursor == firstRow) {
                                                        firstRow--;
                                                    }
                                                    cursor--;
                                                    break;
                                                }
                                                // Tab 2 lists bag.count() rows. A row's bag index is
                                                // the cursor plus firstIndex().
                                                int count = World.player.bag.count();
                                                cursor = count - 1;
                                                if (count > visibleRows) {
                                                    firstRow = count - visibleRows;
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                int index = cursor + World.player.bag.firstIndex();
                                                if (World.player.bag.isUsable(index)) {
                                                    handleSelection(4, 1);
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                        case 2:
                                            {
                                                if (cursor > 0) {
                                                    if (cursor == firstRow) {
                                                        firstRow--;
                                                    }
                                                    cursor--;
                                                    break;
                                                }
                                                // Tab 3 counts the used bag rows plus the equipped
                                                // rows, and subModes 0 and 2 both move the cursor.
                                                int total = World.player.bag.usedCount() + World.player.equipped.items.size();
                                                cursor = total - 1;
                                                if (total > visibleRows) {
                                                    firstRow = total - visibleRows;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (subMode) {
                                        case 0:
                                            {
                                                if (cursor > 0) {
                                                    if (cursor == firstRow) {
                                                        firstRow--;
                                                    }
                                                    cursor--;
                                                    break;
                                                }
                                                int total = World.player.bag.items.size() + World.player.equipped.items.size();
                                                cursor = total - 1;
                                                if (total > visibleRows) {
                                                    firstRow = total - visibleRows;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            engine.resetRepeat();
                            break screen;
                        case 8:
                            switch (tab) {
                                case 0:
                                    switch (subMode) {
                                        case 0:
                                            if (cursor - firstRow == visibleRows - 1) {
                                                firstRow++;
                                            }
                                            if (cursor < 14) {
                                                cursor++;
                                                break;
                                            }
                                            cursor = 0;
                                            firstRow = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (subMode) {
                                        case 0:
                                            if (cursor < World.player.skills.items.size() - 1) {
                                                cursor++;
                                                break;
                                            }
                                            cursor = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (subMode) {
                                        case 0:
                                            if (cursor - firstRow == visibleRows - 1) {
                                                firstRow++;
                                            }
                                            if (cursor < World.player.bag.count() - 1) {
                                                cursor++;
                                                break;
                                            }
                                            cursor = 0;
                                            firstRow = 0;
                                            break;
                                        case 1:
                                            {
                                                int index = cursor + World.player.bag.firstIndex();
                                                if (World.player.bag.isUsable(index)) {
                                                    handleSelection(8, 1);
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                        case 2:
                                            {
                                                if (cursor - firstRow == visibleRows - 1) {
                                                    firstRow++;
                                                }
                                                if (cursor < World.player.bag.usedCount() + World.player.equipped.items.size() - 1) {
                                                    cursor++;
                                                    break;
                                                }
                                                cursor = 0;
                                                firstRow = 0;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (subMode) {
                                        case 0:
                                            {
                                                if (cursor - firstRow == visibleRows - 1) {
                                                    firstRow++;
                                                }
                                                if (cursor < World.player.bag.items.size()
                                                        + World.player.equipped.items.size() - 1) {
                                                    cursor++;
                                                    break;
                                                }
                                                cursor = 0;
                                                firstRow = 0;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            confirmStorage();
                            break;
                        default:
                            // Key states not handled above return without resetRepeat.
                            return;
                    }
                    engine.resetRepeat();
                    return;
                }
            case 23:
                {
                    GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                    GfxUtil.drawOutlinedString(graphics, "\u6e38\u620f\u6682\u505c\u4e2d", 120, 160, 65, 7949, 6246231);
                    GfxUtil.drawOutlinedString(graphics, "\u8fd4\u56de", 237, 317, 40, 16724655, 16773566);
                    return;
                }
            case 24:
                {
                    drawBackground(graphics, 0, 0, 240, 320);
                    drawSaveSlots(graphics, 30, 50);
                    switch (subMode) {
                        case 1:
                            {
                                if (!slotUsed[saveSlot]) {
                                    drawWrappedText(graphics, GameBase.texts[177], 120, 220, 180, 16769208, 6106643, 17);
                                    break;
                                }
                                drawWrappedText(graphics, GameBase.texts[107], 120, 220, 180, 16769208, 6106643, 17);
                                break;
                            }
                        case 2:
                            showMessage(GameBase.texts[108], 2374762, 16711125, false);
                            // The counter is tested before it is decremented, so the record writes
                            // run on the frame where it reads 0 and leave it at -1. Every earlier
                            // frame draws the saving message first, so that message is already on
                            // screen when the writes start.
                            if (frameCounter-- == 0) {
                                // Only the first save of a run records lastSlot and writes record
                                // 1 of the settings store. firstSave is static, so once cleared it
                                // stays cleared across screens.
                                if (firstSave) {
                                    lastSlot = saveSlot;
                                    firstSave = false;
                                    settingsStore.write(new byte[]{0, 0}, 1);
                                }
                                // A slot store keeps the exported player state in record 1 and the
                                // extras in record 2. The state bytes are also kept in the static
                                // saveData.
                                slotStores[saveSlot].write(saveData = World.player.exportState(), 1);
                                slotStores[saveSlot].write(World.player.exportExtras(), 2);
                                // Options are written on every slot save, after both slot records.
                                saveOptions();
                                subMode = 0;
                                clockTick();
                                showMessage(GameBase.texts[109], 2374762, 16711125, false);
                            }
                            break;
                        default:
                            break;
                    }
                    drawFooter(graphics);
                    drawSoftKeys(graphics, 58, 59);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            switch (subMode) {
                                case 0:
                                    // saveSlot wraps over 0..2 and moves only in subMode 0.
                                    if (saveSlot > 0) {
                                        saveSlot--;
                                        return;
                                    }
                                    saveSlot = 2;
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 8:
                            switch (subMode) {
                                case 0:
                                    if (saveSlot < 2) {
                                        saveSlot++;
                                        break screen;
                                    }
                                    saveSlot = 0;
                                    return;
                                default:
                                    return;
                            }
                        case 16:
                            selectSaveSlot();
                            break screen;
                        default:
                            break;
                    }
                    return;
                }
            case 25:
                {
                    drawLoadSlots(graphics);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            switch (subMode) {
                                case 0:
                                    if (saveSlot > 0) {
                                        saveSlot--;
                                        return;
                                    }
                                    saveSlot = 2;
                                    break;
                                default:
                                    break;
                            }
                            break screen;
                        case 8:
                            switch (subMode) {
                                case 0:
                                    if (saveSlot < 2) {
                                        saveSlot++;
                                        break screen;
                                    }
                                    saveSlot = 0;
                                    return;
                                default:
                                    return;
                            }
                        case 16:
                            selectLoadSlot();
                            break screen;
                        default:
                            break;
                    }
                    return;
                }
            case 26:
                {
                    drawBackground(graphics, 0, 0, 240, 320);
                    drawWrappedText(graphics, GameBase.texts[113], 120, 110, 180, 16769208, 6106643, 17);
                    drawSoftKeys(graphics, 215, 216);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            returnToMenu();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 27:
                {
                    // Guide pages chain the same way. Step 3 ends the guide with setHeld(true).
                    switch (guideStep) {
                        case 0:
                            if (drawGuidePage(graphics, guideFrame, guidePage, guideOffset, guideReady)) {
                                startFade(0, true, 15);
                                showGuide(1, 1, 5, 1, false);
                            }
                            break;
                        case 1:
                            if (drawGuidePage(graphics, guideFrame, guidePage, guideOffset, guideReady)) {
                                startFade(0, true, 10);
                                showGuide(2, 2, 6, 1, false);
                            }
                            break;
                        case 2:
                            if (drawGuidePage(graphics, guideFrame, guidePage, guideOffset, guideReady)) {
                                startFade(0, true, 10);
                                showGuide(3, 3, 7, 1, true);
                            }
                            break;
                        case 3:
                            if (drawGuidePage(graphics, guideFrame, guidePage, guideOffset, guideReady)) {
                                setHeld(true);
                            }
                            break;
                        default:
                            break;
                    }
                    switch (Engine.getInstance().getPressedKey()) {
                        // Code 128 skips the guide at any step, the same as finishing the last
                        // page.
                        case 128:
                            setHeld(true);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 28:
                {
                    drawLevelSelect(graphics);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            // levelCursor runs over 0..Resources.maxLevel inclusive, so maxLevel
                            // is itself a valid value, not a count.
                            levelCursor--;
                            if (levelCursor < 0) {
                                levelCursor = Resources.maxLevel;
                            }
                            clockTick();
                            break screen;
                        case 8:
                            levelCursor++;
                            if (levelCursor > Resources.maxLevel) {
                                levelCursor = 0;
                            }
                            clockTick();
                            break screen;
                        case 16:
                            selectLevel();
                            clockTick();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 29:
                {
                    // Once the splash parts are loaded, this state draws nothing and only clears
                    // splashReady. State 4 shows the splash images while splashReady is true.
                    if (splashLoaded) {
                        splashReady = false;
                        break;
                    }
                    GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                    if (Resources.splashImage != null && Resources.logoImage != null) {
                        graphics.drawImage(Resources.splashImage, 10, 38, 0);
                        graphics.drawImage(Resources.logoImage, 130, 115, 0);
                    }
                    graphics.setColor(16678828);
                    graphics.drawString(GameBase.texts[1], 120, 245, 17);
                    drawProgressBar(graphics, 280, 160, 240, loadStep, 19, 1179603);
                    // 19 splash parts load one per frame. When they finish, loadTimer 11 passes
                    // state 4's > 9 gate and loading of pendingLevel begins.
                    if (Resources.loadSplashPart(loadStep++)) {
                        splashLoaded = true;
                        splashReady = true;
                        loadTimer = 11;
                        beginLoading(pendingLevel);
                    }
                    return;
                }
            case 30:
                {
                    drawBackground(graphics, 0, 0, 240, 320);
                    // The shared static buffer is emptied before reuse; it has to exist before
                    // this state is shown.
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(GameBase.texts[181]);
                    textBuffer.append("\n");
                    textBuffer.append(GameBase.texts[3]);
                    drawWrappedText(graphics, textBuffer.toString(), 120, 110, 180, 16769208, 6106643, 17);
                    drawSoftKeys(graphics, 58, 59);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            // returnState is set before finishTutorial runs.
                            returnState = 30;
                            finishTutorial();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 31:
                {
                    drawEntryList(graphics);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            // The cursor moves only in subMode 0 and wraps within the current
                            // group's entry count. clockTick still runs for every press of 4 or 8.
                            if (subMode == 0) {
                                entryCursor--;
                                if (entryCursor < 0) {
                                    entryCursor = Resources.entryCounts[entryGroup] - 1;
                                }
                            }
                            clockTick();
                            break screen;
                        case 8:
                            if (subMode == 0) {
                                entryCursor++;
                                if (entryCursor >= Resources.entryCounts[entryGroup]) {
                                    entryCursor = 0;
                                }
                            }
                            clockTick();
                            break screen;
                        case 16:
                            selectEntry();
                            clockTick();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 32:
                {
                    GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                    drawSoftKeys(graphics, 215, 216);
                    drawWrappedText(graphics, GameBase.texts[208], 120, 160, 180, 16724655, 16777215, 33);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            closeNotice();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 33:
                {
                    drawBackground(graphics, 0, 0, 240, 320);
                    drawWrappedText(graphics, "\u662f\u5426\u8fde\u63a5QQ\u6e38\u620f\u4e2d\u5fc3\uff01", 120, 110, 180, 16769208,
                            6106643, 17);
                    drawFooter(graphics);
                    drawSoftKeys(graphics, 58, 59);
                    // Codes 16 and 65536 accept; 131072 declines through setHeld(false). Any other
                    // key state does nothing.
                    if (Engine.getInstance().getKeyState() != 16 && Engine.getInstance().getKeyState() != 65536) {
                        if (Engine.getInstance().getKeyState() == 131072) {
                            setHeld(false);
                        }
                    } else {
                        // Music stops before the request because the app may be destroyed right
                        // after it.
                        if (GameBase.music != null) {
                            GameBase.music.stop();
                        }
                        MIDlet midlet = App.getMidlet();
                        // The URL is read from an application property; getAppProperty returns
                        // null when the property is absent.
                        String url = App.getMidlet().getAppProperty("QQGameUrl");
                        try {
                            // platformRequest returns true when the MIDlet has to exit before the
                            // platform can serve the request. The app destroys itself only in that
                            // case; on false the game keeps running on this screen.
                            if (midlet.platformRequest(url)) {
                                midlet.notifyDestroyed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    return;
                }
            case 40:
            case 45:
                overlay.paint(graphics);
                break;
            case 41:
                {
                    drawBackground(graphics, 0, 0, 240, 320);
                    drawFrame(graphics, 120, 285, 210, 270, 9612254, true, true);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16561812);
                    String text = null;
                    // Offer type 17 maps to products 3 and 13, 18 to 4 and 14, and 19 to 5 and 15,
                    // with the same prices as the shop screen's pack table. Choice 0 is titled
                    // with productNames[38] and choice 1 with productNames[39], each after the
                    // static offerPrefix.
                    switch (offerType) {
                        case 17:
                            if (offerChoice == 0) {
                                offerPrice = 1;
                                text = new StringBuffer().append(offerPrefix).append(GameBase.productNames[38]).toString();
                                offerProduct = 3;
                                break;
                            }
                            offerPrice = 3;
                            text = new StringBuffer().append(offerPrefix).append(GameBase.productNames[39]).toString();
                            offerProduct = 13;
                            break;
                        case 18:
                            if (offerChoice == 0) {
                                offerPrice = 5000;
                                text = new StringBuffer().append(offerPrefix).append(GameBase.productNames[38]).toString();
                                offerProduct = 4;
                                break;
                            }
                            offerPrice = 20000;
                            text = new StringBuffer().append(offerPrefix).append(GameBase.productNames[39]).toString();
                            offerProduct = 14;
                            break;
                        case 19:
                            if (offerChoice == 0) {
                                offerPrice = 1000;
                                text = new StringBuffer().append(offerPrefix).append(GameBase.productNames[38]).toString();
                                offerProduct = 5;
                                break;
                            }
                            offerPrice = 3000;
                            text = new StringBuffer().append(offerPrefix).append(GameBase.productNames[39]).toString();
                            offerProduct = 15;
                            break;
                        default:
                            break;
                    }
                    // The cursor sits half a line into the row after the first text line. With
                    // lineHeight 16, scrollY 0 and choice 1: 20 + 32 + 8 = 60.
                    drawCursor(graphics, 30, 20 - scrollY + (offerChoice + 1) * lineHeight + lineHeight / 2, true, true);
                    // Visible rows are (300 - 2 × lineHeight) / (lineHeight + 4); with lineHeight
                    // 16 that is 268 / 20 = 13.
                    startTransition(drawWrappedText(graphics, text, 120, 20 - scrollY, 210, 16561812, 16561812, 17), lineHeight + 4,
                            (300 - (lineHeight << 1)) / (lineHeight + 4));
                    drawScrollBar(graphics, 41, 42);
                    drawFooter(graphics);
                    scene.paintHud(graphics);
                    Engine engine = Engine.getInstance();
                    switch (engine.getKeyState()) {
                        case 4:
                        case 50:
                            // offerChoice wraps over 0..1. Codes 4 and 50, and 8 and 56, are
                            // handled alike.
                            if (--offerChoice < 0) {
                                offerChoice = 1;
                            }
                            engine.clearKeys();
                            break screen;
                        case 8:
                        case 56:
                            if (++offerChoice > 1) {
                                offerChoice = 0;
                            }
                            break;
                        case 16:
                        case 65536:
                            // Here both the check and the open use the product, where the shop
                            // screen checks the list item.
                            if (shop.canBuy(offerProduct, false)) {
                                shop.open(offerProduct, GameBase.productNames[21 + offerProduct], -1);
                                shop.setAmount(offerPrice);
                            }
                            engine.clearKeys();
                            break screen;
                        case 131072:
                            // Cancel returns to whatever state was stored in offerReturnState.
                            state = offerReturnState;
                            break;
                        default:
                            return;
                    }
                    engine.clearKeys();
                    return;
                }
            default:
                break;
        }
    }
}
