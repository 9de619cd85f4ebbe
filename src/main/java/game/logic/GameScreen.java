package game.logic;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.GraphicsUtil;
import unnamed.MusicPlayer;
import unnamed.ObjectList;
import unnamed.Sprite;
import unnamed.StageLoader;
import unnamed.TrigTable;

/**
 * Main canvas of the game.
 */
public final class GameScreen extends FullCanvas implements Runnable {
	private GameMidlet midlet;
	private static Graphics graphics;
	/**
	 * The values are face 0, style 0 and size 8, which are the MIDP system face, plain style and
	 * small size.
	 */
	private static Font font = Font.getFont(0, 0, 8);
	public static StageLoader stage;
	private static int frameCount;
	private static MusicPlayer audio;
	private Sprite titleSprite;
	public Sprite playerSprite;
	private Sprite hudSprite;
	private Sprite effectSprite;
	private Sprite menuSprite;
	private Sprite arrowSprite;
	private Sprite explosionSprite;
	private Sprite bulletSprite;
	public Sprite bossSprite;
	public Sprite itemSprite;
	private Sprite smokeSprite;
	private Sprite supportSprite;
	/**
	 * These lists are static, so they are shared by every GameScreen and survive a new instance
	 * being created.
	 */
	private static ObjectList bulletList = new ObjectList();
	public static ObjectList effectList = new ObjectList();
	private AnimatedSprite cursorAnim;
	private AnimatedSprite flashAnim;
	private AnimatedSprite fireAnim;
	private boolean menuOpen;
	private boolean loaded;
	public Soldier bossEnemy;
	public static Image screenImage;
	private AnimatedSprite weaponAnim;
	private AnimatedSprite grenadeAnim;
	private AnimatedSprite hitAnim;
	private int selectIndex;
	private boolean selectLocked;
	/**
	 * This table is indexed [level][area] and has the same shape as stageSpriteIds: level 0 has
	 * one area and levels 1 to 5 have five each. The two tables must be edited together.
	 */
	public static String[][][] mapTable = {{{"/09", "/10", "/12", "/11", "/map_01"}},
			{{"/05", "/06", "/13", "/11", "/map_01"}, {"/05", "/06", "/12", "/11", "/map_01"},
			{"/05", "/06", "/11", "/map_01"}, {"/05", "/06", "/14", "/11", "/map_01"}, {"/05", "/06", "/11", "/map_01"}},
			{{"/03", "/04", "/map_01"}, {"/03", "/04", "/map_01"}, {"/03", "/04", "/map_01"}, {"/03", "/04", "/map_01"},
			{"/03", "/04", "/map_01"}},
			{{"/05", "/06", "/15", "/11", "/map_01"}, {"/05", "/06", "/16", "/11", "/map_01"},
			{"/05", "/06", "/17", "/11", "/map_01"}, {"/09", "/10", "/12", "/11", "/map_01"},
			{"/09", "/10", "/12", "/11", "/map_01"}},
			{{"/01", "/02", "/map_01"}, {"/01", "/02", "/map_01"}, {"/01", "/02", "/map_01"}, {"/01", "/02", "/map_01"},
			{"/01", "/02", "/map_01"}},
			{{"/07", "/08", "/18", "/11", "/map_01"}, {"/07", "/08", "/19", "/11", "/map_01"},
			{"/07", "/08", "/11", "/map_01"}, {"/07", "/08", "/20", "/11", "/map_01"}, {"/07", "/08", "/11", "/map_01"}}};
	/**
	 * NPC ids in stageSpriteIds and in the sprite tables are 1-based into this array, so id 1 is
	 * "npc1" and id 8 is "fangziyan".
	 */
	private static String[] spriteNames = {"npc1", "npc2", "npc3", "npc4", "yanti", "sf", "bird", "fangziyan"};
	/**
	 * These are indexed [level][area] like mapTable, and every entry is an NPC id from 1 to 8.
	 */
	private static int[][][] stageSpriteIds = {{{3, 5}}, {{1, 8}, {4, 5, 8}, {3, 5, 8}, {4, 5, 8}, {3, 5, 8}},
			{{4, 6, 7}, {3, 5, 6, 7}, {4, 5, 6, 7}, {4, 5, 6, 7}, {4, 5, 6, 7}},
			{{3, 5}, {4, 5}, {4, 5}, {3, 5}, {4, 5}}, {{3, 5, 8}, {4, 5, 8}, {4}, {3, 5}, {4, 5}},
			{{4, 5}, {3, 5}, {3, 5}, {4, 5}, {3, 5}}};
	private static int[][] animSpecs = {{4, 8}, {8, 8}, {12, 9}, {18, 9}, {70, 8}, {35, 5}, {53, 8}};
	private static int[] tipOrder;
	private static boolean tipShown;
	private static String tipText;
	private static String[] controlTips;
	private int tipIndex;
	private static int tipTimer;
	private static boolean[] keyFlags;
	private Sprite[] npcSprites;
	private short[][] spriteTable;
	private static int npcCount;
	private Image[] layerImages;
	private static boolean resetPending;
	public static boolean flipped;
	private static NpcBubble npcBubble;
	private boolean firstRun = true;
	private static int gameMode;
	private static int previousMode;
	public static BoyPlayer player;
	private static boolean hidden;
	private static boolean soundOn;
	private static DirectGraphics directGraphics;
	public static int currentLevel;
	private static int stageIndex;
	private static boolean stageLoaded;
	private static Image[] menuImages;
	private static String[] menuImageNames;
	private static Image[] iconImages;
	private static String[] iconImageNames;
	private static Image[] tileImages;
	private static String[] tileImageNames;
	private static ObjectList hudPlayers;
	static int kills;
	private static int weaponType;
	private static String message;
	private ObjectList drawList = new ObjectList();
	private static String[] loadingNames;
	private static Image[] loadingImages;
	private static Image backgroundImage;
	private static ObjectList popupList;
	private static String[] uiImageNames;
	private static Image[] uiImages;
	private static Image panelImage;
	private static Image frameImage;
	private static Image digitsImage;
	private static int ammoRed;
	private static int ammoBlue;
	static int bonus;
	private static int comboCount;
	private static int bossScore;
	private static int combo;
	private static boolean bossFight;
	private static boolean drawEnabled;
	private static boolean bossSpawned;
	public static boolean paused;
	private static int invincibleTimer;
	private static boolean wonGame;
	static int bossHp;
	private static boolean timerRunning;
	private static long startTime;
	private static int elapsedSeconds;
	private int[] jumpSteps = {1, 2, 4, 8, 16, 32, 64};
	private int jumpIndex;
	private int pendingY;
	/**
	 * Field initializers run before the constructor body, so this and floorY read GameConfig
	 * before this canvas stores its own width and height there.
	 */
	private int bottomY = GameConfig.screenWidth;
	private int offsetX = 0;
	private int selectedIndex = -1;
	private boolean canAdvance;
	private static ObjectList messageList;
	private static int messageFrames;
	private static int menuIndex;
	public static ObjectList dropList;
	private static int cursorY;
	private static int menuCount;
	private boolean shaking = false;
	private int bossPhase = 0;
	public static ObjectList enemyList;
	public static ObjectList itemList;
	public static ObjectList shotList;
	private static int checkpoint;
	private static int difficulty;
	private static int speedLevel;
	private static boolean blinkOn;
	private static int blinkCounter;
	private static String[] coverImageNames;
	private static Image[] coverImages;
	private int coverFrame;
	private boolean introBlink = true;
	private static Image[] buttonImages;
	private static String[] buttonImageNames;
	private static boolean[] pageVisible;
	private static int[] pageY;
	private static int[] pageSpeed;
	private static int[] pageX;
	private static int[] pageSpeed2;
	private int[] scrollSteps = {4, 8, 12, 24, 48, 96};
	private static int coins;
	private static boolean startAnimating;
	private static int score;
	private static String rankName;
	private static int preBattleScreen;
	private static String playerName;
	private int cameraX = 0;
	private int cameraY = 0;
	private boolean levelStarted;
	private int levelCountdown;
	private ObjectList labelLayer = new ObjectList();
	private static int bonusCountdown;
	private static boolean[] unlockedLevels;
	private static boolean pageBusy;
	private int floorY = GameConfig.screenHeight - 40;
	private static String yearText;
	private boolean alive = false;
	private long frameStartTime;
	private long frameEndTime;
	private int effectX;
	private int effectY;
	private int effectTimer;
	private int shakeX;
	private int shakeY;
	private int shakeTimer;
	private int flashTimer;
	private int fadeLevel;
	private int fadeStep;
	private int scrollX;
	private int scrollY;
	private int targetX;
	private int targetY;
	private boolean scrolling;
	private int dialogIndex;
	private int dialogLine;
	private static ObjectList dialogList;
	private static int dialogTimer;
	private boolean dialogOpen;
	public static int totalScore;
	private static long bestTime;
	private static int purchaseIndex;
	private static int purchaseState;
	private boolean purchasing;
	private static String serviceCode;
	private static String channelCode;
	private boolean purchaseDone;
	private boolean unlocked;
	private boolean purchaseFailed;
	private static String[] purchaseTexts;
	private static String[] purchaseCodes;
	private static String[] rewardNames;
	private static int[] purchasePrices;

	static {
		tipOrder = new int[]{8, 6, 7, 4, 2, 0, 1};
		controlTips = new String[]{"\u6309\u6570\u5b57\u952e4\u5de6\u79fb\u52a8", "\u6309\u6570\u5b57\u952e6\u53f3\u79fb\u52a8",
				"\u6309\u6570\u5b57\u952e5\u8dc3\u8d77",
				"\u6309\u6570\u5b57\u952e8\u4e0b\u8e72\u653b\u51fb\u654c\u4eba",
				"\u6309\u6570\u5b57\u952e0\u8df3\u8d77\u5411\u4e0b\u653b\u51fb\u654c\u4eba",
				"\u6309#\u53f7\u952e\u5207\u6362\u6b66\u5668",
				"\u6309*\u53f7\u952e\u4e22\u63b7\u624b\u96f7\u653b\u51fb\u654c\u4eba"};
		keyFlags = new boolean[8];
		resetPending = false;
		flipped = true;
		soundOn = true;
		currentLevel = 0;
		menuImageNames = new String[]{"/01.png", "/02.png", "/03.png", "/04.png"};
		iconImageNames = new String[]{"/01.png", "/02.png", "/03.png", "/04.png", "/05.png", "/06.png", "/07.png", "/08.png",
				"/09.png", "/10.png"};
		tileImageNames = new String[]{"/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png", "/17.png",
				"/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png", "/24.png", "/25.png", "/26.png",
				"/27.png", "/28.png", "/29.png", "/30.png", "/31.png", "/32.png", "/33.png", "/34.png", "/35.png",
				"/36.png", "/37.png", "/38.png", "/39.png"};
		hudPlayers = new ObjectList();
		kills = 0;
		weaponType = 0;
		message = "";
		loadingNames = new String[]{"/Loading1.png", "/Loading2.png", "/Loading3.png", "/Loading4.png"};
		popupList = new ObjectList();
		uiImageNames = new String[]{"/01.png", "/02.png", "/03.png", "/04.png", "/05.png", "/06.png", "/07.png", "/08.png",
				"/09.png", "/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png", "/17.png",
				"/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png"};
		ammoRed = 200;
		ammoBlue = 200;
		bonus = 10;
		comboCount = 0;
		bossScore = 0;
		combo = 0;
		drawEnabled = true;
		messageList = new ObjectList();
		messageFrames = 0;
		dropList = new ObjectList();
		menuCount = 6;
		enemyList = new ObjectList();
		itemList = new ObjectList();
		shotList = new ObjectList();
		difficulty = 1;
		speedLevel = 1;
		coverImageNames = new String[]{"/fengmian1.png", "/fengmian2.png", "/fengmian3.png", "/fengmian4.png", "/fengmian5.png",
				"/fengmian6.png", "/fengmian7.png"};
		buttonImageNames = new String[]{"/01.png", "/02.png", "/03.png"};
		// Only the first of the eight pages is visible at start.
		pageVisible = new boolean[]{true, false, false, false, false, false, false, false};
		pageY = new int[8];
		pageSpeed = new int[8];
		(new boolean[8])[0] = true;
		pageX = new int[8];
		pageSpeed2 = new int[8];
		startAnimating = true;
		rankName = "\u5c0f\u5175";
		playerName = "";
		// There is one flag per level of mapTable, and only level 0 starts unlocked.
		unlockedLevels = new boolean[]{true, false, false, false, false, false};
		yearText = "1911";
		new Random();
		dialogList = new ObjectList();
		dialogTimer = 0;
		bestTime = 0L;
		serviceCode = "222";
		channelCode = "03";
		purchaseTexts = new String[]{"\u5386\u53f2\u5373\u5c06\u6539\u5199\uff0c\u62ff\u8d77\u4f60\u624b\u4e2d\u7684\u67aa\uff0c\u4e3a\u4e86\u4e2d\u534e\u6c11\u65cf\u7684\u5d1b\u8d77\u53bb\u6218\u6597\u5427!\u53ea\u97004\u5143\uff0c\u7acb\u5373\u6fc0\u6d3b\u6240\u6709\u5267\u60c5!",
				"\u9a6c\u4e0a\u83b7\u5f973\u6761\u547d\uff0c\u9769\u547d\u5c1a\u672a\u6210\u529f\uff0c\u540c\u5fd7\u4ecd\u9700\u52aa\u529b\uff0c\u4f60\u8fd8\u4e0d\u80fd\u5012\u4e0b!\u53ea\u97002\u5143\uff0c\u9a6c\u4e0a\u6ee1\u8840\u539f\u5730\u590d\u6d3b!",
				"\u8fd8\u5728\u4e3a\u5f39\u836f\u4e0d\u8db3\u800c\u70e6\u607c\u5417\uff1f\u53ea\u97002\u5143\uff0c\u9a6c\u4e0a\u83b7\u5f97\u65e0\u9650\u673a\u67aa\u5b50\u5f39!",
				"\u5bf9\u654c\u65b9\u8fdb\u884c\u5168\u9762\u7684\u5730\u6bef\u5f0f\u8f70\u70b8\uff01\u53ea\u97002\u5143\uff0c\u9a6c\u4e0a\u547c\u53eb\u706b\u529b\u652f\u63f4!",
				"\u67aa\u6797\u5f39\u96e8\u4e5f\u963b\u6321\u4e0d\u4e86\u82f1\u96c4\u524d\u8fdb\u7684\u811a\u6b65\uff01\u53ea\u97002\u5143\uff0c\u9a6c\u4e0a\u83b7\u5f972\u5206\u949f\u65e0\u654c\u65f6\u95f4!",
				"\u5bf9\u4ed8BOSS\u5f3a\u5927\u7684\u62a4\u7532\uff0c\u5f53\u7136\u8981\u7528\u5f3a\u5316\u8fc7\u7684\u5b50\u5f39\uff01\u53ea\u97002\u5143\uff0c\u9a6c\u4e0a\u83b7\u5f97\u5b50\u5f39\u5a01\u529b\u52a0\u500d!"};
		purchaseCodes = new String[]{"01", "02", "03", "04", "05", "06"};
		rewardNames = new String[]{"\u5929\u4f7f\u62a4\u81c2", "\u8d2d\u4e70\u91d1\u5e93", "\u83b7\u5f97\u6750\u6599\u5305",
				"\u53cc\u500d\u7ecf\u9a8c"};
		purchasePrices = new int[]{40, 20, 20, 20, 20, 20};
	}

	/**
	 * Loads the NPC sprites of one area and places its NPCs, read from the
	 * area's sprite table, into the stage items.
	 */
	private void loadStageSprites(int level, int area, String folder, int[][][] spriteIds) {
		// The list is emptied first so that soldiers of the previously loaded area do not stay in
		// the stage.
		StageLoader.items.clear();
		// The file name is built as folder + "/sprite" + level + "_" + area + ".txt". Folder "/x",
		// level 1, area 2 gives "/x/sprite1_2.txt", so folder must not end with a slash.
		spriteTable = GraphicsUtil.loadTable(new StringBuffer(String.valueOf(folder)).append("/sprite").append(level)
				.append("_").append(area).append(".txt").toString());
		int length;
		// The ids are copied out so the soldier loop below can look up a sprite by NPC id. Each id
		// is 1-based into spriteNames, so values must stay within 1 to 8.
		int[] ids = new int[length = spriteIds[level][area].length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = spriteIds[level][area][i];
		}
		npcSprites = new Sprite[length];
		for (int i = 0; i < npcSprites.length; i++) {
			npcSprites[i] = new Sprite(GameConfig.screenWidth, GameConfig.screenHeight, -1);
			npcSprites[i].load(spriteNames[ids[i] - 1]);
		}
		int count = spriteTable.length;
		for (int i = 0; i < count; i++) {
			Soldier soldier;
			(soldier = new Soldier()).sprite = npcSprites[GraphicsUtil.indexOf(ids, spriteTable[i][0])];
			// table columns are tile coordinates, 24 pixels per tile
			soldier.setPosition(spriteTable[i][1] * 24 + 12, spriteTable[i][2] * 24);
			soldier.npcType = spriteTable[i][0];
			soldier.active = true;
			soldier.state = 0;
			// Only type 5 gets its health set here; every other type keeps whatever health Soldier
			// starts with.
			if (soldier.npcType == 5) {
				soldier.health = 20;
			}
			soldier.setAnimation(0);
			soldier.setFrame(soldier.defaultFrame);
			StageLoader.items.add(soldier);
		}
	}

	public GameScreen(GameMidlet midlet) {
		this.midlet = midlet;
		GameConfig.screenWidth = this.getWidth();
		// The chained assignment gives both stage and screenHeight the canvas height.
		GameConfig.stage = GameConfig.screenHeight = this.getHeight();
		GameConfig.difficulty = GameConfig.screenWidth;
		audio = new MusicPlayer();
		audio.loadTrack(true, 3);
		new DialogueData();
		this.alive = true;
		this.setPhase(1);
		setMode(1);
		setOffset(0, 0);
		TrigTable.initTable();
		this.loadTitleScreen();
		this.loadRecordStore();
		// The game thread is started last, so the loop begins only after the title screen and the
		// record store are loaded.
		new Thread(this).start();
	}

	/**
	 * Only one popup may be queued: if the HUD list already holds an animation, nothing is added.
	 * The weapon, kill count, frame and difficulty are reset only when a player exists.
	 */
	private void queueRewardPopup() {
		if (hudPlayers.size() != 0) {
			return;
		}
		AnimatedSprite s;
		(s = new AnimatedSprite()).animIndex = 5;
		s.speed = 1000;
		hudPlayers.add(s);
		if (player != null) {
			weaponType = 0;
			kills = 0;
			player.mode = 1;
			setFrame(1);
			difficulty = 1;
		}
	}

	/**
	 * The comparisons are strict, so rectangles that only touch do not overlap. For example, x1 =
	 * 0, w1 = 10, x2 = 10 gives false. A rectangle with zero width or height never overlaps
	 * anything.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		return x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2;
	}

	/**
	 * Music is stopped whenever the canvas is hidden, and the flag records that it was.
	 */
	public final void hideNotify() {
		hidden = true;
		MusicPlayer.stopPlayer();
	}

	public final void showNotify() {
	}
}
