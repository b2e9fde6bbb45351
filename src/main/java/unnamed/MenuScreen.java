package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameBase {

	private int levelStep = 1;
	private boolean dirty;
	public int offsetX;
	private int animPhase;
	private int animFrame2;
	private static int currentPage = 1;
	public static byte[] byteBuffer;
	private static int currentSlot;
	private int savedState;
	private int anchorIndex;
	public int offsetY;
	public boolean readyToStart;
	public static int mode;
	public static int cjkCharWidth;
	private int tabIndex;
	private int subState;
	private int selectedIndex;
	public static int[] pixelBuffer;
	public static int[] timer;
	public static int[] iconPixels;
	private int bonusZ;
	private int itemCount;
	private int count;
	private int cursorY;
	public int flashTimer;
	private int delayTicks;
	private boolean messageFlag;
	private int visibleCount;
	private int scrollOffset;
	private static final int[][] buttonPositions = { { 145, 150 }, { 105, 115 },
			{ 185, 115 } };
	private int maxLevel;
	private int dialogMode;
	private int dialogTimer;
	private boolean confirmed2;
	private boolean dirty2;
	private int animFrame;
	private int diamondCount;
	private int battleCount;
	private int charmCount;
	public static StringBuffer textBuffer;
	private static StringBuffer lineBuffer;
	private boolean[] flags = { false, false, false, false, false };
	private final int[] iconIds = { 56, 92, 57, 59, 58 };
	private int messageHeight;
	public boolean statusShown;
	public boolean promptShown;
	public boolean bannerShown;
	private int health;
	private int energy2;
	private int gold;
	private boolean waiting;
	public static boolean debugMode;
	private int gems;
	public static boolean debugMode2;
	public static boolean musicOn2;
	private int hours;
	private int minutes;
	private int lastSeenTick;
	private String title;
	private String[] labels;
	private int frame;
	private int baseY;
	private String messageText;
	private int menuCount;
	private int bounceTick;
	private int buttonRow;
	private int highlightIndex;
	private static boolean active;
	private int currentMode;
	private int actionTimer;
	private int buttonState;
	private int pageIndex;
	private int energy3;
	private int tickCount;
	private static int frameCounter = 0;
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
	private static int alpha = 255;
	private static int fadeStep = 0;
	private static int fadeTarget = 0;
	private static boolean fading;
	private int column;
	private int row;
	private int highlight;
	private int lives;
	private Image cachedImage;
	private boolean imageReady;
	private ScreenElement screenElement;
	private int focusIndex;
	private int messageX;
	private int messageY;
	private int messageWidth;
	private int columns = 2;
	private int[] palette = { 16666045, 2071353, 6900366, 9047521, 554912 };
	private int countdown;
	private int focusIndex2;
	private int moveY;
	private int gridSize = 33;
	private int gridStart;
	private int gridEnd;
	private int gridCount = 33;
	private String[][] itemNames = new String[5][3];
	private int activeTab;
	private int itemCursor;
	private static int actionPhase = 0;
	private StringBuffer descBuffer = new StringBuffer();
	private static final String[][] shopTexts = {
			{ "\u60a8\u662f\u5426\u8d2d\u4e70\uff1a\n" },
			{ "\u5723\u7075\u73e01\u9897\n", "\u5723\u7075\u73e03\u9897\n" },
			{ "\u8d2d\u4e70\u91d1\u94b15000\n", "\u8d2d\u4e70\u91d1\u94b120000\n" },
			{ "\u8d2d\u4e70\u9b421000\n", "\u8d2d\u4e70\u9b423000\n" } };
	private static String errorMessage = null;
	private int hudX;
	private int cardType;
	private int hudWidth;
	private int hudHeight;
	private int hudPadding;

	public MenuScreen() {
		level = 1;
		energy = 0;
		// These buffers and slotData are static, so each new instance replaces the ones shared by
		// every instance.
		textBuffer = new StringBuffer();
		lineBuffer = new StringBuffer();
		gameCanvas = new ParticleField(3);
		slotData = new byte[3][3];
		slotUsed = new boolean[3];
		mainMenu = new GameFlow(this);
	}

	private void drawBottomBar(Graphics graphics) {
		// 宽度每3帧在89和95之间切换
		int i = 89;
		if (GameState2.getInstance().frameCount % 6 >= 3)
			i = 95;
		graphics.drawImage(Resources.backgroundImage, 0, 0, 0);
		graphics.drawImage(Resources.titleImage, 10, 10, 0);
		graphics.drawImage(Resources.figureImage, 130, 85, 0);
		// pixelBuffer is read with a row stride of i, so it must hold at least 95 * 21 = 1995 ints
		// for the wider frame.
		graphics.drawRGB(pixelBuffer, 0, i, (240 - i) / 2, 290, i, 21, true);
		graphics.setColor(3453517);
		// These two lines frame the 21-row strip drawn at y 290..310, one pixel above and one
		// below.
		graphics.drawLine((240 - i) / 2 - 1, 289, (i + 240) / 2 + 1, 289);
		graphics.drawLine((240 - i) / 2 - 1, 311, (i + 240) / 2 + 1, 311);
		Resources.barSprite.draw(graphics, (240 - i) / 2 + 1, 288, Integer.MIN_VALUE, 0);
		Resources.barSprite.draw(graphics, (i + 240) / 2 - 1, 288, 0, 0);

		// Vertically centres text of height mode in the 21-row strip; for example, mode 13 gives y
		// = 290 + 4 = 294.
		if (score == 6)
			Drawing.drawString(graphics, GameBase.menuEntries[score], 120, 290
					+ (21 - mode) / 2, 17, 0xff0000, 0xffffff);
		else
			Drawing.drawString(graphics, GameBase.menuEntries[score], 120, 290
					+ (21 - mode) / 2, 17, 0xf47198, 0xffffff);
		gameCanvas.draw(graphics);
	}

	private void updateState2() {
		GameState2.getInstance().reset();
		boolean flag = false;
		switch (score) {
		case 0:
			// 任一场景满足条件则进入状态26
			for (int i = 0; i < scenes.length; i++)
				if (scenes[i].hasFlag(1)) {
					flag = true;
					break;
				}

			if (flag) {
				level = 26;
			} else {
				resuming = true;
				enterState(level);
			}
			break;

		case 1:
			openSlotMenu();
			break;

		case 2:
			startMode(1);
			break;

		case 3:
			// Each image is loaded only if still null. A failed load is ignored, so later slots
			// can stay null.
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
			pagedTextScreen.setContent(storyTexts, images, 0);
			pagedTextScreen.setLayout(30, 120, 12);
			pagedTextScreen.setColors(0xffffff, 0xe56426, 0, 0);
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
			// Same setup as case 3, but with content index 1 and level 45.
			pagedTextScreen.setContent(storyTexts, images, 1);
			pagedTextScreen.setLayout(30, 120, 12);
			pagedTextScreen.setColors(0xffffff, 0xe56426, 0, 0);
			level = 45;
			break;
		}
	}

	private void loadStringsFor(int j) {
		// Only 10, 20 and 11 are handled. Any other value leaves level and label unchanged.
		switch (j) {
		default:
			break;
		case 11:
			// Case 11 reads string table 1. Cases 10 and 20 below read table 0.
			label = ByteReader.readStrings("/res/string.bin", 1, GameBase.languageId);
			tick = 0;
			level = j;
			currentPage = 1;
			break;

		case 10:
		case 20:
			label = ByteReader.readStrings("/res/string.bin", 0, GameBase.languageId);
			tick = 0;
			level = j;
			currentPage = 1;
			break;
		}
	}

	public final void drawTransition(Graphics graphics) {
		if (!musicOn) {
			// Runs for offsetX 0..20. Cell size 30 - 3 * |10 - offsetX| grows from 0 to a full 30
			// at offsetX 10, then shrinks back to 0.
			if (offsetX <= 20 && offsetX >= 0) {
				int i2 = Math.abs(10 - offsetX);
				// A 9 x 11 grid of 30-pixel cells covers 270 x 330, which overfills the 240 x 320
				// screen.
				for (int i = 0; i < 9; i++)
					for (int j = 0; j < 11; j++) {
						graphics.setColor(0);
						graphics.fillRect(i * 30 + i2, j * 30 + i2, 30 - i2 * 3, 30 - i2 * 3);
					}
			}
			// This advances on every call while music is off, so drawing stops once offsetX passes
			// 20.
			offsetX++;
		}
	}

	public final void resetScreen() {
		level = 6;
		animPhase = 0;
	}

	private void initCounters() {
		// Resets animFrame2 only on the first call after animPhase is set to 0, for example by
		// resetScreen.
		if (animPhase == 0) {
			animFrame2 = 0;
			animPhase = 1;
		}
	}

	private void enterLoadingState() {
		// paused is true only when the chosen option equals Resources.specialOption.
		paused = GameBase.selectedOption == Resources.specialOption;
		energy = 0;
		dirty = false;
		level = 4;
	}

	public final void selectOption(int h1) {
		// Starting at 3 skips the first frames: |10 - 3| = 7 gives 9-pixel cells.
		offsetX = 3;
		GameBase.selectedOption = h1;
		this.enterLoadingState();
	}

}
