package unnamed;

import javax.microedition.lcdui.Image;

// Shared game state and text tables
public abstract class GameBase {

	// Game identifiers
	public static final String[] appCodes = {
		"XJActA1.0", "XJActB1.0", "XJActC1.0"
	};
	public static String smsChannel = "SmsXJAct0.2",
	channelCode = "new_XJActS600.1";

	public static int difficulty;

	/**
	 * Five counters shared by all subclasses.
	 */
	protected static int[] counters = new int[5];

	public static String[] menuLabels,
		messages, hints, tips;

	public static Assets resources;
	public SaveStore[] saveSlots; public GameData scene, nextScene;
	public ParticleField particles; public GameFlow shop;

	public int timer, level, sceneId;

	public static GameData currentWorld;
	public boolean soundOn, musicOn;

	protected PagedTextScreen pagedTextScreen;
	protected boolean levelCached;
	protected byte state;
	protected int difficulty2MinusOne,
			  loadStep, tutorialPage, scrollFrame, scrollEnd,
			  line;
	protected String[] label; protected String description;

	/**
	 * Three slots.
	 */
	protected Image[]         images = new Image[3];

	/**
	 * Three entries, the same count as appCodes. Text per page of the recommendation screen.
	 */
	protected String[] recommendTexts = {
		"虎口脱险,美式风格的动作射击过关类游戏，全新的战争体验。免费下载(不含通信费)。点击下载，游戏自动关闭！",
		"口袋马戏团，小丑不再甘愿只当一名小配角，经过一番不懈的努力，他变为城市里最出色的一颗马戏红星。免费下载(不含通信费)。点击下载，游戏自动关闭！",
		"三国英杰-火烧赤壁,系列再次冲击,绝对震撼!令你体验从未有过的爽快感!免费下载(不含通信费)。点击下载，游戏自动关闭！"
	};
	/**
	 * Eight main-menu labels, in the order listed.
	 */
	public static final String
		menuEntries[] = { "新的故事", "旧的回忆", "系统设置", "精彩推荐", "帮助菜单", "关于我们", "QQ游戏中心", "离开游戏" };

	/** Number of the level to load (0..149). */
	public static int selectedOption;
	/** Language column of /res/string.bin. */
	public static int languageId;
	/** Help pages: line count (set on load), lines per page, x, y, line step. */
	public static int[] pageLayout = {0, 10, 25, 30, 24};
	public static final String[] slotStoreNames = {"XJActSlot1", "XJActSlot2", "XJActSlot3"};
	public static final String optionsStoreName = "XJActOptions", settingsStoreName = "XJActSystem";
	/** Play time of the current game, cleared on a new game. */
	public static long elapsedTime;
	/** Set once the intro story has been shown; a new game then starts at once. */
	public static boolean introSeen;

	/** Options/billing store and settings store (record 1 {0, profile flag}, record 2 quick save). */
	protected SaveStore optionsStore, settingsStore;
	/** Slot cursor 0..2 of the save and load screens; saveExists is 1 when any slot is used. */
	protected int saveSlot, saveExists;
	/** Action waiting behind the transition state 29. */
	protected int pendingAction;
	/** splashLoaded: splash parts loaded, state 29 is skipped; splashReady: state 4 shows them. */
	protected boolean splashLoaded, splashReady;
	/** Main-menu cursor 0..7 and first line of the shown help page. */
	protected int menuIndex, pageOffset;

}
