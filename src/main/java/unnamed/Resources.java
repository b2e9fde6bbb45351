package unnamed;

import javax.microedition.lcdui.Image;

/** Static holder of the loaded data: images, sheets, data tables and game-state flags. */
public final class Resources {

	public static Image splashImage, logoImage, backgroundImage, titleImage, figureImage, backdropImage;
	// item slot frame
	public static Image slotImage;
	public static Image firstTutorial, secondTutorial, thirdTutorial, fourthTutorial, fifthTutorial;
	// main-menu bar, row icons of the level grid; item icons of the shop list
	public static SpriteSheet barSprite, rowIcons;
	public static Sprite itemIcons;

	public static ItemData[] items;
	public static Hero[] heroes;
	public static Skill[] skills;
	// item ids of the shop rows
	public static int[] itemOrder;
	// level grid: per row the entry count and 3 ints per entry (id, two values for apply)
	public static int[] entryCounts;
	public static int[][] entryData;
	// names with their ids (ids[k][0] is the id of names[k]); row labels [2][rows]
	public static String[] names;
	public static int[][] ids;
	public static String[][] rowLabels, textTables;
	// last grid row and last level (inclusive), marked entry id
	public static int lastRow, maxLevel, selectedId;

	public static int flashCount, cameraX, cameraY, specialOption;
	public static boolean dialogOpen, inputLocked;

	/** Loads base data part step (0..5); true after the last one. */
	public static boolean loadPart(int step) {
		return step >= 5;
	}

	/** Loads splash part step (0..18); true after the last one. */
	public static boolean loadSplashPart(int step) {
		return step >= 18;
	}

	/** Loads part step of level; true when the level is ready. */
	public static boolean loadLevel(MenuScreen menu, int level, int step) {
		return true;
	}

	public static Scene createScene() {
		return null;
	}

	public static void finishLoading() {
	}

	public static void prepare() {
	}

	public static void startGame() {
	}

	public static void startIntro() {
	}

	public static void showMainMenu() {
	}
}
