package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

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
	// last grid row (inclusive), marked entry id
	public static int lastRow, selectedId;

	public static int flashCount, cameraX, cameraY, cachedLevel;
	public static boolean dialogOpen, inputLocked;

	/**
	 * Loads base data part step (0..5): the text tables, the images, the UI sheets, the
	 * translucent strips of the menus, the animation sets and the player. True after the last.
	 */
	public static boolean loadPart(int step) {
		switch (step) {
		case 0:
			GameBase.menuLabels = readTable("/res/labels.txt");
			GameBase.messages = readTable("/res/messages.txt");
			GameBase.hints = readTable("/res/hints.txt");
			GameBase.tips = readTable("/res/tips.txt");
			// row 1: the area names of the save slots' list, one per map
			if (textTables == null)
				textTables = new String[][] { new String[0], mapNames() };
			break;
		case 1:
			backgroundImage = loadImage("/res/background.png");
			titleImage = loadImage("/res/title.png");
			figureImage = loadImage("/res/figure.png");
			backdropImage = loadImage("/res/backdrop.png");
			slotImage = loadImage("/res/slot.png");
			Assets.tileImage = loadImage("/res/tile.png");
			Assets.lockImage = loadImage("/res/lock.png");
			firstTutorial = loadImage("/res/tutorial1.png");
			secondTutorial = loadImage("/res/tutorial2.png");
			thirdTutorial = loadImage("/res/tutorial3.png");
			fourthTutorial = loadImage("/res/tutorial4.png");
			fifthTutorial = loadImage("/res/tutorial5.png");
			break;
		case 2:
			SpriteSheet.initCache(90);
			GameData.numberSheet = SpriteSheet.getSprite(0, 1, null);
			GameData.uiFrames = SpriteSheet.getSprite(1, 1, null);
			barSprite = SpriteSheet.getSprite(2, 1, null);
			rowIcons = SpriteSheet.getSprite(3, 1, null);
			break;
		case 3:
			// 200 x 24 translucent strips behind menu rows and panels
			MenuScreen.pixelBuffer = strip(200 * 24, 0x90182848);
			MenuScreen.colorTable = strip(200 * 24, 0x90482818);
			break;
		case 4:
			Sprite.loadAll();
			break;
		case 5:
			Sprite2.create(0, Sprite.sprites[0]);
			// the item, companion, skill and party tables
			items = readItems("/res/items.txt");
			heroes = Hero.readTable("/res/heroes.txt");
			skills = IntList.skills(readTable("/res/skills.txt"));
			String[] party = readTable("/res/party.txt");
			GameData.enemyTypes = IntList.forms(party);
			GameData.charData = IntList.rows(party, "member");
			GameData.characterNames = IntList.names(party, "member");
			GameData.equipData = IntList.rows(party, "skills");
			GameData.charmNames = IntList.traits(party);
			itemOrder = IntList.rows(party, "order")[0];
			// the item icons of the shop and the menus
			itemIcons = Sprite.sprites[69];
			readChapters("/res/chapters.txt");
			break;
		}
		return step >= 5;
	}

	/**
	 * The chapter rows of screens 28/31: lines "row LABEL NAME", "entry ROW ID X Y" and
	 * "name ID TEXT" (# starts a comment). Fills rowLabels, lastRow, entryCounts, entryData,
	 * names and ids; no entry is selected yet.
	 */
	static void readChapters(String path) {
		String[] lines = readTable(path);
		Vector labels = new Vector(), entries = new Vector(), nameList = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] w = words(lines[i]);
			if (w.length == 3 && w[0].equals("row"))
				labels.addElement(w);
			else if (w.length == 5 && w[0].equals("entry"))
				entries.addElement(w);
			else if (w.length == 3 && w[0].equals("name"))
				nameList.addElement(w);
		}
		int rows = labels.size();
		rowLabels = new String[2][rows];
		entryCounts = new int[rows];
		entryData = new int[rows][9];
		for (int r = 0; r < rows; r++) {
			rowLabels[0][r] = ((String[]) labels.elementAt(r))[1];
			rowLabels[1][r] = ((String[]) labels.elementAt(r))[2];
		}
		for (int i = 0; i < entries.size(); i++) {
			String[] w = (String[]) entries.elementAt(i);
			int r = Integer.parseInt(w[1]);
			if (r < rows && entryCounts[r] < 3) {
				for (int k = 0; k < 3; k++)
					entryData[r][entryCounts[r] * 3 + k] = Integer.parseInt(w[2 + k]);
				entryCounts[r]++;
			}
		}
		names = new String[nameList.size()];
		ids = new int[names.length][1];
		for (int k = 0; k < names.length; k++) {
			String[] w = (String[]) nameList.elementAt(k);
			ids[k][0] = Integer.parseInt(w[1]);
			names[k] = w[2];
		}
		lastRow = rows - 1;
		selectedId = -1;
	}

	/** The words of line, split at spaces; none for a comment. */
	static String[] words(String line) {
		Vector w = new Vector();
		int start = -1;
		for (int i = 0; i <= line.length(); i++) {
			boolean space = i == line.length() || line.charAt(i) == ' ' || line.charAt(i) == '\t';
			if (!space && start < 0)
				start = i;
			else if (space && start >= 0) {
				w.addElement(line.substring(start, i));
				start = -1;
			}
		}
		if (w.size() > 0 && ((String) w.elementAt(0)).startsWith("#"))
			w.removeAllElements();
		String[] result = new String[w.size()];
		w.copyInto(result);
		return result;
	}

	/** The name line of each map file /res/map0.txt, map1.txt, ... in map order. */
	static String[] mapNames() {
		Vector names = new Vector();
		for (int map = 0; Resources.class.getResourceAsStream("/res/map" + map + ".txt") != null; map++) {
			String[] lines = readTable("/res/map" + map + ".txt");
			String name = "";
			for (int i = 0; i < lines.length; i++)
				if (lines[i].startsWith("name "))
					name = lines[i].substring(5).trim();
			names.addElement(name);
		}
		String[] table = new String[names.size()];
		names.copyInto(table);
		return table;
	}

	/**
	 * One item a line, id = line number (lines starting with # skipped):
	 * stack price kind requiredLevel effectType icon value name. The icon is a row of set 69.
	 */
	static ItemData[] readItems(String path) {
		String[] lines = readTable(path);
		Vector list = new Vector();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() == 0 || lines[i].charAt(0) == '#')
				continue;
			int[] v = GameData.numbers(lines[i]);
			ItemData item = new ItemData();
			item.stack = v[0];
			item.price = v[1];
			item.kind = v[2];
			item.requiredLevel = v[3];
			item.effectType = v[4];
			item.iconSprite = 69;
			item.iconFrame = v[5];
			item.value = v[6];
			item.actorType = 71;
			String[] w = words(lines[i]);
			item.description = w[w.length - 1];
			list.addElement(item);
		}
		ItemData[] table = new ItemData[list.size()];
		list.copyInto(table);
		return table;
	}

	private static int[] strip(int size, int argb) {
		int[] pixels = new int[size];
		for (int i = 0; i < size; i++)
			pixels[i] = argb;
		return pixels;
	}

	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** One entry a line of a UTF-8 text file; the two characters \n stand for a line break. */
	static String[] readTable(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = Resources.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read())
				out.write(b);
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			StringBuffer line = new StringBuffer();
			for (int i = 0; i <= text.length(); i++) {
				char c = i < text.length() ? text.charAt(i) : '\n';
				if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
					line.append('\n');
					i++;
				} else if (c == '\n') {
					if (i < text.length() || line.length() > 0)
						lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append(c);
				}
			}
		} catch (Exception e) {
		}
		String[] table = new String[lines.size()];
		lines.copyInto(table);
		return table;
	}

	/**
	 * Loads splash part step (0..18): the splash pictures; part 0 also forgets any cached level.
	 * True after the last one.
	 */
	public static boolean loadSplashPart(int step) {
		switch (step) {
		case 0:
			// no level is loaded yet, so state 4 loads the first one instead of restarting it
			cachedLevel = -1;
			splashImage = loadImage("/res/splash.png");
			break;
		case 1:
			logoImage = loadImage("/res/logo.png");
			break;
		}
		return step >= 18;
	}

	// the world being loaded by loadLevel, handed out by createScene
	private static GameData loadingWorld;

	/**
	 * Loads part step of level: 0 makes its world, 1 reads /res/map{level}.txt (map 0 when that
	 * map has no file). True when the level is ready.
	 */
	public static boolean loadLevel(MenuScreen menu, int level, int step) {
		switch (step) {
		case 0:
			loadingWorld = new GameData(menu, level);
			break;
		case 1:
			String path = "/res/map" + level + ".txt";
			if (Resources.class.getResourceAsStream(path) == null)
				path = "/res/map0.txt";
			loadingWorld.readMap(path);
			break;
		}
		return step >= 2;
	}

	/** The world of the level just loaded (GameBase.selectedOption), now the cached level. */
	public static GameData createScene() {
		GameData world = loadingWorld;
		loadingWorld = null;
		cachedLevel = world.mapNumber;
		return world;
	}

	/**
	 * After the new world has started: a loaded game's player goes to the saved position, its
	 * map name is shown and the scene blinks in.
	 */
	public static void finishLoading() {
		if (Sprite2.player != null)
			Sprite2.player.enterLevel();
		GameBase.currentWorld.settle();
		flashCount = 4;
		GameBase.currentWorld.show(GameBase.currentWorld.mapName, 15, 0xFFFFFF, 0xFFFFFF, false);
	}

	/**
	 * The game is completed (closing pages): the player's profile is quick-saved for the next
	 * new game, which loads the first map afresh.
	 */
	public static void prepare() {
		if (GameBase.currentWorld != null && GameBase.currentWorld.getMenu() != null)
			GameBase.currentWorld.getMenu().saveProfile();
		cachedLevel = -1;
		GameBase.selectedOption = 0;
	}

	/** A game session begins: no scripted event is left over from an earlier one. */
	public static void startGame() {
		GameData.eventPending = false;
		GameData.flyingKilled = false;
		EnemyBoss.alarmActive = false;
	}

	/** The first new game of this run. */
	public static void startIntro() {
		GameBase.introSeen = true;
		startGame();
	}

	/** Back in the main menu: no player in play, and a new game starts from the first map. */
	public static void showMainMenu() {
		GameBase.selectedOption = 0;
		if (Sprite2.player != null)
			Sprite2.player.hasPlayer = false;
	}
}
