/*
 * MenuScreen runs every screen outside live play, such as the boot loader, main menu, settings,
 * save and load slots, the in-game menu, the trading post, the paid shop and the intro, as one
 * state machine keyed on the inherited field level. updateScreen is called once per frame with a
 * Graphics. It draws the screen for the current level and reads a key code from the Engine
 * singleton, while onOkKey, onBackKey and onKey route soft keys and game keys to the same states.
 * A screen is changed by assigning level and resetting the cursors it reads (tab, subMode, cursor,
 * firstRow, subState), which are shared between screens, so each entry method sets the ones its
 * screen needs. New games, continues and restarts go through requestAction and performAction,
 * which can wait behind the splash loader in state 29 before state 4 loads the level. The drawing
 * helpers at the end share static buffers, fade variables and a timed message box with every
 * screen.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * level, menuIndex, loadStep, saveSlot, saveSlots, optionsStore, settingsStore, scene,
 * currentWorld, resources and the text tables menuLabels, tips, hints and messages come from
 * GameBase. Screens look up their text in those tables by fixed index, so each index depends on
 * the order of the loaded string data.
 */
public final class MenuScreen extends GameBase {

	/**
	 * The step for the level picker of state 16. Code 128 toggles it between 1 and 10, and codes 1
	 * and 2 move selectedOption by it.
	 */
	private int levelStep = 1;
	/**
	 * False on the first frame of state 4 after startPlaying, so that frame only draws and the
	 * loading steps begin on the next frame.
	 */
	private boolean loadingStarted;
	/**
	 * Frame counter of the cell transition drawn by drawTransition. State 4 waits until it passes
	 * 9 before it draws or loads anything.
	 */
	public int transitionStep;
	/**
	 * Phase of the start screen (state 6). 0 loops the idle animation and 1 plays the one-shot
	 * animation that ends in the main menu.
	 */
	private int animPhase;
	/**
	 * Frames left in the hold steps of drawGuidePage and drawTutorialPage. Each is tested with a
	 * post-decrement, so a value of 15 holds for 16 frames.
	 */
	private int holdTicks;
	/**
	 * One-based number of the page shown in the text screens 10, 11 and 20. pageOffset moves with
	 * it by pageLayout[1] lines per page.
	 */
	private static int currentPage = 1;
	public static byte[] byteBuffer;
	private static int currentSlot;
	private int savedState;
	private int musicIndex;
	public int offsetY;
	public boolean readyToStart;
	/**
	 * Pixel width of one sample wide character in the engine font, measured at boot. The text
	 * helpers divide a width by it to get a character count per line.
	 */
	public static int cjkCharWidth;
	/**
	 * Selected tab of the paid shop (state 9). It wraps over 0..2, and getItemCount gives the rows
	 * of each tab.
	 */
	private int tabIndex;
	/**
	 * Sub-step shared by the save menu (24), the load menu (25) and the entry list (31): 0
	 * chooses, 1 asks for confirmation, and in the save menu 2 is the write in progress.
	 */
	private int subState;
	public static int[] pixelBuffer;
	public static int[] timer;
	public static int[] iconPixels;
	/**
	 * Highlighted row of the open popup or slot chooser. handleSelection wraps it within the row
	 * count the caller passes.
	 */
	private int popupChoice;
	/**
	 * The hero's stat 13 at the moment the allocation box opened. Refunds in state 19 never take
	 * the value below it, and drawing shows the left arrow only while the value is above it.
	 */
	private int barStart;
	private int count;
	private int scrollTicks;
	public int textScrollY;
	private int delayTicks;
	private boolean messageFlag;
	private int visibleCount;
	/**
	 * Screen x,y of the three carousel slots. drawCarousel indexes them with partySize - 1 - i, so
	 * slot 0 holds the member at formationIndex.
	 */
	private static final int[][] buttonPositions = { { 145, 150 }, { 105, 115 },
			{ 185, 115 } };
	/**
	 * Party member shown in front of the formation carousel (tab 3 of state 19).
	 * updateFormationTab compares it with player.currentHero.
	 */
	private int formationIndex;
	private int popupWidth;
	/**
	 * Direction of the pending carousel turn. drawCarousel adds it to formationIndex when
	 * carouselTimer reaches 2.
	 */
	private int carouselStep;
	/**
	 * Counts down once per carousel frame. Values 4, 3 and 2 slide the figures, and 2 also commits
	 * the turn.
	 */
	private int carouselTimer;
	private boolean confirmed2;
	/**
	 * Requests one full white frame in drawCarousel after a formation change.
	 */
	private boolean flashPending;
	private int animFrame;
	/**
	 * Number of leading non-zero entries in player.partyIds, counted by resetState. It sets the
	 * wrap range of moveCursor and the total of the detail scroll bar.
	 */
	private int memberCount;
	/**
	 * Row of GameData.charData for the member selected in the detail tab, chosen by moveCursor
	 * from the member's id.
	 */
	private int charRow;
	/**
	 * Row of GameData.equipData matched to column 1 of the charData row, which supplies the skill
	 * lines of the detail text.
	 */
	private int equipRow;
	/**
	 * A scratch buffer shared by all instances. Each user deletes its contents before appending,
	 * so a string built here must be used before the next helper call that writes to it.
	 */
	public static StringBuffer textBuffer;
	private static StringBuffer lineBuffer;
	/**
	 * Five flags copied from columns 6..10 of the current charData row. Each true flag adds one
	 * charm name to the detail text.
	 */
	private boolean[] flags = { false, false, false, false, false };
	/**
	 * numberSheet frame numbers, indexed by the values in charData columns 3 and 2, for the two
	 * icons of the detail tab.
	 */
	private final int[] iconIds = { 56, 92, 57, 59, 58 };
	private int messageTop;
	public boolean statusShown;
	public boolean promptShown;
	public boolean bannerShown;
	/**
	 * First of the two text lines the timed message box shows for long messages. drawMessageBox
	 * moves it forward by 2.
	 */
	private int messageFirstLine;
	/**
	 * Frame count of the long-message pager. Every twentieth tick moves to the next pair of lines.
	 */
	private int messageTicks;
	private int gold;
	private boolean waiting;
	public static boolean debugMode;
	/**
	 * Gold cost of the pending merge, set when the second piece is chosen. Step 3 of the merge tab
	 * checks it against the player's gold.
	 */
	private int mergeCost;
	/**
	 * When true, the shop row of the in-game dialog shows a notice instead of opening state 9.
	 */
	public static boolean shopLocked;
	public static boolean musicOn2;
	private int lastSeenTick;
	/**
	 * Title last laid out by drawPopupMenu. It is compared by reference, so only a different
	 * String object rebuilds labels and popupWidth.
	 */
	private String title;
	private String[] labels;
	/**
	 * Phase of the guide or tutorial page being drawn. showGuide and showTutorial set it, and the
	 * page methods move it on.
	 */
	private int frame;
	/**
	 * Starting y of the backdrop in the guide pages. startIntro sets it to -150, and the backdrop
	 * slides down from there until its top reaches 70.
	 */
	private int baseY;
	private String messageText;
	/**
	 * Frames the guide backdrop has slid. showGuide does not reset it, so the slide carries on
	 * from page to page.
	 */
	private int slideTicks;
	/**
	 * Frame counter of the figures drawn on guide steps 2 and 3. It also grows across pages.
	 */
	private int bounceTick;
	private int buttonRow;
	/**
	 * Combined index (equipped items first, then the bag) of the first piece picked for a merge.
	 * drawEntryList marks it in red while subMode is 2..5.
	 */
	private int highlightIndex;
	/**
	 * Shared flag that picks the box style in drawMessageBox. showMessage sets it from its last
	 * argument.
	 */
	private static boolean active;
	/**
	 * Frame counter of the ten-step progress animations in the refine, unlock and merge tabs. The
	 * action runs on the frame after the bar fills.
	 */
	private int progressStep;
	/**
	 * Highlighted row 0..5 of the in-game dialog drawn by drawDialog.
	 */
	private int dialogRow;
	private int buttonState;
	/**
	 * The volume last applied by applyState. startMode copies it into volume, so an edit that is
	 * not confirmed is lost.
	 */
	private int pageIndex;
	/**
	 * Volume being edited, from 0 to 100 in steps of 10. applyState copies it to pageIndex and to
	 * the player.
	 */
	private int volume;
	private int tickCount;
	private static int frameLimit;
	private boolean blinkOn;
	private boolean scrolling;
	private static int storedValue;
	private static byte[][] slotData;
	private static int storedRow;
	private static int storedColumn;
	private static long lastTime;
	private boolean[] slotUsed;
	public boolean dataLoaded;
	private static boolean resuming;
	/**
	 * Alpha of the full-screen fade overlay used by the guide and tutorial pages, kept in 0..255
	 * and packed as alpha << 24 | fadeColor.
	 */
	private static int alpha = 255;
	private static int fadeStep = 0;
	private static int fadeTarget = 0;
	private static boolean fading;
	/**
	 * Column of the settings screen: 0 moves between the two rows and 1 edits the volume slider of
	 * row 0.
	 */
	private int column;
	/**
	 * Settings row: 0 is sound and volume, 1 is vibration. Codes 4 and 8 wrap it.
	 */
	private int row;
	/**
	 * Settings row toggled this frame, or -1. drawSettings paints that row white once and then
	 * clears it.
	 */
	private int highlight;
	private int lives;
	private Image cachedImage;
	private boolean imageReady;
	private ScreenElement screenElement;
	private int focusIndex;
	private int messageFillColor;
	private int messageOutlineColor;
	private int messageWidth;
	/**
	 * Pixels per frame the credits text of tutorial page 5 moves up.
	 */
	private int columns = 2;
	/**
	 * Outline colour of each row in the row list (state 28) and entry list (state 31), indexed by
	 * the row number.
	 */
	private int[] palette = { 16666045, 2071353, 6900366, 9047521, 554912 };
	private int countdown;
	private int rowCursor;
	private int rowTextColor;
	/**
	 * Vertical spacing of rows in states 28 and 31.
	 */
	private int gridSize = 33;
	private int entryCursor;
	private int openRow;
	/**
	 * Offset from y 40 to the first entry in state 31, leaving space for the row title.
	 */
	private int headerGap = 33;
	/**
	 * Cache of entry names, one row per list row and up to three entries each. loadRowTexts fills
	 * a row when its third entry is still null.
	 */
	private String[][] itemNames = new String[5][3];
	private int activeTab;
	private static int actionPhase = 0;
	private StringBuffer descBuffer = new StringBuffer();
	/**
	 * Text for the pack offer of state 41. Row 0 is the heading, and rows 1..3 hold the two option
	 * lines of offer kinds 17, 18 and 19, reached as offerKind - 17 + 1.
	 */
	private static final String[][] shopTexts = {
			{ "\u60a8\u662f\u5426\u8d2d\u4e70\uff1a\n" },
			{ "\u5723\u7075\u73e01\u9897\n", "\u5723\u7075\u73e03\u9897\n" },
			{ "\u8d2d\u4e70\u91d1\u94b15000\n", "\u8d2d\u4e70\u91d1\u94b120000\n" },
			{ "\u8d2d\u4e70\u9b421000\n", "\u8d2d\u4e70\u9b423000\n" } };
	/**
	 * Offer text built by startPurchase from shopTexts. State 41 puts it in front of tips[38] or
	 * tips[39].
	 */
	private static String offerHeading = null;
	private int hudX;
	/**
	 * Kind of pack offered in state 41, 17..19. startPurchase sets it.
	 */
	private int offerKind;
	private int hudWidth;
	/**
	 * State to return to when the offer of state 41 is cancelled.
	 */
	private int stateBeforeOffer;
	private int hudPadding;

	public MenuScreen() {
		// State 1 is the boot loader. It loads resources one part per frame, starting at loadStep
		// 0, and the state 4 loader reuses the same counter later.
		level = 1;
		loadStep = 0;
		// These buffers and slotInfo are static, so each new instance replaces the ones shared by
		// every instance.
		textBuffer = new StringBuffer();
		lineBuffer = new StringBuffer();
		// the sell dialog of the trading post (drawSellTab) builds its second line here
		scratchBuffer = new StringBuffer();
		// The particle field drawn on the main menu and on the guide pages.
		particles = new ParticleField(3);
		// Summary bytes of each save slot. loadSlotInfo replaces each row with record 2 of a used
		// slot, and drawSlots reads bytes 0, 1 and 2 of it.
		slotInfo = new byte[3][3];
		slotUsed = new boolean[3];
		// GameFlow holds the paid-product dialog. updateScreen and the key handlers check its type
		// and shouldPlaceFlag to decide whether a popup is up.
		shop = new GameFlow(this);
	}

	/**
	 * Draws the title screen: background, title and figure images, then a strip 21 px tall centred
	 * at x 120 from y 290 with the entry at menuIndex inside it. The particles are drawn last so
	 * they sit on top.
	 */
	private void drawMainMenu(Graphics graphics) {
		// 宽度每3帧在89和95之间切换
		int i = 89;
		if (Engine.getInstance().frameCount % 6 >= 3)
			i = 95;
		graphics.drawImage(Resources.backgroundImage, 0, 0, 0);
		graphics.drawImage(Resources.titleImage, 10, 10, 0);
		graphics.drawImage(Resources.figureImage, 130, 85, 0);
		// The strip is copied from pixelBuffer with alpha, scan length and width both i. Width 89
		// starts at (240 - 89) / 2 = 75 and width 95 at 72, so the strip grows by 3 px on each
		// side.
		graphics.drawRGB(pixelBuffer, 0, i, (240 - i) / 2, 290, i, 21, true);
		graphics.setColor(3453517);
		// Two lines one pixel outside the strip frame its top and bottom edges.
		graphics.drawLine((240 - i) / 2 - 1, 289, (i + 240) / 2 + 1, 289);
		graphics.drawLine((240 - i) / 2 - 1, 311, (i + 240) / 2 + 1, 311);
		// barSprite frame 0 caps the left end, drawn with the sign bit set in the frame argument,
		// and the plain frame caps the right end.
		Resources.barSprite.drawImageFrame(graphics, (240 - i) / 2 + 1, 288, Integer.MIN_VALUE, 0);
		Resources.barSprite.drawImageFrame(graphics, (i + 240) / 2 - 1, 288, 0, 0);

		// Vertically centres text of height lineHeight in the 21-row strip; for example, 13 gives y
		// = 290 + 4 = 294.
		if (menuIndex == 6)
			TextRenderer.drawOutlinedString(graphics, GameBase.menuEntries[menuIndex], 120, 290
					+ (21 - lineHeight) / 2, 17, 0xff0000, 0xffffff);
		else
			TextRenderer.drawOutlinedString(graphics, GameBase.menuEntries[menuIndex], 120, 290
					+ (21 - lineHeight) / 2, 17, 0xf47198, 0xffffff);
		particles.draw(graphics);
	}

	/**
	 * Acts on menuIndex 0..7 when the main menu is confirmed, either by setting level directly or
	 * through requestAction, loadStringsFor or startMode.
	 */
	private void confirmMainMenu() {
		// The confirm key is cleared first, so the screen entered next does not see the same
		// press.
		Engine.getInstance().clearKeys();
		boolean flag = false;
		switch (menuIndex) {
		case 0:
			// 任一场景满足条件则进入状态26
			for (int i = 0; i < saveSlots.length; i++)
				if (saveSlots[i].hasRecord(1)) {
					flag = true;
					break;
				}

			if (flag) {
				// With a save in any slot, state 26 shows a notice. OK returns to the menu, and
				// back starts the new game through requestAction(26).
				level = 26;
			} else {
				// Here level is still 2, which performAction treats as a new game.
				resuming = true;
				requestAction(level);
			}
			break;

		case 1:
			openLoadMenu();
			break;

		case 2:
			startMode(1);
			break;

		case 3:
			// The three images are loaded once and kept in images. An IOException is ignored,
			// leaving that entry null for the paged screen.
			try {
				if (images[0] == null)
					images[0] = Image.createImage("/res/140a.png");
				if (images[1] == null)
					images[1] = Image.createImage("/res/140b.png");
				if (images[2] == null)
					images[2] = Image.createImage("/res/140c.png");
			} catch (IOException _ex) {
			}
			// A new paged screen is built on every entry, sized to the 240 x 320 display, with
			// content set 0 of recommendTexts for this entry.
			pagedTextScreen = new PagedTextScreen(AppLauncher.getInstance(), this,
					Font.getFont(0, 0, 8), 240, 320);
			pagedTextScreen.setContent(recommendTexts, images, 0);
			pagedTextScreen.setLayout(30, 120, 12);
			pagedTextScreen.setColors(0xffffff, 0xe56426, 0, 0);
			// State 40 only paints pagedTextScreen; handleBack takes it back to the main menu.
			level = 40;
			break;

		case 4:
			loadStringsFor(10);
			break;

		case 5:
			loadStringsFor(11);
			break;

		case 6:
			level = 33;
			break;

		case 7:
			try {
				if (images[0] == null)
					images[0] = Image.createImage("/res/140a.png");
				if (images[1] == null)
					images[1] = Image.createImage("/res/140b.png");
				if (images[2] == null)
					images[2] = Image.createImage("/res/140c.png");
			} catch (IOException _ex) {
			}
			pagedTextScreen = new PagedTextScreen(AppLauncher.getInstance(), this,
					Font.getFont(0, 0, 8), 240, 320);
			// Entry 7 shows content set 1. State 45 differs from 40 only in that handleBack leaves
			// the application.
			pagedTextScreen.setContent(recommendTexts, images, 1);
			pagedTextScreen.setLayout(30, 120, 12);
			pagedTextScreen.setColors(0xffffff, 0xe56426, 0, 0);
			level = 45;
			break;
		}
	}

	/**
	 * Loads a string section from /res/string.bin for the text screens: section 1 for state 11,
	 * section 0 for states 10 and 20. It resets paging to page 1, and any other argument changes
	 * nothing.
	 */
	private void loadStringsFor(int j) {
		switch (j) {
		default:
			break;
		case 11:
			label = ByteReader.readStrings("/res/string.bin", 1, GameBase.languageId);
			// pageOffset is the first line shown, and pageLayout[0] becomes the total line count
			// used to work out the page count.
			pageOffset = 0; GameBase.pageLayout[0] = label.length;
			level = j;
			currentPage = 1;
			break;

		case 10:
		case 20:
			label = ByteReader.readStrings("/res/string.bin", 0, GameBase.languageId);
			pageOffset = 0; GameBase.pageLayout[0] = label.length;
			level = j;
			currentPage = 1;
			break;
		}
	}

	public final void drawTransition(Graphics graphics) {
		// With music on, nothing is drawn and transitionStep does not advance here.
		if (!musicOn) {
			// Runs for transitionStep 0..20. Cell size 30 - 3 * |10 - transitionStep| grows from 0 to a full 30
			// at transitionStep 10, then shrinks back to 0.
			if (transitionStep <= 20 && transitionStep >= 0) {
				int inset = Math.abs(10 - transitionStep);
				for (int i = 0; i < 9; i++)
					for (int j = 0; j < 11; j++) {
						graphics.setColor(0);
						// Nine columns by eleven rows of 30 px cover the 240 x 320 screen. At
						// transitionStep 5 the inset is 5, so each black cell is drawn 15 px
						// square, offset 5 px into its grid square.
						graphics.fillRect(i * 30 + inset, j * 30 + inset, 30 - inset * 3, 30 - inset * 3);
					}
			}
			// This advances on every call while music is off, so drawing stops once transitionStep passes
			// 20.
			transitionStep++;
		}
	}

	/**
	 * Opens the start screen, state 6, in animPhase 0 so the idle loop plays until OK starts the
	 * closing animation.
	 */
	public final void resetScreen() {
		level = 6;
		animPhase = 0;
	}

	private void initCounters() {
		// Resets frameCounter only on the first call after animPhase is set to 0, for example by
		// resetScreen.
		if (animPhase == 0) {
			frameCounter = 0;
			animPhase = 1;
		}
	}

	/**
	 * Enters state 4, which loads selectedOption. loadingStarted is cleared so the first frame in
	 * state 4 only draws.
	 */
	private void startPlaying() {
		// levelCached is true only when the chosen option equals Resources.cachedLevel.
		levelCached = GameBase.selectedOption == Resources.cachedLevel;
		loadStep = 0;
		loadingStarted = false;
		level = 4;
	}

	public final void selectOption(int levelNumber) {
		// With transitionStep at 3, state 4 draws only the transition until the step passes 9.
		// With music off that is seven frames, because drawTransition adds one per frame.
		transitionStep = 3;
		GameBase.selectedOption = levelNumber;
		this.startPlaying();
	}
    private int waitPhase;
    /**
     * Frame of the one-shot start animation in state 6, reset by initCounters.
     */
    private int frameCounter;
    public static byte[] saveData;
    private static int lastSlot;
    public int resultValue;
    /**
     * Font height in pixels, measured at boot. Nearly every text layout below spaces its lines by
     * it.
     */
    public static int lineHeight;
    /**
     * Selected tab, 0..4, in the in-game menu (state 19) and the trading post (state 22). Each tab
     * reads subMode and cursor in its own way.
     */
    private int tab;
    /**
     * Step inside the current tab, such as list, popup, slot choice, quantity or confirmation.
     * onBackKey walks it back one step at a time.
     */
    private int subMode;
    /**
     * Row selected in the current list. In the item tabs it indexes the equipped items first and
     * then the bag, and in the unlock tab it counts from inventory.firstLocked().
     */
    private int cursor;
    public static int[] valueTable;
    public static int[] indexTable;
    private int packOption;
    /**
     * Quantity chosen in the discard box of tab 2 of state 19. It wraps between 1 and the entry's
     * count value.
     */
    private int quantity;
    public int scrollY;
    private int delay;
    private boolean adjusting;
    /**
     * Rows visible at once in the scrolling lists, set to 7 by drawEntryList and drawBuyTab before
     * the key handlers use it on the next frame.
     */
    private int visibleRows;
    /**
     * First row shown in a scrolling list. It moves by one when the cursor crosses the top or
     * bottom visible row.
     */
    private int firstRow;
    private int pointsBefore;
    private int promptType;
    private int promptTimer;
    private boolean redraw;
    private int keyDelay;
    private int listTop;
    private int listBottom;
    private boolean[] slotFlags = {false, false, false, false, false};
    public boolean volumeActive;
    private int optionMode;
    private int pageCount;
    /**
     * Enables code 128 on tab 0 of the in-game menu, which calls player.grantAll(true).
     */
    public static boolean cheatsEnabled;
    public static boolean vibrationEnabled;
    private int optionFocus;
    private String[] menuLines;
    private static boolean initialized;
    /**
     * Quantity in the buy and sell dialogs of the trading post. Buying multiplies the item price
     * by it, and selling multiplies the unit price.
     */
    private int buyCount;
    private int itemIndex;
    private static int retryCount = 0;
    private static int lastResult;
    private static int lastKey;
    private static boolean firstSave;
    private int guideOffset;
    private int guideFrame;
    private int guidePage;
    private Image guideImage;
    private boolean guideReady;
    private Sprite effectSprite;
    /**
     * Divisor used to work out scrollEnd for the credits on tutorial page 5.
     */
    private int scrollSpeed = 2;
    /**
     * Set to 30 when state 28 is entered from the notice of state 30, so back from state 28 goes
     * to the main menu instead of play.
     */
    private int returnState;
    private int entryGroup;
    /**
     * Shop item under the cursor, written by drawShopPage each frame and read by the key handler
     * of state 9. Items 3, 4 and 5 offer two packs through a popup.
     */
    private int shopItem;
    private int shopCursor;
    /**
     * 0 while the shop list is active and 1 while the two-pack popup of items 3..5 is open. It is
     * static, so every instance shares it.
     */
    private static int shopPhase = 0;
    private static String offerPrefix = null;
    private int offerPrice;
    private int offerType;
    private int offerChoice;
    private int offerReturnState;
    private int offerProduct;

    // Draws the current screen and handles its key input.
    public final void updateScreen(Graphics graphics) {
        // The label lets nested switches end the frame with break screen. That has the same effect
        // as return, because nothing follows the outer switch.
        screen: switch (level) {
            case 1:
                {
                    TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                    graphics.setColor(16678828);
                    graphics.drawString("\u8bfb\u53d6\u6570\u636e\u4e2d", 120, 245, 17);
                    // Boot progress is drawn over six parts. loadPart gets loadStep before the
                    // increment and returns true once the last part has loaded.
                    drawProgressBar(graphics, 280, 160, 240, loadStep, 6, 1179603);
                    if (Resources.loadPart(loadStep++)) {
                        saveSlots = new SaveStore[3];
                        for (int i = 0; i < 3; i++) {
                            // Each slot store keeps record 1, the player state, and record 2, the
                            // summary and extras that loadSlotInfo and loadProgress read.
                            saveSlots[i] = new SaveStore(GameBase.slotStoreNames[i], 2);
                        }
                        optionsStore = new SaveStore(GameBase.optionsStoreName, 2);
                        // Options record 1 holds the paid-product record. It is loaded and applied
                        // before any game starts, and the bag capacity is then set back to
                        // Player.defaultCapacity.
                        if (optionsStore.hasRecord(1)) {
                            shop.loadState();
                            shop.applyState();
                            Sprite2.player.inventory.capacity = Player.defaultCapacity;
                        }
                        // The settings store holds the quick-saved profile that saveProfile writes
                        // and a new game reads.
                        settingsStore = new SaveStore(GameBase.settingsStoreName, 2);
                        Engine engine = Engine.getInstance();
                        lineHeight = engine.font.getHeight();
                        cjkCharWidth = engine.font.charWidth('\u4f60');
                        Engine.getInstance().clearKeys();
                        // Boot ends in mode 0 of the settings screen. OK there goes through
                        // leaveSettings with volume 80 and sound on, and back goes to state 32
                        // without applying a volume.
                        startMode(0);
                        return;
                    }
                    return;
                }
            case 2:
                {
                    drawMainMenu(graphics);
                    int key = Engine.getInstance().getPressedKey();
                    // Code 1 moves up and code 2 moves down through the eight entries, wrapping
                    // between 0 and 7.
                    if (key == 1) {
                        if (menuIndex > 0) {
                            menuIndex--;
                            break;
                        }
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
                        confirmMainMenu();
                    }
                    return;
                }
            case 3:
                return;
            case 4:
                {
                    if (transitionStep > 9) {
                        TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                        // splashReady is true only right after state 29 has finished loading the
                        // splash parts. The level load then shows the splash art with a full bar,
                        // instead of the loading label with a bar over five steps.
                        if (!splashReady) {
                            graphics.setColor(16678828);
                            graphics.drawString(GameBase.menuLabels[1], 120, 245, 17);
                            drawProgressBar(graphics, 280, 160, 240, loadStep, 5, 1179603);
                        } else {
                            TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                            if (Resources.splashImage != null && Resources.logoImage != null) {
                                graphics.drawImage(Resources.splashImage, 10, 38, 0);
                                graphics.drawImage(Resources.logoImage, 130, 115, 0);
                            }
                            graphics.setColor(16678828);
                            graphics.drawString(GameBase.menuLabels[1], 120, 245, 17);
                            drawProgressBar(graphics, 280, 160, 240, 1, 1, 1179603);
                        }
                        // transitionStep is forced to 21 on every loading frame and set to 10 only when
                        // loading completes. The > 9 gate therefore stays open throughout loading,
                        // and the 10 and 11 set elsewhere also pass it.
                        transitionStep = 21;
                        if (loadingStarted) {
                            // A cached level keeps its scene and only counts frames until loadStep
                            // reaches 5. A new level frees the old scene at step 0 and then calls
                            // loadLevel with loadStep - 1 until it returns true.
                            if (levelCached) {
                                if (loadStep == 5) {
                                    transitionStep = 10;
                                    scene.start();
                                    clearKeys();
                                    level = 5;
                                }
                            } else if (loadStep == 0) {
                                if (scene != null) {
                                    scene.release();
                                }
                            } else if (Resources.loadLevel(this, GameBase.selectedOption, loadStep - 1)) {
                                transitionStep = 10;
                                scene = Resources.createScene();
                                level = 5;
                                scene.start();
                                Resources.finishLoading();
                                clearKeys();
                            }
                            // Play starts with the level's own track (index 3), played as the
                            // pause's exit plays it.
                            if (level == 5 && GameBase.resources != null && audioOn && volume != 0) {
                                GameBase.resources.play(trackFor(3), -1);
                            }
                            // loadStep advances once per loading frame, so loadLevel gets 0, 1, 2
                            // and so on.
                            loadStep++;
                        }
                        loadingStarted = true;
                    }
                    drawTransition(graphics);
                    return;
                }
            case 5:
                // While flashCount is positive it counts down once per frame, and frames that
                // leave it odd skip both update and paint. With 4, frames leaving 3 and 1 are
                // skipped and frames leaving 2 and 0 draw.
                if (Resources.flashCount > 0 && (--Resources.flashCount & 1) != 0) {
                    break;
                }
                scene.update();
                scene.paint(graphics);
                return;
            case 6:
                {
                    drawTiledBackground(graphics, 0, 0, 240, 320);
                    // The framed box and its label are centred on y 176. lineHeight / 2 shifts the
                    // text so it sits in the middle of the box.
                    drawFramedBox(graphics, 30, 176 - lineHeight / 2 - 8, 180, lineHeight + 16);
                    drawTextBlock(graphics, GameBase.menuLabels[3], 120, 176 - lineHeight / 2, 170, 2374762, 16711125, 17);
                    Sprite sprite = Sprite.sprites[0];
                    switch (animPhase) {
                        case 0:
                            {
                                // The idle loop takes its frame from the global frameCount, so it
                                // keeps running while this screen waits for OK.
                                int frame = Engine.getInstance().frameCount % sprite.framesPerRow[25];
                                sprite.draw(graphics, 120, 176 - lineHeight / 2 - 13, 25, frame, 0);
                                break;
                            }
                        case 1:
                            {
                                sprite.draw(graphics, 120, 176 - lineHeight / 2 - 13, 26, frameCounter, 0);
                                // The post-increment test fires goToMainMenu on the frame that
                                // draws the last frame, count - 1. frameCounter has to be 0 when
                                // phase 1 begins for the whole animation to play.
                                if (frameCounter++ == sprite.framesPerRow[26] - 1) {
                                    goToMainMenu();
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    drawSoftKeys(graphics, 215, 216);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            // OK only switches to the one-shot animation. The main menu opens when
                            // that animation ends.
                            initCounters();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 7:
                return;
            case 8:
                {
                    // Tutorial pages run in a chain. When drawTutorialPage reports a page
                    // finished, the next page starts with a fresh fade from opaque over 20 steps
                    // and its own message row and image, until page 6 leads to state 30.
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
                                description = GameBase.hints[10];
                                // Worked example: with cjkCharWidth 12 a line holds 15 characters,
                                // a 40-character hint needs 3 lines, at lineHeight 14 that is 42
                                // px, and scrollEnd = (42 + 160) / 2 + 40 = 141 frames.
                                int charsPerLine = 180 / cjkCharWidth;
                                int lines = (description.length() - 1) / charsPerLine + 1;
                                int textHeight = lines * lineHeight;
                                scrollEnd = (textHeight + 320 - 160) / scrollSpeed + 40;
                                showTutorial(6, 5, 0, null, false);
                                break screen;
                            }
                            break;
                        case 6:
                            if (drawTutorialPage(graphics, guidePage, guideImage, guideReady)) {
                                clearKeys();
                                // After the credits the notice of state 30 asks about the
                                // selection list.
                                level = 30;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 9:
                {
                    drawShopPage(graphics);
                    scene.paintHud(graphics);
                    Engine engine = Engine.getInstance();
                    // Shop input reads the key state. Codes 1/2048 and 2/4096 change tab, 4/512
                    // and 8/16384 move, 16/65536 buy and 131072 goes back, and each change of tab
                    // restarts the description scroll.
                    switch (engine.getKeyState()) {
                        case 1:
                        case 2048:
                            if (--tabIndex < 0) {
                                tabIndex = 2;
                            }
                            // Changing tab resets the cursor, the popup choice and shopPhase, so
                            // no popup stays open across tabs.
                            resetCursor();
                            setScrollLimit(30);
                            break;
                        case 2:
                        case 4096:
                            if (++tabIndex >= 3) {
                                tabIndex = 0;
                            }
                            resetCursor();
                            setScrollLimit(30);
                            break;
                        case 4:
                        case 512:
                            switch (shopItem) {
                                case 3:
                                case 4:
                                case 5:
                                    switch (shopPhase) {
                                        case 0:
                                            if (--shopCursor < 0) {
                                                // The cursor wraps within the current tab's item
                                                // count from getItemCount.
                                                shopCursor = getItemCount(tabIndex) - 1;
                                            }
                                            setScrollLimit(30);
                                            break;
                                        case 1:
                                            // While the pack popup is open, the same keys move
                                            // popupChoice over its two rows instead of the item
                                            // cursor.
                                            handleSelection(4, 2);
                                            break;
                                        default:
                                            break;
                                    }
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
                                                // The first confirm on items 3..5 opens the popup
                                                // with its first pack highlighted, and a second
                                                // confirm buys.
                                                shopPhase = 1;
                                                popupChoice = 0;
                                                break;
                                            case 1:
                                                if (shop.canBuy(item, false)) {
                                                    // Each pack item has two offers. Choice 0 keeps the
                                                    // item as the product and choice 1 uses product item
                                                    // + 10, with the prices shown here. Item 4 costs
                                                    // 5000 or 20000.
                                                    int price = 0;
                                                    int product = 0;
                                                    if (item == 4) {
                                                        if (popupChoice == 0) {
                                                            price = 5000;
                                                            product = item;
                                                        } else {
                                                            price = 20000;
                                                            product = 14;
                                                        }
                                                    } else if (item == 5) {
                                                        if (popupChoice == 0) {
                                                            price = 1000;
                                                            product = item;
                                                        } else {
                                                            price = 3000;
                                                            product = 15;
                                                        }
                                                    } else if (item == 3) {
                                                        if (popupChoice == 0) {
                                                            price = 1;
                                                            product = item;
                                                        } else {
                                                            price = 3;
                                                            product = 13;
                                                        }
                                                    }
                                                    // Product names sit at product + 21, so product 14
                                                    // opens under tips[35]. The same offset
                                                    // appears for 12 → 33, 9 → 30 and 4 → 25.
                                                    shop.open(product, GameBase.tips[product + 21], -1);
                                                    // The price chosen above becomes the amount the
                                                    // GameFlow dialog shows for the product.
                                                    shop.setAmount(price);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        if (shop.canBuy(item, false)) {
                                            shop.open(item, GameBase.tips[item + 21], -1);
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
                                            // Back from the list returns to play. Back from the
                                            // popup only closes it.
                                            resumeGame();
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
                                    resumeGame();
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
                    drawTiledBackground(graphics, 0, 0, 240, 320);
                    drawDialogBox(graphics, 120, 285, 210, 270, 9612254, true, true);
                    drawSoftKeys(graphics, -1, 59);
                    // The page count rounds up: 25 lines at 8 per page gives (25 - 1) / 8 + 1 = 4
                    // pages.
                    int pages = (GameBase.pageLayout[0] - 1) / GameBase.pageLayout[1] + 1;
                    graphics.setColor(16561812);
                    TextRenderer.drawTextPage(graphics, label, pageOffset, GameBase.pageLayout[1], GameBase.pageLayout[2],
                            GameBase.pageLayout[3], GameBase.pageLayout[4], 20);
                    int key = Engine.getInstance().getPressedKey();
                    if (key == 1) {
                        if (currentPage > 1) {
                            pageOffset -= GameBase.pageLayout[1];
                            currentPage--;
                        } else {
                            // Moving back from page 1 wraps to the last page, whose offset is
                            // (pages - 1) lines per page, 24 in the example above.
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
                    TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(currentPage).append("/").append(pages).toString(),
                            120, 290, 17, 16773566, 16724655);
                    // The arrows sit at 87 and 153 on frames 3..5 of every 6 and at 84 and 156 on
                    // the rest, so they move 3 px outward and back. Both use module 51, the right
                    // one with the sign bit set (Integer.MIN_VALUE + 51).
                    if (Engine.getInstance().frameCount % 6 > 2) {
                        GameData.numberSheet.drawImageFrame(graphics, 87, 295, 51, 0);
                        GameData.numberSheet.drawImageFrame(graphics, 153, 295, Integer.MIN_VALUE + 51, 0);
                        break;
                    }
                    GameData.numberSheet.drawImageFrame(graphics, 84, 295, 51, 0);
                    GameData.numberSheet.drawImageFrame(graphics, 156, 295, Integer.MIN_VALUE + 51, 0);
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
                            // Mode 0 is the sound prompt and ignores these keys. Modes 1 (from the
                            // main menu) and 2 (from play) edit the two settings rows.
                            switch (mode) {
                                case 0:
                                    break options;
                                case 1:
                                case 2:
                                    switch (column) {
                                        case 0:
                                            if (row == 0) {
                                                // Pressing left or right on the sound row moves into
                                                // the volume slider, column 1.
                                                column = 1;
                                                if (volume == 0) {
                                                    break options;
                                                }
                                            }
                                            break;
                                        case 1:
                                            if (volume > 0) {
                                                // Volume moves in steps of 10 and is applied only on
                                                // confirm or back. Reaching 0 here applies at once,
                                                // turns sound off and leaves the slider.
                                                volume -= 10;
                                            }
                                            if (volume <= 0) {
                                                volume = 0;
                                                audioOn = false;
                                                applyState();
                                                column = 0;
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
                            switch (mode) {
                                case 0:
                                    break options;
                                case 1:
                                case 2:
                                    switch (column) {
                                        case 0:
                                            if (row == 0) {
                                                column = 1;
                                                if (volume == 0) {
                                                    break options;
                                                }
                                            }
                                            break;
                                        case 1:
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
                            switch (mode) {
                                case 0:
                                    break options;
                                case 1:
                                case 2:
                                    switch (column) {
                                        case 0:
                                            // row wraps over the two options, 0 and 1.
                                            row--;
                                            if (row < 0) {
                                                row = 1;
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
                            switch (mode) {
                                case 0:
                                    break screen;
                                case 1:
                                case 2:
                                    switch (column) {
                                        case 0:
                                            row++;
                                            if (row > 1) {
                                                row = 0;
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
                            // Confirm toggles a row or commits the slider through handleSelect.
                            handleSelect();
                            break screen;
                        default:
                            break;
                    }
                    return;
                }
            case 15:
                {
                    TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                    graphics.setColor(255);
                    graphics.drawString(GameBase.menuLabels[0], 120, 160, 17);
                    Engine engine = Engine.getInstance();
                    int key = engine.getPressedKey();
                    // 65536 accepts and 131072 declines, and both lead to the main menu.
                    if (key == 65536) {
                        confirmPrompt();
                        break;
                    }
                    if (key == 131072) {
                        level = 2;
                        engine.clearKeys();
                    }
                    return;
                }
            case 16:
                {
                    TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                    graphics.setColor(255);
                    graphics.drawRect(30, 20, 180, 270);
                    // The level picker shows selectedOption between brackets. It ranges over
                    // 0..149.
                    graphics.drawString(new StringBuffer().append("[   Level ").append(GameBase.selectedOption).append("    ]").toString(),
                            120, 160, 17);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 1:
                            // A step that would go below 0 jumps to 149, and one that would reach
                            // 150 jumps to 0. The move is not modular, so 5 stepped down by 10
                            // gives 149.
                            if (GameBase.selectedOption - levelStep >= 0) {
                                GameBase.selectedOption -= levelStep;
                                break screen;
                            }
                            GameBase.selectedOption = 149;
                            break screen;
                        case 2:
                            if (GameBase.selectedOption + levelStep < 150) {
                                GameBase.selectedOption += levelStep;
                                break screen;
                            }
                            GameBase.selectedOption = 0;
                            break screen;
                        case 16:
                            // Here requestAction gets 16, which performAction treats as a restart
                            // that loads the picked level.
                            requestAction(level);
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
                // The GameFlow dialog draws over the HUD and the footer.
                shop.paint(graphics);
                scene.paintHud(graphics);
                drawFooter(graphics);
                return;
            case 18:
                // State 18 paints the map and advances the scene's map timer each frame.
                scene.paintMap(graphics);
                scene.tick();
                return;
            case 19:
                {
                    paintMenu(graphics);
                    Engine engine = Engine.getInstance();
                    switch (engine.getPressedKey()) {
                        // Codes 1 and 2 walk the tabs. Code 1 goes 4→3→2→1→0 and code 2 goes
                        // 0→1→2→3, plus 4→0. On tab 0 with code 1, and tab 3 with code 2,
                        // resetState runs instead. In tabs 1 and 2 the move happens only in
                        // subMode 0.
                        case 1:
                            switch (tab) {
                                case 0:
                                    resetState();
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
                                                // The quantity cap is count value 1 of the entry
                                                // under the cursor, read from the equipped list or
                                                // from the bag after the equipped items are
                                                // subtracted.
                                                if (cursor < Sprite2.player.equipped.items.size()) {
                                                    max = Sprite2.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = Sprite2.player.inventory.getValue(1, cursor - Sprite2.player.equipped.items.size());
                                                }
                                                if (quantity > 1) {
                                                    quantity--;
                                                    break;
                                                }
                                                // Decreasing from 1 wraps to the cap, so the
                                                // quantity stays between 1 and the cap.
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
                                    pointsBefore = Sprite2.player.statPoints;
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
                                            pointsBefore = Sprite2.player.statPoints;
                                            promptShown = false;
                                            subMode = 0;
                                            scrollOffset = 0;
                                            break;
                                        case 4:
                                            {
                                                int max;
                                                if (cursor < Sprite2.player.equipped.items.size()) {
                                                    max = Sprite2.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = Sprite2.player.inventory.getValue(1, cursor - Sprite2.player.equipped.items.size());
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
                                    resetState();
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
                                            // The hero cursor wraps over the whole list.
                                            cursor = Sprite2.player.heroes.items.size() - 1;
                                            break;
                                        case 1:
                                            {
                                                Hero hero = (Hero) Sprite2.player.heroes.get(cursor);
                                                // The popup has one row when the hero is available
                                                // or locked, and two rows otherwise. popupChoice
                                                // wraps within that count.
                                                if (hero.isAvailable() && !Sprite2.player.heroes.isLocked(cursor)
                                                        || Sprite2.player.heroes.isLocked(cursor)) {
                                                    handleSelection(4, 1);
                                                    break;
                                                }
                                                handleSelection(4, 2);
                                                break;
                                            }
                                        case 2:
                                            // The automatic fill of subMode 3 starts only with
                                            // free points, and hint 19 is shown when there are
                                            // none.
                                            if (Sprite2.player.freePoints > 0) {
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
                                                if (cursor > 0) {
                                                    // Moving above the first visible row scrolls the
                                                    // window up by one row.
                                                    if (cursor == firstRow) {
                                                        firstRow--;
                                                    }
                                                    cursor--;
                                                    break;
                                                }
                                                int total = Sprite2.player.inventory.items.size() + Sprite2.player.equipped.items.size();
                                                // Wrapping to the bottom puts the last row at the
                                                // bottom of the window: 10 rows with 7 visible gives
                                                // firstRow 3.
                                                cursor = total - 1;
                                                if (total > visibleRows) {
                                                    firstRow = total - visibleRows;
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                if (cursor < Sprite2.player.equipped.items.size()) {
                                                    handleSelection(4, 2);
                                                    break;
                                                }
                                                if (Sprite2.player.inventory.isEquipment(cursor - Sprite2.player.equipped.items.size())) {
                                                    handleSelection(4, 2);
                                                    break;
                                                }
                                                handleSelection(4, 1);
                                                break;
                                            }
                                        case 2:
                                            if (Billing.enabled) {
                                                // With billing enabled the slot chooser wraps over
                                                // one more slot than the equipped items, capped at
                                                // 3. Without it, pressing here offers product 12 in
                                                // the shop dialog.
                                                handleSelection(4, Math.min(3, Sprite2.player.equipped.items.size() + 1));
                                                break;
                                            }
                                            shop.open(12, GameBase.tips[33], level);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                            // On tab 3, codes 4 and 8 both turn the carousel one step on with
                                            // a timer of 5.
                                            carouselStep = 1;
                                            promptShown = false;
                                            carouselTimer = 5;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    moveCursor(false);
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
                                            if (cursor < Sprite2.player.heroes.items.size() - 1) {
                                                cursor++;
                                                break;
                                            }
                                            cursor = 0;
                                            break;
                                        case 1:
                                            {
                                                Hero hero = (Hero) Sprite2.player.heroes.get(cursor);
                                                if (hero.isAvailable() && !Sprite2.player.heroes.isLocked(cursor)
                                                        || Sprite2.player.heroes.isLocked(cursor)) {
                                                    handleSelection(8, 1);
                                                    break;
                                                }
                                                handleSelection(8, 2);
                                                break;
                                            }
                                        case 2:
                                            {
                                                Sprite2.player.heroes.get(cursor);
                                                // This resets the hero to barStart and refunds
                                                // every point above it: level 9 with barStart 5
                                                // refunds 4. At or below barStart nothing changes.
                                                if (Sprite2.player.heroes.getValue(13, cursor) > barStart) {
                                                    // Stat 13 of the hero at cursor is the value the
                                                    // allocation bar shows.
                                                    Sprite2.player.freePoints += Sprite2.player.heroes.getValue(13, cursor) - barStart;
                                                    Sprite2.player.heroes.setProgress(cursor, barStart);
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
                                                // The window scrolls down by one row when the cursor
                                                // leaves from the bottom visible row.
                                                if (cursor - firstRow == visibleRows - 1) {
                                                    firstRow++;
                                                }
                                                if (cursor < Sprite2.player.inventory.items.size()
                                                        + Sprite2.player.equipped.items.size() - 1) {
                                                    cursor++;
                                                    break;
                                                }
                                                cursor = 0;
                                                firstRow = 0;
                                                break;
                                            }
                                        case 1:
                                            {
                                                if (cursor < Sprite2.player.equipped.items.size()) {
                                                    handleSelection(4, 2);
                                                    break;
                                                }
                                                if (Sprite2.player.inventory.isEquipment(cursor - Sprite2.player.equipped.items.size())) {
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
                                            shop.open(12, GameBase.tips[33], level);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (subMode) {
                                        case 0:
                                            carouselStep = 1;
                                            promptShown = false;
                                            carouselTimer = 5;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    moveCursor(true);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            updateMenu();
                            break;
                        case 128:
                            switch (tab) {
                                case 0:
                                    if (cheatsEnabled) {
                                        Sprite2.player.grantAll(true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // A second read, getKeyState, drives point allocation on tab 1 in subMode 2:
                    // code 1 lowers the hero's value and code 2 raises it, while the pressed-key
                    // switch above handles code 8 there.
                    switch (engine.getKeyState()) {
                        case 1:
                            switch (tab) {
                                case 1:
                                    switch (subMode) {
                                        case 2:
                                            {
                                                Sprite2.player.heroes.get(cursor);
                                                // Lowering refunds up to 3 points per pass but never
                                                // goes below barStart. Level 10 with barStart 5
                                                // becomes 7 and refunds 3. Level 6 becomes 5 and
                                                // refunds 1.
                                                if (Sprite2.player.heroes.getValue(13, cursor) - 3 >= barStart) {
                                                    Sprite2.player.heroes.setProgress(cursor, Sprite2.player.heroes.getValue(13, cursor) - 3);
                                                    Sprite2.player.freePoints += 3;
                                                    return;
                                                }
                                                Sprite2.player.freePoints += Sprite2.player.heroes.getValue(13, cursor) - barStart;
                                                Sprite2.player.heroes.setProgress(cursor, barStart);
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
                                                Hero hero = (Hero) Sprite2.player.heroes.get(cursor);
                                                if (Sprite2.player.freePoints > 0) {
                                                    // Points go in steps of at most 3, capped by both
                                                    // the free points and maxValue. Level 4, maxValue 9,
                                                    // 2 free: next is 7, which fits, so the step is 2,
                                                    // giving level 6 and 0 free. Level 8, maxValue 9, 5
                                                    // free: next is 11, too high, so the hero goes to 9
                                                    // and 1 point is spent, leaving 4.
                                                    int next = Sprite2.player.heroes.getValue(13, cursor) + 3;
                                                    if (next <= hero.maxValue) {
                                                        int step;
                                                        if (Sprite2.player.freePoints - 3 >= 0) {
                                                            step = 3;
                                                        } else {
                                                            step = Sprite2.player.freePoints;
                                                        }
                                                        Sprite2.player.heroes.setProgress(cursor, Sprite2.player.heroes.getValue(13, cursor) + step);
                                                        Sprite2.player.freePoints -= step;
                                                    } else {
                                                        Player player = Sprite2.player;
                                                        int points = player.freePoints;
                                                        // maxValue - value is the room left on the bar. The
                                                        // step takes whichever is smaller, the room or the
                                                        // free points.
                                                        int step = Math.min(points, hero.maxValue - Sprite2.player.heroes.getValue(13, cursor));
                                                        player.freePoints = points - step;
                                                        Sprite2.player.heroes.setProgress(cursor, Sprite2.player.heroes.getValue(13, cursor) + step);
                                                    }
                                                } else {
                                                    showHint(19);
                                                }
                                                // useItem gets the cursor and the hero's name
                                                // after every allocation press, including presses
                                                // with no free points.
                                                useItem(cursor, hero.name);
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
                    drawTradingPost(graphics);
                    Engine engine = Engine.getInstance();
                    switch (engine.getKeyState()) {
                        case 1:
                            switch (tab) {
                                case 0:
                                    switch (subMode) {
                                        case 0:
                                            // On tab 0 in the list, code 1 wraps back to tab 4 and
                                            // code 2 moves to tab 1. Each tab change resets the
                                            // cursor, subMode, firstRow and scrollOffset.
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
                                            // Decreasing the buy quantity stops at 1 and does not
                                            // wrap.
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
                                            // The bag is sorted when the refine tab (1) is entered
                                            // from tab 2 and when the merge tab (3) is entered
                                            // from tab 2, so both show the current order.
                                            Sprite2.player.inventory.sort();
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
                                                if (cursor < Sprite2.player.equipped.items.size()) {
                                                    max = Sprite2.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = Sprite2.player.inventory.getValue(1, cursor - Sprite2.player.equipped.items.size());
                                                }
                                                // On the sell tab the quantity wraps between 1 and
                                                // the entry's count value, as in the discard box.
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
                                                ItemData item = Resources.items[Resources.itemOrder[cursor]];
                                                // The quantity goes up only when the player has gold
                                                // for one more unit and checkUse reports that the
                                                // larger quantity fits the bag.
                                                if ((buyCount + 1) * item.getPrice() <= Sprite2.player.getGold()) {
                                                    int result;
                                                    if ((result = Sprite2.player.inventory.checkUse(Resources.itemOrder[cursor], buyCount + 1)) == 0) {
                                                        buyCount++;
                                                        break;
                                                    }
                                                    // A bag that is too full offers product 9, unless
                                                    // checkUse gave 3 or 4. A shortage of gold offers
                                                    // product 4 instead.
                                                    if (result != 4 && result != 3 && shop.canBuy(9, true)) {
                                                        shop.open(9, GameBase.tips[30], level);
                                                        break;
                                                    }
                                                    return;
                                                }
                                                if (shop.canBuy(4, true)) {
                                                    shop.open(4, GameBase.tips[25], level);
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
                                            Sprite2.player.inventory.sort();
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
                                                if (cursor < Sprite2.player.equipped.items.size()) {
                                                    max = Sprite2.player.equipped.getValue(1, cursor);
                                                } else {
                                                    max = Sprite2.player.inventory.getValue(1, cursor - Sprite2.player.equipped.items.size());
                                                }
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
                                            // The buy list has 15 fixed rows, so wrapping up lands
                                            // on row 14, with firstRow 15 - 7 = 8 when seven rows
                                            // are visible.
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
                                            cursor = Sprite2.player.heroes.items.size() - 1;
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
                                                // Tab 2 lists bag.lockedCount() rows. A row's bag index is
                                                // the cursor plus firstLocked().
                                                int count = Sprite2.player.inventory.lockedCount();
                                                cursor = count - 1;
                                                if (count > visibleRows) {
                                                    firstRow = count - visibleRows;
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                int index = cursor + Sprite2.player.inventory.firstLocked();
                                                if (Sprite2.player.inventory.isEquipment(index)) {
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
                                                // The merge tab counts the used bag entries, plus
                                                // the equipped items, for its wrap range.
                                                int total = Sprite2.player.inventory.usedCount() + Sprite2.player.equipped.items.size();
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
                                                int total = Sprite2.player.inventory.items.size() + Sprite2.player.equipped.items.size();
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
                                            if (cursor < Sprite2.player.heroes.items.size() - 1) {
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
                                            if (cursor < Sprite2.player.inventory.lockedCount() - 1) {
                                                cursor++;
                                                break;
                                            }
                                            cursor = 0;
                                            firstRow = 0;
                                            break;
                                        case 1:
                                            {
                                                int index = cursor + Sprite2.player.inventory.firstLocked();
                                                if (Sprite2.player.inventory.isEquipment(index)) {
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
                                                if (cursor < Sprite2.player.inventory.usedCount() + Sprite2.player.equipped.items.size() - 1) {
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
                                                if (cursor < Sprite2.player.inventory.items.size()
                                                        + Sprite2.player.equipped.items.size() - 1) {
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
                            // Confirm runs one step of the current tab; see confirmTradeStep.
                            confirmTradeStep();
                            break;
                        default:
                            // Any other key state returns before the repeat reset below.
                            return;
                    }
                    engine.resetRepeat();
                    return;
                }
            case 23:
                {
                    TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                    // The pause screen only draws. onBackKey leaves it and restores
                    // stateBeforePause.
                    TextRenderer.drawOutlinedString(graphics, "\u6e38\u620f\u6682\u505c\u4e2d", 120, 160, 65, 7949, 6246231);
                    TextRenderer.drawOutlinedString(graphics, "\u8fd4\u56de", 237, 317, 40, 16724655, 16773566);
                    return;
                }
            case 24:
                {
                    drawTiledBackground(graphics, 0, 0, 240, 320);
                    drawSlots(graphics, 30, 50);
                    switch (subState) {
                        case 1:
                            {
                                // Confirmation text: label 177 for an empty slot and label 107
                                // when a save will be overwritten.
                                if (!slotUsed[saveSlot]) {
                                    drawTextBlock(graphics, GameBase.menuLabels[177], 120, 220, 180, 16769208, 6106643, 17);
                                    break;
                                }
                                drawTextBlock(graphics, GameBase.menuLabels[107], 120, 220, 180, 16769208, 6106643, 17);
                                break;
                            }
                        case 2:
                            showMessage(GameBase.menuLabels[108], 2374762, 16711125, false);
                            // handleConfirm sets saveDelay to 1. The post-decrement fires on the
                            // second frame of subState 2, so the saving message is on screen for
                            // one frame before the write.
                            if (saveDelay-- == 0) {
                                // saveProfile sets firstSave. The first slot save after it records
                                // this slot in lastSlot.
                                if (firstSave) {
                                    lastSlot = saveSlot;
                                    firstSave = false;
                                    settingsStore.writeRecord(new byte[]{0, 0}, 1);
                                }
                                updatePlayTime();
                                // The exported state is also kept in saveData, and record 2 gets
                                // the extras that loadSlotInfo shows as the slot summary.
                                saveSlots[saveSlot].writeRecord(saveData = Sprite2.player.exportState(), 1);
                                saveSlots[saveSlot].writeRecord(Sprite2.player.exportExtras(), 2);
                                // The paid-product record is written with every slot save.
                                saveOptions();
                                // the list shows the slot just written
                                loadSlotInfo();
                                subState = 0;
                                clearKeys();
                                showMessage(GameBase.menuLabels[109], 2374762, 16711125, false);
                            }
                            break;
                        default:
                            break;
                    }
                    drawFooter(graphics);
                    drawSoftKeys(graphics, 58, 59);
                    // the "saving" and "saved" messages
                    drawMessage(graphics);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            switch (subState) {
                                case 0:
                                    // saveSlot wraps over 0..2 and moves only in subState 0.
                                    if (saveSlot > 0) {
                                        // Moving up from slot 0 wraps to slot 2.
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
                            switch (subState) {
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
                            handleConfirm();
                            break screen;
                        default:
                            break;
                    }
                    return;
                }
            case 25:
                {
                    drawSlotMenu(graphics);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            switch (subState) {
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
                            switch (subState) {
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
                            // A used slot needs two confirms to load; an empty slot ignores them.
                            handleLoadSelect();
                            break screen;
                        default:
                            break;
                    }
                    return;
                }
            case 26:
                {
                    drawTiledBackground(graphics, 0, 0, 240, 320);
                    // The notice shown when a new game is chosen while a save exists. onBackKey
                    // starts the new game from here.
                    drawTextBlock(graphics, GameBase.menuLabels[224], 120, 110, 180, 16769208, 6106643, 17);
                    drawSoftKeys(graphics, 215, 216);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            goToMainMenu();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 27:
                {
                    // Guide pages chain the same way. Step 3 ends the guide with returnToMainMenu(true).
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
                                returnToMainMenu(true);
                            }
                            break;
                        default:
                            break;
                    }
                    // Code 128 skips the rest of the guide at any page.
                    switch (Engine.getInstance().getPressedKey()) {
                        case 128:
                            returnToMainMenu(true);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 28:
                {
                    drawRowList(graphics);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            // rowCursor runs over 0..Resources.lastRow inclusive, so lastRow
                            // is itself a valid value, not a count.
                            rowCursor--;
                            if (rowCursor < 0) {
                                rowCursor = Resources.lastRow;
                            }
                            clearKeys();
                            break screen;
                        case 8:
                            rowCursor++;
                            if (rowCursor > Resources.lastRow) {
                                rowCursor = 0;
                            }
                            clearKeys();
                            break screen;
                        case 16:
                            // Confirm opens the entries of the row at rowCursor (state 31).
                            loadRowTexts();
                            clearKeys();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 29:
                {
                    if (splashLoaded) {
                        splashReady = false;
                        break;
                    }
                    TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                    if (Resources.splashImage != null && Resources.logoImage != null) {
                        graphics.drawImage(Resources.splashImage, 10, 38, 0);
                        graphics.drawImage(Resources.logoImage, 130, 115, 0);
                    }
                    graphics.setColor(16678828);
                    graphics.drawString(GameBase.menuLabels[1], 120, 245, 17);
                    drawProgressBar(graphics, 280, 160, 240, loadStep, 19, 1179603);
                    // 19 splash parts load one per frame. When they finish, transitionStep 11 passes
                    // state 4's > 9 gate and the pending action runs.
                    if (Resources.loadSplashPart(loadStep++)) {
                        // splashLoaded stays true, so a later requestAction skips this loader.
                        // splashReady lets state 4 show the splash art once.
                        splashLoaded = true;
                        splashReady = true;
                        transitionStep = 11;
                        performAction(pendingAction);
                    }
                    return;
                }
            case 30:
                {
                    drawTiledBackground(graphics, 0, 0, 240, 320);
                    // The notice joins labels 181 and 3 with a newline in the shared buffer.
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(GameBase.menuLabels[181]);
                    textBuffer.append("\n");
                    textBuffer.append(GameBase.menuLabels[3]);
                    drawTextBlock(graphics, textBuffer.toString(), 120, 110, 180, 16769208, 6106643, 17);
                    drawSoftKeys(graphics, 58, 59);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            // returnState is set before initSelection runs.
                            returnState = 30;
                            initSelection();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 31:
                {
                    drawRowEntries(graphics);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 4:
                            // The cursor moves only in subState 0 and wraps within the current
                            // group's entry count. clearKeys still runs for every press of 4 or 8.
                            if (subState == 0) {
                                entryCursor--;
                                if (entryCursor < 0) {
                                    entryCursor = Resources.entryCounts[openRow] - 1;
                                }
                            }
                            clearKeys();
                            break screen;
                        case 8:
                            if (subState == 0) {
                                entryCursor++;
                                if (entryCursor >= Resources.entryCounts[openRow]) {
                                    entryCursor = 0;
                                }
                            }
                            clearKeys();
                            break screen;
                        case 16:
                            // Confirm asks for confirmation first and applies the entry on the
                            // second press; see onRowSelected.
                            onRowSelected();
                            clearKeys();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 32:
                {
                    TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                    drawSoftKeys(graphics, 215, 216);
                    // Anchor 33 is BOTTOM | HCENTER in the MIDP Graphics constants, so the text
                    // block ends at y 160.
                    drawTextBlock(graphics, GameBase.menuLabels[208], 120, 160, 180, 16724655, 16777215, 33);
                    switch (Engine.getInstance().getPressedKey()) {
                        case 16:
                            startIntro();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 33:
                {
                    drawTiledBackground(graphics, 0, 0, 240, 320);
                    drawTextBlock(graphics, "\u662f\u5426\u8fde\u63a5QQ\u6e38\u620f\u4e2d\u5fc3\uff01", 120, 110, 180, 16769208,
                            6106643, 17);
                    drawFooter(graphics);
                    drawSoftKeys(graphics, 58, 59);
                    // Codes 16 and 65536 accept; 131072 declines through returnToMainMenu(false). Any other
                    // key state does nothing.
                    if (Engine.getInstance().getKeyState() != 16 && Engine.getInstance().getKeyState() != 65536) {
                        if (Engine.getInstance().getKeyState() == 131072) {
                            returnToMainMenu(false);
                        }
                    } else {
                        if (GameBase.resources != null) {
                            GameBase.resources.stop();
                        }
                        MIDlet midlet = AppLauncher.getInstance();
                        String url = AppLauncher.getInstance().getAppProperty("QQGameUrl");
                        try {
                            // In MIDP, platformRequest returns true when the MIDlet must exit
                            // before the request can be served, so the application then destroys
                            // itself.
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
                pagedTextScreen.paint(graphics);
                break;
            case 41:
                {
                    drawTiledBackground(graphics, 0, 0, 240, 320);
                    drawDialogBox(graphics, 120, 285, 210, 270, 9612254, true, true);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16561812);
                    String text = null;
                    // Offer type 17 maps to products 3 and 13, 18 to 4 and 14, and 19 to 5 and 15,
                    // with the same prices as the shop screen's pack table. Choice 0 is titled
                    // with tips[38] and choice 1 with tips[39], each after the
                    // prefix startPurchase set (offerHeading).
                    switch (offerKind) {
                        case 17:
                            if (offerChoice == 0) {
                                offerPrice = 1;
                                text = new StringBuffer().append(offerHeading).append(GameBase.tips[38]).toString();
                                offerProduct = 3;
                                break;
                            }
                            offerPrice = 3;
                            text = new StringBuffer().append(offerHeading).append(GameBase.tips[39]).toString();
                            offerProduct = 13;
                            break;
                        case 18:
                            if (offerChoice == 0) {
                                offerPrice = 5000;
                                text = new StringBuffer().append(offerHeading).append(GameBase.tips[38]).toString();
                                offerProduct = 4;
                                break;
                            }
                            offerPrice = 20000;
                            text = new StringBuffer().append(offerHeading).append(GameBase.tips[39]).toString();
                            offerProduct = 14;
                            break;
                        case 19:
                            if (offerChoice == 0) {
                                offerPrice = 1000;
                                text = new StringBuffer().append(offerHeading).append(GameBase.tips[38]).toString();
                                offerProduct = 5;
                                break;
                            }
                            offerPrice = 3000;
                            text = new StringBuffer().append(offerHeading).append(GameBase.tips[39]).toString();
                            offerProduct = 15;
                            break;
                        default:
                            break;
                    }
                    drawCursor(graphics, 30, 20 - scrollY + (offerChoice + 1) * lineHeight + lineHeight / 2, true, true);
                    updateScroll(drawTextBlock(graphics, text, 120, 20 - scrollY, 210, 16561812, 16561812, 17), lineHeight + 4,
                            (300 - (lineHeight << 1)) / (lineHeight + 4));
                    drawFooterButtons(graphics, 41, 42);
                    drawFooter(graphics);
                    scene.paintHud(graphics);
                    Engine engine = Engine.getInstance();
                    switch (engine.getKeyState()) {
                        case 4:
                        case 50:
                            // Codes 4/50 and 8/56 move between the two offers, wrapping over 0 and
                            // 1.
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
                            // Confirm hands the product and its price to the GameFlow dialog, the
                            // same way the shop screen buys a pack.
                            if (shop.canBuy(offerProduct, false)) {
                                shop.open(offerProduct, GameBase.tips[21 + offerProduct], -1);
                                shop.setAmount(offerPrice);
                            }
                            engine.clearKeys();
                            break screen;
                        case 131072:
                            // Cancel returns to the state startPurchase stored in stateBeforeOffer.
                            level = stateBeforeOffer;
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
    private boolean ready;
    public static byte[] loadedSaveData;
    private static int loadedSlot;
    private int stateBeforePause;
    public boolean menuEnabled;
    /**
     * Count of frames used by the timing code.
     */
    public static int frameCount;
    private int menuPage;
    private int menuCursor;
    public static int[] savedValues;
    private int cursorX;
    private int cursorFrame;
    private int blinkTimer;
    private int panelWidth;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    /**
     * True while the in-game dialog of six rows is open during play. OK then goes to updateDialog
     * and back to closeDialog.
     */
    public boolean is_dialog;
    /**
     * True while an in-game hint is shown. OK and back both close it.
     */
    public boolean hintVisible;
    private int savedVolume;
    private boolean volumeChanged;
    /**
     * Set by the key sequence on the sound prompt. The next new game opens the level picker (state
     * 16) instead of starting at once.
     */
    public static boolean levelPickerPending;
    /**
     * 0 restarts the level on a restart action. Any other value restarts from the checkpoint.
     */
    private int restartMode;
    public static boolean fastMode;
    private int confirmStep;
    private String[] lines;
    /**
     * Counter for the menu opening animation, reset when the in-game menu opens or closes.
     */
    private int menuAnimation;
    private static boolean firstRun;
    private static boolean newGameStarted;

    // Runs the action at once, or leaves it pending behind the transition state 29.
    void requestAction(int action) {
        // pendingAction keeps the request, so state 29 can run it after the splash parts load.
        super.pendingAction = action;
        // transitionStep 11 already passes state 4's > 9 gate, so startPlaying goes straight to
        // loading.
        transitionStep = 11;
        if (splashLoaded) {
            performAction(super.pendingAction);
            return;
        }
        level = 29;
        loadStep = 0;
    }

    // 2 and 26 start a new game, 25 continues from the selected slot, anything else restarts.
    private void performAction(int action) {
        if (action != 2 && action != 26) {
            if (action == 25) {
                // loadedSlot and loadedSaveData keep the slot and bytes the game was continued
                // from.
                loadedSlot = super.saveSlot;
                Sprite2.player.loadState(loadedSaveData = saveSlots[super.saveSlot].readRecord(1));
                Sprite2.player.loadProgress(saveSlots[super.saveSlot].readRecord(2));
                startPlaying();
                Resources.startGame();
                return;
            }
            if (restartMode == 0) {
                Sprite2.player.restartLevel();
            } else {
                Sprite2.player.restartFromCheckpoint();
            }
            // A restart puts the camera back at the origin before the level reloads.
            Resources.cameraX = 0;
            Resources.cameraY = 0;
            startPlaying();
        } else {
            GameBase.elapsedTime = 0;
            Sprite2.player.reset(true);
            // The settings store holds the profile saved by saveProfile. Record 1 byte 1 equal to
            // 1 marks it valid, and record 2 holds the data.
            if (settingsStore.hasRecord(1) && settingsStore.readRecord(1)[1] == 1) {
                Sprite2.player.loadProfile(settingsStore.readRecord(2));
            }
            // With an intro pending (the level picker), the player starts with these values too.
            if (levelPickerPending) {
                openLevelPicker();
                return;
            }
            resetPlayTime();
            startPlaying();
            Resources.cameraX = 0;
            Resources.cameraY = 0;
            // introSeen decides whether the new game begins with the intro or goes straight into
            // the game.
            if (introSeen) {
                Resources.startGame();
                return;
            }
            Resources.startIntro();
        }
    }

    public final void pause() {
        // No pause in state 17 while a dialog of type 103 or 107 is shown.
        if (level != 17 || shop.type != 107 && shop.type != 103) {
            if (GameBase.resources != null) {
                GameBase.resources.stop();
            }
            // Pausing while already paused keeps the first saved state, so leaving returns to the
            // screen under the pause.
            if (level != 23) {
                stateBeforePause = level;
            }
            level = 23;
            // Held keys are released so no movement continues after the pause.
            Engine.getInstance().releaseAll();
        }
    }

    /**
     * Clears the pressed keys and resets key repeat, so a held key does not fire again at once on
     * the next screen.
     */
    public static void clearKeys() {
        Engine.getInstance().clearKeys();
        Engine.getInstance().resetRepeat();
    }

    /**
     * Routes the OK soft key by state. Most cases call the same handler that code 16 reaches in
     * updateScreen, so both paths behave alike.
     */
    public final void onOkKey() {
        switch (level) {
            case 2:
                confirmMainMenu();
                return;
            case 5:
                // This is the same condition onBackKey tests in state 5. Both flags are set
                // together, so the dialog opens once and the next frame goes to updateDialog.
                if (!Resources.dialogOpen && !is_dialog && !shop.shouldPlaceFlag && Sprite2.player.hasPlayer && !Resources.inputLocked && menuEnabled) {
                    is_dialog = true;
                    Resources.dialogOpen = true;
                    dialogRow = 0;
                    break;
                }
                if (is_dialog && !hintVisible) {
                    updateDialog();
                    break;
                }
                // Only a popup in mode 103 ticks here, while in onBackKey any key dismisses the
                // popup whatever its mode.
                if (shop.shouldPlaceFlag && shop.type == 103) {
                    shop.tick();
                    break;
                }
                if (hintVisible) {
                    closeHint();
                }
                return;
            case 6:
                initCounters();
                return;
            case 14:
                handleSelect();
                return;
            case 19:
                updateMenu();
                return;
            case 22:
                confirmTradeStep();
                return;
            case 24:
                handleConfirm();
                return;
            case 25:
                handleLoadSelect();
                return;
            case 26:
                goToMainMenu();
                return;
            case 28:
                loadRowTexts();
                return;
            case 30:
                returnState = 30;
                initSelection();
                return;
            case 31:
                onRowSelected();
                return;
            case 32:
                startIntro();
                break;
            default:
                break;
        }
    }

    /**
     * Routes the back key by state. Inside menus it steps subMode or subState back one level, and
     * at the top level it resumes play or returns to the main menu.
     */
    public final void onBackKey() {
        keys: switch (level) {
            case 5:
                // Back during play opens the in-game menu on tab 0, with sound 30 and a refresh of
                // the player's stats, under the same conditions that let OK open the dialog.
                if (!Resources.dialogOpen && !is_dialog && !shop.shouldPlaceFlag && Sprite2.player.hasPlayer && !Resources.inputLocked && menuEnabled) {
                    tab = 0;
                    level = 19;
                    playSound(30);
                    menuAnimation = 0;
                    Sprite2.player.refresh(false, true);
                    clearKeys();
                    break;
                }
                if (is_dialog && !hintVisible) {
                    closeDialog();
                    clearKeys();
                    break;
                }
                // A shown GameFlow popup is dismissed and play resumes, whatever its type.
                if (shop.shouldPlaceFlag) {
                    shop.dismiss();
                    resumeGame();
                    break;
                }
                if (hintVisible) {
                    hintVisible = false;
                }
                return;
            case 6:
                goToMainMenu();
                return;
            case 10:
            case 11:
                returnToMainMenu(false);
                return;
            case 14:
                switch (mode) {
                    case 0:
                        // Back on the sound prompt goes to the notice of state 32 without applying
                        // a volume.
                        level = 32;
                        break keys;
                    case 1:
                        switch (column) {
                            case 0:
                                leaveSettings();
                                return;
                            case 1:
                                column = 0;
                                // Confirming commits the current volume as pageIndex before it
                                // is applied.
                                pageIndex = volume;
                                applyState();
                                break;
                            default:
                                break;
                        }
                        break keys;
                    case 2:
                        switch (column) {
                            case 0:
                                leaveSettings();
                                break keys;
                            case 1:
                                column = 0;
                                pageIndex = volume;
                                applyState();
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 18:
                resumeGame();
                return;
            case 19:
                page: switch (tab) {
                    case 0:
                        resumeGame();
                        break;
                    case 1:
                        switch (subMode) {
                            case 0:
                                // Back from the hero list resumes play; from the popup or the
                                // allocation box it returns to the list.
                                menuAnimation = 0;
                                resumeGame();
                                break page;
                            case 1:
                                subMode = 0;
                                break;
                            case 2:
                                break;
                            default:
                                break page;
                        }
                        subMode = 0;
                        break;
                    case 2:
                        switch (subMode) {
                            case 0:
                                menuAnimation = 0;
                                resumeGame();
                                break page;
                            case 1:
                                subMode = 0;
                                break page;
                            case 2:
                                // Item tab map: subMode 2 and 6 go to 1, 3 to 2, 4 to 1, and 5 to
                                // 4. From 2 the scroll offset is also reset.
                                scrollOffset = 0;
                                break;
                            case 3:
                                subMode = 2;
                                break page;
                            case 4:
                                subMode = 1;
                                break page;
                            case 5:
                                subMode = 4;
                                break page;
                            case 6:
                                break;
                            default:
                                break page;
                        }
                        subMode = 1;
                        break;
                    case 3:
                        switch (subMode) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                subMode = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        resumeGame();
                        break;
                    default:
                        break;
                }
                clearKeys();
                return;
            case 20:
                resumeGame();
                return;
            case 22:
                switch (tab) {
                    case 0:
                        switch (subMode) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                subMode = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (subMode) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                // In the refine tab, back from subMode 1 goes to 2 and from 2 to
                                // 0.
                                subMode = 2;
                                break;
                            case 2:
                                subMode = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (subMode) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                subMode = 0;
                                break;
                            case 2:
                                subMode = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (subMode) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                subMode = 0;
                                break;
                            case 2:
                                subMode = 0;
                                break;
                            // Merge tab: back from the cost step (3) returns to picking the second
                            // piece (2), and from the progress step (4) to 3.
                            case 3:
                                subMode = 2;
                                break;
                            case 4:
                                subMode = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (subMode) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                subMode = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                clearKeys();
                return;
            case 23:
                // Leaving the pause: restart the music if nothing else is playing.
                if (GameBase.resources != null && audioOn && volume != 0 && offsetY == -1) {
                    GameBase.resources.stop();
                    GameBase.resources.play(trackFor(musicIndex), -1);
                }
                level = stateBeforePause;
                clearKeys();
                return;
            case 24:
                switch (subState) {
                    case 0:
                        resumeGame();
                        break;
                    case 1:
                        subState = 0;
                        break;
                    default:
                        break;
                }
                // The animation counter is reset even when back only closes the confirmation.
                menuAnimation = 0;
                return;
            case 25:
                switch (subState) {
                    case 0:
                        // exitRequested means the load menu was opened on the way out of play, so
                        // back leaves to the main menu with the extra steps of goToMainMenu.
                        if (Sprite2.player.exitRequested) {
                            goToMainMenu();
                            Sprite2.player.exitRequested = false;
                            break keys;
                        }
                        returnToMainMenu(false);
                        break keys;
                    case 1:
                        subState = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 26:
                newGameStarted = true;
                // level is 26 here, which performAction handles as a new game.
                requestAction(level);
                return;
            case 28:
                // returnState 30 means the list was opened from the notice before a new game, so
                // back goes to the main menu instead of play.
                if (returnState == 30) {
                    goToMainMenu();
                    returnState = 0;
                } else {
                    resumeGame();
                }
                clearKeys();
                return;
            case 30:
                goToMainMenu();
                clearKeys();
                break;
            case 31:
                // In the entry list, back from the confirmation only cancels it, and back from the
                // list returns to the row list.
                if (subState == 0) {
                    initSelection();
                    return;
                }
                subState = 0;
                return;
            case 32:
                handleAboutKey();
                return;
            default:
                break;
        }
    }

    public final void onKey(int key) {
        // Game keys reach the player only during play (state 5).
        if (Sprite2.player != null && level == 5) {
            Sprite2.player.onKey(key);
        }
    }

    private void openLevelPicker() {
        // State 16 is set before the play time is reset and the intro started.
        level = 16;
        resetPlayTime();
        Resources.startIntro();
    }

    private void returnToMainMenu(boolean checkSaves) {
        // level is set before anything else, so the main menu shows on the next frame whatever the
        // audio does.
        level = 2;
        if (checkSaves) {
            int i;
            // saveExists becomes 1 when any slot has record 1 and 0 when none has.
            for (i = 0; i < saveSlots.length; i++) {
                if (saveSlots[i].hasRecord(1)) {
                    super.saveExists = 1;
                    break;
                }
            }
            if (i == saveSlots.length) {
                super.saveExists = 0;
            }
        }
        // Unlike pause, this path uses resources without a null check, so audioOn must imply
        // resources is set.
        if (audioOn) {
            GameBase.resources.stop();
            // The main menu track is index 0, which trackFor returns unchanged.
            GameBase.resources.play(trackFor(0), -1);
        }
        clearKeys();
    }

    private void goToMainMenu() {
        returnToMainMenu(true);
        // goToMainMenu also lets Resources switch its own state to the main menu.
        Resources.showMainMenu();
    }

    private void resumeGame() {
        level = 5;
        clearKeys();
    }
  private int amount;
  private boolean redrawPending;
  private static StringBuffer auxBuffer;
  private String caption;
  private String[] textLines;
  private static boolean loaded;
  private int pageStep;


	// Paints the tab bar and the contents of the selected tab.
	private void paintMenu(final Graphics g)
	{
		// The tab bar has five tabs 47 px apart from x 3. The selected tab is drawn raised at y 0
		// and the others 4 px lower, each from a left frame and a mirrored right half at +46, and
		// tab i is labelled with menuLabels[i + 5].
		TextRenderer.fillRect(g, 0, 0, 240, 320, 2108495);
		for (int i = 0; i < 5; i++)
		{
			if (i == tab)
			{
				GameData.uiFrames.drawFrame(g, 3 + i * 47, 0, 0, 0);
				GameData.uiFrames.drawFrame(g, 3 + i * 47 + 46, 0, 0x80000000, 0);
				g.setClip(0, 0, 240, 320);
				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[i + 5], 3 + i * 47 + 23, (29-lineHeight)/2,
				               17, 0x12192F, 0xFFFEEA);
			}
			else
			{
				GameData.uiFrames.drawFrame(g, 3 + i * 47, 4, 1, 0);
				GameData.uiFrames.drawFrame(g, 3 + i * 47 + 46, 4, 0x80000001, 0);
				g.setClip(0, 0, 240, 320);
				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[i + 5], 3 + i * 47 + 23, 4+(29-lineHeight)/2,
				               17, 0x12393E, 0x69AFB5);
			}
		}
		drawTiledBackground(g, 0, 29, 240, 320 - 29);
		switch (tab)
		{
			case 3:
				drawCarousel(g);
				return;
			case 4:
				drawDetail(g);
				return;
			case 0:
			{
				// Rows on the stats tab are spaced by the height of uiFrames frame 2, which is
				// also the height of drawTitledRow.
				int rowHeight = GameData.uiFrames.getFrameHeight(2);
				int iconWidth = GameData.uiFrames.getFrameWidth(2);
				Sprite.sprites[60].draw(g, iconWidth + 20 - 11, 47 + rowHeight * 3 + 4, 0, 0, 0);
				drawTitledRow(g, null,
				              14, 47 + rowHeight * 3 + 4,
				              0, 0,
				              false, true);
				GameData.uiFrames.drawFrame(g, 26, 47 + rowHeight * 3 + 8,
				             11, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet,
				                  40, 64, 47 + rowHeight * 3 + 11, Sprite2.player.level);
				// Four stat rows at x 120 show attack, defence, speed and luck, each with icon
				// frame i + 5.
				for (int i = 0; i < 4; i++)
				{
					drawTitledRow(g, null, 120, 47 + i * rowHeight + 4, 0, 0, false, true);
					GameData.uiFrames.drawFrame(g, 120 + 12, 47 + i * rowHeight + 8, i + 5, 0);
				}
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, 58, Sprite2.player.attack);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, rowHeight + 47 + 11, Sprite2.player.defense);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, 47 + rowHeight * 2 + 11, Sprite2.player.speed);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, 47 + rowHeight * 3 + 11, Sprite2.player.luck);

				// Below the four rows come three bars 17 px apart for hit points, magic points and
				// experience.
				int barY = 47 + rowHeight * 4 + 11;
				GameData.uiFrames.drawFrame(g, 32, barY, 3, 0);
				GameData.uiFrames.drawFrame(g, 32, barY + 17, 4, 0);
				GameData.uiFrames.drawFrame(g, 32, barY + (17 << 1), 10, 0);
				g.setClip(0, 0, 240, 320);

				drawOutlinedBox(g, 65, barY + 3,
									130, 8, Sprite2.player.hitPoints, Sprite2.player.maxHitPoints, 0xFFDA6D, 0xFF2A00);
				drawOutlinedBox(g, 65, barY + 3 + 17,
									130, 8, Sprite2.player.magicPoints, Sprite2.player.maxMagicPoints, 0x79F3FF, 0x1C86FF);
				drawOutlinedBox(g, 65, barY + 3 + (17 << 1),
									130, 8, Sprite2.player.experience, Sprite2.player.nextExperience, 0xBDFFB5, 0x2CCC16);

				// drawNumber returns the x where the number ended. Separator frame 52 is drawn
				// there and the maximum 7 px further on, giving a "current / max" reading.
				int numberEndX = TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  110, barY - 2, Sprite2.player.hitPoints);
				GameData.numberSheet.drawFrame(g, numberEndX, barY - 2, 52, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  numberEndX + 7, barY - 2, Sprite2.player.maxHitPoints);

				numberEndX = TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  110, barY + 17 - 2, Sprite2.player.magicPoints);
				GameData.numberSheet.drawFrame(g, numberEndX, barY + 17 - 2, 52, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  numberEndX + 7, barY + 17 - 2, Sprite2.player.maxMagicPoints);

				numberEndX = TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  110, barY + (17 << 1) - 2, Sprite2.player.experience);
				GameData.numberSheet.drawFrame(g, numberEndX, barY + (17 << 1) - 2, 52, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  numberEndX + 7, barY + (17 << 1) - 2, Sprite2.player.nextExperience);
				g.setClip(0, 0, 240, 320);
				// The hero shown is the one at findIndex(true), with its icon drawn over the slot
				// frame.
				Hero hero =
				        Sprite2.player.heroes.getHero(Sprite2.player.heroes.findIndex(true), false);
				g.drawImage(Resources.slotImage, 100, 217 + (lineHeight -
				                     Resources.slotImage.getHeight()) / 2, 0);
				Sprite.sprites[69].draw(g, 101, 216 + (lineHeight -
				                           Resources.slotImage.getHeight()) / 2,
				                       hero.icon, 0, 0);
				g.setClip(0, 0, 240, 320);

				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[6] + "：", 100, 217, 24,
				                  0xFFE0B8, 0x5D2E13);
				TextRenderer.drawOutlinedString(g, hero.name, 125, 217, 20,
				                  0xFFE0B8, 0x5D2E13);

				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[19] + "：", 100, 239,
				                  24, 0xFFE0B8, 0x5D2E13);
				// Equipped item icons sit 25 px apart from x 100 on the equipment line.
				for (int i = 0; i < Sprite2.player.equipped.items.size(); i++)
				{
					ItemData ei = (ItemData) Sprite2.player.equipped.get(i);
					g.drawImage(Resources.slotImage, 100 + i * 25, 239+(lineHeight-Resources.slotImage.getHeight())/2, 0);
					Sprite.sprites[ei.iconSprite].draw(g, 100 + i * 25 + 2, 239 + (lineHeight
					                           - Resources.slotImage.getHeight()) / 2 + 22, ei.iconFrame, 0, 0);
					g.setClip(0, 0, 240, 320);
				}
				drawTextBlock(g, GameBase.messages[29], 20, 261, 200, 0xFFE0B8, 0x5D2E13, 20);

				drawSoftKeys(g, -1, 59);
				return;
			}
			case 1:
			{
				drawHeroList(g, 30, 40);
				// cursor indexes the hero list on this tab.
				Hero hero = (Hero) Sprite2.player.heroes.get(cursor);
				switch (subMode)
				{
					case 0:
						break;
					case 1:
						if (hero.isAvailable())
							drawPopupMenu(g, GameBase.menuLabels[180], 35, 40
							               + (cursor + 1) * 24);
						else if (Sprite2.player.heroes
						                .isLocked(cursor))
							drawPopupMenu(g, GameBase.menuLabels[20], 35, 40
							               + (cursor + 1) * 24);
						else
							drawPopupMenu(g, GameBase.menuLabels[21], 35, 40
							               + (cursor + 1) * 24);
						break;
					case 2:
					{
						// The box opens one 24 px row below the selected hero: cursor 2 gives 40 +
						// 3 * 24 = 112.
						int boxY = 40 + (cursor + 1) *
						               24;
						int barValue = Sprite2.player.heroes.getValue(13,
						                                            cursor);
						drawFramedBox(g, 30, boxY, 180, 120);
						textBuffer.delete
						(0, textBuffer.length());
						textBuffer.append(hero.name).append
						(" ").append(hero.rank).append(GameBase.menuLabels[30]);
						TextRenderer.drawOutlinedString(g, textBuffer.toString(),
						                  120, boxY + 6, 17, 0x243C6A, 0xFEFDD5);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[22]
						                  + (hero.maxValue - barValue),
						                  120, boxY + 28, 17, 0x243C6A, 0xFEFDD5);
						if (Engine.getInstance().frameCount % 6 > 2)
						{
							GameData.numberSheet.drawFrame(g, 115, boxY + 63, 0x40000000 + 11, 0);
							GameData.numberSheet.drawFrame(g, 115, boxY + 65 + 11, 11, 0);
						}
						else
						{
							GameData.numberSheet.drawFrame(g, 115, boxY + 62, 0x40000000 + 11, 0);
							GameData.numberSheet.drawFrame(g, 115, boxY + 65 + 12, 11, 0);
						}
						// A full bar blinks white on every other frame.
						if (barValue == hero.maxValue
						        && Engine.getInstance().frameCount % 2 == 0)
							drawProgressBar(g, boxY + 65, 120, 240, barValue,
									hero.maxValue, 0xffffff);
						else
							drawProgressBar(g, boxY + 65, 120, 240, barValue,
									hero.maxValue, 0x11FFD3);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[23]
						                  + Sprite2.player.freePoints, 120, boxY + 85, 17, 0x243C6A, 0xFEFDD5);
						// The left arrow shows only while the value is above barStart.
						if (barValue > barStart)
						{
							if (Engine.getInstance().frameCount % 6 > 2)
								GameData.numberSheet.drawFrame(g, 43, boxY + 65, 0x33, 0);
							else
								GameData.numberSheet.drawFrame(g, 41, boxY + 65, 0x33, 0);
						}
						// The right arrow shows only while the bar has room and the player has
						// free points.
						if (barValue != hero.maxValue
						        && Sprite2.player.freePoints > 0)
						{
							if (Engine.getInstance().frameCount % 6 > 2)
								GameData.numberSheet.drawFrame(g, 197, boxY + 65, 0x80000000 + 0x33, 0);
							else
								GameData.numberSheet.drawFrame(g, 199, boxY + 65, 0x80000000 + 0x33, 0);
						}
						break;
					}
					case 3:
					{
						int boxY = 40 + (cursor + 1) *
						               24;
						int barValue = Sprite2.player.heroes.getValue(13,
						                                            cursor);
						drawFramedBox(g, 30, boxY, 180, 120);
						textBuffer.delete
						(0, textBuffer.length());
						textBuffer.append(hero.name).append
						(" ").append(hero.rank).append(GameBase.menuLabels[30]);
						TextRenderer.drawOutlinedString(g, textBuffer.toString(),
						                  120, boxY + 6, 17, 0x243C6A, 0xFEFDD5);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[22]
						                  + (hero.maxValue - barValue),
						                  120, boxY + 28, 17, 0x243C6A, 0xFEFDD5);
						// When the bar is full it blinks. messageFlag shows message 11 once and is
						// then cleared.
						if (barValue == hero.maxValue)
						{
							if (Engine.getInstance().frameCount % 2 == 0)
								drawProgressBar(g, boxY + 65, 120, 240, barValue,
										hero.maxValue, 0xffffff);
							else
								drawProgressBar(g, boxY + 65, 120, 240, barValue,
										hero.maxValue, 0x11FFD3);
							if (messageFlag)
							{
								messageFlag = false;
								showMessage(GameBase.menuLabels[11],
											0x243C6A, 0xFEFDD5, false);
							}
						}
						else
							drawProgressBar(g, boxY + 65, 120, 240, barValue,
									hero.maxValue, 0x11FFD3);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[23]
						                  + Sprite2.player.freePoints, 120, boxY + 85, 17, 0x243C6A, 0xFEFDD5);
						hero = (Hero) Sprite2.player.heroes.get(cursor);
						barValue = Sprite2.player.heroes.getValue(13, cursor);
						if (barValue < hero.maxValue
						        && Sprite2.player.freePoints > 0)
						{
							// The automatic fill adds up to a tenth of maxValue per frame, limited
							// by the free points and by the bar's room. With maxValue 50, 12 free
							// points and value 30, the step is 5, giving 35 and 7 points left.
							int step = Math.min
							               (hero.maxValue / 10, Sprite2.player.freePoints);
							int newValue = Math.min
							               (hero.maxValue, Sprite2.player.heroes.getValue(13,
							                  cursor) + step);
							Sprite2.player.freePoints -= newValue - Sprite2.player.heroes.getValue(13,
							                                                cursor);
							Sprite2.player.heroes.setProgress
							(cursor, newValue);
							useItem(cursor, hero.name);
						}
						else
							subMode = 2;
						break;
					}
				}
				drawMessage(g);
				drawSoftKeys(g, 58, 59);
				return;
			}
			case 2:
			{
				// The item tab lists both lists together. drawEntryList returns false for an empty
				// list and has then drawn the empty notice itself.
				if (drawEntryList(g, 30, 50, true, true))
				{
					int i = 0;
					ItemData item = null;
					ItemList sourceList;
					// cursor runs through the equipped items first and then the inventory.
					// For example, with 3 equipped items, cursor 5 is inventory entry 2.
					if (cursor < Sprite2.player.equipped
					        .items.size())
					{
						i = cursor;
						sourceList = Sprite2.player.equipped;
					}
					else
					{
						i = cursor - Sprite2.player.equipped.items.size();
						sourceList = Sprite2.player.inventory;
					}
					item = (ItemData)
					    sourceList.get(i);
					switch (subMode)
					{
						case 0:
							break;
						case 1:
							// Popups open one 21-pixel row below the selected row, measured from
							// firstRow. The label depends on whether the entry is equipped,
							// usable or neither.
							if (cursor < Sprite2.player.equipped
							        .items.size())
								drawPopupMenu(g, GameBase.menuLabels[24],
								             35, 50 + (cursor - firstRow + 1) * 21);
							else if (sourceList.isEquipment(i))
								drawPopupMenu(g, GameBase.menuLabels[25],
								             35, 50 + (cursor - firstRow + 1) * 21);
							else
								drawPopupMenu(g, GameBase.menuLabels[26],
								             35, 50 + (cursor - firstRow + 1) * 21);
							break;
						case 2:
							g.setClip(0, 0, 240, 320);
							// subMode 2 is the slot chooser for equipping. Its rows sit one row
							// below the selected item.
							drawItemSlots(g, 35, 50 + (cursor - firstRow + 1) * 21);
							break;
						case 3:
							drawItemSlots(g, 35, 50 + (cursor - firstRow + 1) * 21);
							// The confirmation box for equipping is fixed at y 152 and two lines
							// tall.
							drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);
							textBuffer.delete
							(0, textBuffer.length());
							textBuffer.append
							(GameBase.menuLabels[27]).append(item.description).append
							(GameBase.menuLabels[19]).append("？");
							drawTextBlock(g, textBuffer.toString(), 35, 152 + 8, 170, 0x243C6A, 0xFEFDD5, 20);
							break;
						case 4:
							// The discard box shows the quantity between two arrows that move 3 px
							// on a six-frame cycle.
							drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);
							TextRenderer.drawOutlinedString(g, GameBase.menuLabels[28], 120, 152 + 8, 17, 0x243C6A, 0xFEFDD5);
							TextRenderer.drawOutlinedString(g, quantity + "", 120, 152 + 8 + lineHeight, 17, 0x243C6A, 0xFEFDD5);
							if (Engine.getInstance().frameCount % 6 > 2)
							{
								GameData.numberSheet.drawFrame(g, 100, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x33, 0);
								GameData.numberSheet.drawFrame(g, 140, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x80000000 + 0x33, 0);
							}
							else
							{
								GameData.numberSheet.drawFrame(g, 97, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x33, 0);
								GameData.numberSheet.drawFrame(g, 143, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x80000000 + 0x33, 0);
							}
							break;
						case 6:
							drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);
							textBuffer.delete
							(0, textBuffer.length());
							textBuffer.append
							(GameBase.menuLabels[29]).append(item.description).append
							(GameBase.menuLabels[19]).append("？");
							drawTextBlock(g, textBuffer.toString(), 35, 152 + 8, 170, 0x243C6A, 0xFEFDD5, 20);
							break;
					}
					drawMessage(g);
				}
				return;
			}
		}
	}

/** Update menu state for the current tab. */
private void updateMenu()
{
    // Tabs 0 and 4 take no confirm action in the in-game menu.
    switch (tab)
    {
        case 0:
            break;
        case 1:
            updateHeroTab();
            break;
        case 2:
            updateItemTab();
            break;
        case 3:
            updateFormationTab();
            break;
    }
}

/** Handle hero tab input: select hero, expel, etc. */
private void updateHeroTab()
{
    switch (subMode)
    {
        case 0: // hero list
            Hero hero = (Hero) Sprite2.player.heroes.get(cursor);
            // An available hero that is also locked cannot be chosen. Message 10 is shown and the
            // list stays open.
            if (hero.isAvailable() && Sprite2.player.heroes.isLocked(cursor))
            {
                showMessage(menuLabels[10], 2374762, 16711125, false);
            }
            else
            {
                subMode = 1;
                popupChoice = 0;
            }
            break;

        case 1: // hero sub-menu: detail / expel
            switch (popupChoice)
            {
                case 0:
                    Sprite2.player.heroes.get(cursor);
                    // For a locked hero choice 0 opens the allocation box. Any other hero is
                    // removed from the party and the stats are refreshed.
                    if (Sprite2.player.heroes.isLocked(cursor))
                    {
                        // barStart records the value at opening, so refunds cannot take back
                        // points spent before.
                        barStart = Sprite2.player.heroes.getValue(13, cursor);
                        subMode = 2;
                    }
                    else
                    {
                        Sprite2.player.removeAt(cursor);
                        Sprite2.player.refresh(false, true);
                        subMode = 0;
                        Hero first = Sprite2.player.heroes.getHero(Sprite2.player.heroes.findIndex(true), false);
                        // The message names the hero at findIndex(true), taken after the
                        // removal.
                        showMessage(first.name + menuLabels[12], 2374762, 16711125, false);
                    }
                    break;
                case 1:
                    Sprite2.player.heroes.get(cursor);
                    Sprite2.player.heroes.get(cursor);
                    barStart = Sprite2.player.heroes.getValue(13, cursor);
                    subMode = 2;
                    break;
            }
            break;

        case 2: // hero detail
            subMode = 0;
            break;
    }
}

/** Handle item tab input: equip, unequip, discard. */
private void updateItemTab()
{
    switch (subMode)
    {
        case 0:
            // An empty list leaves the confirm press without effect.
            if (Sprite2.player.inventory.items.size() + Sprite2.player.equipped.items.size() > 0)
            {
                subMode = 1;
                popupChoice = 0;
            }
            break;
        case 1:
            // Item list — choose the action for the selected entry
            if (cursor < Sprite2.player.equipped.items.size())
            {
                switch (popupChoice)
                {
                    case 0: // unequip
                        // Equipped entries offer unequip (choice 0) and discard (choice 1).
                        // Discard starts at a quantity of 1.
                        subMode = 6;
                        popupChoice = 0;
                        break;
                    case 1: // discard
                        subMode = 4;
                        quantity = 1;
                        break;
                }
            }
            else if (Sprite2.player.inventory.isEquipment(cursor - Sprite2.player.equipped.items.size()))
            {
                switch (popupChoice)
                {
                    case 0: // equip
                        subMode = 2;
                        popupChoice = 0;
                        break;
                    case 1: // discard
                        subMode = 4;
                        quantity = 1;
                        break;
                }
            }
            else
            {
                switch (popupChoice)
                {
                    case 0:
                        subMode = 4;
                        quantity = 1;
                        break;
                }
            }
            break;
        case 2:
            // After a slot is picked, subMode 3 asks for confirmation.
            subMode = 3;
            break;
        case 3:
            // Equip an item
            ItemData equipItem = (ItemData) Sprite2.player.inventory.get(cursor - Sprite2.player.equipped.items.size());
            // A true result from canEquip refuses the equip with message 203 and leaves both lists
            // as they are. A false result performs the swap below.
            if (Sprite2.player.equipped.canEquip(popupChoice, equipItem.requiredLevel))
            {
                showMessage(menuLabels[203], 2374762, 16711125, false);
                subMode = 0;
            }
            else
            {
                // Swap with currently equipped item in that slot
                int ri = cursor - Sprite2.player.equipped.items.size();
                // The item already in slot popupChoice is appended to the end of the reserve. Appending
                // keeps ri pointing at the chosen item, which is taken out afterwards.
                if (popupChoice < Sprite2.player.equipped.items.size())
                {
                    Sprite2.player.inventory.insert(
                            Sprite2.player.equipped.at(popupChoice),
                            Sprite2.player.inventory.items.size());
                }
                // The chosen bag entry is inserted at the picked slot index and then taken out of
                // the bag by one.
                Sprite2.player.equipped.insert(Sprite2.player.inventory.at(ri), popupChoice);
                Sprite2.player.inventory.reduce(ri, 1);
                Sprite2.player.refresh(false, true);
                showMessage(equipItem.description + menuLabels[12], 2374762, 16711125, false);
                subMode = 0;
                // The bag lost an entry, so the cursor and the bag's compaction are fixed up.
                clampSelection();
            }
            break;
        case 4:
            // Discard item
            int size = Sprite2.player.equipped.items.size();
            if (cursor < size)
            {
                ItemData discarded = (ItemData) Sprite2.player.equipped.get(cursor);
                showMessage(discarded.description + menuLabels[13], 2374762, 16711125, false);
                // Discarding from the equipped list also refreshes the player's stats. A bag
                // discard does not.
                Sprite2.player.equipped.reduce(cursor, quantity);
                Sprite2.player.refresh(false, true);
                subMode = 0;
            }
            else
            {
                if (Sprite2.player.inventory.isEquipment(cursor - size))
                {
                    ItemData res = (ItemData) Sprite2.player.inventory.get(cursor - size);
                    // Equipment in the bag is named in the message. Other bag entries use label 7
                    // with the quantity.
                    showMessage(res.description + quantity + menuLabels[14], 2374762, 16711125, false);
                }
                else
                {
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(menuLabels[7]);
                    textBuffer.append(quantity);
                    textBuffer.append(menuLabels[14]);
                    showMessage(textBuffer.toString(), 2374762, 16711125, false);
                }
                Sprite2.player.inventory.reduce(cursor - size, quantity);
                subMode = 0;
            }
            clampSelection();
            break;
        case 6:
            // Unequip item
            ItemData unequipped = (ItemData) Sprite2.player.equipped.get(cursor);
            // The unequipped item goes to the end of the bag before it leaves the equipped list.
            Sprite2.player.inventory.insert(Sprite2.player.equipped.at(cursor), Sprite2.player.inventory.items.size());
            Sprite2.player.equipped.reduce(cursor, 1);
            Sprite2.player.refresh(false, true);
            showMessage(unequipped.description + menuLabels[15], 2374762, 16711125, false);
            subMode = 0;
            break;
    }
}

/** Handle formation tab: party layout swap. */
private void updateFormationTab()
{
    switch (subMode)
    {
        case 0:
            // Confirming the hero already in front does nothing. Any other hero asks for
            // confirmation first.
            if (Sprite2.player.currentHero != formationIndex)
            {
                subMode = 1;
            }
            break;
        case 1:
            // When canAssign allows it, the front hero changes, the player is nudged to y 10 and
            // 10 px left, and the carousel flashes white once. Otherwise message 137 is shown.
            if (Sprite2.player.canAssign(formationIndex))
            {
                Sprite2.player.currentHero = formationIndex;
                subMode = 0;
                Sprite2.player.setY(10);
                Sprite2.player.setX(Sprite2.player.getX() - 10);
                promptShown = true;
                flashPending = true;
                showMessage(menuLabels[16], 2374762, 16711125, false);
            }
            else
            {
                subMode = 0;
                showMessage(menuLabels[137], 2374762, 16711125, false);
            }
            break;
    }
}

/** Consume the party entry at idx when it is ready, showing the result. */
private void useItem(int idx, String itemName)
{
    // Called after each allocation step with the hero's index and name. A full bar with flag 0
    // marks the hero as no longer new, removes a locked hero from the party, and shows message 18.
    boolean canUse;
    Hero h = Sprite2.player.heroes.getHero(idx, true);
    // An entry is usable only when it exists, its stat 13 equals its maxValue and its flag is 0.
    if (h == null || Sprite2.player.heroes.getValue(13, idx) != h.maxValue || h.flag != 0)
    {
        canUse = false;
    }
    else
    {
        canUse = true;
    }
    if (!canUse)
    {
        if (Sprite2.player.heroes.isNew(idx))
        {
            showMessage(menuLabels[11], 2374762, 16711125, false);
        }
        return;
    }
    // Read before clearNew, so the removal below depends on the state before clearing.
    boolean wasLocked = Sprite2.player.heroes.isLocked(idx);
    Sprite2.player.heroes.clearNew(idx);
    if (wasLocked)
    {
        Sprite2.player.removeAt(idx);
        Sprite2.player.refresh(false, true);
    }
    // After a use, the box stays in manual allocation with barStart 0.
    subMode = 2;
    barStart = 0;
    showMessage(itemName + menuLabels[18], 2374762, 16711125, false);
}

/** Clamp the selection after the item lists shrank, then compact the reserve. */
private void clampSelection()
{
    // Example: with 5 entries left and cursor 5, the cursor moves to 4, and firstRow moves too if
    // it pointed at that row.
    int total = Sprite2.player.inventory.items.size() + Sprite2.player.equipped.items.size();
    if (cursor > total - 1)
    {
        if (cursor == firstRow)
        {
            firstRow--;
        }
        cursor--;
    }
    Sprite2.player.inventory.compact();
}

// ============================================================
// Drawing methods
// ============================================================

/** Draw the hero/party list (with detail panel). */
private void drawHeroList(Graphics gfx, int panelX, int panelY)
{
    // Rows are 24 px apart from y 40. The selected row gets the highlight strip and an animated
    // cursor while subMode is 0.
    ItemList party = Sprite2.player.heroes;
    int heroCount = party.items.size();

    for (int i = 0; i < heroCount; i++)
    {
        Hero hero = (Hero) Sprite2.player.heroes.get(i);
        int bgColor = 16769208;
        int textColor = 6106643;

        if (cursor == i)
        {
            gfx.drawRGB(pixelBuffer, 0, 190, panelX,
                    40 + i * 24 - (24 - lineHeight) / 2,
                    190, 24, true);
            if (subMode == 0)
            {
                drawCursor(gfx, panelX - 2, 40 + i * 24 + 7, true, true);
            }
            else
            {
                drawCursor(gfx, panelX - 2, 40 + i * 24 + 7, true, false);
            }
            bgColor = 1186095;
            textColor = 16776938;
        }

        // Locked heroes get fixed colours, and new heroes blink on one frame in ten.
        if (Sprite2.player.heroes.isLocked(i))
        {
            bgColor = 16776672;
            textColor = 16715103;
        }
        if (Sprite2.player.heroes.isNew(i) && Engine.getInstance().frameCount % 10 < 1)
        {
            bgColor = 16776672;
            textColor = 16776672;
        }

        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(hero.name);
        textBuffer.append(" ");
        // Categories 0..4 map to labels 118..122. Any other category adds an empty string.
        textBuffer.append(hero.category == 0 ? menuLabels[118] : (hero.category == 1 ? menuLabels[119] : (hero.category == 2 ? menuLabels[120] : (hero.category == 3 ? menuLabels[121] : (hero.category == 4 ? menuLabels[122] : "")))));
        textBuffer.append(" ");
        textBuffer.append(hero.description);
        textBuffer.append(menuLabels[30]);
        TextRenderer.drawOutlinedString(gfx, textBuffer.toString(),
                panelX + 30, 40 + (21 - lineHeight) / 2 + i * 24 + 2,
                20, bgColor, textColor);
        gfx.drawImage(Resources.slotImage, panelX, 40 + i * 24, 0);
        Sprite.sprites[69].drawFrame(gfx, panelX + 1, 40 + i * 24 - 1,
                hero.icon, 0, 0);
    }

    // The gold row sits at y 168, with its text anchored bottom-centre (33) at half the frame
    // height.
    drawTitledRow(gfx, null, 61, 168,
            16769208, 6106643, true, true);

    TextRenderer.drawOutlinedString(gfx,
            menuLabels[31] + "：" + Sprite2.player.gold,
            120, 168 + (23 + lineHeight) / 2,
            33, 16769208, 6106643);

    Hero selected = (Hero) Sprite2.player.heroes.get(cursor);

    TextRenderer.drawOutlinedString(gfx,
            menuLabels[32] + selected.getStat(1),
            40, 210,
            20, 16769208, 6106643);
    TextRenderer.drawOutlinedString(gfx,
            menuLabels[33] + selected.getStat(2),
            40, 230,
            20, 16769208, 6106643);
    TextRenderer.drawOutlinedString(gfx,
            menuLabels[34],
            40, 250,
            20, 16769208, 6106643);

    // maxValue 0 draws an empty bar as 0 of 1, so drawOutlinedBox is never asked to divide by
    // zero.
    if (selected.maxValue != 0)
    {
        int expX = 100;
        int expY = 250 + (lineHeight - 5) / 2;
        int curExp = Sprite2.player.heroes.getValue(13, cursor);
        int nextExp = selected.maxValue;
        drawOutlinedBox(gfx, expX, expY, 70, 5,
                curExp, nextExp, 16761088, 16761088);
    }
    else
    {
        drawOutlinedBox(gfx, 100, 250 + (lineHeight - 5) / 2,
                70, 5, 0, 1, 16761088, 16761088);
    }
}

/** Draw an item list section. Returns true if the list was drawn. */
private boolean drawEntryList(Graphics gfx, int xOffset, int startY,
                               boolean selectMode, boolean hasTarget)
{
    // Draws up to seven rows from firstRow with icons and counts, a scroll bar, and the
    // description of the entry at cursor. It returns false after drawing the empty notice when
    // there is nothing to list.
    int entryCount;

    // Selection mode counts both lists. Target mode counts equipped plus the reserve total. Normal
    // mode shows only inventory.lockedCount() entries, read from inventory.firstLocked() onward.
    if (selectMode)
    {
        // Selection mode: equipped + reserve combined
        entryCount = Sprite2.player.equipped.items.size() + Sprite2.player.inventory.items.size();
    }
    else if (hasTarget)
    {
        // Target mode: equipped + all reserve
        entryCount = Sprite2.player.equipped.items.size() + Sprite2.player.inventory.usedCount();
    }
    else
    {
        // Normal mode: reserve only
        entryCount = Sprite2.player.inventory.lockedCount();
    }

    if (entryCount == 0)
    {
        // Empty list
        TextRenderer.drawOutlinedString(gfx, menuLabels[35],
                120, 100, 17, 16769208, 6106643);
        drawSoftKeys(gfx, -1, 59);
        return false;
    }

    visibleRows = 7;
    int rowY = 50;
    int bgColor = 0;
    int textColor = 0;
    int srcListIndex = 0;

    // At most 7 rows, 21 px apart from y=50, starting at firstRow.
    for (int i = firstRow; i < Math.min(firstRow + visibleRows, entryCount); i++)
    {
        if (cursor == i)
        {
            // Highlighted: draw row background
            gfx.drawRGB(pixelBuffer, 0, 200, 30, rowY, 150, 21, true);
            // The cursor stays still in any subMode except 0, and in the merge tab's subMode 2
            // where the second piece is being chosen.
            if (subMode != 0 && (level != 22 || tab != 3 || subMode != 2))
            {
                drawCursor(gfx, 28, rowY + 7, true, false);
            }
            else
            {
                drawCursor(gfx, 28, rowY + 7, true, true);
            }
            bgColor = 1186095;
            textColor = 16776938;
        }
        else
        {
            bgColor = 16769208;
            textColor = 6106643;
        }

        // Mark the row held in highlightIndex
        if (level == 22 && tab == 3 &&
                subMode >= 2 && subMode <= 5 && highlightIndex == i)
        {
            bgColor = 16715103;
            textColor = 16711125;
            drawCursor(gfx, 28, rowY + 7, true, false);
        }

        // Item icon background
        gfx.drawImage(Resources.slotImage, 30, rowY, 0);

        // Resolve which item to show and from which list
        srcListIndex = 0;
        ItemList sourceList;
        if (selectMode || hasTarget)
        {
            if (i < Sprite2.player.equipped.items.size())
            {
                srcListIndex = i;
                sourceList = Sprite2.player.equipped;
            }
            else
            {
                srcListIndex = i - Sprite2.player.equipped.items.size();
                sourceList = Sprite2.player.inventory;
            }
        }
        else
        {
            srcListIndex = i + Sprite2.player.inventory.firstLocked();
            sourceList = Sprite2.player.inventory;
        }

        ItemData item = (ItemData) sourceList.get(srcListIndex);
        int displayValue;
        int firstFrame;
        // Consumables show their stack count with digit frames from 123. Other entries show count
        // value 1 with digit frames from 40.
        if (item.isConsumable())
        {
            displayValue = sourceList.countOf(srcListIndex);
            firstFrame = 123;
        }
        else
        {
            displayValue = sourceList.getValue(1, srcListIndex);
            firstFrame = 40;
        }

        if (selectMode || hasTarget)
        {
            // Selection mode: show equipped items highlighted, reserve normal
            if (i < Sprite2.player.equipped.items.size())
            {
                Sprite.sprites[item.iconSprite].drawFrame(gfx, 32, rowY + 1 + 21,
                        item.iconFrame, 0, 0);
                drawNumber(gfx, displayValue,
                        52, rowY + 11,
                        firstFrame);
                gfx.setClip(0, 0, 240, 320);
                textBuffer.delete(0, textBuffer.length());
                // Equipped entries are marked by the brackets around the name and by fixed
                // colours.
                textBuffer.append("【");
                textBuffer.append(item.description);
                textBuffer.append("】");
                TextRenderer.drawOutlinedString(gfx, textBuffer.toString(),
                        60, rowY + (21 - lineHeight) / 2,
                        20, 16776672, 16715103);
            }
            else if (sourceList.isKnown(srcListIndex))
            {
                Sprite.sprites[item.iconSprite].drawFrame(gfx, 32, rowY + 1 + 21,
                        item.iconFrame, 0, 0);
                drawNumber(gfx, displayValue,
                        52, rowY + 11,
                        firstFrame);
                gfx.setClip(0, 0, 240, 320);
                TextRenderer.drawOutlinedString(gfx, item.description,
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
            else
            {
                // An entry not yet known shows a red question mark and label 36 instead of its
                // icon and name.
                gfx.setClip(0, 0, 240, 320);
                gfx.setColor(16727067);
                gfx.drawString("？", 30 + 6, rowY + (21 - lineHeight) / 2, 20);
                TextRenderer.drawOutlinedString(gfx, menuLabels[36],
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
        }
        else
        {
            // Normal mode: show known items from reserve
            if (sourceList.isKnown(srcListIndex))
            {
                Sprite.sprites[item.iconSprite].drawFrame(gfx, 32, rowY + 1 + 21,
                        item.iconFrame, 0, 0);
                drawNumber(gfx, displayValue,
                        52, rowY + 11,
                        firstFrame);
                gfx.setClip(0, 0, 240, 320);
                TextRenderer.drawOutlinedString(gfx, item.description,
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
            else
            {
                gfx.setClip(0, 0, 240, 320);
                gfx.setColor(16727067);
                gfx.drawString("？", 30 + 6, rowY + (21 - lineHeight) / 2, 20);
                TextRenderer.drawOutlinedString(gfx, menuLabels[36],
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
        }

        rowY += 21;
    }

    // Draw scroll bar
    drawScrollbar(gfx, 206, 50, rowY, 5, 6,
            cursor, entryCount, 4082284, 9302256);

    // Draw item description area
    int srcIdx = 0;
    ItemList descSource;
    // The description uses the same index mapping as the rows, applied to cursor.
    if (selectMode || hasTarget)
    {
        if (cursor < Sprite2.player.equipped.items.size())
        {
            srcIdx = cursor;
            descSource = Sprite2.player.equipped;
        }
        else
        {
            srcIdx = cursor - Sprite2.player.equipped.items.size();
            descSource = Sprite2.player.inventory;
        }
    }
    else
    {
        srcIdx = cursor + Sprite2.player.inventory.firstLocked();
        descSource = Sprite2.player.inventory;
    }

    if (descSource.isKnown(srcIdx))
    {
        ItemData item = (ItemData) descSource.get(srcIdx);
        int lineCount = 0;
        // Clips to three text lines below y=220. textScrollY scrolls the text inside this window.
        gfx.setClip(0, 220, 240, 3 * (lineHeight + 3));

        // For equipment the first line holds a label and one icon per count, 11 px apart, so
        // the text starts one line lower.
        if (descSource.isEquipment(srcIdx))
        {
            // Label followed by one icon per count
            TextRenderer.drawOutlinedString(gfx, menuLabels[196],
                    30, 220 + textScrollY, 20, 16769208, 6106643);
            for (int s = 0; s < descSource.countOf(srcIdx); s++)
            {
                // One icon per count is drawn, 11 px apart, after three wide characters of label
                // text.
                GameData.numberSheet.drawFrame(gfx, 30 + cjkCharWidth * 3 + s * 11,
                        220 + textScrollY, 122, 0);
            }
            lineCount = drawTextBlock(gfx,
                    menuLabels[37] + item.describe(descSource.countOf(srcIdx), descSource.getLevel(srcIdx), true, 1),
                    30, 220 + lineHeight + 3 + textScrollY, 180,
                    16769208, 6106643, 20);
            lineCount++;
        }
        else
        {
            lineCount = drawTextBlock(gfx,
                    menuLabels[37] + item.describe(descSource.countOf(srcIdx), descSource.getLevel(srcIdx), true, 1),
                    30, 220 + textScrollY, 180,
                    16769208, 6106643, 20);
        }

        if ((selectMode || hasTarget) && cursor < Sprite2.player.equipped.items.size())
        {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("【");
            textBuffer.append(menuLabels[12]);
            textBuffer.append("】");
            gfx.setColor(16715103);
            gfx.drawString(textBuffer.toString(), 30, 220 + lineCount * (lineHeight + 3) + textScrollY, 20);
            lineCount++;
        }

        // The description window is three lines of lineHeight + 3 px. updateScroll moves
        // textScrollY only when more lines were drawn.
        updateScroll(lineCount, lineHeight + 3, 3);
        resetTextPosition();
        gfx.setClip(0, 0, 240, 320);
    }

    drawSoftKeys(gfx, 58, 59);
    return true;
}

// ============================================================
// Scroll animation
// ============================================================

public final void updateScroll(int lineCount, int lineStep, int visibleLines)
{
    // Does nothing when the text fits. Otherwise it waits delayTicks calls, then moves textScrollY
    // up 2 px per call. When a pass ends it puts the text one window below its start and repeats
    // with no delay.
    if (lineCount <= visibleLines)
        return;   // Don't scroll if total ≤ visible window
    
    // The comparison uses scrollTicks before the increment, so the counter advances on every call,
    // including the last waiting tick.
    if (scrollTicks++ < delayTicks && scrollTicks > 0)
        return;   // Wait initial delay
    
    // Example: 5 lines of 17 px, 3 visible and a delay of 30. The first pass scrolls while
    // scrollTicks < 85 / 2 + 30 = 72. Later passes start at 51 and scroll until scrollTicks
    // reaches 17 * 8 / 2 = 68, so the text passes through the window from below.
    if (delayTicks > 0 && scrollTicks < (lineStep * lineCount) / 2 + delayTicks || 
        delayTicks == 0 && scrollTicks < lineStep * (lineCount + visibleLines) / 2)
    {
        // Slide up by 2 pixels per tick
        textScrollY -= 2;
        return;
    }
    
    scrollTicks = 0;
    textScrollY = 0;
    textScrollY = visibleLines * lineStep;
    delayTicks = 0;
}

public final void setScrollLimit(int limit)
{
    // Restarts the scroll at the top and waits limit calls before it moves. Screens pass 30 when
    // they open or change selection.
    scrollTicks = 0;
    textScrollY = 0;
    delayTicks = limit;
}
public boolean audioOn;
private static StringBuffer scratchBuffer;
public static int[] colorTable;
    public boolean confirmed;
    private int selectedChoice;
    private int mode;
    private boolean vibrationOn;
    private boolean magicPointsNotFull;
    public static int globalIndex;
    public static boolean globalFlag;
    private String[][] textRows;

    private void resetTextPosition() {
        Engine instance = Engine.getInstance();
        // Any pending key restarts the description at the top with the 30-call delay, so the text
        // is readable from the start after each move.
        if (instance.pendingCount() != 0) {
            scrollTicks = 0;
            textScrollY = 0;
            delayTicks = 30;
        }
    }

    private void drawCarousel(Graphics graphics) {
        // With no party members only the notice and the back label are drawn.
        if (Sprite2.player.partySize <= 0) {
            drawTextBlock(graphics, GameBase.menuLabels[39], 120, 110, 180, 16769208, 6106643, 17);
            drawSoftKeys(graphics, -1, 59);
            return;
        }
        int dx = 0;
        int dy = 0;
        for (int i = 0; i < Sprite2.player.partySize; i++) {
            // Adding partySize before the modulo keeps the index non-negative. With 3 members and
            // formationIndex 0, i = 0, 1, 2 gives members 2, 1, 0, so the member at formationIndex is drawn
            // last, on top, in slot 0 of buttonPositions.
            int member = (((formationIndex + Sprite2.player.partySize) - i) - 1) % Sprite2.player.partySize;
            if (carouselTimer == 4 || carouselTimer == 3 || carouselTimer == 2) {
                // At timer 4, 3 and 2 the offsets are 13, 26 and 39 px. At other timer values dx
                // and dy stay 0.
                dx = 13 * (5 - carouselTimer);
                dy = 13 * (5 - carouselTimer);
            }
            // With three members the front figure slides right and up, the middle one right and
            // down, and the back one left. With two members the front one slides the other way to
            // the back one.
            if (Sprite2.player.partySize == 3) {
                if (i == Sprite2.player.partySize - 1) {
                    dy = -dy;
                } else if (i == 0) {
                    dx = -dx;
                    dy = 0;
                }
            } else if (Sprite2.player.partySize == 2) {
                if (i == Sprite2.player.partySize - 1) {
                    dx = -dx;
                    dy = -dy;
                }
            } else {
                dx = 0;
                dy = 0;
            }
            switch (member) {
                case 0:
                    // Member 0 uses frame 1 of icon 64 once GameData.partyLevel reaches 4.
                    if (GameData.partyLevel >= 4) {
                        Sprite.icons[64].draw(graphics, (buttonPositions[(Sprite2.player.partySize - 1) - i][0] - 25) + dx, buttonPositions[(Sprite2.player.partySize - 1) - i][1] + 5 + dy, 1, 0, 0);
                        break;
                    } else {
                        Sprite.icons[64].draw(graphics, (buttonPositions[(Sprite2.player.partySize - 1) - i][0] - 25) + dx, buttonPositions[(Sprite2.player.partySize - 1) - i][1] + 5 + dy, 0, 0, 0);
                        break;
                    }
                case 1:
                    Sprite.icons[65].draw(graphics, (buttonPositions[(Sprite2.player.partySize - 1) - i][0] - 25) + dx, buttonPositions[(Sprite2.player.partySize - 1) - i][1] + 4 + dy, 0, 0, 0);
                    break;
                case 2:
                    Sprite.icons[66].draw(graphics, (buttonPositions[(Sprite2.player.partySize - 1) - i][0] - 28) + dx, buttonPositions[(Sprite2.player.partySize - 1) - i][1] + dy, 0, 0, 0);
                    break;
            }
        }
        if (carouselTimer == 2) {
            // The rotation commits once, on the frame the timer reaches 2. Adding partySize keeps
            // the result non-negative when carouselStep is negative: with 3 members, formationIndex 0 and
            // carouselStep -1, the result is (0 + 3 - 1) % 3 = 2.
            formationIndex = ((formationIndex + Sprite2.player.partySize) + carouselStep) % Sprite2.player.partySize;
        }
        carouselTimer--;
        // Column 0 of the front member's layout picks the enemy type whose name and label text are
        // shown.
        EnemyType enemyType = GameData.enemyTypes[Sprite2.player.heroLayouts[formationIndex][0]];
        TextRenderer.drawOutlinedString(graphics, enemyType.name, 120, 171, 17, 16766625, 6106643);
        if (!promptShown) {
            // frameCount % 6 alternates every three frames, making the arrows bob by a few pixels.
            if (Engine.getInstance().frameCount % 6 <= 2) {
                GameData.numberSheet.draw(graphics, 115, 167, 1073741835, 0);
                GameData.numberSheet.draw(graphics, 115, (165 + lineHeight) + 9, 11, 0);
            } else {
                GameData.numberSheet.draw(graphics, 115, 170, 1073741835, 0);
                GameData.numberSheet.draw(graphics, 115, (165 + lineHeight) + 6, 11, 0);
            }
        } else {
            // The full white fill happens once per flashPending flag and then clears it.
            if (flashPending) {
                TextRenderer.fillRect(graphics, 0, 0, 240, 320, 16777215);
                flashPending = false;
            }
            GameData.numberSheet.draw(graphics, 115, 170, 1073741835, 0);
            GameData.numberSheet.draw(graphics, 115, (165 + lineHeight) + 6, 11, 0);
        }
        // The clip limits the text to three lines starting at y 220. textScrollY shifts the text
        // upward as it scrolls, and updateScroll gets the line count, the line step and the
        // three visible lines.
        graphics.setClip(0, 220, 240, 3 * (lineHeight + 3));
        StringBuffer buffer = new StringBuffer().append(GameBase.menuLabels[41]);
        int textHeight = drawTextBlock(graphics, buffer.append(enemyType.label).toString(), 30, 220 + textScrollY, 180, 16769208, 6106643, 20);
        // The summary line at the bottom is anchored bottom-centre at y 313.
        TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(GameBase.menuLabels[44]).append(Sprite2.player.summaryText()).toString(), 120, 313, 33, 15942912, 16772536);
        updateScroll(textHeight, lineHeight + 3, 3);
        resetTextPosition();
        graphics.setClip(0, 0, 240, 320);
        switch (subMode) {
            // subMode 1 asks for confirmation of the formation change in a box at y 152.
            case 1:
                drawFramedBox(graphics, 25, 152, 190, lineHeight + 16);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(GameBase.menuLabels[42]);
                textBuffer.append(GameBase.menuLabels[43]);
                drawTextBlock(graphics, textBuffer.toString(), 120, 160, 180, 2374762, 16711125, 17);
                break;
        }
        drawMessage(graphics);
        drawSoftKeys(graphics, 58, 59);
    }

    private void drawDetail(Graphics graphics) {
        // memberCount doubles as the scrollbar total below, so this early return also keeps that
        // division off zero.
        if (memberCount <= 0) {
            drawTextBlock(graphics, GameBase.menuLabels[45], 120, 110, 200, 16769208, 6106643, 17);
            drawSoftKeys(graphics, -1, 59);
            return;
        }
        for (int i = 0; i < 7; i++) {
            // Seven 20 px rows of the highlight strip form the background of the list.
            graphics.drawRGB(pixelBuffer, 0, 200, 20, 50 + (i * 20), 200, 20, true);
        }
        drawDialogBox(graphics, 75, 180, 100, 120, 1383732, false, false);
        int spriteId = Sprite2.player.partyIds[cursor];
        Sprite sprite = Sprite.icons[spriteId];
        int drawX = 70;
        int drawY = 150;
        // Some sprite ids are moved from the default position (70, 150) so their figures sit
        // inside the panel.
        if (spriteId == 28) {
            drawX = 70 + 40;
            drawY = 150 - 20;
        } else if (spriteId == 29) {
            drawY = 150 - 20;
        } else if (spriteId == 22) {
            drawX = 70 - 12;
            drawY = 150 + 10;
        } else if (spriteId == 23) {
            drawX = 70 - 14;
            drawY = 150 + 10;
        } else if (spriteId == 24) {
            drawX = 70 - 12;
            drawY = 150 + 10;
        } else if (spriteId == 20 || spriteId == 21) {
            drawY = 150 + 20;
        }
        // The animation row is charData column 5. animFrame grows every frame and wraps by modulo
        // over that row's frame count.
        if (sprite != null && 0 < sprite.rowCount) {
            sprite.draw(graphics, drawX, drawY, GameData.charData[charRow][5], animFrame++ % sprite.framesPerRow[GameData.charData[charRow][5]], currentWorld.paletteFor(Sprite2.player.partyIds[cursor]));
        }
        if (sprite == null) {
            drawTextBlock(graphics, GameBase.menuLabels[222], 30, 70, 90, 16769208, 6106643, 20);
        }
        TextRenderer.drawOutlinedString(graphics, GameData.characterNames[charRow], 135, 60, 20, 16769208, 6106643);
        TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[46], 135, (50 + lineHeight) + 30, 20, 16769208, 6106643);
        // The two icons are looked up through iconIds from charData columns 3 and 2, and each is
        // centred on its text line.
        GameData.numberSheet.draw(graphics, 185, ((50 + lineHeight) + 30) + ((lineHeight - 14) / 2), iconIds[GameData.charData[charRow][3]], 0);
        TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[47], 135, 80 + (2 * lineHeight), 20, 16769208, 6106643);
        GameData.numberSheet.draw(graphics, 185, (80 + (2 * lineHeight)) + ((lineHeight - 14) / 2), iconIds[GameData.charData[charRow][2]], 0);
        drawScrollbar(graphics, 225, 50, 190, 5, 6, cursor, memberCount, 4082284, 9302256);
        if (Engine.getInstance().frameCount % 6 > 2) {
            GameData.numberSheet.draw(graphics, 115, 48, 1073741835, 0);
            GameData.numberSheet.draw(graphics, 115, 192, 11, 0);
        } else {
            GameData.numberSheet.draw(graphics, 115, 46, 1073741835, 0);
            GameData.numberSheet.draw(graphics, 115, 194, 11, 0);
        }
        textBuffer.delete(0, textBuffer.length());
        // The text is label 48 followed by each flagged charm name and a separator, with the last
        // character removed. Then comes a new line with label 49 and the skills of equipData
        // columns 1 and 3 when columns 2 and 4 are non-zero, or label 50 when both are zero.
        textBuffer.append(GameBase.menuLabels[48]);
        Skill skill = null;
        for (int i = 0; i < GameData.charmNames[1].length - 1; i++) {
            if (flags[i]) {
                textBuffer.append(GameData.charmNames[1][i]);
                textBuffer.append("、");
            }
        }
        textBuffer.delete(textBuffer.length() - 1, textBuffer.length());
        textBuffer.append("\n");
        textBuffer.append(GameBase.menuLabels[49]);
        if (GameData.equipData[equipRow][2] != 0) {
            skill = IntList.lookupSkill(GameData.equipData[equipRow][1]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[equipRow][4] != 0) {
            textBuffer.append("、");
            skill = IntList.lookupSkill(GameData.equipData[equipRow][3]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[equipRow][2] == 0 && GameData.equipData[equipRow][4] == 0) {
            textBuffer.append(GameBase.menuLabels[50]);
        }
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(GameBase.menuLabels[48]);
        for (int i = 0; i < GameData.charmNames[1].length - 1; i++) {
            if (flags[i]) {
                textBuffer.append(GameData.charmNames[1][i]);
                textBuffer.append("、");
            }
        }
        textBuffer.delete(textBuffer.length() - 1, textBuffer.length());
        textBuffer.append("\n");
        textBuffer.append(GameBase.menuLabels[49]);
        if (GameData.equipData[equipRow][2] != 0) {
            skill = IntList.lookupSkill(GameData.equipData[equipRow][1]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[equipRow][4] != 0) {
            textBuffer.append("、");
            skill = IntList.lookupSkill(GameData.equipData[equipRow][3]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[equipRow][2] == 0 && GameData.equipData[equipRow][4] == 0) {
            textBuffer.append(GameBase.menuLabels[50]);
        }
        graphics.setClip(0, 220, 240, 3 * (lineHeight + 3));
        updateScroll(drawTextBlock(graphics, textBuffer.toString(), 20, 220 + textScrollY, 200, 16769208, 6106643, 20), lineHeight + 3, 3);
        resetTextPosition();
        graphics.setClip(0, 0, 240, 320);
        drawSoftKeys(graphics, 58, 59);
    }

    private void drawScrollbar(Graphics graphics, int x, int top, int bottom, int thumbWidth, int thumbHeight, int index, int total, int trackColor, int thumbColor) {
        graphics.setColor(trackColor);
        graphics.drawLine(x, top, x, bottom);
        graphics.drawLine(x + 1, top, x + 1, bottom);
        // The thumb sits at top + index * (bottom - top - 5) / total. With top 50, bottom 190,
        // total 6 and index 3, that is 50 + 405 / 6 = 117.
        graphics.drawRect(x - 2, (top + ((index * ((bottom - top) - 5)) / total)) - 1, 5, 6);
        graphics.setColor(thumbColor);
        graphics.fillRect(x - 1, top + ((index * ((bottom - top) - 5)) / total), 4, 5);
    }

    private void resetState() {
        // Opens the detail tab (4). The party count stops at the first zero id, and cursor starts
        // at -1 so the first moveCursor(true) selects member 0.
        tab = 4;
        subMode = 0;
        focusIndex = 0;
        memberCount = 0;
        cursor = -1;
        for (int i = 0; i < Sprite2.player.partyIds.length; i++) {
            if (Sprite2.player.partyIds[i] == 0) {
                break;
            }
            memberCount++;
        }
        if (memberCount != 0) {
            moveCursor(true);
        }
    }

    private void moveCursor(boolean forward) {
        int step = 1;
        if (!forward) {
            step = -1;
            if (cursor == 0) {
                // Java's % keeps the sign of the left operand, so stepping back from 0 by -1 would
                // give -1. Stepping forward by memberCount - 1 wraps instead: with 4 members, (0
                // + 3) % 4 = 3.
                step = memberCount - 1;
            }
        }
        if (memberCount <= 0) {
            return;
        }
        // Moving forward from the last member wraps to 0: with 4 members, cursor 3 gives (3 + 1) %
        // 4 = 0.
        cursor = (cursor + step) % memberCount;
        for (int i = 0; i < Sprite2.player.partyIds.length; i++) {
            if (Sprite2.player.partyIds[i] != 0 && i == cursor) {
                // If several charData rows share this id, the last one wins. If none match,
                // charRow keeps its previous value.
                for (int j = 0; j < GameData.charData.length; j++) {
                    if (Sprite2.player.partyIds[i] == GameData.charData[j][0]) {
                        charRow = j;
                    }
                }
            }
        }
        for (int i = 6; i <= 10; i++) {
            if (GameData.charData[charRow][i] == 1) {
                flags[i - 6] = true;
            } else {
                flags[i - 6] = false;
            }
        }
        // Picks the equipData row whose key matches column 1 of the character row. The last match
        // wins, and with no match equipRow is left unchanged.
        for (int i = 0; i < GameData.equipData.length; i++) {
            if (GameData.charData[charRow][1] == GameData.equipData[i][0]) {
                equipRow = i;
            }
        }
    }

    public final void drawDialog(Graphics graphics) {
        // The row height is taken from uiFrames frame 2, the frame drawTitledRow uses.
        int width = GameData.uiFrames.getFrameHeight(2);
        // Six rows are stacked so the last one ends 8 px above the bottom of the screen.
        int top = (320 - (width * 6)) - 8;
        if (dialogRow == 0) {
            // The selected row is indented to x 13 with highlight colours. Row 0 is labelled with
            // tips[0] and rows 1..5 with menuLabels 51..55.
            drawTitledRow(graphics, GameBase.tips[0], 13, top, 16769183, 16730923, false, true);
        } else {
            drawTitledRow(graphics, GameBase.tips[0], 3, top, 0, 8882055, false, false);
        }
        for (int i = 1; i < 6; i++) {
            if (i == dialogRow) {
                drawTitledRow(graphics, GameBase.menuLabels[(i + 51) - 1], 13, top + (i * width), 16769183, 16730923, false, true);
            } else {
                drawTitledRow(graphics, GameBase.menuLabels[(i + 51) - 1], 3, top + (i * width), 0, 8882055, false, false);
            }
        }
    }

    private void confirmSelection() {
        // Rows: 0 opens the shop, 1 the map, 2 closes the dialog, 3 the in-game settings (mode 2),
        // 4 the help text, and 5 leaves to the main menu after a second confirm.
        switch (dialogRow) {
            case 0:
                if (shopLocked) {
                    currentWorld.show("该功能暂未开启", 10, 16624725, 16624725, false);
                    return;
                } else {
                    level = 9;
                    tabIndex = 0;
                    resetCursor();
                    return;
                }
            case 1:
                level = 18;
                // The world is stopped before the map screen is shown.
                currentWorld.stop();
                return;
            case 2:
                closeDialog();
                return;
            case 3:
                startMode(2);
                return;
            case 4:
                loadStringsFor(20);
                return;
            case 5:
                if (!confirmed) {
                    // The first confirm on row 5 only sets confirmed, which also freezes dialogRow
                    // in updateDialog until the dialog closes.
                    confirmed = true;
                    return;
                } else {
                    resetAndClose();
                    return;
                }
            default:
                return;
        }
    }

    public final void updateDialog() {
        Engine instance = Engine.getInstance();
        int pollKeys = instance.getPressedKey();
        switch (pollKeys) {
            case 4:
                // Moving is blocked while the leave confirmation is pending.
                if (!confirmed) {
                    if (dialogRow > 0) {
                        dialogRow--;
                        break;
                    } else {
                        dialogRow = 5;
                        break;
                    }
                }
                break;
            case 8:
                if (!confirmed) {
                    if (dialogRow < 5) {
                        dialogRow++;
                        break;
                    } else {
                        dialogRow = 0;
                        break;
                    }
                }
                break;
            case 16:
                confirmSelection();
                break;
        }
        // clearKeys runs on every call, whatever key was read.
        instance.clearKeys();
    }

    private void closeDialog() {
        // All three flags are cleared together, so the next OK during play can open the dialog
        // again.
        is_dialog = false;
        Resources.dialogOpen = false;
        confirmed = false;
    }

    public final void drawFooter(Graphics graphics) {
        // The footer covers the bottom 70 px with the tiled background and message label 56.
        drawTiledBackground(graphics, 0, 250, 240, 70);
        drawMessageBox(graphics, GameBase.menuLabels[56], 200, 260, 2374762, 16711125, false);
        drawSoftKeys(graphics, 215, 216);
    }

    private void resetAndClose() {
        // Leaving from the dialog returns to the main menu and clears the dialog flags, so play
        // does not resume with it open.
        goToMainMenu();
        is_dialog = false;
        confirmed = false;
        Resources.dialogOpen = false;
    }

    public final int trackFor(int index) {
        // musicIndex and offsetY are side effects of every call. offsetY is -1 except for index
        // 1, where it becomes 1.
        // Leaving the pause plays musicIndex again while offsetY is -1.
        musicIndex = index;
        offsetY = -1;
        // Indices 0, 1 and 2 map to fixed tracks. Index 4 has its own tracks for six maps. Every
        // other case falls through to the map categories below.
        switch (index) {
            case 0:
                return 0;
            case 1:
                offsetY = 1;
                return 11;
            case 2:
                return 12;
            case 4:
                switch (GameData.mapId) {
                    case 13:
                        return 1;
                    case 28:
                        return 2;
                    case 44:
                        return 4;
                    case 53:
                        return 5;
                    case 75:
                        return 6;
                    case 76:
                        return 8;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Without currentWorld, indices other than 0, 1 and 2 and the index 4 special maps all map
        // to category 0.
        if (currentWorld == null) {
            return 0;
        }
        // Example: mapId 30 returns 4 and mapId 50 returns 5. mapId 76 returns 8 from the switch
        // below, and under index 4 it also returns 8 from the first switch.
        if ((GameData.mapId >= 1 && GameData.mapId <= 2) || ((GameData.mapId >= 5 && GameData.mapId <= 12) || ((GameData.mapId >= 107 && GameData.mapId <= 108) || ((GameData.mapId >= 116 && GameData.mapId <= 118) || GameData.mapId == 125 || GameData.mapId == 4)))) {
            return 1;
        }
        if ((GameData.mapId >= 29 && GameData.mapId <= 43) || ((GameData.mapId >= 91 && GameData.mapId <= 99) || GameData.mapId == 123)) {
            return 4;
        }
        if ((GameData.mapId >= 45 && GameData.mapId <= 52) || ((GameData.mapId >= 54 && GameData.mapId <= 56) || ((GameData.mapId >= 100 && GameData.mapId <= 104) || GameData.mapId == 124))) {
            return 5;
        }
        switch (GameData.mapId) {
            case 0:
            case 3:
            case 76:
            case 80:
                return 8;
            case 13:
            case 14:
            case 28:
            case 44:
            case 53:
            case 75:
                return 10;
            case 15:
            case 16:
            case 17:
            case 18:
            case 24:
            case 25:
            case 27:
            case 127:
                return 2;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 87:
            case 88:
            case 89:
            case 90:
            case 126:
                return 3;
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
                return 6;
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 82:
            case 105:
            case 106:
            case 114:
            case 115:
            case 119:
                return 7;
            case 81:
            case 109:
            case 141:
            case 142:
                return 0;
            default:
                return 0;
        }
    }

    private void startMode(int newMode) {
        level = 14;
        // Mode 0 is the boot prompt, 1 is settings from the main menu and 2 is settings from play.
        // Each mode decides where leaving goes and which track applyState plays.
        mode = newMode;
        // The volume starts from pageIndex, the volume last applied. The bar lights one of its
        // ten segments per 10 units, so 35 lights three.
        volume = pageIndex;
        if (mode == 0) {
            // The key sequence matcher restarts so the prompt can listen for a fresh sequence.
            KeySequence.restart();
        }
        row = 0;
        column = 0;
        highlight = -1;
        setScrollLimit(30);
    }

    private void enterPendingState() {
        vibrationOn = true;
        openPanel();
    }

    private void drawSettings(Graphics graphics, int keyCode) {
        switch (mode) {
            case 0:
                // Each key pressed on the prompt is fed to KeySequence before the screen is drawn.
                KeySequence.pushKey(keyCode);
                // Match 0 or 1 switches debugMode on and arms the level picker. Any
                // other result just redraws the prompt.
                switch (KeySequence.matchSequence()) {
                    case 0:
                        debugMode = true;
                        armLevelPicker();
                        selectedChoice = 0;
                        break;
                    case 1:
                        debugMode = true;
                        armLevelPicker();
                        selectedChoice = 1;
                        break;
                }
                TextRenderer.fillRect(graphics, 0, 0, 240, 320, 0);
                drawSoftKeys(graphics, 215, 216);
                drawTextBlock(graphics, GameBase.menuLabels[2], 120, 160, 180, 16724655, 16777215, 33);
                drawTextBlock(graphics, GameBase.menuLabels[57], 30, 215, 180, 4737096, 4737096, 20);
                return;
            case 1:
                drawTiledBackground(graphics, 0, 0, 240, 320);
                drawSoftKeys(graphics, 58, 59);
                break;
            case 2:
                drawTiledBackground(graphics, 0, 0, 240, 320);
                drawSoftKeys(graphics, 58, 59);
                break;
        }
        for (int i = 0; i < 2; i++) {
            // Two boxes 50 px apart hold the rows. The cursor points at row * 50 and animates only
            // in column 0.
            drawDialogBox(graphics, 120, 60 + (i * 50), 160, lineHeight + 6, 529699, true, false);
            if (column == 0) {
                drawCursor(graphics, 38, (57 - ((lineHeight + 6) / 2)) + (row * 50), true, true);
            } else {
                drawCursor(graphics, 38, (57 - ((lineHeight + 6) / 2)) + (row * 50), true, false);
            }
        }
        switch (column) {
            case 0:
                if (audioOn) {
                    // In column 0 the label depends on audioOn. In column 1 the sound-on label is
                    // always shown, with two arrows that move 3 px on a six-frame cycle.
                    TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[211], 120, 57, 40, pickColor(row, 0, highlight), 16777215);
                    break;
                } else {
                    TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[210], 120, 57, 33, pickColor(row, 0, highlight), 16777215);
                    break;
                }
            case 1:
                TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[211], 120, 57, 40, pickColor(row, 0, highlight), 16777215);
                if (Engine.getInstance().frameCount % 6 <= 3) {
                    drawCursor(graphics, 115, 57 - ((lineHeight + 10) / 2), false, false);
                    drawCursor(graphics, 185, 57 - ((lineHeight + 10) / 2), true, false);
                    break;
                } else {
                    drawCursor(graphics, 118, 57 - ((lineHeight + 10) / 2), false, false);
                    drawCursor(graphics, 182, 57 - ((lineHeight + 10) / 2), true, false);
                    break;
                }
        }
        if (column == 1 || (column == 0 && volume != 0)) {
            for (int i = 0; i < 10; i++) {
                // Volume 70 lights seven of the ten 2 px segments, which sit 4 px apart from x
                // 130.
                if (i < volume / 10) {
                    graphics.setColor(4587473);
                } else {
                    graphics.setColor(4078127);
                }
                graphics.fillRect(130 + (i << 2), 57 - ((lineHeight + 5) / 2), 2, 5);
            }
        }
        if (vibrationOn) {
            TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[212], 120, 107, 33, pickColor(row, 1, highlight), 16777215);
        } else {
            TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[213], 120, 107, 33, pickColor(row, 1, highlight), 16777215);
        }
        if (row == 0) {
            // Help text 217 is shown only while the sound row is selected.
            drawTextBlock(graphics, GameBase.menuLabels[217], 30, 215, 180, 16777215, 6971552, 20);
        }
        // highlight lasts one frame, because the handlers set it and this draw clears it.
        highlight = -1;
    }

    // White for the row just toggled, red for the focused row, blue otherwise.
    private int pickColor(int focusedRow, int rowIndex, int changedRow) {
        return changedRow == rowIndex ? 16777215 : focusedRow == rowIndex ? 16726545 : 1672664;
    }

    private void handleSelect() {
        switch (mode) {
            case 0:
                leaveSettings();
                return;
            case 1:
            case 2:
                switch (column) {
                    case 0:
                        switch (row) {
                            case 0:
                                // Turning sound off applies volume 0 at once, which stops the
                                // music. Turning it on moves into the slider without applying
                                // anything yet.
                                audioOn = !audioOn;
                                if (!audioOn) {
                                    volume = 0;
                                    applyState();
                                } else {
                                    column = 1;
                                }
                                highlight = 0;
                                return;
                            case 1:
                                vibrationOn = !vibrationOn;
                                highlight = 1;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        // Confirming the slider leaves it and applies the edited volume.
                        column = 0;
                        applyState();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void leaveSettings() {
        switch (this.mode) {
            case 0:
               // Only state 0 sets the volume source; other states keep the previous volume.
               level = 32;
               this.volume = 80;
               break;
            case 1:
               returnToMainMenu(false);
               break;
            case 2:
               resumeGame();
               break;
        }
        // Every exit applies the volume, so leaving mode 1 or 2 keeps the edited volume and
        // restarts the track.
        this.applyState();
    }
    
    /**
     * volume is used as the volume. Zero stops playback and clears audioOn; any other value
     * stops the current track first, so the track for the state restarts.
     */
    private void applyState() {
        // The edited volume becomes the applied one before playback changes.
        this.pageIndex = this.volume;
        if (resources != null) {
            resources.setVolume(this.pageIndex);
        }
        if (this.pageIndex == 0) {
            this.audioOn = false;
            if (resources != null) {
                this.resources.stop();
            }
        } else {
            if (!this.audioOn) {
                this.audioOn = true;
            }
            if (resources != null) {
                this.resources.stop();
            // In mode 2 the level's track (index 3) restarts. In the other modes the menu track
            // (index 0) restarts.
            switch (this.mode) {
                case 0:
					this.resources.play(trackFor(0), -1);
                    break;
                case 1:
					this.resources.play(trackFor(0), -1);
                    break;
                case 2:
					this.resources.play(trackFor(3), -1);
                    break;
                }
            }
        }
    }

    /**
     * Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT in the MIDP Graphics constants, so
     * the labels sit in the bottom corners. An index of -1 hides that side.
     */
    public final void drawSoftKeys(Graphics g, int leftIndex, int rightIndex) {
        if (leftIndex != -1) {
            TextRenderer.drawOutlinedString(g, menuLabels[leftIndex], 3, 317, 36, 16724655, 16773566);
        }
        if (rightIndex != -1) {
            TextRenderer.drawOutlinedString(g, menuLabels[rightIndex], 237, 317, 40, 16724655, 16773566);
        }
    }
    
    public final void drawTiledBackground(Graphics g, int x, int y, int w, int h) {
		// x and w are not read. The fill and the tiles always cover the full 240 width from y for
		// h pixels.
		TextRenderer.fillRect(g, 0, y, 240, h, 2108495);
		g.setClip(0, y, 240, h);
		// Each pass draws the 120 x 88 tile four times, as a 240 x 176 block: plainly at the top
		// left and through SpriteSheet.TRANSFORMS entries in the other three places. With h 320
		// the loop runs (319) / 88 + 1 = 4 times, and the clip cuts the rest.
		for (int i = 0; i < (h - 1) / 88 + 1; i++) {
			g.drawRegion(Assets.tileImage, 0, 0, 120, 88, SpriteSheet.TRANSFORMS[0][2], 0, y + (i * 88 << 1) + 88, 0);
			g.drawRegion(Assets.tileImage, 0, 0, 120, 88, SpriteSheet.TRANSFORMS[0][3], 120, y + (88 * i << 1) + 88, 0);
			g.drawImage(Assets.tileImage, 0, y + (i * 88 << 1), 20);
			g.drawRegion(Assets.tileImage, 0, 0, 120, 88, SpriteSheet.TRANSFORMS[0][1], 120, y + (88 * i << 1), 0);
		}
        
		g.setClip(0, 0, 240, 320);
    }

    private void drawFramedBox(Graphics g, int x, int y, int w, int h) {
		// Two one-pixel outlines are drawn in two colours, then the inside is filled two pixels
		// in.
		g.setColor(9040112);
		g.drawRect(x, y, w, h);
		g.setColor(2374762);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(6577539);
		g.fillRect(x + 2, y + 2, w - 3, h - 3);
    }

    public final void drawWrappedText(Graphics g, String str, int border, int textColor, int startY, int maxChars, int fillColor, int outlineColor, boolean useOutline) {
		// Only g, str, fillColor and outlineColor are read. The line length is the number of wide
		// characters that fit in 200 px: 16 with a width of 12.
		int charsPerLine = 200 / g.getFont().charWidth('\u4f60');
		int lineCount = (str.length() - 1) / charsPerLine + 1;
		drawDialogBox(g, 120, 140, 200, lineCount * lineHeight + 2, 529699, false, false);
		g.setColor(outlineColor);
		
		for (int line = 0; line < lineCount; line++) {
		if (line != lineCount - 1) {
		if (outlineColor == fillColor) {
		// Lines are anchored BOTTOM | HCENTER (33) and stacked upward so the last line ends at y
		// 140. With two lines the first is at 140 - lineHeight.
		g.drawString(str.substring(charsPerLine * line, charsPerLine * line + charsPerLine), 120, 140 - (lineCount - line - 1) * lineHeight, 33);
		} else {
		TextRenderer.drawOutlinedString(g, str.substring(charsPerLine * line, charsPerLine * line + charsPerLine), 120, 140 - (lineCount - line - 1) * lineHeight, 33, fillColor, outlineColor);
			}
		} else {
		if (outlineColor == fillColor) {
		g.drawString(str.substring(charsPerLine * line), 120, 140 + (lineCount - line - 1) * lineHeight, 33);
		} else {
		TextRenderer.drawOutlinedString(g, str.substring(charsPerLine * line), 120, 140 + (lineCount - line - 1) * lineHeight, 33, fillColor, outlineColor);
			}
		}
		}
    }

    public final void drawDialogBox(Graphics g, int cx, int cy, int dw, int dh, int fillColor, boolean isCustom, boolean useColorTable) {
		// cy is the bottom edge of the panel. With isCustom the panel is filled by strips about 10
		// px tall copied from colorTable or pixelBuffer, stacked upward: dh 270 gives 27 strips.
		if (isCustom) {
		int stripCount = (dh - 1) / 10 + 1;
		int stripY = cy - dh / stripCount;
		for (int i = 0; i < stripCount; i++) {
		if (useColorTable) {
		g.drawRGB(colorTable, 0, dw, cx - dw / 2, stripY, dw, dh / stripCount, true);
		} else {
		g.drawRGB(pixelBuffer, 0, dw, cx - dw / 2, stripY, dw, dh / stripCount, true);
		}
		stripY -= dh / stripCount;
		}
		} else {
		g.setColor(fillColor);
		g.fillRect(cx - dw / 2, cy - dh, dw, dh);
		}
        
		// A light outline and a dark inner outline frame the panel, then numberSheet frame 91 with
		// different flag bits caps the four corners.
		g.setColor(137, 240, 240);
		g.drawLine(cx - dw / 2 - 2, cy - dh - 2, cx - dw / 2 + dw + 2, cy - dh - 2);
		g.drawLine(cx - dw / 2 - 2, cy - dh - 2 + dh + 3, cx - dw / 2 + dw + 2, cy - dh - 2 + dh + 3);
		g.drawLine(cx - dw / 2 - 2, cy - dh - 2, cx - dw / 2 - 2, cy - dh - 2 + dh + 2);
		g.drawLine(cx - dw / 2 - 2 + dw + 3, cy - dh - 2, cx - dw / 2 - 2 + dw + 3, cy - dh - 2 + dh + 3);
		g.setColor(21, 29, 52);
		g.drawLine(cx - dw / 2 - 1, cy - dh - 1, cx - dw / 2 + dw + 1, cy - dh - 1);
		g.drawLine(cx - dw / 2 - 1, cy - dh - 2 + dh + 2, cx - dw / 2 + dw + 1, cy - dh - 2 + dh + 2);
		g.drawLine(cx - dw / 2 - 1, cy - dh - 1, cx - dw / 2 - 1, cy - dh - 2 + dh + 1);
		g.drawLine(cx - dw / 2 - 2 + dw + 2, cy - dh - 1, cx - dw / 2 - 2 + dw + 2, cy - dh - 2 + dh + 2);
		GameData.numberSheet.drawImageFrame(g, cx - dw / 2 - 3, cy - dh - 3, 91, 0);
		GameData.numberSheet.drawImageFrame(g, cx - dw / 2 + dw + 3, cy - dh - 3, Integer.MIN_VALUE + 91, 0);
		GameData.numberSheet.drawImageFrame(g, cx - dw / 2 - 3, cy - dh + dh + 3, 1073741915, 0);
		GameData.numberSheet.drawImageFrame(g, cx - dw / 2 + dw + 3, cy - dh + dh + 3, -268435365, 0);
    }

    public final int drawTextBlock(Graphics g, String str, int baseX, int baseY, int maxWidth, int fillColor, int outlineColor, int anchor) {
		// Lines are spaced by lineHeight + 3, and the number of drawn lines is returned so callers
		// can place text after the block.
		return drawWrappedLines(g, str, maxWidth, baseX, baseY, lineHeight + 3, anchor, fillColor, outlineColor, true);
    }
    
    /**
     * Draws str line by line, y rising by lineStep per line, and returns the count drawn. With a
     * font 12 wide and maxWidth 30, "abcd" draws "ab" and then "cd".
     */
    public static int drawWrappedLines(Graphics g, String str, int maxWidth, int x, int y, int lineStep, int anchor, int fillColor, int outlineColor, boolean useOutline) {
		int lineCount = 0;
		String lineText;
		while (true) {
		Font font = g.getFont();
		int lineWidth = 0;
		int breakIndex = 0;
		// a line ends at '\n' or '@', or before the first character that no longer fits
		for (int i = 0; i < str.length(); i++) {
		char ch;
		if ((ch = str.charAt(i)) == '\n' || ch == '@') {
		breakIndex = i + 1;
		break;
		}
		if ((lineWidth += font.charWidth(ch)) > maxWidth) {
		breakIndex = i;
		break;
		}
		}
		
		// When no break is found the rest is drawn whole and the loop ends. A first character
		// wider than maxWidth also leads here, and an empty string draws one empty line and
		// returns 1.
		if (breakIndex == 0) {
		if (fillColor == outlineColor) {
		g.setColor(outlineColor);
		g.drawString(str, x, y, anchor);
		} else {
		TextRenderer.drawOutlinedString(g, str, x, y, anchor, fillColor, outlineColor);
			}
		lineCount++;
		break;
		}
		lineCount++;
		// A break on '\n' or '@' drops that character. A width break keeps the character for the
		// next line.
		if (str.charAt(breakIndex - 1) == '\n' || str.charAt(breakIndex - 1) == '@') {
		lineText = str.substring(0, breakIndex - 1);
		} else {
		lineText = str.substring(0, breakIndex);
		}
		if (fillColor == outlineColor) {
		g.setColor(outlineColor);
		g.drawString(lineText, x, y, anchor);
		} else {
		TextRenderer.drawOutlinedString(g, lineText, x, y, anchor, fillColor, outlineColor);
			}
		str = str.substring(breakIndex, str.length());
		y += lineStep;
		}
		
		return lineCount;
    }
    
    /**
     * layout is the top y; three 21-pixel rows follow, and the row equal to popupChoice is highlighted.
     */
    private void drawItemSlots(Graphics g, int index, int layout) {
		// index is not read. The slots are drawn at x 35 from y layout, in a frame 151 px wide and
		// 83 px tall.
		int iconHeight = GameData.numberSheet.getFrameHeight(51);
		
        int outlineColor;
		
        g.setClip(0, 0, 240, 320);
		drawFramedBox(g , 35 , layout , 115 + 36 , 83);
		layout += 6;
        
        for (int i = 0; i < 3; i++) {
		int textColor;
		// The highlighted slot gets the cursor, the highlight strip and bright colours.
		if (popupChoice == i) {
		GameData.numberSheet.drawImageFrame(g, 35 + 15 , layout + (21 - iconHeight >> 1), Integer.MIN_VALUE + 51, 0);
		textColor = 1186095;
		
        outlineColor = 16776938;
		g.drawRGB(pixelBuffer, 0, 200, 35 + 15 , layout, 115 + 15 , 21 , true);
		} else {
		textColor = 16769208;
		
        outlineColor = 6106643;
		}
        
		g.setClip(0, 0, 240, 320);
		g.drawImage(Resources.slotImage, 35 + 15 , layout, 0);
		ItemData item;
		if ((item = (ItemData) Sprite2.player.equipped.get(i)) != null) {
		Sprite.frames[item.iconSprite].drawFrame(g, 35 + 17 , layout + 21 + 1, item.iconFrame, 0, 0);
		TextRenderer.drawOutlinedString(g, item.description, 80, layout + (21 - lineHeight) / 2, 20, textColor, outlineColor);
		} else if (i != 0 && !Billing.enabled) {
		g.setColor(255, 0, 0);
		g.drawImage(Assets.lockImage, 35 + 17 + 3 , layout + 1 + 2, 0);
		}
		layout += 21;
		}
    }
    
    private void drawPopupMenu(Graphics g, String title, int left, int base) {
		int count = 0;
		String separator = "/";
		String rest = title;
		
        // The title holds '/'-terminated segments, and the count of '/' gives the rows: "A/B/" has
        // two.
        while (rest.indexOf(separator, 0) != -1) {
		count++;
		rest = rest.substring(separator.length() + rest.indexOf(separator, 0), rest.length());
		}
        
		int segmentCount = count;
		// The labels and width are rebuilt only for a different title object, so the popup does
		// not re-measure every frame.
		if (this.title != title) {
		popupWidth = 0;
		this.title = title;
		labels = new String[segmentCount];
		
        for (int i = 0; i < segmentCount; i++) {
		String segment;
		int start = 0;
		int end = title.indexOf(separator, 0);
		for (int skip = 0; skip < i; skip++) {
		start = title.indexOf(separator, start);
		start++;
		end = title.indexOf(separator, start);
		}
		
		// An empty segment or one without a closing '/' becomes a null label.
		if (start == end) {
		segment = null;
		} else if (end == -1) {
		segment = null;
		} else {
		segment = title.substring(start, end);
		}
        
		labels[i] = segment;
		// The box is the widest label plus the width of a fixed two-character string, which leaves
		// room for the cursor.
		if (g.getFont().stringWidth(labels[i] + "你好") > popupWidth) {
		popupWidth = g.getFont().stringWidth(labels[i] + "你好");
			}
		}
		}
		
		// Rows are lineHeight + 4 apart, with 10 px of padding in the box.
		int boxHeight = segmentCount * (lineHeight + 4) + 10;
		g.setClip(0, 0, 240, 320);
		drawFramedBox(g , left , base , popupWidth + 1, boxHeight + 1);
		base += 6;
		int color = 2374762;
		for (int j = 0; j < segmentCount; j++) {
		int textColor;
		if (popupChoice == j) {
		textColor = 16772536;
		GameData.numberSheet.drawImageFrame(g, left + 15, base + (lineHeight - GameData.numberSheet.getFrameHeight(51) >> 1), Integer.MIN_VALUE + 51, 0);
		g.setClip(0, 0, 240, 320);
		} else {
		textColor = 10658466;
		}
        
		TextRenderer.drawOutlinedString(g, labels[j], left + 17, base, 20, color, textColor);
		base += lineHeight + 4;
		}
		
    }
    
    public static String replaceTokenWithNumber(String template, String token, int value) {
		if (template == null) {
		return null;
		}
		// Each match of token is replaced by value, and the search resumes one character after the
		// match. Example: "x#y#" with "#" and 5 gives "x5y5".
		int index = 0;
		int prev;
		if ((prev = template.indexOf(token, 0)) == -1) {
		return template;
			}
        // The result is built in the shared static textBuffer, so it must be copied before another
        // helper writes to that buffer.
        textBuffer.delete(0, textBuffer.length());
		while (prev != -1) {
		textBuffer.append(template.substring(index, prev) + value);
		index = prev + 1;
		prev = template.indexOf(token, index);
		}
        
		// The tail after the last match is appended. When no tail follows, this appends an empty
		// string.
		String str2 = template.substring((prev = template.indexOf(token, index - 1)) + 1, template.length());
		textBuffer.append(str2);
		return textBuffer.toString();
    }
    
    private void handleSelection(int direction, int max) {
		// Code 4 moves up and code 8 down, wrapping within 0..max - 1. Other codes change nothing.
		switch (direction) {
		case 4:
		popupChoice--;
		if (popupChoice < 0) {
		popupChoice = max - 1;
		}
		break;
		case 8:
		popupChoice++;
		if (popupChoice >= max) {
		popupChoice = 0;
		}
		}
    }    
    
    // frames the timed message stays on screen
    private int messageTimer;

    private void drawMessage(Graphics g) {
		// The post-decrement shows a message set to 15 for 15 frames. The timer keeps going below
		// 0 when nothing is shown.
		if (messageTimer-- > 0) {
		g.setClip(0, 0, 240, 320);
		drawMessageBox(g, messageText, messageWidth, messageTop, messageFillColor, messageOutlineColor, true);
			}
    }
       
    /**
     * fillColor and outlineColor reach drawMessageBox as its two text colours, and messageTop
     * becomes the box top.
     */
    public final void showMessage(String message, int fillColor, int outlineColor, boolean useColorTable) {
		// The plain style shows 15 frames in a 200 px box at y 160. The other style shows 30
		// frames in a 175 px panel at y 64.
		messageTimer = 15;
		messageText = message;
		messageFillColor = fillColor;
		messageOutlineColor = outlineColor;
		active = useColorTable;
		if (!useColorTable) {
		messageWidth = 200;
		messageTop = 160;
		} else {
		messageWidth = 175;
		messageTop = 64;
		messageTimer = 30;
		}
    }
    
    public final void hideMessage() {
		// Zero ends the message on the next drawMessage.
		messageTimer = 0;
    }
         
    /**
     * The text sits 5 px below boxTop, in fillColor outlined in outlineColor; drawBox draws the
     * box behind it.
     */
    private void drawMessageBox(Graphics g, String str, int maxWidth, int boxTop, int fillColor, int outlineColor, boolean drawBox) {
		int textY = boxTop + 5;
		int textLength = str.length();
		int charsPerLine = maxWidth / g.getFont().charWidth('\u4f60');
		int lineCount = (textLength - 1) / charsPerLine + 1;
		int rowHeight = lineHeight;
		// Text that fits one line is centred; longer text is left-aligned and shows two lines from
		// line messageFirstLine.
		if (textLength <= charsPerLine) {
		if (drawBox) {
		if (active) {
		drawDialogBox(g, 120, boxTop + rowHeight + 5, maxWidth + 20, rowHeight + 5, 529699, false, false);
		} else {
		drawFramedBox(g , (240 - maxWidth) / 2 - 10, boxTop , maxWidth + 20, 10 + rowHeight);
			}
		}
        
			TextRenderer.drawOutlinedString(g, str, 120, textY, 17, fillColor, outlineColor);
			} else {
			if (drawBox) {
			if (active) {
			drawDialogBox(g, 120, boxTop + (rowHeight << 1) + 5, maxWidth + 20, (rowHeight << 1) + 5, 529699, false, false);
			} else {
			drawFramedBox(g , (240 - maxWidth) / 2 - 10, boxTop , maxWidth + 20, (rowHeight << 1) + 10);
				}
				}
				if (messageFirstLine >= lineCount) {
				messageFirstLine = 0;
				}
                
				TextRenderer.drawOutlinedString(g, str.substring(messageFirstLine * charsPerLine, Math.min((messageFirstLine + 1) * charsPerLine, textLength)), 240 - maxWidth >> 1, textY, 20, fillColor, outlineColor);
				if ((messageFirstLine + 1) * charsPerLine < textLength) {
				TextRenderer.drawOutlinedString(g, str.substring((messageFirstLine + 1) * charsPerLine, Math.min((messageFirstLine + 2) * charsPerLine, textLength)), 240 - maxWidth >> 1, textY + rowHeight, 20, fillColor, outlineColor);
					}
					if (textLength <= charsPerLine << 1) {
					return;
					}
					// every 20 frames scroll to the next two lines; a key press restarts from the top
					if (messageTicks++ % 20 == 19) {
					messageFirstLine += 2;
					if (messageFirstLine >= lineCount) {
					messageFirstLine = 0;
					return;
					}
					} else {
					// On frames that do not advance, the keys are cleared here, so key presses are
					// consumed while a long message is up. A pending press restarts the message at
					// its first line.
					Engine clock;
					int resetAmount = (clock = Engine.getInstance()).pendingCount();
					clock.clearKeys();
					if (resetAmount != 0) {
					messageFirstLine = 0;
					messageTicks = 0;
					}
        }
        }
    }
    
    /**
     * x is the bar's top y. The outline pulses through a six-step colour cycle on frameCount % 6.
     */
    private void drawProgressBar(Graphics g, int x, int width, int yOffset, int progress, int maxProgress, int fillColor) {
		if (Engine.getInstance().frameCount % 6 == 0) {
		g.setColor(5069396);
		} else if (Engine.getInstance().frameCount % 6 == 1) {
		g.setColor(7437174);
		} else if (Engine.getInstance().frameCount % 6 == 2) {
		g.setColor(9278865);
		} else if (Engine.getInstance().frameCount % 6 == 3) {
		g.setColor(11712436);
		} else if (Engine.getInstance().frameCount % 6 == 4) {
		g.setColor(9278865);
		} else if (Engine.getInstance().frameCount % 6 == 5) {
		g.setColor(7437174);
		}
        
		g.drawRect((240 - width) / 2, x, width - 1, 9);
		g.setColor(2108495);
		g.fillRect((240 - width) / 2 + 1, x + 1, width - 2, 9 - 1);
		// progress is clamped to maxProgress. The fill is progress * (width - 6) / maxProgress: 3
		// of 6 on a 240 px bar gives 117 px. maxProgress must not be 0.
		if (progress > maxProgress) {
		progress = maxProgress;
		}
        
		g.setColor(fillColor);
		g.fillRect((240 - width) / 2 + 3, x + 3, progress * (width - 6) / maxProgress, 9 - 5);
    }
    
    /**
     * A top line in outerColor over a body in innerColor shows progress * (width - 1) /
     * maxProgress: 50 of 200 on a 130 px bar gives 32 px.
     */
    private void drawOutlinedBox(Graphics g, int x, int y, int width, int height, int progress, int maxProgress, int outerColor, int innerColor) {
		g.setColor(5200966);
		g.fillRect(x, y, 2, height);
		g.fillRect(x + width + 3, y, 2, height);
		g.drawRect(x + 2, y, width, height - 1);
		g.setColor(3220014);
		g.fillRect(x + 3, y + 1, width - 1, height - 2);
		g.setColor(outerColor);
		g.fillRect(x + 3, y + 1, progress * (width - 1) / maxProgress, 1);
		g.setColor(innerColor);
		g.fillRect(x + 3, y + 2, progress * (width - 1) / maxProgress, height - 3);
    }
    
    private void drawTitledRow(Graphics g, String title, int x, int y, int fillColor, int outlineColor, boolean isCustom, boolean odd) {
		int frameWidth = GameData.uiFrames.getFrameWidth(2);
		int frameHeight = GameData.uiFrames.getFrameHeight(2);
		// The left half is frame 2 and its mirror sits two frame widths on. With isCustom, frame 9
		// is inserted between them and the right half moves past it.
		GameData.uiFrames.drawImageFrame(g, x, y, 2, 0);
		if (!isCustom) {
		GameData.uiFrames.drawImageFrame(g, x + (frameWidth << 1), y, Integer.MIN_VALUE + 2, 0);
		} else {
		int middleWidth = GameData.uiFrames.getFrameWidth(9);
		GameData.uiFrames.drawImageFrame(g, x + frameWidth, y, 9, 0);
		GameData.uiFrames.drawImageFrame(g, x + (frameWidth << 1) + middleWidth, y, Integer.MIN_VALUE + 2, 0);
		}
        
		if (title != null) {
		g.setClip(0, 0, 240, 320);
		if (odd) {
		// The title sits 12 px in, anchored BOTTOM | LEFT (36) at half of frame height plus line
		// height.
		TextRenderer.drawOutlinedString(g, title, x + 12, y + (frameHeight + lineHeight) / 2, 36, fillColor, outlineColor);
		} else {
		g.setColor(outlineColor);
		g.drawString(title, x + 12, y + (frameHeight + lineHeight) / 2, 36);
			}
		}
    }    
    
    /**
     * Draws digits right-aligned so the last digit ends at rightX, taking digit frames from
     * startIndex. -1 draws separator frame 52 instead.
     */
    private static void drawNumber(Graphics g, int number, int rightX, int y, int startIndex) {
		g.setColor(0);
		switch (number) {
		case -1:
		rightX -= GameData.numberSheet.getFrameWidth(52);
		GameData.numberSheet.drawImageFrame(g, rightX, y, 52, 0);
		break;
		default:
		if (number == 0) {
		rightX -= GameData.numberSheet.getFrameWidth(startIndex + number);
		GameData.numberSheet.drawImageFrame(g, rightX, y, startIndex + number, 0);
		} else {
		int digitX;
		// Digits are drawn from the right: 305 draws 5, then 0, then 3, each moved left by its own
		// frame width.
		for (digitX = rightX; number / 10 != 0; number /= 10) {
		int digit = number % 10;
		digitX -= GameData.numberSheet.getFrameWidth(startIndex + digit);
		GameData.numberSheet.drawImageFrame(g, digitX, y, startIndex + digit, 0);
			}
			
		rightX = digitX - GameData.numberSheet.getFrameWidth(startIndex + number);
		GameData.numberSheet.drawImageFrame(g, rightX, y, startIndex + number, 0);
			}
		}
    }
    
    public final void openTradingPost() {
		// Opening the trading post starts on the buy tab with a fresh scroll. inventory.reset
		// clears the bag's own selection state.
		level = 22;
		tab = 0;
		cursor = 0;
		subMode = 0;
		firstRow = 0;
		setScrollLimit(30);
		focusIndex = 0;
		Sprite2.player.inventory.reset();
    }

    private boolean hitPointsNotFull;

    private void drawTradingPost(Graphics g) {
        TextRenderer.fillRect(g, 0, 0, 240, 320, 0x202C4F);

        for (int i = 0; i < 5; i++) {
            if (i == this.tab) {
                GameData.uiFrames.drawImageFrame(g, 3 + i * 47, 0, 0, 0);
                GameData.uiFrames.drawImageFrame(g, 3 + i * 47 + 46, 0, 0x80000000, 0);
                g.setClip(0, 0, 240, 320);
                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[65 + i], 3 + i * 47 + 23, (29 - lineHeight) / 2, 17, 1194302, 16711125);
            } else {
                GameData.uiFrames.drawImageFrame(g, 3 + i * 47, 4, 1, 0);
                GameData.uiFrames.drawImageFrame(g, 3 + i * 47 + 46, 4, 0x80000001, 0);
                g.setClip(0, 0, 240, 320);
                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[65 + i], 3 + i * 47 + 23, 4 + (29 - lineHeight) / 2, 17, 1194302, 6926261);
            }
        }

        drawTiledBackground(g, 0, 29, 240, 291);

        // A tab outside 0 to 4 paints only the tab bar and the background, with no tab
        // raised.
        switch (this.tab) {
            case 0:
                drawBuyTab(g);
                break;

            case 1:
                drawRefineTab(g);
                break;

            case 2:
                drawUnlockTab(g);
                break;

            case 3:
                drawMergeTab(g);
                break;

            case 4:
                drawSellTab(g);
                break;
        }
    }

    /** Tab 0: scrolling item list with prices, the selected item's description and a quantity dialog. */
    private void drawBuyTab(Graphics g) {
        // The buy list has 15 fixed entries from Resources.itemOrder, drawn seven at a time 21 px
        // apart from firstRow.
        this.visibleRows = 7;

        int y = 50;

        for (int i = this.firstRow; i < Math.min(this.firstRow + this.visibleRows, 15); i++) {

            ItemData entry = Resources.items[Resources.itemOrder[i]];


            // hitPointsNotFull and magicPointsNotFull are refreshed only while the row for item 3 or 7 is on screen.
            // Otherwise they keep the value from the last draw that showed that row.
            if (Resources.itemOrder[i] == 3) {
                if (Sprite2.player.isHitPointsFull()) {
                    this.hitPointsNotFull = false;
                } else {
                    this.hitPointsNotFull = true;
                }
            }

            if (Resources.itemOrder[i] == 7) {
                if (Sprite2.player.isMagicPointsFull()) {
                    this.magicPointsNotFull = false;
                } else {
                    this.magicPointsNotFull = true;
                }
            }

            if (this.cursor == i) {
                g.drawRGB(pixelBuffer, 0, 200, 30, y, 170, 21, true);

                if (this.subMode == 0) {
                    drawCursor(g, 28, y + 7, true, true);
                } else {
                    drawCursor(g, 28, y + 7, true, false);
                }

                int frontColor = 1186095;
                int backColor = 16776938;
                // The restore entries 3 and 7 are greyed while the matching points are full.
                // Confirm then refuses them with a message.
                if (Resources.itemOrder[i] == 3 && !this.hitPointsNotFull) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                if (Resources.itemOrder[i] == 7 && !this.magicPointsNotFull) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                TextRenderer.drawOutlinedString(g, entry.description, 60, y + (21 - lineHeight) / 2, 20, frontColor, backColor);


                // The price is right-aligned at x 196 with anchor 24, TOP | RIGHT.
                String s = entry.getPrice() + "";
                TextRenderer.drawOutlinedString(g, s, 196, y + (21 - lineHeight) / 2, 24, frontColor, backColor);
            } else {
                int frontColor = 16769208;
                int backColor = 6106643;
                if (Resources.itemOrder[i] == 3 && !this.hitPointsNotFull) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                if (Resources.itemOrder[i] == 7 && !this.magicPointsNotFull) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                TextRenderer.drawOutlinedString(g, entry.description, 60, y + (21 - lineHeight) / 2, 20, frontColor, backColor);


                String s = entry.getPrice() + "";
                TextRenderer.drawOutlinedString(g, s, 196, y + (21 - lineHeight) / 2, 24, frontColor, backColor);
            }
            g.drawImage(Resources.slotImage, 30, y, 0);

            Sprite sprite = Sprite.table[entry.iconSprite];
            sprite.paint(g, 32, y + 21 + 1, entry.iconFrame, 0, 0);
            y += 21;
        }

        // scroll bar beside the list
        g.setColor(2311738);
        g.drawLine(206, 50, 210, 50);
        g.drawLine(206, y, 210, y);
        g.drawLine(208, 50, 208, y);
        g.setColor(5143917);
        // The thumb position scales cursor over the 15 entries, multiplying before dividing
        // so integer division keeps precision. With 7 rows, y is 197 and the span is 140, so index
        // 14 puts the thumb at 52 + 1960/15 = 182.
        g.fillRect(207, 52 + this.cursor * (y - 50 - 7) / 15, 3, 7);

        ItemData itemEntry = Resources.items[Resources.itemOrder[this.cursor]];
        // The description is followed by label 77 in brackets, drawn on the line after the last
        // description line.
        int lines = drawTextBlock(g, itemEntry.describe(0, 0, false, 1), 30, 220, 180, 16769208, 6106643, 20);
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append("\u3010");
        textBuffer.append(GameBase.menuLabels[77]);
        textBuffer.append("\u3011");
        g.setColor(16715103);
        g.drawString(textBuffer.toString(), 30, 220 + lines * (lineHeight + 3), 20);
        TextRenderer.drawOutlinedString(g, GameBase.menuLabels[44] + Sprite2.player.getGold(), 120, 313, 33, 15942912, 16772536);

        switch (this.subMode) {
            case 1:
                drawFramedBox(g, 30, 152, 180, lineHeight * 3 + 16);

                // The quantity dialog shows the item name, buyCount between two arrows, and the
                // total of buyCount times the price.
                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[65] + itemEntry.description, 120, 160, 17, 2374762, 16711125);
                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[78] + "\uff1a", 120, 160 + lineHeight, 24, 2374762, 16711125);
                TextRenderer.drawOutlinedString(g, this.buyCount + "", 150, 160 + lineHeight, 17, 2374762, 16711125);
                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[79] + "\uff1a" + this.buyCount * itemEntry.getPrice(), 120, 160 + (lineHeight << 1), 17, 2374762, 16711125);

                if (Engine.getInstance().frameCount % 6 > 2) {
                    GameData.numberSheet.drawImageFrame(g, 130, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                    GameData.numberSheet.drawImageFrame(g, 170, 160 + lineHeight + (lineHeight - 10) / 2, 0x80000033, 0);
                } else {
                    GameData.numberSheet.drawImageFrame(g, 127, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                    GameData.numberSheet.drawImageFrame(g, 173, 160 + lineHeight + (lineHeight - 10) / 2, 0x80000033, 0);
                }
                break;
        }
        drawMessage(g);
        drawSoftKeys(g, 58, 59);
    }

    /** Tab 1: team list with the dialogs and the removal progress for the selected member. */
    private void drawRefineTab(Graphics g) {
        // Tab 1 draws the hero list with the selected hero's dialog. In subMode 3 it plays the
        // ten-frame progress bar before removing the hero.
        drawHeroList(g, 20, 40);

        Hero teamHero = (Hero)Sprite2.player.heroes.get(this.cursor);

        switch (this.subMode) {
            case 3:
                // The bar is drawn for progressStep 1..10. On the next frame the value before the
                // increment is 10, the test fails, and progressStep becomes 11, so the removal
                // runs once.
                if (this.progressStep++ < 10) {
                    drawFramedBox(g, 20, 152, 200, (lineHeight << 1) + 16);
                    TextRenderer.drawOutlinedString(g, "" + teamHero.title + teamHero.name + GameBase.menuLabels[102], 120, 160, 17, 2374762, 16711125);
                    drawProgressBar(g, 160 + lineHeight + 5, 120, 240, this.progressStep, 10, 16727871);
                    break;
                }

                if (this.progressStep == 11) {
                    boolean flag = Sprite2.player.heroes.isLocked(this.cursor);
                    // A locked hero is also taken out of the party and the stats are refreshed.
                    Sprite2.player.heroes.remove(this.cursor);
                    if(flag) {
                        Sprite2.player.removeAt(this.cursor);
                        Sprite2.player.refresh(false, true);
                    }
                    // The last row left: the selection steps back onto the new last row.
                    if (this.cursor > Sprite2.player.heroes.items.size() - 1) {
                        this.cursor--;
                    }
                }

                this.subMode = 0;
                showMessage("" + teamHero.title + teamHero.name + GameBase.menuLabels[103], 2374762, 16711125, false);
                break;

            case 1:
                drawFramedBox(g, 20, 152, 200, 28 + (lineHeight << 2));

                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(GameBase.menuLabels[97]);

                // The two halves of the line are placed from the length of the buffer text, so the
                // label starts left of centre and the item name is right-aligned at the mirrored
                // x.
                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[98], (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 20, 2374762, 16711125);
                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[99], 240 - (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 24, 16715103, 16711125);

                g.drawImage(Resources.slotImage, 90, 160 + lineHeight, 0);

                Sprite sprite = Sprite.table[Resources.items[Sprite2.player.inventory.selectedItemId()].iconSprite];
                sprite.paint(g, 90, 160 + lineHeight + 21, Resources.items[Sprite2.player.inventory.selectedItemId()].iconFrame, 0, 0);

                // The owned count, a separator and the needed count of 1 form a "have / need"
                // reading.
                drawNumber(g, Sprite2.player.inventory.selectedCount(), 125, 160 + lineHeight + 6, 40);

                drawNumber(g, -1, 130, 160 + lineHeight + 6, 40);
                drawNumber(g, 1, 137, 160 + lineHeight + 6, 40);

                g.setClip(0, 0, 240, 320);

                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[167] + "\uff1a" + teamHero.costGold, 120, 160 + lineHeight + 24, 17, 2374762, 16711125);
                drawTextBlock(g, GameBase.menuLabels[100], 120, 160 + (lineHeight << 1) + 24, 190, 2374762, 16711125, 17);
                break;

            case 2:
                drawFramedBox(g, 20, 152, 200, 18 + (lineHeight << 2));
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(GameBase.menuLabels[98]);
                textBuffer.append(Resources.items[teamHero.itemId].description);

                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[98], (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 20, 2374762, 16711125);
                TextRenderer.drawOutlinedString(g, Resources.items[teamHero.itemId].description, 240 - (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 24, 16715103, 16711125);

                g.drawImage(Resources.slotImage, 90, 160 + lineHeight, 0);
                Sprite.table[Resources.items[teamHero.itemId].iconSprite].paint(g, 90, 181 + lineHeight, Resources.items[teamHero.itemId].iconFrame, 0, 0);

                // Here the need is teamHero.needCount of item teamHero.itemId, against the count
                // the bag reports for it.
                drawNumber(g, Sprite2.player.inventory.getCount(4, teamHero.itemId), 127, 164 + lineHeight, 40);

                drawNumber(g, -1, 132, 164 + lineHeight, 40);
                TextRenderer.drawNumber(g, GameData.numberSheet, 40, 132, 164 + lineHeight, teamHero.needCount);

                g.setClip(0, 0, 240, 320);

                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[167] + "\uff1a" + teamHero.costGold, 120, 160 + lineHeight + 24, 17, 2374762, 16711125);

                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[101], 120, 160 + (lineHeight << 1) + 24, 17, 2374762, 16711125);
                break;
        }
        drawMessage(g);

        g.setClip(0, 0, 240, 320);

        drawSoftKeys(g, 58, 59);
    }

    /** Tab 2: bag list with its action menu, an info box and the use progress. */
    private void drawUnlockTab(Graphics g) {
        // Tab 2 lists the bag from firstLocked onward. Locked entries open a popup, and an unlock
        // costs 200 gold, as shown on the cost line.
        if (!drawEntryList(g, 30, 50, false, false)) {
            return;
        }
        int i = this.cursor + Sprite2.player.inventory.firstLocked();

        ItemList bagList = Sprite2.player.inventory;
        TextRenderer.drawOutlinedString(g, GameBase.menuLabels[44] + Sprite2.player.getGold(), 120, 313, 33, 15942912, 16772536);
        switch (this.subMode) {
            case 1:
                if (bagList.isLocked(i))
                    drawPopupMenu(g, GameBase.menuLabels[83], 35, 50 + 21 * (1 + this.cursor - this.firstRow));
                break;

            case 2:
                drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);

                drawTextBlock(g, GameBase.menuLabels[84], 40, 160, 160, 2374762, 16711125, 20);

                drawTextBlock(g, GameBase.menuLabels[85] + 200, 40, 160 + lineHeight, 160, 2374762, 16711125, 20);
                break;

            case 3:
                // Same ten-frame progress as the refine tab. The unlock runs on the frame
                // progressStep becomes 11.
                if (this.progressStep++ < 10) {
                    drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);

                    TextRenderer.drawOutlinedString(g, GameBase.menuLabels[86], 120, 160, 17, 2374762, 16711125);

                    drawProgressBar(g, 160 + lineHeight + 5, 120, 240, this.progressStep, 10, 16727871);
                    break;
                }

                if (this.progressStep == 11) {
                    bagList.unlock(i);
                }

                this.subMode = 0;

                ItemData item = (ItemData)bagList.get(i);
                showMessage(item.description + GameBase.menuLabels[87], 2374762, 16711125, false);
                // progressStep is reset here so the next unlock starts its bar from zero.
                this.progressStep = 0;
                break;
        }
        drawMessage(g);
    }

    /** Tab 3: equipment and bag list; merging one item into another. */
    private void drawMergeTab(Graphics g) {
        // Tab 3 merges one item into another. The box shows the source's count, then a ten-frame
        // progress with both icons, then the target's new level.
        if (!drawEntryList(g, 30, 50, false, true)) {
            return;
        }
        int i = 0;

        // the list shows the equipped items first, then the bag
        ItemList selList = null;
        if (this.cursor < Sprite2.player.equipped.items.size()) {
            i = this.cursor;
            selList = Sprite2.player.equipped;
        } else {
            i = this.cursor - Sprite2.player.equipped.items.size();
            selList = Sprite2.player.inventory;
        }

        TextRenderer.drawOutlinedString(g, GameBase.menuLabels[44] + Sprite2.player.getGold(), 120, 313, 33, 15942912, 16772536);
        ItemData item = (ItemData)selList.get(i);
        switch (this.subMode) {
            case 1:
                drawFramedBox(g, 30, 160 - (lineHeight << 2) + 10, 180, (lineHeight << 2) + 16);
                drawTextBlock(g, GameBase.menuLabels[184] + item.description + "】？", 40, 160 - lineHeight * 3, 160, 2374762, 16711125, 20);

                drawTextBlock(g, GameBase.menuLabels[185], 40, 160 - lineHeight + 6, 180, 2374762, 16711125, 20);
                // The count shown is the source's own count at index i, next to icon frame 122.
                GameData.numberSheet.drawImageFrame(g, 30 + cjkCharWidth * 5, 160 - lineHeight + 6, 122, 0);
                TextRenderer.drawSpriteCount(g, GameData.numberSheet, 15, 30 + cjkCharWidth * 7, 160 - lineHeight + 5 + 6, selList.countAt(i), false);
                break;

            case 4:
                int targetIndex = 0;
                ItemList targetList = null;
                // highlightIndex is the merge target and cursor the source. Both index the
                // combined list of equipped items followed by the bag.
                if (this.highlightIndex < Sprite2.player.equipped.items.size()) {
                    targetIndex = this.highlightIndex;
                    targetList = Sprite2.player.equipped;
                } else {
                    targetIndex = this.highlightIndex - Sprite2.player.equipped.items.size();
                    targetList = Sprite2.player.inventory;
                }
                ItemData itemEntry = (ItemData)targetList.get(targetIndex);

                drawFramedBox(g, 30, 160 - (lineHeight << 2) + 10, 180, (lineHeight << 2) + 16);

                g.setColor(3468533);
                g.drawLine(102, 160 - (lineHeight << 1) - 12, 128, 160 - (lineHeight << 1) - 12);

                g.drawImage(Resources.slotImage, 73, 160 - lineHeight * 3, 0);
                g.drawImage(Resources.slotImage, 133, 160 - lineHeight * 3, 0);

                drawProgressBar(g, 160, 160, 240, this.progressStep, 10, 1179603);
                if (this.progressStep++ < 10) {
                    Sprite.table[itemEntry.iconSprite].paint(g, 75, 160 - lineHeight * 3 + 1 + 21, itemEntry.iconFrame, 0, 0);
                    drawNumber(g, targetList.countAt(targetIndex), 95, 160 - lineHeight * 3 + 11, 123);

                    Sprite.table[item.iconSprite].paint(g, 135, 160 - lineHeight * 3 + 1 + 21, item.iconFrame, 0, 0);
                    drawNumber(g, selList.countAt(i), 155, 160 - lineHeight * 3 + 11, 123);

                    drawTextBlock(g, GameBase.menuLabels[189], 120, 155, 180, 16715103, 16711125, 33);
                    break;
                }

                if (this.progressStep == 11) {
                    g.setColor(16777215);
                    g.fillRect(73, 160 - lineHeight * 3, 24, 21);

                    int addCount = selList.countAt(i);
                    byte[] data = (byte[])targetList.items.elementAt(targetIndex);
                    int level = targetList.getValue(4, targetIndex);
                    int newLevel = 0;
                    // the level is capped at 10
                    if (level + addCount > 10) {
                        // Example: level 8 with a source count of 3 becomes 10, and level 5 with 3
                        // becomes 8.
                        newLevel = 10;
                    } else {
                        newLevel = level + addCount;
                    }

                    // Byte 4 of the raw entry holds the level read by getValue(4, ...). The array
                    // is written back so the list holds the new level.
                    data[4] = (byte)newLevel;

                    targetList.items.setElementAt(data, targetIndex);

                    // The power bonus for the new level is added to the player, then the source
                    // loses one entry.
                    Sprite2.player.addPower(targetList.bonusForLevel(newLevel));

                    selList.reduce(i, 1);

                    // The cursor is kept inside the list that just shrank, and the bag is
                    // compacted.
                    if (this.cursor > Sprite2.player.inventory.usedCount() + Sprite2.player.equipped.items.size() - 1) {
                        if (this.cursor == this.firstRow) {
                            this.firstRow--;
                        }
                        this.cursor--;
                    }

                    Sprite2.player.inventory.compact();

                    this.progressStep = 0;
                    this.highlightIndex = 0;
                    this.subMode = 0;

                    Sprite2.player.refresh(false, true);

                    showMessage(itemEntry.description + GameBase.menuLabels[202], 2374762, 16711125, false);
                }
                break;

            case 3:
                drawFramedBox(g, 30, 160 - (lineHeight << 2) + 10, 200, (lineHeight << 2) + 16);

                int lines = drawTextBlock(g, GameBase.menuLabels[187] + item.description + GameBase.menuLabels[188], 40, 160 - lineHeight * 3, 180, 2374762, 16711125, 20);

                // The lines below are placed from the number of lines the question took, so a
                // longer item name pushes them down.
                drawTextBlock(g, GameBase.menuLabels[185], 40, 160 + (lines - 3) * lineHeight + 6, 180, 2374762, 16711125, 20);
                GameData.numberSheet.drawImageFrame(g, 30 + cjkCharWidth * 5, 160 + (lines - 3) * lineHeight + 6, 122, 0);
                TextRenderer.drawSpriteCount(g, GameData.numberSheet, 15, 30 + cjkCharWidth * 7, 160 + (lines - 3) * lineHeight + 5 + 6, selList.countAt(i), false);

                drawTextBlock(g, GameBase.menuLabels[167] + "\uff1a" + this.mergeCost, 40, 160 + (lines - 2) * lineHeight + 6, 160, 2374762, 16711125, 20);
                break;
        }
        drawMessage(g);
    }

    /** Tab 4: equipment and bag list with a quantity and total price dialog. */
    private void drawSellTab(Graphics g) {
        // Tab 4 lists both lists and shows the sell dialog in subMode 1.
        if (!drawEntryList(g, 30, 50, true, true))
            return;

        int i = 0;

        ItemList selList = null;

        if (this.cursor < Sprite2.player.equipped.items.size()) {
            i = this.cursor;
            selList = Sprite2.player.equipped;
        } else {
            i = this.cursor - Sprite2.player.equipped.items.size();
            selList = Sprite2.player.inventory;
        }

        TextRenderer.drawOutlinedString(g, GameBase.menuLabels[44] + Sprite2.player.getGold(), 120, 313, 33, 15942912, 16772536);

        switch (this.subMode) {
            case 1:
                ItemData itemEntry = (ItemData)selList.get(i);
                drawFramedBox(g, 30, 152, 180, lineHeight * 3 + 16);

                int unitPrice = 0;
                textBuffer.delete(0, textBuffer.length());
                // The unit price is 10 for special entries, the list's own price for fixed-price
                // entries, and the item's price otherwise. The total is buyCount times that
                // price.
                if (selList.isLocked(i)) {
                    textBuffer.append(GameBase.menuLabels[105]);

                    textBuffer.append(GameBase.menuLabels[104]);
                    unitPrice = 10;
                } else if (selList.isOwned(i)) {
                    textBuffer.append(GameBase.menuLabels[105]);

                    textBuffer.append(itemEntry.description);

                    unitPrice = selList.getPrice(i);
                } else {
                    textBuffer.append(GameBase.menuLabels[105]);

                    textBuffer.append(itemEntry.description);

                    unitPrice = itemEntry.price;
                }

                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[105], (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 20, 2374762, 16711125);

                scratchBuffer.delete(0, scratchBuffer.length());
                if (selList.isLocked(i)) {
                    scratchBuffer.append(GameBase.menuLabels[104]);
                } else {
                    scratchBuffer.append(itemEntry.description);
                }

                TextRenderer.drawOutlinedString(g, scratchBuffer.toString(), 240 - (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 24, 16715103, 16711125);

                TextRenderer.drawOutlinedString(g, GameBase.menuLabels[79] + "\uff1a" + this.buyCount * unitPrice, 120, 160 + (lineHeight << 1), 17, 2374762, 16711125);

                if (!selList.isOwned(i)) {
                    // Bag entries that are not owned show adjustable arrows around the quantity.
                    // Owned entries show the quantity as plain text.
                    TextRenderer.drawOutlinedString(g, GameBase.menuLabels[78] + "\uff1a", 120, 160 + lineHeight, 24, 2374762, 16711125);
                    TextRenderer.drawOutlinedString(g, this.buyCount + "", 150, 160 + lineHeight, 17, 2374762, 16711125);
                    if (Engine.getInstance().frameCount % 6 > 2) {
                        GameData.numberSheet.drawImageFrame(g, 130, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                        GameData.numberSheet.drawImageFrame(g, 170, 160 + lineHeight + (lineHeight - 10) / 2, 0x80000033, 0);
                    } else {
                        GameData.numberSheet.drawImageFrame(g, 127, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                        GameData.numberSheet.drawImageFrame(g, 173, 160 + lineHeight + (lineHeight - 10) / 2, 0x80000033, 0);
                    }
                } else {
                    TextRenderer.drawOutlinedString(g, GameBase.menuLabels[78] + "\uff1a" + this.buyCount, 120, 160 + lineHeight, 17, 2374762, 16711125);
                }
                break;
        }
        drawMessage(g);
        drawSoftKeys(g, 58, 59);
    }

    private boolean backgroundReady;
    public int scrollOffset;
    public static int pendingState;
    private int buttonSpacing;
    private boolean opened;
    private int rowCount;
    private int columnCount;
    private int pageStart;
    private int pageEnd;
    private int entryCount;
    private static byte[][] slotInfo;
    private static int worldTicks;
    private static boolean quickSaveMode;
    private static int fadeColor = 0;
    private static int fadeMode = 0;
    private static boolean fadeFromOpaque;
    private int animX;
    private int animStep;
    private int animY;
    private int animAction;
    private boolean animLoop;
    private Sprite menuModel;

    /**
     * Runs one confirm press for the active tab. tab picks the tab (0 buy, 1 refine, 2
     * unlock, 3 merge, 4 sell), and subMode is the step within it, so each press moves one step
     * or shows a message and returns.
     */
    private void confirmTradeStep() {
        // Each case handles its own subModes; a subMode that a tab does not handle does nothing.
        switch (tab) {
            case 0: {
                ItemData item = Resources.items[Resources.itemOrder[cursor]];
                switch (subMode) {
                    case 0:
                        // Price is checked before any state change, so a failed check leaves
                        // subMode at 0 and the player can pick again.
                        if (item.getPrice() > Sprite2.player.getGold()) {
                            // Short of gold, the pack offer (kind 18) opens and the message
                            // explains why.
                            startPurchase(18);
                            showMessage(GameBase.menuLabels[70], 0x243C6A,
                                    0xFEFDD5, false);
                            return;
                        }
                        if (item.effectType == 3 && !hitPointsNotFull) {
                            showMessage(
                                    "\u4f53\u529b\u5df2\u6ee1\uff0c\u65e0\u9700\u8d2d\u4e70",
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        if (item.effectType == 7 && !magicPointsNotFull) {
                            showMessage(
                                    "\u771f\u6c14\u5df2\u6ee1\uff0c\u65e0\u9700\u8d2d\u4e70",
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        // buyCount is the purchase quantity; step 1 charges
                        // buyCount times the scaled price.
                        subMode = 1;
                        buyCount = 1;
                        return;
                    case 1:
                        int result;
                        // checkUse returning 0 means the whole quantity fits. Gold is spent only
                        // on that path, so a full bag costs nothing.
                        if ((result = Sprite2.player.inventory.checkUse(Resources.itemOrder[cursor], buyCount)) == 0) {
                            // Gold is spent for the whole quantity, then the items are added to
                            // the bag.
                            Sprite2.player.spendGold(buyCount * item.getPrice());
                            Sprite2.player.inventory.addBought(Resources.itemOrder[cursor], buyCount, 1,
                                    false);
                            // record purchases of the tracked item types
                            int boughtId = Resources.itemOrder[cursor];
                            // Items of kinds 1, 2 and 8 that need one of the listed levels are
                            // tracked. An existing entry adds buyCount, and otherwise the first -1
                            // slot takes the id.
                            switch (Resources.items[boughtId].kind) {
                                case 1:
                                case 2:
                                case 8:
                                    boolean tracked;
                                    switch (Resources.items[boughtId].requiredLevel) {
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 41:
                                            tracked = true;
                                            break;
                                        default:
                                            tracked = false;
                                            break;
                                    }
                                    if (tracked) {
                                        for (int k = 0; k < Player.trackedIds.length; k++) {
                                            if (Player.trackedIds[k] == boughtId) {
                                                Player.trackedCounts[k] += buyCount;
                                                break;
                                            }
                                            if (Player.trackedIds[k] == -1) {
                                                Player.trackedIds[k] = boughtId;
                                                Player.trackedCounts[k] = 1;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            showMessage(
                                    new StringBuffer().append(GameBase.menuLabels[71]).append(",")
                                            .append(item.describe(0, 0, false, buyCount))
                                            .toString(), 0x243C6A,
                                    0xFEFDD5, false);
                        } else if (result != 3
                                && shop
                                .canBuy(9, true)) {
                            // When the bag refused the items and the result was not 3, the bag
                            // space product is offered. Otherwise the bag's description of the
                            // problem is shown.
                            shop.open(9,
                                    GameBase.tips[30],
                                    level);
                        } else {
                            showMessage(Sprite2.player.inventory
                                            .getDescription(Resources.itemOrder[cursor]),
                                    0x243C6A, 0xFEFDD5, false);
                        }
                        // The buy dialog closes after every attempt, whatever its result.
                        subMode = 0;
                        return;
                    default:
                        break;
                }
                break;
            }
            case 1: {
                Hero hero;
                switch (subMode) {
                    case 0:
                        // A full hero cannot be refined. Otherwise the refine needs stat 13 at
                        // refineLevel and a non-zero needCount.
                        if ((hero = Sprite2.player.heroes.getHero(cursor, true)).isFull()) {
                            showMessage(GameBase.menuLabels[76],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        // check whether this hero can be refined
                        ItemList heroList = Sprite2.player.heroes;
                        Hero candidate;
                        boolean canRefine;
                        if ((candidate = heroList.getHero(cursor, true)) != null) {
                            canRefine = heroList.getValue(13, cursor) == candidate.refineLevel
                                    && candidate.needCount != 0;
                        } else {
                            canRefine = false;
                        }
                        if (!canRefine) {
                            showMessage(GameBase.menuLabels[174],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        // With locked bag entries, step 1 refines by spending one of them. Without
                        // any, step 2 needs needCount of the hero's item.
                        if (Sprite2.player.inventory.lockedCount() > 0) {
                            subMode = 1;
                            return;
                        }
                        subMode = 2;
                        return;
                    case 1:
                        hero = Sprite2.player.heroes.getHero(cursor, true);
                        if (Sprite2.player.getGold() >= hero.costGold) {
                            progressStep = 0;
                            subMode = 3;
                            // One entry is removed and the gold is taken before the progress bar
                            // of subMode 3 starts. The removal itself happens in drawRefineTab.
                            Sprite2.player.inventory.removeItem(Sprite2.player.inventory.size(), 1);
                            Sprite2.player.spendGold(hero.costGold);
                            Sprite2.player.inventory.refresh();
                            return;
                        }
                        startPurchase(18);
                        subMode = 0;
                        showMessage(GameBase.menuLabels[70],
                                0x243C6A, 0xFEFDD5, false);
                        return;
                    case 2:
                        hero = Sprite2.player.heroes.getHero(cursor, true);
                        if (Sprite2.player.inventory.getCount(4, hero.itemId) >= hero.needCount
                                && Sprite2.player.getGold() >= hero.costGold) {
                            progressStep = 0;
                            subMode = 3;
                            Sprite2.player.inventory.removeItem(hero.itemId, hero.needCount);
                            Sprite2.player.spendGold(hero.costGold);
                            Sprite2.player.inventory.refresh();
                            return;
                        }
                        // A shortage of items offers pack kind 17. A shortage of gold offers kind
                        // 18.
                        if (Sprite2.player.inventory.getCount(4, hero.itemId) < hero.needCount) {
                            startPurchase(17);
                            subMode = 0;
                            showMessage(
                                    new StringBuffer()
                                            .append(Resources.items[hero.itemId].description)
                                            .append(GameBase.menuLabels[175]).toString(), 0x243C6A,
                                    0xFEFDD5, false);
                            return;
                        } else {
                            startPurchase(18);
                            subMode = 0;
                            showMessage(GameBase.menuLabels[70],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                    default:
                        break;
                }
                break;
            }
            case 2: {
                // cursor is relative to the visible rows; adding the bag offset gives the
                // absolute list index.
                int index = cursor + Sprite2.player.inventory.firstLocked();
                ItemList list = Sprite2.player.inventory;
                switch (subMode) {
                    case 0:
                        ItemData piece = (ItemData) list.get(index);
                        // Only owned entries can be unlocked. An owned entry that is not locked is
                        // reported as already unlocked.
                        if (list.isOwned(index)) {
                            if (list.isLocked(index)) {
                                subMode = 1;
                                popupChoice = 0;
                                return;
                            }
                            showMessage(
                                    new StringBuffer().append(piece.description)
                                            .append(GameBase.menuLabels[87]).toString(),
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        showMessage(GameBase.menuLabels[73], 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 1:
                        switch (popupChoice) {
                            case 0:
                                if (list.isLocked(index)) {
                                    subMode = 2;
                                }
                                break;
                        }
                        return;
                    case 2:
                        // The unlock fee of 200 gold is charged here, before the progress
                        // animation.
                        if (Sprite2.player.getGold() >= 200) {
                            Sprite2.player.spendGold(200);
                            subMode = 3;
                            progressStep = 0;
                            return;
                        } else {
                            startPurchase(18);
                            showMessage(GameBase.menuLabels[70],
                                    0x243C6A, 0xFEFDD5, false);
                            subMode = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 3: {
                ItemData piece;
                ItemList bag;
                int pieceIndex;
                // One cursor runs over equipment first and then the bag. With 3 equipped pieces,
                // cursor 3 is bag index 0 and cursor 5 is bag index 2.
                if (cursor < Sprite2.player.equipped.items.size()) {
                    pieceIndex = cursor;
                    bag = Sprite2.player.equipped;
                } else {
                    pieceIndex = cursor - Sprite2.player.equipped.items.size();
                    bag = Sprite2.player.inventory;
                }
                switch (subMode) {
                    case 0:
                        // A locked source and a source of kind 10 are refused before the source is
                        // recorded.
                        if (bag.isOwned(pieceIndex)) {
                            if (bag.isLocked(pieceIndex)) {
                                showMessage(GameBase.menuLabels[191],
                                        0x243C6A, 0xFEFDD5, false);
                                return;
                            }
                            if (bag.getKind(pieceIndex) == 10) {
                                showMessage(GameBase.menuLabels[200], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            subMode = 1;
                            return;
                        }
                        showMessage(GameBase.menuLabels[72], 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 1:
                        piece = (ItemData) bag.get(pieceIndex);
                        // The first piece is stored as a combined index in highlightIndex. Step 2
                        // splits it again the same way, because the second piece may come from the
                        // other list.
                        highlightIndex = cursor;
                        subMode = 2;
                        showMessage(new StringBuffer()
                                        .append(GameBase.menuLabels[192]).append(piece.description)
                                        .append(GameBase.menuLabels[193]).toString(), 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 2:
                        piece = (ItemData) bag.get(pieceIndex);
                        if (bag.isOwned(pieceIndex)) {
                            int firstPieceIndex;
                            ItemList firstBag;
                            if (highlightIndex < Sprite2.player.equipped.items.size()) {
                                firstPieceIndex = highlightIndex;
                                firstBag = Sprite2.player.equipped;
                            } else {
                                firstPieceIndex = highlightIndex - Sprite2.player.equipped.items.size();
                                firstBag = Sprite2.player.inventory;
                            }
                            ItemData firstPiece = (ItemData) firstBag.get(firstPieceIndex);
                            if (bag.isLocked(pieceIndex)) {
                                showMessage(GameBase.menuLabels[191], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            // Merging requires a different entry of the same requiredLevel, and
                            // not kind 10.
                            if (highlightIndex == cursor) {
                                showMessage(GameBase.menuLabels[194], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            if (piece.requiredLevel != firstPiece.requiredLevel) {
                                showMessage(GameBase.menuLabels[195], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            if (bag.getKind(pieceIndex) == 10) {
                                showMessage(GameBase.menuLabels[200], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            subMode = 3;
                            // Step 3 compares mergeCost with the player's gold.
                            mergeCost = bag.mergeCost(bag.getKind(pieceIndex)
                                    + firstBag.getKind(firstPieceIndex));
                            return;
                        }
                        showMessage(GameBase.menuLabels[72], 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 3:
                        // The gold check comes after the cost is shown. The merge itself runs at
                        // the end of the progress bar in drawMergeTab.
                        if (Sprite2.player.getGold() >= mergeCost) {
                            progressStep = 0;
                            subMode = 4;
                            return;
                        } else {
                            startPurchase(18);
                            showMessage(GameBase.menuLabels[70],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                    default:
                        break;
                }
                break;
            }
            case 4: {
                switch (subMode) {
                    case 0:
                        // The sell tab opens only when the equipment and bag together hold at
                        // least one piece. buyCount is reset to a quantity of 1.
                        if (Sprite2.player.inventory.items.size() + Sprite2.player.equipped.items.size() > 0) {
                            subMode = 1;
                            buyCount = 1;
                        }
                        return;
                    case 1:
                        int unitPrice;
                        int pieceIndex;
                        ItemList bag;
                        if (cursor < Sprite2.player.equipped.items.size()) {
                            pieceIndex = cursor;
                            bag = Sprite2.player.equipped;
                        } else {
                            pieceIndex = cursor - Sprite2.player.equipped.items.size();
                            bag = Sprite2.player.inventory;
                        }
                        // The unit price matches the one drawSellTab shows: 10 for locked entries,
                        // the list price for owned entries, the item price otherwise.
                        if (bag.isLocked(pieceIndex)) {
                            unitPrice = 10;
                        } else if (bag.isOwned(pieceIndex)) {
                            unitPrice = bag.getPrice(pieceIndex);
                        } else {
                            ItemData piece = (ItemData) bag.get(pieceIndex);
                            unitPrice = piece.price;
                        }
                        showMessage(GameBase.menuLabels[223],
                                0x243C6A, 0xFEFDD5, false);
                        // Gold is added before the stock is reduced, and the dialog closes with
                        // the cursor clamped.
                        Sprite2.player.addGold(buyCount * unitPrice);
                        bag.reduce(pieceIndex, buyCount);
                        subMode = 0;
                        // The sold entry is consumed before clampSelection runs, so the list no
                        // longer shows it.
                        clampSelection();
                        return;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }
    private static int hours;
    private static int minutes;
    private static long playClockStart;
    private int saveDelay;
    public boolean finished;

    public final void updatePlayTime() {
        // Only whole minutes are added, and the mark moves to now. 150 s since the last call adds
        // 2 minutes and drops 30 s.
        int n = (int) ((System.currentTimeMillis() - playClockStart) / 60000L);
        playClockStart = System.currentTimeMillis();
        minutes += n;
        // Minutes over 59 carry into hours: 130 gives 2 hours and 10 minutes.
        hours += minutes / 60;
        minutes %= 60;
        // The world's tick count is kept with the clock for the next save.
        worldTicks = currentWorld.tickCount;
    }

    public final int getHours() {
        return hours;
    }

    public final int getMinutes() {
        return minutes;
    }

    public static void setPlayTime(int savedHours, int savedMinutes, int savedTicks) {
        // Restores the clock from a save and starts timing from now.
        hours = savedHours;
        minutes = savedMinutes;
        worldTicks = savedTicks;
        playClockStart = System.currentTimeMillis();
    }

    private void loadSlotInfo() {
        for (int i = 0; i < saveSlots.length; i++) {
            // Only used slots get new summary bytes. An unused slot keeps its old bytes, but
            // slotUsed hides them.
            if (saveSlots[i].hasRecord(1)) {
                slotInfo[i] = saveSlots[i].readRecord(2);
                slotUsed[i] = true;
            } else {
                slotUsed[i] = false;
            }
        }
    }

    private void resetPlayTime() {
        minutes = 0;
        hours = 0;
        playClockStart = System.currentTimeMillis();
        worldTicks = 0;
    }

    public final void openSaveMenu() {
        // The clock is brought up to date before the save menu opens, so the next save stores the
        // current time.
        updatePlayTime();
        level = 24;
        subState = 0;
        loadSlotInfo();
        listTop = 0;
    }

    public final void saveGame() {
        // In quick-save mode the settings store gets the marker {0, 1} and the profile. Otherwise
        // slot currentSlot gets records 1 and 2.
        if (quickSaveMode) {
            super.settingsStore.writeRecord(new byte[]{0, 1}, 1);
            super.settingsStore.writeRecord(Sprite2.player.getQuickSaveData(), 2);
            return;
        }
        saveSlots[currentSlot].writeRecord(Sprite2.player.exportState(), 1);
        saveSlots[currentSlot].writeRecord(Sprite2.player.exportExtras(), 2);
    }

    private void drawSlots(Graphics graphics, int x, int y) {
        // x and y are not read. Slots sit at y 50, 100 and 150, with the cursor animated only
        // while subState is 0.
        for (int slot = 0; slot < 3; slot++) {
            int textColor;
            int outlineColor;
            if (super.saveSlot == slot) {
                if (subState == 0) {
                    drawCursor(graphics, 28, 50 + slot * 50 - 15, true, true);
                } else {
                    drawCursor(graphics, 28, 50 + slot * 50 - 15, true, false);
                }
                textColor = 0xFF3A11;
                outlineColor = 0xFFFEEA;
            } else {
                textColor = 0x12192F;
                outlineColor = 0xC3C3C3;
            }
            drawDialogBox(graphics, 120, 50 + slot * 50, 180, lineHeight + 6, 0x081523, true, false);
            if (slotUsed[slot]) {
                textBuffer.delete(0, textBuffer.length());
                // Used slots show byte 2 as a name from textTables[1], then bytes 0 and 1 with
                // labels 110 and 111.
                textBuffer.append(Resources.textTables[1][slotInfo[slot][2]]);
                textBuffer.append(" ");
                textBuffer.append(slotInfo[slot][0]);
                textBuffer.append(GameBase.menuLabels[110]);
                textBuffer.append(slotInfo[slot][1]);
                textBuffer.append(GameBase.menuLabels[111]);
                TextRenderer.drawOutlinedString(graphics, textBuffer.toString(), 120, 50 + slot * 50 - 3, 33,
                        textColor, outlineColor);
            } else {
                TextRenderer.drawOutlinedString(graphics, GameBase.menuLabels[112], 120, 50 + slot * 50 - 3, 33,
                        textColor, outlineColor);
            }
        }
    }

    private void drawCursor(Graphics graphics, int x, int y, boolean flipped, boolean animated) {
        // numberSheet frame 51 is the cursor. flipped sets the sign bit in the frame argument, and
        // animated moves it 3 px left on one frame in four.
        int anchor = 51;
        if (flipped) {
            anchor = Integer.MIN_VALUE + 51;
        }
        // animated cursor jitters left every few frames
        if (animated && Engine.getInstance().frameCount % 4 > 2) {
            GameData.numberSheet.drawImageFrame(graphics, x - 3, y, anchor, 0);
            return;
        }
        GameData.numberSheet.drawImageFrame(graphics, x, y, anchor, 0);
    }

    /**
     * Two presses confirm. The second sets finished and saveDelay 1; later presses do nothing.
     */
    private void handleConfirm() {
        // The first press asks for confirmation and the second starts the write of state 24 one
        // frame later. Other subStates ignore the press.
        switch (subState) {
            case 0:
                subState = 1;
                return;
            case 1:
                subState = 2;
                finished = true;
                saveDelay = 1;
                break;
            default:
                break;
        }
    }

    private void openLoadMenu() {
        // The load menu shares the slot drawing and the refreshed summaries with the save menu.
        level = 25;
        subState = 0;
        loadSlotInfo();
        listTop = 0;
    }

    private void drawSlotMenu(Graphics graphics) {
        drawTiledBackground(graphics, 0, 0, 240, 320);
        int i;
        // find the first used slot
        for (i = 0; i < slotUsed.length && !slotUsed[i]; i++) {}
        // No used slot leaves only the notice and the back label, with no slot list.
        if (i == 3) {
            drawSoftKeys(graphics, -1, 59);
            drawTextBlock(graphics, GameBase.menuLabels[112], 120, 110, 180, 0xFFE0B8, 0x5D2E13, 17);
            return;
        }
        drawSlots(graphics, 30, 50);
        switch (subState) {
            case 1:
                if (slotUsed[super.saveSlot]) {
                    drawTextBlock(graphics, GameBase.menuLabels[113], 120, 220, 180, 0xFFE0B8, 0x5D2E13, 17);
                }
                break;
            default:
                break;
        }
        drawFooter(graphics);
        drawSoftKeys(graphics, 58, 59);
    }

    private void handleLoadSelect() {
        switch (subState) {
            case 0:
                // An empty slot ignores confirm, so only a used slot can be loaded.
                if (saveSlots[super.saveSlot].hasRecord(1)) {
                    subState = 1;
                    return;
                }
                break;
            case 1:
                // Here level is 25, which performAction treats as a continue from saveSlot.
                requestAction(level);
                break;
            default:
                break;
        }
    }

    private void startIntro() {
        // The intro starts in state 27 with an opaque black overlay, the backdrop at -150, and
        // guide step 0 showing one line from message 4 under title message 0.
        level = 27;
        startFade(0, true, 20);
        baseY = -150;
        showGuide(0, 0, 4, 1, false);
        // frameCount restarts so the blinking hint at the bottom waits more than ten frames before
        // it appears.
        Engine.getInstance().frameCount = 0;
    }

    private static void startFade(int mode, boolean fromOpaque, int steps) {
        fadeColor = mode;
        fadeFromOpaque = fromOpaque;
        // Steps of 20 give alphaDelta 12, about 22 frames from 255 to 0.
        alphaDelta = 255 / steps;
        if (fadeFromOpaque) {
            alpha = 255;
            return;
        }
        alpha = 0;
    }

    private void showGuide(int animX, int animY, int animAction, int count, boolean animLoop) {
        // The arguments set guideStep, the title message index, the first line index and chained,
        // while guideOffset is fixed at one line. count is not read.
        guideStep = animX;
        guideFrame = animY;
        guidePage = animAction;
        guideOffset = 1;
        frame = 0;
        guideReady = animLoop;
        menuModel = Sprite.sprites[86];
    }

    private Image background;

    private int menuState;

    private static byte[][] packedTable;

    private static int alphaDelta = 0;

    private int guideStep;




    private boolean drawGuidePage(Graphics g, int titleIndex, int firstLine, int lineCount, boolean chained)
    {

        g.setColor(0);

        g.fillRect(0, 0, 240, 320);

        // The bottom bar uses the fade colour, except on the flash frame, which sets it to white.
        int barColor = fadeColor;

        // Frames: 0 fades the title in, 1 holds it 15 frames, 2 slides the backdrop in and fades
        // the text in, 5 fades out, and 7 fades the main menu in after the last chained page.
        switch (frame)
        {
        case 0:
            {
                //标题逐渐显现
                drawTextBlock(g, GameBase.messages[titleIndex + 0], 120, 160 -
                        lineHeight, 220, 16019864, 16019864, 17);

                particles.draw(g);

                TextRenderer.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | fadeColor);

                // alpha drops by alphaDelta each frame. Once it goes below zero it is clamped to 0
                // so the packed ARGB value stays valid.
                if ((alpha -= alphaDelta) < 0)
                {

                    alpha = 0;

                    frame = 1;

                    holdTicks = 15;
                }

                break;
            }
        case 1:
            {
                drawTextBlock(g, GameBase.messages[titleIndex + 0], 120, 160 -
                        lineHeight, 220, 16019864, 16019864, 17);

                particles.draw(g);

                // After the hold the screen flashes white once, and a 30-step fade from opaque
                // starts for the backdrop.
                if (holdTicks-- == 0)
                {

                    TextRenderer.fillRect(g, 0, 0, 240, 320, 16777215);

                    barColor = 16777215;

                    frame = 2;

                    startFade(0, true, 30);
                }

                break;
            }
        case 2:
            {
                g.setClip(0, 70, 240, 100);

                // slideTicks goes up by one each frame and drives the backdrop slide.
                slideTicks++;

                int offset;

                //背景图下移，最多移到 y = 70
                if (baseY + (slideTicks * 1536 >> 10) <= 70)
                {

                    // The slide moves 1.5 px per frame (1536 / 1024). From baseY -150 it reaches
                    // the cap of 70 after about 147 frames.
                    offset = slideTicks * 1536 >> 10;

                }
                else
                {

                    offset = 70 - baseY;

                }

                g.drawImage(Resources.backdropImage, 0, baseY + offset, 20);

                if (guideStep == 2 || guideStep == 3)
                {

                    bounceTick++;

                    // The figures rise by bounceTick / 2 px and move right 2 px per frame, each
                    // with its own frame offset in a 12-frame cycle.
                    int rise = (bounceTick << 10) / 2 >> 10;

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 55, 150 - rise,
                            0, (bounceTick + 4) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 + 20, 140 - rise, 0,
                            bounceTick % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50, 170 - rise, 0,
                            (bounceTick + 2) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 45, 170 - rise,
                            0, (bounceTick + 6) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 110, 180 - rise,
                            0, (bounceTick + 8) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 80, 160 - rise, 0,
                            (bounceTick + 10) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 180, 190 - rise,
                            0, (bounceTick + 6) % 12, 0);
                }

                g.setClip(0, 0, 240, 320);

                particles.draw(g);

                for (int line = 0; line < lineCount; line++)
                {

                    drawTextBlock(g, GameBase.messages[firstLine + 0 + line], 120, 180 +
                            line * lineHeight, 220, 8167295, 8167295, 17);
                }

                TextRenderer.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | fadeColor);

                // Above alpha 180 the fade goes twice as fast, so the dark start clears quickly
                // and the rest eases in.
                if (alpha > 180)
                {

                    alpha -= alphaDelta << 1;
                }
                else
                {

                    alpha -= alphaDelta;
                }

                if (alpha < 0)
                {

                    alpha = 0;

                    frame = 5;

                    if (chained)
                    {

                        // A chained page fades out to white, leading into the main menu. Otherwise
                        // it fades to black.
                        startFade(16777215, false, 17);

                        break;
                    }

                    startFade(0, false, 17);
                }

                break;
            }
        case 5:
            {
                g.setClip(0, 70, 240, 100);

                slideTicks++;

                int offset;

                if (baseY + (slideTicks * 1536 >> 10) <= 70)
                {

                    offset = slideTicks * 1536 >> 10;

                }
                else
                {

                    offset = 70 - baseY;

                }

                g.drawImage(Resources.backdropImage, 0, baseY + offset, 20);

                if (guideStep == 2 || guideStep == 3)
                {

                    bounceTick++;

                    int rise = (bounceTick << 10) / 2 >> 10;

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 55, 150 - rise,
                            0, (bounceTick + 4) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 + 20, 140 - rise, 0,
                            bounceTick % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50, 170 - rise, 0,
                            (bounceTick + 2) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 45, 170 - rise,
                            0, (bounceTick + 6) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 110, 180 - rise,
                            0, (bounceTick + 8) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 80, 160 - rise, 0,
                            (bounceTick + 10) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 180, 190 - rise,
                            0, (bounceTick + 6) % 12, 0);
                }

                g.setClip(0, 0, 240, 320);

                particles.draw(g);

                for (int line = 0; line < lineCount; line++)
                {

                    drawTextBlock(g, GameBase.messages[firstLine + 0 + line], 120, 180 +
                            line * lineHeight, 220, 8167295, 8167295, 17);
                }

                TextRenderer.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | fadeColor);

                if (alpha > 180)
                {

                    alpha += alphaDelta << 1;
                }
                else
                {

                    alpha += alphaDelta;
                }

                // Once alpha passes 200 the overlay is made opaque. A plain page reports itself
                // finished.
                if (alpha > 200)
                {

                    alpha = 255;

                    if (chained)
                    {

                        // saveExists is only raised from 0, and the first entry passing
                        // hasRecord(1) is enough. A value that is already set is kept.
                        if (super.saveExists == 0)
                        {

                            for (int k = 0; k < saveSlots.length; k++)
                            {

                                if (saveSlots[k].hasRecord(1))
                                {

                                    super.saveExists = 1;

                                    break;
                                }
                            }
                        }

                        // The chained ending refreshes saveExists before the main menu appears
                        // under a fading white overlay.
                        frame = 7;

                        startFade(16777215, true, 15);

                        break;
                    }

                    return true;
                }

                break;
            }
        case 7:
            drawMainMenu(g);

            TextRenderer.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | fadeColor);

            // When the menu has faded in, frame 4, which draws nothing, stops the page and true is
            // returned.
            if ((alpha -= alphaDelta) < 0)
            {

                alpha = 0;

                frame = 4;

                return true;
            }

            break;
        default:
            break;
        }

        //底部提示栏，文字闪烁显示
        if (frame != 7 && (frame != 5 || !chained))
        {

            TextRenderer.fillRect(g, 0, 280, 240, 40, barColor);

            if (Engine.getInstance().frameCount % 15 > 5 && Engine.getInstance().frameCount > 10)
            {

                g.setColor(4737096);

                g.drawString(GameBase.menuLabels[114], 120, 314, 33);
            }
        }

        return false;
    }

    public final void open()
    {

        // Opens the tutorial state 8 on page 0, which starts by fading to opaque from a
        // transparent overlay. Resources are prepared and, with sound on, track 2 plays.
        level = 8;

        startFade(0, false, 20);

        showTutorial(0, 0, 7, null, false);

        Resources.prepare();

        if (audioOn)
        {

                GameBase.resources.reset();

                GameBase.resources.play(trackFor(2), -1);
        }
    }

    /**
     * Resets the transition to its starting frame. guideReady is cleared so a given image
     * gets prepared again.
     */
    private void showTutorial(int page, int startFrame, int row, Image image, boolean flag)
    {

        // page becomes tutorialPage, row the message index drawn under the image, and startFrame
        // the first frame.
        super.tutorialPage = page;

        guidePage = row;

        frame = startFrame;

        guideReady = false;

        guideImage = image;
    }

    /**
     * 绘制带图标和说明文字的过渡动画。
     *
     * @param g 画笔
     * @param i 说明文字在消息表中的下标
     * @param icon 显示的图标
     * @param unused 未使用
     * @return 该过渡动画是否播放完毕
     */
    private boolean drawTutorialPage(Graphics g, int i, Image icon, boolean unused)
    {

                // Frames: 0 fades to opaque, 1 clears the overlay over the image, 2 fades in the
                // text, 3 holds 30 frames, 4 fades to black, and 5 scrolls the credits. Frames 0,
                // 4 and 5 report the page finished.
                switch (frame)
                {
                case 0:
                        //用白色清屏
                        TextRenderer.fillRect(g, 0, 0, 240, 320, 16777215);

                        //用纯色覆盖全屏，逐步加深
                        TextRenderer.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | fadeColor);

                        if ((alpha += alphaDelta) > 255)
                        {

                                alpha = 255;

                                return true;
                        }

        break;
                case 1:
                        //重新设置裁剪区域
                        g.setClip(0, 0, 240, 320);

                        g.drawImage(icon, 37, 70, 20);

                        //逐步消除绘制的覆盖全屏的图像
                        TextRenderer.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | fadeColor);

                        // The image fade stops once alpha drops below 30, then a 10-step fade over
                        // the text begins, 25 alpha per frame.
                        if ((alpha -= alphaDelta) < 30)
                        {

                                alpha = 0;

                                frame = 2;

                                startFade(0, true, 10);
                        }

        break;
                case 2:
                        g.drawImage(icon, 37, 70, 20);

                        //重新指定显示区域
                        g.setClip(0, 131, 240, 6 * lineHeight + 15);

                        //绘制说明文字
                        drawTextBlock(g, GameBase.messages[i + 0], 120, 146, 165, 8781807, 8781807, 
                                17);

                        //在文字上叠加逐渐变淡的遮罩
                        TextRenderer.fillAlpha(g, 0, 131, 240, 8 * lineHeight + 10, alpha << 24 | fadeColor);

                        if ((alpha -= alphaDelta) < 0)
                        {

                                alpha = 0;

                                frame = 3;

                                holdTicks = 30;
                        }

        break;
                case 3:
                        // After the hold a 15-step fade to black begins, 17 alpha per frame.
                        if (holdTicks-- == 0)
                        {

                                frame = 4;

                                startFade(0, false, 15);
                        }

                        break;
                case 4:
                        //重新设置裁剪区域
                        g.setClip(0, 0, 240, 320);

                        g.drawImage(icon, 37, 70, 20);

                        drawTextBlock(g, GameBase.messages[i + 0], 120, 146, 165, 8781807, 8781807, 
                                17);

                        TextRenderer.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | fadeColor);

                        if ((alpha += alphaDelta) > 255)
                        {

                                alpha = 255;

                                return true;
                        }

        break;
                case 5:
                        TextRenderer.fillRect(g, 0, 0, 240, 320, 0);

                        g.setColor(207, 137, 32);

                        g.setClip(0, 40, 240, 240);

                        // The credits scroll up columns px per frame (2 by default) as scrollFrame
                        // grows. They end once scrollFrame reaches scrollEnd.
                        drawWrappedLines(g, description, 180, 30, 280 - columns *
                                super.scrollFrame++, lineHeight, 20, 8781290, 
                                8781290, true);

                        if (super.scrollFrame >= scrollEnd)
                        {

                                return true;
                        }

                        break;
                default:
                        break;
                }

        return false;
    }

    public final void initSelection()
    {

        // Opens the row list, state 28, with the first row selected.
        level = 28;

        subState = 0;

        rowCursor = 0;
    }

    private void drawRowList(Graphics g)
    {

        drawTiledBackground(g, 0, 0, 240, 320);

        // Rows run from 0 to Resources.lastRow inclusive, gridSize px apart. Each has two labels,
        // an icon and the cursor on the selected row.
        for (int row = 0; row <= Resources.lastRow; row++)
        {

            // rowTextColor holds the text colour, with a separate colour for the focused row.
            if (rowCursor == row)
            {

                rowTextColor = 16776938;
            }
            else
            {

                rowTextColor = 12829635;
            }

            drawDialogBox(g, 120, 65 + row * gridSize, 180, 24, 529699, true, false);

            TextRenderer.drawOutlinedString(g, Resources.rowLabels[0][row], 40, 40 + row * gridSize + 2,
                20, rowTextColor, palette[row]);

            TextRenderer.drawOutlinedString(g, Resources.rowLabels[1][row], 30 + cjkCharWidth * 3 + 20, 40 +
                row * gridSize + 2, 20, rowTextColor, palette[row]);

            Resources.rowIcons.drawImageFrame(g, 30 + cjkCharWidth * 6 + gridSize, 42 + row *
                gridSize, row, 0);

            if (rowCursor == row)
            {

                drawCursor(g, 28, 40 + row * gridSize + 5, true, true);
            }

        }

        drawSoftKeys(g, 58, 59);
    }

    private void loadRowTexts()
    {

                // Opens state 31 for the selected row and lets the world prepare that row.
                int row = this.rowCursor;

                this.level = 31;

                this.subState = 0;

                this.openRow = row;

                this.currentWorld.prepare(row);

                // A row whose third name is still null has its names looked up again. A row with
                // fewer than three entries therefore repeats the lookup on each opening.
                if (this.itemNames[row][2] == null)
                {

                        for (int entry = 0; entry < Resources.entryCounts[row]; entry++)
                        {

                                // entryData keeps three values per entry. The first is the id used
                                // both for the name lookup and for the check against selectedId.
                                int id = Resources.entryData[row][entry * 3];

                                String name = null;

                                //按编号查找条目名称
                                for (int k = 0; k < Resources.names.length; k++)
                                {

                                        if (id == Resources.ids[k][0])
                                        {

                                                name = Resources.names[k];

                                                break;
                                        }
                                }

                                this.itemNames[row][entry] = name;
                        }
                }

                this.entryCursor = 0;

                this.focusIndex = 0;
    }

    private void drawRowEntries(Graphics g)
    {

        // The header shows the row's label and icon above its entries. The confirmation text 115
        // appears while subState is 1.
        drawTiledBackground(g, 0, 0, 240, 320);

        TextRenderer.drawOutlinedString(g, Resources.rowLabels[1][openRow], 30 + (cjkCharWidth << 1), 40,
            20, 16776938, palette[openRow]);

        Resources.rowIcons.drawImageFrame(g, 30 + cjkCharWidth * 5 + 20, 40, openRow, 0);

        for (int entry = 0; entry < Resources.entryCounts[openRow]; entry++)
        {

            if (entryCursor == entry)
            {

                rowTextColor = 16776938;
            }
            else
            {

                rowTextColor = 12829635;
            }

            drawDialogBox(g, 120, 40 + headerGap + 25 + entry * gridSize, 180,
                24, 529699, true, false);

            TextRenderer.drawOutlinedString(g, itemNames[openRow][entry], 120, 40 + headerGap + entry *
                gridSize + 2, 17, rowTextColor, palette[openRow]);

            if (entryCursor == entry)
            {

                if (subState == 0)
                {

                    drawCursor(g, 28, 40 + headerGap + entry * gridSize + 5,
                        true, true);
                }
                else
                {

                    drawCursor(g, 28, 40 + headerGap + entry * gridSize + 5,
                        true, false);
                }
            }

        }

        drawSoftKeys(g, 58, 59);

        if (subState == 1)
        {

            drawTextBlock(g, GameBase.menuLabels[115], 120, 210, 180, 16769208,
                6106643, 17);
        }

        drawMessage(g);
    }

    private void onRowSelected()
    {

        // The second confirm passes the entry's three values to the world and closes the
        // confirmation.
        if (subState != 0)
        {

                if (this.countdown == 30)
                {

                        this.countdown = 0;
                }

                this.currentWorld.apply(Resources.entryData[this.openRow][this.entryCursor *
                                3], Resources.entryData[this.openRow][this.entryCursor * 3 +
                                1], Resources.entryData[this.openRow][this.entryCursor * 3 +
                                2], 0);

                this.subState = 0;

                this.focusIndex = 0;

                return;
        }

        // The entry already in use is refused with message 183 instead of asking again.
        if (Resources.entryData[this.openRow][this.entryCursor * 3] == Resources.selectedId)
        {

                showMessage(GameBase.menuLabels[183], 2374762, 16711125, false);

                return;
        }

        this.focusIndex = 0;

        subState = 1;
    }

    public final void vibrateIfOn()
    {

        // Vibration runs only when the settings switch is on.
        if (vibrationOn)
        {

                Engine.getInstance().vibrate();
        }
    }

    private void drawShopPage(Graphics g)
    {

        TextRenderer.fillRect(g, 0, 0, 240, 320, 2108495);

        // Three tabs 70 px apart from x 26, drawn like the menu tabs with labels tips[1..3].
        for (int i = 0; i < 3; i++)
        {
                if (i == this.tabIndex)
                {
                        GameData.uiFrames.drawImageFrame(g, 26 + i * 70, 0, 0, 0);

                        GameData.uiFrames.drawImageFrame(g, 26 + i * 70 + 46, 0, Integer.MIN_VALUE, 0);

                        g.setClip(0, 0, 240, 320);

                        TextRenderer.drawOutlinedString(g, GameBase.tips[i + 1], 26 + i * 70 + 23, (29 -
                                lineHeight) / 2, 17, 1186095, 16776938);

                        continue;
                }
                GameData.uiFrames.drawImageFrame(g, 26 + i * 70, 4, 1, 0);

                GameData.uiFrames.drawImageFrame(g, 26 + i * 70 + 46, 4, Integer.MIN_VALUE + 1, 0);

                g.setClip(0, 0, 240, 320);

                TextRenderer.drawOutlinedString(g, GameBase.tips[i + 1], 26 + i * 70 + 23, 4 + (29 -
                                lineHeight) / 2, 17, 1194302, 6926261);

        }

        drawTiledBackground(g, 0, 29, 240, 291);

        drawFooterButtons(g, 41, 42);

        int tab = this.tabIndex;

        int firstItem;

        //每个标签页第一个条目的下标
        switch (tab)
        {

                case 0:
                        firstItem = 0;

                        break;
                case 1:
                        firstItem = 4;

                        break;
                case 2:
                        firstItem = 7;

                        break;
                default:
                        firstItem = 0;

                        break;
        }

        byte count = getItemCount(tab);

        for (int row = 0; row < count; row++)
        {

            int textColor;

            int outlineColor;

            if (shopCursor == row)
            {

                g.drawRGB(pixelBuffer, 0, 190, 18, 45 + row *
                    24 - (24 - lineHeight) / 2, 190, 24, true);

                drawCursor(g, 16, 45 + row * 24 + 7, true, true);

                textColor = 1186095;

                outlineColor = 16776938;
            }
            else
            {
                textColor = 16769208;//字体颜色

                outlineColor = 6106643;
            }

            // Items that canBuy refuses are greyed.
            if (!shop.canBuy(firstItem + row, true))
            {

                textColor = 6106643;

                outlineColor = 10855845;
            }

            if (tab == 2)
            {

                TextRenderer.drawOutlinedString(g, GameBase.tips[firstItem + 8 + row], 50, 45 +
                    row * 24, 20, textColor, outlineColor);
            }
            else
            {

                TextRenderer.drawOutlinedString(g, GameBase.tips[firstItem + 8 + row], 55, 45 +
                    row * 24, 20, textColor, outlineColor);
            }

            // Only items with an icon row in Resources.itemIcons get a slot frame and icon.
            if (firstItem + row < Resources.itemIcons.rowCount)
            {

                g.drawImage(Resources.slotImage, 25, 45 + row * 24, 0);

                Resources.itemIcons.drawFrame(g, 27, 45 + (row + 1) * 24 - 2, firstItem +
                    row, 0, 0);
            }
        }

        int item = firstItem + shopCursor;

        int tipIndex = item + 21;

        descBuffer.delete(0, descBuffer.length());

        switch (item)
        {
                case 3:
                case 4:
                case 5:
                        // Pack items list both offers, with prices from GameFlow.variants[item]
                        // and [item + 10] and labels tips[item + 21] and tips[item + 31].
                        descBuffer.append("\u82b1\u8d39").append(GameFlow.variants[item]).append("\u5143\uff0c").append(GameBase.tips[tipIndex]).append("\u82b1\u8d39").append(GameFlow.variants[item + 10]).append("\u5143\uff0c").append(GameBase.tips[tipIndex + 10]);

            switch (shopPhase)
            {

                case 1:
                    // The popup title is tips[item + 40]: item 4 uses tips[44].
                    drawPopupMenu(g, GameBase.tips[item + 43 -
                        4 + 1], 53, 45 + (shopCursor + 1) * 24 -
                        5);

                    break;
                default:
                    break;

            }

                        break;
                default:
                        descBuffer.append("\u82b1\u8d39").append(GameFlow.variants[item]).append("\u5143\uff0c").append(GameBase.tips[tipIndex]);

                        break;
        }

        // The description clip starts at y 212. With lineHeight 14 it is 90 px tall, which gives
        // 90 / 18 = 5 visible lines to updateScroll.
        int clipHeight = 108 - lineHeight - 4;

        g.setClip(0, 212, 240, clipHeight);

        updateScroll(drawTextBlock(g, descBuffer.toString(), 120, 208 + lineHeight /
            2 + 3 + textScrollY, 204, 16769208, 6106643, 17), lineHeight + 4,
            clipHeight / (lineHeight + 4));

        // The shop item under the cursor is stored after drawing, and the key handler of state 9
        // reads it in the same frame.
        shopItem = item;
    }

    private byte getItemCount(int tab)
    {

        // The counts must agree with the first-item starts in drawShopPage. Any other tab has no
        // items.
        switch (tab)
        {

            case 0:
                return 4;

            case 1:
                return 3;

            case 2:
                return 6;

            default:
                return 0;

        }
    }

    /**
     * Clears the shop cursor, the popup choice and the item for a fresh tab.
     */
    private void resetCursor()
    {

        popupChoice = 0;

        shopCursor = 0;

        // shopPhase is static, so resetting it here affects every instance.
        shopPhase = 0;

        shopItem = 0;
    }

    private void drawFooterButtons(Graphics g, int leftLabel, int rightLabel)
    {

        // The parameters are not read. The footer always shows tips[41] bottom-left and tips[42]
        // bottom-right.
        TextRenderer.drawOutlinedString(g, GameBase.tips[41], 3, 317, 36, 16724655,
            16773566);

        TextRenderer.drawOutlinedString(g, GameBase.tips[42], 237, 317, 40, 16724655,
            16773566);
    }

    public final void paintPage(Graphics g)
    {

        // The background and panel that the paged text screen draws its pages on.
        drawTiledBackground(g, 0, 0, 240, 320);

        drawDialogBox(g, 120, 285, 210, 270, 9612254, true, true);
    }

    public final void handleBack()
    {

        // Level 45 leaves through the launcher. Every other level goes back to the main menu.
        if (level == 45)
        {

            AppLauncher.getInstance().exit();
        }
        else
        {

            returnToMainMenu(false);
        }
    }

    public final int mapKeyCode()
    {

        // Translates the key state into the codes of the paged text screen: 1→4, 2→5, 4→2, 8→3,
        // 65536→0 and 131072→1. Anything else gives -100000.
        switch (Engine.getInstance().getKeyState())
        {

            case 1:
                return 4;

            case 2:
                return 5;

            case 4:
                return 2;

            case 8:
                return 3;

            case 65536:
                return 0;

            case 131072:
                return 1;

            default:
                return -100000;

        }
    }

    private void startPurchase(int type)
    {

        // The offer opens on its first choice, and the heading is built from shopTexts for the
        // kind. Kind 18 uses row 2.
        offerChoice = 0;

        offerKind = type;

        // The current level is saved in stateBeforeOffer so the purchase screen at level 41 can return to
        // it.
        stateBeforeOffer = level;

        level = 41;



        offerHeading = shopTexts[0][0] + shopTexts[offerKind - 17 + 1][0] + shopTexts[offerKind - 17 + 1][1];
    }

    /** Set by the screen, read and cleared by the hero sprite. */
    public boolean actionPressed;

    /** Shows hint n of the hint table in the timed message box. */
    private void showHint(int n) {
        showMessage(GameBase.hints[n], 2374762, 16711125, false);
    }

    /** OK while the in-game hint is shown closes it. */
    private void closeHint() {
        hintVisible = false;
        clearKeys();
    }

    /** Plays sound effect id once, when sound is on. */
    private void playSound(int id) {
        if (resources != null && audioOn && volume != 0) {
            resources.play(id, 1);
        }
    }

    /** Cheat sequence on the sound prompt: the next new game opens the level picker (16). */
    private void armLevelPicker() {
        levelPickerPending = true;
    }

    // Called only by enterPendingState, which nothing calls.
    private void openPanel() {
    }

    /** Accepting the prompt of state 15 leaves it for the main menu, as the back key does. */
    private void confirmPrompt() {
        level = 2;
        clearKeys();
    }

    /**
     * Options record 1, read back at boot by shop.loadState/applyState: the shop's record of paid
     * products (1 = paid), so it holds only what was paid.
     */
    private void saveOptions() {
        optionsStore.writeRecord(shop.paidRecord(), 1);
    }

    /**
     * The game is completed: the player's stats, gold, lists and formation are quick-saved to the
     * settings store (marker {0, 1}), and the next new game starts with them. The first slot save
     * after this writes the marker {0, 0}, so the profile is carried once.
     */
    public final void saveProfile() {
        quickSaveMode = true;
        saveGame();
        quickSaveMode = false;
        firstSave = true;
    }

    /** Back on the notice of state 32 skips the intro and opens the main menu. */
    private void handleAboutKey() {
        returnToMainMenu(true);
    }
}
