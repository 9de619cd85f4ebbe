/*
 * Runs the game on one full-screen canvas. The constructor starts a worker thread, and that thread
 * repaints about every 80 ms. Each paint does four things in order: it turns key flags into
 * one-shot presses, handles input for the current screenState, advances the in-stage world when
 * the state is 25, and draws through paintState. Most state is static and shared with StageLoader,
 * Soldier, Mover and BoyPlayer, which read player, stage, the shot lists and the map offsets held
 * here. Screens change through setPhase, which records previousState. loadStageAssets and
 * releaseByLevel load and free assets keyed by the same state numbers. Purchases run from run()
 * after each paint, and progress is saved through saveRecord and loadRecord.
 */
package game.logic;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.AnimatedSprite;
import unnamed.Billing;
import unnamed.GraphicsUtil;
import unnamed.MusicPlayer;
import unnamed.ObjectList;
import unnamed.Sprite;
import unnamed.StageLoader;
import unnamed.TileMap;
import unnamed.TrigTable;

/**
 * Main canvas of the game.
 */
public final class GameScreen extends FullCanvas implements Runnable {
	/**
	 * Kept for the platformRequest calls, and handed to Billing.purchase together with this
	 * canvas.
	 */
	private GameMidlet midlet;
	/**
	 * Set at the top of paint and set back to null at its end. The static drawing helpers such as
	 * fillBackground, setDrawColor, resetClip and fillScreenRect can therefore only be used while
	 * a paint call is running. directGraphics is refreshed from it on the same frame.
	 */
	private static Graphics graphics;
	/**
	 * Font.getFont(0, 0, 8) asks for the system face, plain style and small size. Every centred
	 * label measures its width with this font, so changing it moves all centred text.
	 */
	private static Font font = Font.getFont(0, 0, 8);
	/**
	 * Null on the splash and menu screens. updateLoading releases the old stage at tick 10 and
	 * builds a new one at tick 15, and releaseByLevel(25) sets it back to null.
	 */
	public static StageLoader stage;
	/**
	 * Loading progress, from 0 to 100 in steps of 5. loadStageAssets(13) resets it to 0, and
	 * updateLoading runs the one step whose tick matches the current value.
	 */
	private static int animTick;
	/**
	 * Created once in the constructor. At tick 100, updateLoading picks the in-stage track by
	 * chapter through it.
	 */
	private static MusicPlayer audio;
	private Sprite cartridgeSprite;
	public Sprite cartridge2Sprite;
	private Sprite ballSprite;
	private Sprite propertiesSprite;
	private Sprite baozaSprite;
	private Sprite shouleiSprite;
	private Sprite daoSprite;
	private Sprite anjianSprite;
	public Sprite smallBandSprite;
	public Sprite yanSprite;
	private Sprite yanyanSprite;
	private Sprite beigongjiSprite;
	/**
	 * Hit sparks added by spawnImpact. drawEffects advances and draws them, and the state-25
	 * update drops the ones that have finished.
	 */
	private static ObjectList impactList = new ObjectList();
	/**
	 * Grenades and knives from throwGrenade and throwKnife. The state-25 update moves them 8 per
	 * frame and removes them when they land or strike a cover object. Loading tick 95 clears the
	 * list.
	 */
	public static ObjectList thrownList = new ObjectList();
	private AnimatedSprite smallTrainSprite;
	private AnimatedSprite tgSprite;
	private AnimatedSprite boatSprite;
	/**
	 * Set when the player touches the boat. While it is set, updateSprites skips all its checks,
	 * the boat carries the player and the camera, and a revive keeps the current position instead
	 * of moving the player to the view corner.
	 */
	private boolean onBoat;
	/**
	 * Set for the chapter 4 boss fight when its intro is dismissed. It blocks jumping, and it
	 * keeps the player within 80 px of the small train.
	 */
	private boolean onTrain;
	/**
	 * Created at loading tick 30 for the last area of chapters 1 to 5, and also added to
	 * StageLoader.enemies. It is the reference point for the boss volleys, for the camera stops
	 * and for the health bar drawn while endingShown is set.
	 */
	public Soldier bossEnemy;
	public static Image cloudImage;
	private AnimatedSprite backSprite;
	private AnimatedSprite frontSprite;
	private AnimatedSprite introSprite;
	/**
	 * Counts frames after the intro sprite has finished, so its last frame is held for a while
	 * before the title screen.
	 */
	private int introTimer;
	private boolean introFinished;
	/**
	 * Indexed [chapter][area]. Chapter 0 has one area and chapters 1 to 5 have five each, the same
	 * shape as stageSpriteIds and as the chapter and area pairs passed to setStageCell.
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
	 * NPC sprite names looked up with a 1-based id: id 1 loads the first name and id 8 the last.
	 */
	private static String[] spriteNames = {"npc1", "npc2", "npc3", "npc4", "yanti", "sf", "bird", "fangziyan"};
	/**
	 * Per [chapter][area], the NPC ids whose sprites loadStageSprites loads. For cell (1, 1) the
	 * ids are 4, 5 and 8, so three sprites are built, and every row of that area's sprite table
	 * must name one of those three ids.
	 */
	private static int[][][] stageSpriteIds = {{{3, 5}}, {{1, 8}, {4, 5, 8}, {3, 5, 8}, {4, 5, 8}, {3, 5, 8}},
			{{4, 6, 7}, {3, 5, 6, 7}, {4, 5, 6, 7}, {4, 5, 6, 7}, {4, 5, 6, 7}},
			{{3, 5}, {4, 5}, {4, 5}, {3, 5}, {4, 5}}, {{3, 5, 8}, {4, 5, 8}, {4}, {3, 5}, {4, 5}},
			{{4, 5}, {3, 5}, {3, 5}, {4, 5}, {3, 5}}};
	/**
	 * Each pair is {column, row} in tiles for one hint. The index lines up with controlTips and
	 * tipAnimations. The state-25 trigger fires when the first value equals the player's column
	 * plus one, that is, one tile before the hint.
	 */
	private static int[][] tipTiles = {{4, 8}, {8, 8}, {12, 9}, {18, 9}, {70, 8}, {35, 5}, {53, 8}};
	/**
	 * Animation number of the key-hint sprite for each hint.
	 */
	private static int[] tipAnimations;
	private static boolean messageVisible;
	private static String tipText;
	/**
	 * Text for each hint, shown in the panel while messageVisible is set. The index lines up with
	 * tipTiles and with the key that the state-25 input accepts.
	 */
	private static String[] controlTips;
	/**
	 * Half-height of the hint panel. It grows by 3 per frame up to 15 while a hint is showing.
	 */
	private int tipBoxHalfHeight;
	/**
	 * Index of the visible hint. It selects which single key closes the hint in the state-25
	 * input.
	 */
	private static int optionIndex;
	/**
	 * One flag per hint, so each hint fires once per run. Level select and resetGlobals clear
	 * these flags.
	 */
	private static boolean[] tipShown;
	private Sprite[] npcSprites;
	/**
	 * Rows read from the area's sprite file, each {npc id, tile column, tile row}.
	 */
	private short[][] spriteTable;
	/**
	 * Frames spent on the splash screen. Logo 0 shows while the count is below 20 and logo 1 while
	 * it is below 40.
	 */
	private static int splashTicks;
	private Image[] loadingImages;
	/**
	 * The music choice made on the music prompt and toggled on the sound screen. It is passed to
	 * MusicPlayer.startPlayer whenever music is restarted.
	 */
	private static boolean audioOn;
	/**
	 * When true, setState uses the alternate animations for states 0, 6 and 7. For example,
	 * standing facing right uses animation 4 instead of 0.
	 */
	public static boolean flipped;
	private static NpcBubble npcBubble;
	private boolean firstRun = true;
	/**
	 * Current screen number. The first switch in paint reads it for input, the second for
	 * simulation, and paintState draws it. setPhase is the usual way to change it, though
	 * resetLevel writes it directly.
	 */
	private static int screenState;
	/**
	 * The screen before the last setPhase. The back keys on the sound, help, score and shop
	 * screens return to it, and loadStageAssets(32) reads it to choose the story text.
	 */
	private static int previousState;
	/**
	 * Built once at loading tick 15 by BoyPlayer.create and kept across stages. Many static
	 * helpers here dereference it, so they must not run before the first stage load.
	 */
	public static BoyPlayer player;
	/**
	 * Set by hideNotify. While it is set, paint draws only the resume prompt. run clears it once
	 * select, key 5 or the left soft key shows up in inputFlags.
	 */
	private static boolean hidden;
	/**
	 * Starts true. While it is set, entering cell (1, 0) needs purchase 0, and losing the last
	 * life starts purchase 1 instead of showing the continue prompt.
	 */
	private static boolean active;
	private static DirectGraphics directGraphics;
	/**
	 * Player action number given to setState and acted on by handleAction. Input code sets it to
	 * -1 just before a jump so that setState does not skip the change.
	 */
	public static int playerState;
	/**
	 * Frames on which the state-18 animation reports finished. When the count reaches 4, the
	 * player drops into state 14.
	 */
	private static int hitCounter;
	/**
	 * Set when the last life is lost and no purchase is offered. It pauses enemies and popups,
	 * shows the continue prompt, and makes handleAction return at once.
	 */
	private static boolean confirmExit;
	private static Image[] kuangImages;
	private static String[] kuangImagePaths;
	private static Image[] prizeImages;
	private static String[] prizeImagePaths;
	private static Image[] hudImages;
	private static String[] effectPaths;
	/**
	 * The HUD weapon entries. animIndex 5 is the default gun, 6 is weapon type 1 and 7 is weapon
	 * type 2. weaponIndex points into this list, collectWeapon adds to it, and the record stores
	 * the animIndex of each entry.
	 */
	private static ObjectList weaponSlots;
	static int weaponIndex;
	/**
	 * 0 for the default gun, and 1 or 2 for the weapons that use ammoRed and ammoBlue. It also
	 * picks the HUD weapon icon and the ammo figure.
	 */
	private static int weaponType;
	private static String currentTip;
	/**
	 * Reused text list. It holds the tip lines on the loading screen and the story lines in state
	 * 32. loadStageAssets(13), loadStageAssets(32) and level select replace it.
	 */
	private ObjectList drawList = new ObjectList();
	private static String[] loadingNames;
	private static Image[] loadingBarImages;
	private static Image storyImage;
	private static ObjectList popupList;
	private static String[] gameUiNames;
	private static Image[] buttonImages;
	private static Image smallHeadIcon;
	private static Image portraitImage;
	private static Image menuBackground;
	/**
	 * Ammo for weapon type 1. It drops by one per frame while that weapon's slot exists and the
	 * weapon is selected, unless clearedFlagB is set. At 0, the slot is removed and the default
	 * gun comes back.
	 */
	private static int ammoRed;
	/**
	 * Ammo for weapon type 2. It is drained and exhausted the same way as ammoRed, with no
	 * purchase override.
	 */
	private static int ammoBlue;
	/**
	 * Grenade count. shoot spends one, the attack pickup adds 20, and a new game or a death resets
	 * it to 20.
	 */
	static int grenades;
	/**
	 * The three tallies filled by score popups by kind: 0 stage, 1 hostage, 2 boss. getScore adds
	 * them up, and resetGlobals and New Game zero them.
	 */
	private static int stageScore;
	private static int bossScore;
	private static int hostageScore;
	/**
	 * True while a grenade throw is running, so shoot ignores extra presses. setState clears it on
	 * a real state change.
	 */
	private static boolean busy;
	/**
	 * Recomputed per frame in the state-25 update. When it is false, moveRight and the auto-scroll
	 * leave TileMap.offsetX alone, so the player walks inside a fixed view.
	 */
	private static boolean cameraMoving;
	/**
	 * Latches once the boss intro has fired for this stage load. Loading tick 100 resets it.
	 */
	private static boolean bossSpawned;
	/**
	 * True while the boss intro is up. Enemies and popups pause, the state-25 input waits only for
	 * confirm, and the screen flashes before the unit text appears.
	 */
	public static boolean bossIntroShowing;
	private static int bossIntroFrames;
	private static boolean introFlashDark;
	/**
	 * Counts ambush soldiers spawned in this stage load. checkAmbushTile and the cell (3, 4) wave
	 * act only while it is 0, and loading tick 100 resets it.
	 */
	static int ambushCount;
	/**
	 * Set once the boss intro is closed. It enables the boss health bar and the ending waves, and
	 * it is cleared once bossEnemy becomes null.
	 */
	private static boolean endingShown;
	/**
	 * Clock reading in milliseconds at the start of the current ending-wave wait.
	 */
	private static long specialStartTime;
	/**
	 * Frames spent in the current ending-wave wait. Only its zero value matters: it marks the
	 * frame on which the clock is read.
	 */
	private static int elapsed;
	/**
	 * Per-frame steps of the score panel slide. After the last value, the index stays on 64.
	 */
	private int[] slideSteps = {1, 2, 4, 8, 16, 32, 64};
	private int slideStepIndex;
	/**
	 * How far the stage-clear banner or score panel has moved from slideStartX.
	 */
	private int clearSlideX;
	/**
	 * Field initializers run before the constructor body, so this and storyScrollY read GameConfig
	 * before this canvas stores its own width and height there.
	 */
	private int slideStartX = GameConfig.screenWidth;
	/**
	 * Stage-clear sequence step: 0 while the banner slides, 1 for the score panel, 2 once the exit
	 * is requested.
	 */
	private int clearStep = 0;
	/**
	 * -1 until the exit is triggered in this stage load. The trigger sets it to 0, and loading
	 * tick 100 sets it back to -1.
	 */
	private int selectedIndex = -1;
	/**
	 * Set once the exit is triggered. It blocks walking and crouching, hides the go arrow, and
	 * tells updateLoading at tick 5 to move on to the next area or chapter.
	 */
	private boolean canAdvance;
	/**
	 * Pickup messages, shown one after another above the middle of the view, with messageIndex and
	 * messageFrames tracking the current one. The list is cleared once the last message has been
	 * shown.
	 */
	private static ObjectList messageList;
	private static int messageIndex;
	private static int messageFrames;
	/**
	 * Effect entries that blink, rise and then add their value to the tally chosen by their kind.
	 */
	public static ObjectList scorePopups;
	/**
	 * Row on the in-game menu. It wraps over menuCount rows, which is 6.
	 */
	private static int menuIndex;
	private static int menuCount;
	/**
	 * Set when a projectile explodes. The state-25 update then runs shakeScreen until shakeScreen
	 * clears it.
	 */
	private boolean explosionPending = false;
	private int shakeTimer = 0;
	/**
	 * Explosions and other effects added by addExplosion and addEffect. updateFrame advances them,
	 * and the state-25 update drops the finished ones.
	 */
	public static ObjectList itemList;
	/**
	 * The player's own shots, created by the automatic fire in paintState.
	 */
	public static ObjectList bulletList;
	/**
	 * Enemy and boss shots from the fire and spawn methods. The state-25 update tests them against
	 * the player.
	 */
	public static ObjectList enemyList;
	/**
	 * Frames since the last automatic shot was kept.
	 */
	private static int fireCooldown;
	/**
	 * First argument of the Mover built for each automatic shot: 1 with the default gun, 0 with
	 * weapon type 1 and 2 with weapon type 2.
	 */
	private static int shotKind;
	/**
	 * Direction given to each automatic shot. Input sets 0 when moving left, 1 when moving right,
	 * 2 when looking up and 3 when crouching in the air, and 4 to 7 for the diagonal jump keys 1,
	 * 3, 7 and 9.
	 */
	private static int shotDirection;
	private static boolean arrowShifted;
	private static int arrowBlinkCounter;
	private static String[] menuImageNames;
	private static Image[] menuImages;
	/**
	 * Frames spent on the title screen (state 11). The buttons appear after 20 and 25 frames, the
	 * prompt after 35, and keys count after 50.
	 */
	private int stateTimer;
	private boolean promptBlinkOn = true;
	private static Image[] mainMenuImages;
	private static String[] mainMenuImageNames;
	/**
	 * Per main-menu row: whether the row is sliding, and how far and at which step index its
	 * button and its label have moved in from the right edge.
	 */
	private static boolean[] slideActive;
	private static int[] buttonSlideX;
	private static int[] buttonSpeedIndex;
	private static int[] labelSlideX;
	private static int[] labelSpeedIndex;
	/**
	 * Slide steps for the main-menu labels. The buttons add 3 to each step, so they move slightly
	 * faster.
	 */
	private int[] scrollSteps = {4, 8, 12, 24, 48, 96};
	private static int mainMenuIndex;
	private static boolean blinkOn;
	/**
	 * Score and rank name at the last save or score screen. bestScore and statusText are the
	 * values the record stores.
	 */
	private static int currentScore;
	private static String currentRankName;
	private static int bestScore;
	private static String statusText;
	/**
	 * Number of wrapped lines on the current text page. firstLine below is the index of the first
	 * line shown.
	 */
	private int lineCount = 0;
	private int firstLine = 0;
	private boolean textPageBlinkOn;
	private int textPageBlinkCounter;
	private ObjectList pageLines = new ObjectList();
	/**
	 * Highlighted chapter on level select, from 0 to 5.
	 */
	private static int selectedChapter;
	/**
	 * Chapter unlocks. Chapter 0 starts open, purchase 0 opens chapter 1, and confirming the clear
	 * panel in the last area of chapters 1 to 4 opens the next chapter.
	 */
	private static boolean[] levelUnlocked;
	/**
	 * True while the level-select confirmation box is open.
	 */
	private static boolean pageBusy;
	private int storyScrollY = GameConfig.screenHeight - 40;
	/**
	 * Name of the record store that saveRecord and loadRecord open.
	 */
	private static String recordStoreName;
	/**
	 * Loop condition of run. Clearing it ends the loop, after which run saves the record and
	 * destroys the MIDlet.
	 */
	private boolean alive = false;
	/**
	 * Clock readings around each frame. run uses them to sleep for whatever is left of 80 ms.
	 */
	private long frameStartTime;
	private long frameEndTime;
	/**
	 * Holds the latest key flag, written by keyPressed and keyRepeated and read by paint.
	 */
	private int pressedKeys;
	/**
	 * Bits released while they were not yet in heldKeys. When nonzero at the end of paint,
	 * pressedKeys is cleared.
	 */
	private int releasedKeys;
	/**
	 * Copy of pressedKeys from the start of the current paint. Checks on it fire on every frame
	 * the key stays down.
	 */
	private int heldKeys;
	/**
	 * Bits that are in pressedKeys now but were not in heldKeys on the previous frame.
	 */
	private int inputFlags;
	/**
	 * Wipe progress in pixels. It grows by 4 per stepTransition call until it reaches animLength.
	 */
	private int animStep;
	private int animLength;
	/**
	 * Grid of the wipe: animRowCount by animColCount cells, each animCellW by animCellH pixels.
	 */
	private int animRowCount;
	private int animColCount;
	private int animCellW;
	private int animCellH;
	/**
	 * Wipe layout chosen at random by startTransition: 0 strips, 1 bars, 2 square cells.
	 */
	private int animMode;
	private int animOriginX;
	private int animOriginY;
	private boolean animActive;
	/**
	 * Colour passed to fillScreenRect by the wipe. startTransition sets it to 0, black.
	 */
	private int ammoMax;
	/**
	 * Wipe direction. 0 grows the filled part of each cell, and any other value shrinks it.
	 */
	private int ammoCur;
	private static ObjectList activeRankIds;
	private static int dialogTimer;
	/**
	 * Shown after choosing a shop row that is already owned. The next back press clears it instead
	 * of leaving the shop.
	 */
	private boolean alreadyBought;
	/**
	 * Saved in the record. Purchase 5 sets it to the player's attack, and a nonzero value marks
	 * shop row 3 as already bought.
	 */
	public static int currentLevel2;
	/**
	 * Clock reading when invincibility was bought. The state-25 update ends the invincibility
	 * after 120 whole seconds.
	 */
	private static long bestTime;
	/**
	 * Shop row, from 0 to 3. The rows are 45 px apart.
	 */
	private static int cursorY;
	/**
	 * Purchase index, from 0 to 5, for the next Billing.purchase call in run.
	 */
	private static int bestKills;
	/**
	 * Set on the paint thread to request a purchase, and consumed by run after that paint returns.
	 */
	private boolean actionPending;
	private static String serviceCode;
	private static String channelCode;
	/**
	 * Result of the last Billing.purchase call. It selects between the success and failure
	 * switches in run.
	 */
	private boolean loginOk;
	/**
	 * Records purchase 0. It is saved, and once it is set, cell (1, 0) loads without asking again.
	 */
	private boolean clearedFlagA;
	/**
	 * Records purchase 2. While it is set, ammoRed is not drained and the HUD shows the unlimited
	 * icon for weapon type 1.
	 */
	private boolean clearedFlagB;
	/**
	 * The index lines up with actionTags and purchasePrices, and bestKills picks one entry from
	 * each.
	 */
	private static String[] purchaseTexts;
	private static String[] actionTags;
	/**
	 * Shop row names. Their count, 4, bounds cursorY.
	 */
	private static String[] itemNames;
	private static int[] purchasePrices;

	static {
		// Index-aligned with tipTiles and controlTips. Each value is the animation of the key-hint
		// sprite for that hint.
		tipAnimations = new int[]{8, 6, 7, 4, 2, 0, 1};
		controlTips = new String[]{"\u6309\u6570\u5b57\u952e4\u5de6\u79fb\u52a8", "\u6309\u6570\u5b57\u952e6\u53f3\u79fb\u52a8",
				"\u6309\u6570\u5b57\u952e5\u8dc3\u8d77",
				"\u6309\u6570\u5b57\u952e8\u4e0b\u8e72\u653b\u51fb\u654c\u4eba",
				"\u6309\u6570\u5b57\u952e0\u8df3\u8d77\u5411\u4e0b\u653b\u51fb\u654c\u4eba",
				"\u6309#\u53f7\u952e\u5207\u6362\u6b66\u5668",
				"\u6309*\u53f7\u952e\u4e22\u63b7\u624b\u96f7\u653b\u51fb\u654c\u4eba"};
		// Sized for eight flags, though the hint arrays have seven entries. Only indices 0 to 6
		// are set by the hint trigger.
		tipShown = new boolean[8];
		audioOn = false;
		flipped = true;
		active = true;
		playerState = 0;
		kuangImagePaths = new String[]{"/01.png", "/02.png", "/03.png", "/04.png"};
		prizeImagePaths = new String[]{"/01.png", "/02.png", "/03.png", "/04.png", "/05.png", "/06.png", "/07.png", "/08.png",
				"/09.png", "/10.png"};
		effectPaths = new String[]{"/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png", "/17.png",
				"/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png", "/24.png", "/25.png", "/26.png",
				"/27.png", "/28.png", "/29.png", "/30.png", "/31.png", "/32.png", "/33.png", "/34.png", "/35.png",
				"/36.png", "/37.png", "/38.png", "/39.png"};
		weaponSlots = new ObjectList();
		weaponIndex = 0;
		weaponType = 0;
		currentTip = "";
		loadingNames = new String[]{"/Loading1.png", "/Loading2.png", "/Loading3.png", "/Loading4.png"};
		popupList = new ObjectList();
		gameUiNames = new String[]{"/01.png", "/02.png", "/03.png", "/04.png", "/05.png", "/06.png", "/07.png", "/08.png",
				"/09.png", "/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png", "/17.png",
				"/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png"};
		// Each weapon starts with 200 rounds. At one round per frame and 80 ms per frame, that is
		// about 16 seconds of use.
		ammoRed = 200;
		ammoBlue = 200;
		grenades = 10;
		stageScore = 0;
		bossScore = 0;
		hostageScore = 0;
		cameraMoving = true;
		messageList = new ObjectList();
		messageIndex = 0;
		scorePopups = new ObjectList();
		// Six rows on the in-game menu, matching the six frames drawn by drawMenu.
		menuCount = 6;
		itemList = new ObjectList();
		bulletList = new ObjectList();
		enemyList = new ObjectList();
		shotKind = 1;
		shotDirection = 1;
		menuImageNames = new String[]{"/fengmian1.png", "/fengmian2.png", "/fengmian3.png", "/fengmian4.png", "/fengmian5.png",
				"/fengmian6.png", "/fengmian7.png"};
		mainMenuImageNames = new String[]{"/01.png", "/02.png", "/03.png"};
		// Only the first main-menu row starts sliding. Each row switches on the next one once it
		// is close to its resting place.
		slideActive = new boolean[]{true, false, false, false, false, false, false, false};
		buttonSlideX = new int[8];
		buttonSpeedIndex = new int[8];
		labelSlideX = new int[8];
		labelSpeedIndex = new int[8];
		blinkOn = true;
		currentRankName = "\u5c0f\u5175";
		statusText = "";
		// Only chapter 0 is open at first. loadRecord overwrites these values when a saved record
		// exists.
		levelUnlocked = new boolean[]{true, false, false, false, false, false};
		recordStoreName = "1911";
		activeRankIds = new ObjectList();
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
		actionTags = new String[]{"01", "02", "03", "04", "05", "06"};
		itemNames = new String[]{"\u5929\u4f7f\u62a4\u81c2", "\u8d2d\u4e70\u91d1\u5e93", "\u83b7\u5f97\u6750\u6599\u5305",
				"\u53cc\u500d\u7ecf\u9a8c"};
		// Index-aligned with purchaseTexts and actionTags. Index 0 is the story unlock.
		purchasePrices = new int[]{40, 20, 20, 20, 20, 20};
	}

	/**
	 * Loads the NPC sprites of one area and places its NPCs, read from the
	 * area's sprite table, into the stage items.
	 */
	private void loadStageSprites(int level, int area, String folder, int[][][] spriteIds) {
		// The list is cleared first, so the NPCs of the previous area do not stay in the scene.
		StageLoader.sceneObjects.clear();
		// For example, folder "/sceneDada", level 2 and area 3 read "/sceneDada/sprite2_3.txt".
		spriteTable = GraphicsUtil.loadShortTable(new StringBuffer(String.valueOf(folder)).append("/sprite").append(level)
				.append("_").append(area).append(".txt").toString());
		// The soldier loop below looks up a sprite by NPC id in ids. Each id is 1-based into
		// spriteNames, so values must stay within 1 to 8.
		int[] ids = spriteIds[level][area];
		// One sprite is built per id, in the same order as ids, so indexOf can turn an id from the
		// table into the matching sprite.
		npcSprites = new Sprite[ids.length];
		for (int i = 0; i < npcSprites.length; i++) {
			npcSprites[i] = new Sprite(GameConfig.screenWidth, GameConfig.screenHeight, -1);
			npcSprites[i].load(spriteNames[ids[i] - 1]);
		}
		int count = spriteTable.length;
		for (int i = 0; i < count; i++) {
			Soldier soldier;
			(soldier = new Soldier()).spriteData = npcSprites[GraphicsUtil.indexOf(ids, spriteTable[i][0])];
			// table columns are tile coordinates, 24 pixels per tile
			soldier.setPosition(spriteTable[i][1] * TileMap.TILE_SIZE + TileMap.TILE_DRAW_OFFSET, spriteTable[i][2] * TileMap.TILE_SIZE);
			soldier.unitType = spriteTable[i][0];
			// Hostages start on animation 0, the first of their left-facing set.
			soldier.facingLeft = true;
			soldier.enabled = true;
			soldier.state = 0;
			// Objects of unitType 5 start with 20 health. The state-25 update switches their
			// animation once that health reaches 0.
			if (soldier.unitType == 5) {
				soldier.health = 20;
			}
			soldier.setAnimation(0);
			// setAnimation followed by setFrame with frameIndex is the pairing used after most
			// animation changes in this class.
			soldier.setFrame(soldier.frameIndex);
			StageLoader.sceneObjects.add(soldier);
		}
	}

	public GameScreen(GameMidlet midlet) {
		this.midlet = midlet;
		// The screen size goes into GameConfig before any Sprite is built, because the Sprite
		// constructors here and in loadTitleScreen take GameConfig.screenWidth and screenHeight.
		GameConfig.screenWidth = this.getWidth();
		GameConfig.viewHeight = GameConfig.screenHeight = this.getHeight();
		GameConfig.viewWidth = GameConfig.screenWidth;
		audio = new MusicPlayer();
		audio.loadTrack(true, 3);
		new DialogueData();
		this.alive = true;
		// Loads the two splash logos that phase 1 draws, before the phase is set.
		this.loadStageAssets(1);
		setPhase(1);
		// Starts on cell (0, 0), so isStage and the spawn tables have a defined cell before any
		// stage loads.
		setStageCell(0, 0);
		TrigTable.initTable();
		this.loadTitleScreen();
		// The record is read before the thread starts, so unlocks, the best score and weaponSlots
		// are in place before the first frame is painted.
		this.loadRecord();
		// The thread is started last, once every field its first paint reads has been set.
		new Thread(this).start();
	}

	/**
	 * Only one popup may be queued: if the HUD list already holds an animation, nothing is added.
	 * The weapon, weapon index, attack and shot kind are reset only when a player exists.
	 */
	private void queueRewardPopup() {
		if (weaponSlots.size() != 0) {
			return;
		}
		AnimatedSprite s;
		(s = new AnimatedSprite()).animIndex = 5;
		s.speed = 1000;
		weaponSlots.add(s);
		if (player != null) {
			weaponType = 0;
			weaponIndex = 0;
			player.attack = 1;
			loadGunImages(1);
			shotKind = 1;
		}
	}

	/**
	 * The comparisons are strict, so rectangles that only touch do not overlap. For example, x1 0,
	 * w1 10 and x2 10 give 10 > 10, which is false.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		return x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2;
	}

	/**
	 * Stops the music and sets hidden. showNotify does nothing, so play resumes only when run sees
	 * a confirm key.
	 */
	public final void hideNotify() {
		hidden = true;
		MusicPlayer.stopPlayer();
	}

	public final void showNotify() {
	}

    /**
     * Runs one frame on the thread that calls serviceRepaints in run. Input is handled before the
     * world update, so a screen changed by input gets that new state's simulation and drawing on
     * this same frame.
     */
    public final void paint(Graphics g) {
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        // Edge detection: inputFlags keeps only the bits that are down now but were not down last
        // frame. For example, heldKeys 32 and pressedKeys 36 give inputFlags 4. Checks on inputFlags fire
        // once per press; checks on heldKeys repeat while the key stays down.
        this.inputFlags = ~this.heldKeys & this.pressedKeys;
        this.heldKeys = this.pressedKeys;
        graphics.setFont(font);
        // While suspended, only the resume prompt is drawn and the method returns before any input
        // handling, update or paintState. heldKeys is still refreshed above, so a key held through
        // the pause does not count as a new press afterwards.
        if (hidden) {
            fillBackground(0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString("按5继续", GameConfig.screenWidth / 2 - font.stringWidth("按5继续") / 2,
                    GameConfig.screenHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // Input switch. Key bits come from toKeyFlag: 4 up, 256 down, 16 left, 64 right, 32
        // select, 4096 left soft key and 8192 right soft key, with separate bits for the digit,
        // star and hash keys.
        switch (screenState) {
            // Main menu of 8 rows. Up arrow or 2 moves up and down arrow or 8 moves down, both
            // wrapping. Select, 5 or the left soft key confirms, unless the right soft key comes
            // in the same frame.
            case 2:
                if ((this.inputFlags & 16384) != 0 || (this.inputFlags & 4) != 0) {
                    mainMenuIndex = --mainMenuIndex < 0 ? 7 : mainMenuIndex;
                } else if ((this.inputFlags & 131072) != 0 || (this.inputFlags & 256) != 0) {
                    mainMenuIndex = ++mainMenuIndex > 7 ? 0 : mainMenuIndex;
                } else if ((this.inputFlags & 8192) == 0 && ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 4096) != 0)) {
                    switch (mainMenuIndex) {
                        // New Game. Frees the title images, loads the story text into drawList,
                        // then resets lives, scores and rank bookkeeping before showing state 32
                        // with stateTimer at 0.
                        case 0:
                            this.releaseByLevel(2);
                            this.loadStageAssets(32);
                            setStageCell(0, 0);
                            // Adds the default weapon slot only when weaponSlots is empty, for
                            // example after loading a record that stored no weapons.
                            this.queueRewardPopup();
                            grenades = 20;

                            // 新游戏 重置
                            BoyPlayer.lives = 3;
                            hostageScore = 0;
                            bossScore = 0;
                            stageScore = 0;
                            MilitaryRank.pendingRanks.clear();
                            MilitaryRank.pendingRankIds.clear();
                            activeRankIds.clear();
                            for (int i = 0; i < MilitaryRank.awarded.length; i++) {
                                MilitaryRank.awarded[i] = -1;
                            }
                            MusicPlayer.stopPlayer();
                            setPhase(32);
                            this.stateTimer = 0;
                            break;
                        case 1:
                            // Level select opens with chapter 0's intro text, wrapped by
                            // loadStageAssets(12).
                            this.loadStageAssets(12);
                            setPhase(12);
                            break;
                        case 2:
                            // Sound screen. previousState becomes 2, so its back key returns here.
                            setPhase(5);
                            MusicPlayer.stopPlayer();
                            break;
                        case 3:
                            this.loadStageAssets(7);
                            setPhase(7);
                            break;
                        case 4:
                            this.loadStageAssets(6);
                            setPhase(6);
                            break;
                        case 5:
                            // Score screen. It shows bestScore and statusText as last loaded or
                            // saved.
                            setPhase(30);
                            break;
                        case 6:
                            // Opens a URL through the platform. A failure only prints a stack
                            // trace, and the menu stays.
                            try {
                                this.midlet.platformRequest("http://games.example/wap");
                            } catch (ConnectionNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            // Opens the exit confirmation, state 8.
                            setPhase(8);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                // Music prompt. The left soft key, or 5 or select held down, turns music on. The
                // right soft key turns it off. Either way the intro, state 17, comes next.
                if ((this.inputFlags & 4096) != 0 || (this.heldKeys & 262144) != 0 || (this.heldKeys & 32) != 0) {
                    audioOn = true;
                    setPhase(17);
                } else if ((this.inputFlags & 8192) != 0) {
                    audioOn = false;
                    setPhase(17);
                }
                // These three calls run on every frame the prompt is shown, not only on the frame
                // a choice is made. So the wipe restarts and the player is restarted until the
                // screen changes.
                this.startTransition(0, 0, 0, 1, GameConfig.screenWidth, GameConfig.screenHeight, 0, 0, 0);
                MusicPlayer.startPlayer(audioOn);
                this.clearKeyState();
                break;
            case 5:
            // Sound toggle, reached from the main menu (state 5) or over the stage (state 15).
            // Left, right, 4 or 6 flip audioOn. The right soft key returns to previousState and
            // starts or stops music to match.
            case 15:
                if ((this.inputFlags & 8192) != 0) {
                    setPhase(previousState);
                    if (!audioOn) {
                        MusicPlayer.stopPlayer();
                    } else {
                        MusicPlayer.startPlayer(audioOn);
                    }
                } else if ((this.inputFlags & 16) != 0 || (this.inputFlags & 64) != 0 || (this.inputFlags & 32768) != 0 || (this.inputFlags & 65536) != 0) {
                    audioOn = !audioOn;
                }
                break;
            case 6:
            case 7:
            case 19:
                // Text pages. Right, down, 5 or 6 go forward and left, 2 or 4 go back, six lines
                // at a time. The right soft key returns to previousState.
                if ((this.inputFlags & 64) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 256) != 0 || (this.inputFlags & 65536) != 0) {
                    // firstLine scrolls in steps of 6 and never reaches lineCount. With lineCount 20 it
                    // goes 0, 6, 12, 18 and stops. Going back, it never drops below 0, and leaving
                    // resets both values.
                    if (this.lineCount - this.firstLine > 6) {
                        this.firstLine += 6;
                    }
                } else if ((this.inputFlags & 16) != 0 || (this.inputFlags & 16384) != 0 || (this.inputFlags & 32768) != 0) {
                    if (this.firstLine >= 6) {
                        this.firstLine -= 6;
                    }
                } else if ((this.inputFlags & 8192) != 0) {
                    setPhase(previousState);
                    this.firstLine = 0;
                    this.lineCount = 0;
                }
                break;
            case 8:
                // Yes, through the left soft key, 5 or select, frees the title sprites, stops the
                // music and clears alive. After this paint, run leaves its loop, saves the record
                // and destroys the MIDlet. The platform request is made first, from here.
                if ((this.inputFlags & 4096) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 32) != 0) {
                    try {
                        this.releaseByLevel(2);
                        this.releaseByLevel(11);
                        System.gc();
                        MusicPlayer.stopPlayer();
                        MusicPlayer.releasePlayer();
                        this.alive = false;
                        this.stopGame();
                        this.midlet.platformRequest("http://games.example/wap");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((this.inputFlags & 8192) != 0) {
                    setPhase(2);
                }
                break;
            // In-game menu of menuCount rows, wrapping at both ends. The right soft key resumes
            // play.
            case 10:
                if ((this.inputFlags & 131072) != 0 || (this.inputFlags & 256) != 0) {
                    menuIndex = ++menuIndex > menuCount - 1 ? 0 : menuIndex;
                } else if ((this.inputFlags & 16384) != 0 || (this.inputFlags & 4) != 0) {
                    menuIndex = --menuIndex < 0 ? menuCount - 1 : menuIndex;
                } else if ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 4096) != 0) {
                    switch (menuIndex) {
                        case 0:
                            // Resume play, with the menu cursor reset to the top.
                            setPhase(25);
                            menuIndex = 0;
                            break;
                        case 1:
                            // Shop, opened with its cursor on row 0.
                            setPhase(18);
                            cursorY = 0;
                            break;
                        case 2:
                            setPhase(5);
                            break;
                        case 3:
                            this.loadStageAssets(7);
                            setPhase(7);
                            break;
                        case 4:
                            // Score screen. The current run's score and rank name are computed
                            // fresh here.
                            setPhase(30);
                            currentRankName = rankName(currentScore = getScore());
                            break;
                        case 5:
                            // Quit to the main menu. releaseByLevel(25) runs after resetLevel, and
                            // it still needs hudImages, stage and prizeImages to be loaded.
                            resetGlobals();
                            this.resetLevel();
                            setPhase(2);
                            this.releaseByLevel(25);
                            break;
                        default:
                            break;
                    }
                } else if ((this.inputFlags & 8192) != 0) {
                    setPhase(25);
                    menuIndex = 0;
                }
                break;
            case 11:
                // Title screen. After stateTimer passes 50, any key, new or held, loads the frame
                // and UI images and opens the main menu.
                if ((this.heldKeys != 0 || this.inputFlags != 0) && this.stateTimer > 50) {
                    this.loadStageAssets(2);
                    setPhase(2);
                }
                break;
            case 12:
                if ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 4096) != 0) {
                    // The first confirm only opens the briefing page. A second confirm starts the
                    // stage, and only if levelUnlocked[selectedChapter] is set. While a page is open,
                    // left and right do nothing and back just closes the page.
                    if (!pageBusy) {
                        pageBusy = true;
                        break;
                    }
                    // setStageCell picks area 0 of the chosen chapter before loadStageAssets(32)
                    // runs. loadStageAssets fills drawList and loads the default illustration when
                    // storyImage is null.
                    if (levelUnlocked[selectedChapter] && pageBusy) {
                        pageBusy = false;
                        setStageCell(selectedChapter, 0);
                        this.loadStageAssets(32);
                        setPhase(32);
                        // drawList is then replaced with the chosen chapter's briefing, wrapped at
                        // 190 px, so this text wins over what loadStageAssets(32) chose.
                        this.drawList.clear();
                        this.drawList = GraphicsUtil.wrapText(font, GameConfig.stageBriefings[selectedChapter], 190);
                        Image image = null;
                        // Story image 0N goes with stage row N here. If no cell matches,
                        // storyImage becomes null.
                        if (isStage(0, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/00.png");
                        } else if (isStage(1, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/01.png");
                        } else if (isStage(2, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/02.png");
                        } else if (isStage(3, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/03.png");
                        } else if (isStage(4, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/04.png");
                        } else if (isStage(5, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/05.png");
                        }
                        storyImage = image;
                        // The title sprites are freed here. resetLevel rebuilds them when a run
                        // ends.
                        this.releaseByLevel(2);
                        // Clearing tipShown lets every tutorial hint trigger again in the new run.
                        for (int i = 0; i < tipShown.length; i++) {
                            tipShown[i] = false;
                        }
                        selectedChapter = 0;
                    }
                } else if ((this.inputFlags & 4) != 0 || (this.inputFlags & 16384) != 0) {
                    if (pageBusy) {
                        break;
                    }
                    // selectedChapter wraps over 0 to 5, which is the index range used for stageIntros,
                    // stageBriefings and levelUnlocked.
                    selectedChapter = --selectedChapter < 0 ? 5 : selectedChapter;
                    // The highlighted chapter's intro is re-wrapped into pageLines for the panel
                    // at the bottom.
                    this.pageLines.clear();
                    this.pageLines = GraphicsUtil.wrapText(font, GameConfig.stageIntros[selectedChapter], 190);
                } else if ((this.inputFlags & 8192) != 0) {
                    if (pageBusy) {
                        pageBusy = false;
                        break;
                    }
                    this.releaseByLevel(12);
                    // With no box open, back returns to the main menu with chapter 0 highlighted
                    // again.
                    setPhase(2);
                    selectedChapter = 0;
                } else if ((this.inputFlags & 256) != 0 || (this.inputFlags & 131072) != 0) {
                    if (pageBusy) {
                        break;
                    }
                    selectedChapter = ++selectedChapter > 5 ? 0 : selectedChapter;
                    this.pageLines.clear();
                    this.pageLines = GraphicsUtil.wrapText(font, GameConfig.stageIntros[selectedChapter], 190);
                }
                // Key state is cleared per frame, so holding a key does not repeat by itself.
                // keyRepeated sets pressedKeys again, and because heldKeys was cleared, that
                // repeat counts as a new press.
                this.clearKeyState();
                break;
            case 18:
                // Shop. Only the up and down arrows move the cursor, wrapping over the four rows.
                if ((this.inputFlags & 4) != 0) {
                    cursorY = --cursorY < 0 ? itemNames.length - 1 : cursorY;
                    break;
                }
                if ((this.inputFlags & 256) != 0) {
                    cursorY = ++cursorY > itemNames.length - 1 ? 0 : cursorY;
                    break;
                }
                // Without a confirm, or while a purchase is still pending, only the back key is
                // handled. Back first dismisses the already-bought box, and a second press leaves
                // the shop.
                if ((this.inputFlags & 4096) == 0 && (this.inputFlags & 262144) == 0 && (this.inputFlags & 32) == 0 || this.actionPending) {
                    if ((this.inputFlags & 8192) != 0) {
                        if (this.alreadyBought) {
                            this.alreadyBought = false;
                            break;
                        }
                        setPhase(previousState);
                        cursorY = 0;
                    }
                    break;
                }
                // Shop rows map to purchase indices 2, 3, 4 and 5. Rows 0 and 3 are refused when
                // clearedFlagB is set or currentLevel2 is nonzero. run makes the call after this
                // paint.
                switch (cursorY) {
                    case 0:
                        if (!this.clearedFlagB) {
                            bestKills = 2;
                            this.actionPending = true;
                        } else {
                            this.alreadyBought = true;
                        }
                        break;
                    case 1:
                        bestKills = 3;
                        this.actionPending = true;
                        break;
                    case 2:
                        bestKills = 4;
                        this.actionPending = true;
                        break;
                    case 3:
                        if (currentLevel2 == 0) {
                            bestKills = 5;
                            this.actionPending = true;
                        } else {
                            this.alreadyBought = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                // With playerState 10, 11, 16 or 18, all gameplay input is ignored unless the
                // exit prompt or the boss intro is showing.
                if (playerState != 10 && playerState != 11 && playerState != 16 && playerState != 18 || confirmExit || bossIntroShowing) {
                    // While a hint is up, only its own key counts: 4 for hint 0, 6 for 1, 5 for 2,
                    // 8 for 3, 0 for 4, # for 5 and * for 6. The key performs its action, closes
                    // the hint and clears the key sprites. Other presses are ignored.
                    if (messageVisible && countActiveRanks() == 0) {
                        if (optionIndex == 0) {
                            if ((this.inputFlags & 32768) != 0) {
                                setShotDirection(0);
                                this.moveLeft();
                                messageVisible = false;
                                StageLoader.keyHints.clear();
                            }
                        } else if (optionIndex == 1) {
                            if ((this.inputFlags & 65536) != 0) {
                                setShotDirection(1);
                                this.dashRight();
                                messageVisible = false;
                                StageLoader.keyHints.clear();
                            }
                        } else if (optionIndex == 2) {
                            if ((this.inputFlags & 262144) != 0) {
                                if (playerState != 13 && playerState != 14) {
                                    setState(13);
                                }
                                messageVisible = false;
                                StageLoader.keyHints.clear();
                            }
                        } else if (optionIndex == 3) {
                            if ((this.inputFlags & 131072) != 0) {
                                setShotDirection(player.mirrored ? 0 : 1);
                                this.crouch();
                                messageVisible = false;
                                StageLoader.keyHints.clear();
                            }
                        } else if (optionIndex == 4) {
                            if ((this.inputFlags & 1) != 0) {
                                setState(16);
                                messageVisible = false;
                                StageLoader.keyHints.clear();
                            }
                        } else if (optionIndex == 5) {
                            if ((this.inputFlags & 2048) != 0) {
                                this.cycleWeapon();
                                messageVisible = false;
                                StageLoader.keyHints.clear();
                            }
                        } else if (optionIndex == 6 && (this.inputFlags & 1024) != 0) {
                            this.shoot();
                            messageVisible = false;
                            StageLoader.keyHints.clear();
                        }
                        break;
                    }
                    // Exit prompt. Confirm revives the player with armor 1, health 3 and lives
                    // 3, and returns them to the map. Back quits to the main menu and resets all
                    // globals.
                    if (confirmExit) {
                        if ((this.inputFlags & 32) == 0 && (this.inputFlags & 262144) == 0 && (this.inputFlags & 4096) == 0) {
                            if ((this.inputFlags & 8192) != 0) {
                                confirmExit = false;
                                setState(0);
                                this.releaseByLevel(25);
                                resetGlobals();
                                this.resetLevel();
                                setPhase(2);
                            }
                            break;
                        }
                        confirmExit = false;
                        player.armor = 1;
                        if (!this.onBoat && !this.onTrain) {
                            player.posX = 40 + TileMap.offsetX;
                            player.posY = 40 + TileMap.offsetY;
                        }
                        player.health = 3;
                        player.mirrored = false;
                        BoyPlayer.lives = 3;
                        player.looping = false;
                        if (!this.onBoat && !this.onTrain) {
                            setState(17);
                        } else {
                            setState(0);
                        }
                        // The revived player has to go back into StageLoader.actors to take part
                        // in the stage again.
                        StageLoader.actors.add(player);
                        break;
                    }
                    // Message pages reveal five more characters per confirm, and the message is
                    // marked read once fewer than five remain. For a 23-character message
                    // revealCount goes 1, 6, 11, 16, 21, and the press at 21 closes it.
                    // activeRankIds.get(0) must exist whenever this branch runs.
                    if (countActiveRanks() > 0) {
                        if ((this.inputFlags & 32) == 0 && (this.inputFlags & 262144) == 0 && (this.inputFlags & 4096) == 0) {
                            break;
                        }
                        // Finds the position in pendingRankIds of the first active rank, to mark
                        // the matching MilitaryRank inactive once its text is fully shown.
                        int rankIndex = GraphicsUtil.indexOfInList(MilitaryRank.pendingRankIds, ((Integer) activeRankIds.get(0)).intValue());
                        if (GraphicsUtil.revealCount < MilitaryRank.rankTitles[((Integer) activeRankIds.get(0)).intValue()].length() - 5) {
                            GraphicsUtil.revealCount += 5;
                        } else {
                            ((MilitaryRank) MilitaryRank.pendingRanks.get(rankIndex)).active = false;
                            GraphicsUtil.revealCount = 1;
                        }
                        this.clearKeyState();
                        break;
                    }
                    if (bossIntroShowing) {
                        if ((this.inputFlags & 32) == 0 && (this.inputFlags & 262144) == 0) {
                            break;
                        }
                        // Chapter 4's boss fight happens on the train. Confirming the intro puts
                        // the player, the small train and the boss at fixed map positions and
                        // moves the camera to x 1400.
                        if (StageLoader.chapter == 4) {
                            this.onTrain = true;
                            player.setPosition(1540, 268);
                            this.smallTrainSprite.setPosition(1520, this.smallTrainSprite.posY);
                            this.bossEnemy.setPosition(1540, this.bossEnemy.posY - 20);
                            TileMap.offsetX = 1400;
                        }
                        bossIntroShowing = false;
                        endingShown = true;
                        bossIntroFrames = 0;
                        // A wipe in direction 1 marks the return to play after the intro.
                        this.startTransition(0, 0, 0, 1, GameConfig.screenWidth, GameConfig.screenHeight, 0, 0, 0);
                        break;
                    }
                    // Door sequence. Confirm only counts once the reveal has grown to slideStartX -
                    // 10. It then unlocks the stage after the current one and sets clearStep 2,
                    // which the tile check below turns into the exit transition.
                    if (this.clearStep == 1) {
                        if (this.clearSlideX == this.slideStartX - 10 && ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0)) {
                            this.clearStep = 2;
                            this.slideStepIndex = 0;
                            this.clearSlideX = 0;
                            if (isStage(1, 4)) {
                                levelUnlocked[2] = true;
                                break;
                            }
                            if (isStage(2, 4)) {
                                levelUnlocked[3] = true;
                                break;
                            }
                            if (isStage(3, 4)) {
                                levelUnlocked[4] = true;
                                break;
                            }
                            if (isStage(4, 4)) {
                                levelUnlocked[5] = true;
                            }
                        }
                        break;
                    }
                    // With no key held and the player not in a locked or airborne state, the
                    // player goes back to standing, aiming the way they face.
                    if (this.heldKeys == 0 && playerState != 5 && playerState != 12 && playerState != 11 &&
                            playerState != 10 && playerState != 13 && playerState != 14 &&
                            playerState != 4 && playerState != 15 && playerState != 16 &&
                            playerState != 17 && playerState != 18) {
                        setShotDirection(player.mirrored ? 0 : 1);
                        setState(0);
                    }
                    // # cycles weapons. Keys 1, 3, 7 and 9 start diagonal jumps: 1 and 7 face
                    // left, 3 and 9 face right, each with its own shot direction from 4 to 7.
                    if ((this.inputFlags & 2048) != 0) {
                        this.cycleWeapon();
                    } else if ((this.inputFlags & 2) != 0) {
                        // setState returns early when asked for the current state. Setting -1
                        // first means a jump already in progress restarts from frame 0.
                        BoyPlayer.setMirrored(true);
                        setShotDirection(4);
                        // playerState is cleared to -1 before setState is given the new jump
                        // state.
                        playerState = -1;
                        setState(2);
                    } else if ((this.inputFlags & 8) != 0) {
                        BoyPlayer.setMirrored(false);
                        setShotDirection(5);
                        playerState = -1;
                        setState(19);
                    } else if ((this.inputFlags & 128) != 0) {
                        BoyPlayer.setMirrored(true);
                        setShotDirection(6);
                        playerState = -1;
                        setState(3);
                    } else if ((this.inputFlags & 512) != 0) {
                        BoyPlayer.setMirrored(false);
                        setShotDirection(7);
                        playerState = -1;
                        setState(20);
                    } else if ((this.inputFlags & 1) != 0) {
                        // Key 0 starts the rising attack (state 16) unless the player is already
                        // rising or falling.
                        if (playerState != 16 && playerState != 13 && playerState != 14) {
                            setState(16);
                        }
                    } else if ((this.inputFlags & 1024) != 0) {
                        this.shoot();
                    } else if ((this.inputFlags & 16) == 0 && (this.heldKeys & 16) == 0 &&
                            (this.inputFlags & 32768) == 0 && (this.heldKeys & 32768) == 0) {
                        if ((this.inputFlags & 64) == 0 && (this.heldKeys & 64) == 0 &&
                                (this.inputFlags & 65536) == 0 && (this.heldKeys & 65536) == 0) {
                            if ((this.inputFlags & 256) == 0 && (this.heldKeys & 256) == 0 &&
                                    (this.inputFlags & 131072) == 0 && (this.heldKeys & 131072) == 0) {
                                if ((this.inputFlags & 4) == 0 && (this.heldKeys & 4) == 0 &&
                                        (this.inputFlags & 16384) == 0 && (this.heldKeys & 16384) == 0) {
                                    if ((this.inputFlags & 32) == 0 && (this.inputFlags & 262144) == 0) {
                                        // The right soft key opens the in-game menu and the left
                                        // soft key opens the shop, both with the stage kept
                                        // loaded.
                                        if ((this.inputFlags & 8192) != 0) {
                                            setPhase(10);
                                        } else if ((this.inputFlags & 4096) != 0) {
                                            setPhase(18);
                                            cursorY = 0;
                                        }
                                    } else {
                                        // Jumping while the boat has reached its stop (x 985 in
                                        // cell (2, 2), x 735 elsewhere) leaves the boat.
                                        if (this.boatSprite != null && this.boatSprite.posX == (isStage(2, 2) ? 985 : 735)) {
                                            this.onBoat = false;
                                        }
                                        // No jumping while on the train or during the respawn
                                        // drop, state 17.
                                        if (this.onTrain || playerState == 17) {
                                            break;
                                        }
                                        if (playerState != 13 && playerState != 14) {
                                            setState(13);
                                        }
                                    }
                                } else {
                                    // Up is ignored in the air. On the ground it aims shots upward
                                    // and switches to state 8, unless the player is recoiling,
                                    // dying or the exit has been triggered.
                                    if (playerState == 13 || playerState == 14 || playerState == 16) {
                                        break;
                                    }
                                    setShotDirection(2);
                                    if (playerState != 11 && !this.canAdvance && playerState != 10) {
                                        setState(8);
                                    }
                                }
                            } else {
                                // Down crouches. Shots then go the way the player faces, or
                                // straight down (3) when airborne.
                                setShotDirection(playerState != 13 && playerState != 14 && playerState != 16 ? (player.mirrored ? 0 : 1) : 3);
                                this.crouch();
                            }
                        } else if (playerState != 13 && playerState != 14) {
                            // Next to an enemy or hostage, right turns the player, walks without
                            // dashing and plays animation 21 without changing playerState.
                            if (isEnemyNear() || isNpcNear()) {
                                player.mirrored = false;
                                moveRight();
                                player.selectAnimation(21);
                                player.selectFrame(player.frameIndex);
                                break;
                            }
                            setShotDirection(1);
                            this.dashRight();
                        } else {
                            // In the air, right flips a left-facing player and picks an air
                            // animation for the current state, then moves right.
                            if (player.mirrored) {
                                player.mirrored = false;
                                if (playerState == 13) {
                                    player.selectAnimation(13);
                                } else {
                                    player.selectAnimation(18);
                                }
                                player.selectFrame(player.frameIndex);
                            }
                            moveRight();
                        }
                    } else if (playerState != 13 && playerState != 14) {
                        // Next to an enemy or hostage, left steps 7 px back and plays animation 52
                        // without changing playerState.
                        if (isEnemyNear() || isNpcNear()) {
                            player.mirrored = true;
                            player.posX -= 7;
                            player.selectAnimation(52);
                            player.selectFrame(player.frameIndex);
                            break;
                        }
                        setShotDirection(0);
                        this.moveLeft();
                    } else {
                        // In the air, left moves 7 px directly, skipping the tile test that
                        // moveLeft makes.
                        player.posX -= 7;
                        if (!player.mirrored) {
                            player.mirrored = true;
                            if (playerState == 13) {
                                player.selectAnimation(45);
                            } else {
                                player.selectAnimation(49);
                            }
                            player.selectFrame(player.frameIndex);
                        }
                    }

                    // Touching the boat puts the player on board at y 295 and sets onBoat. From
                    // then on the boat-follow block moves them together.
                    if (this.collides(player, this.boatSprite) && !this.onBoat) {
                        player.posY = 295;
                        setState(0);
                        this.onBoat = true;
                    }

                    if (stage != null) {
                        TileMap tileMap = stage.collisionMap;
                        int tileX = player.posX;
                        int tileY = player.posY - 4;
                        // The tile read 4 pixels above the player's feet has value 4 at the exit.
                        // selectedIndex changes from -1 to 0, so this fires only once. clearStep 2
                        // forces the same exit.
                        if (tileMap.pixelToTileValue(tileX, tileY) == 4 && this.selectedIndex == -1 || this.clearStep == 2) {
                            this.selectedIndex = 0;
                            this.canAdvance = true;
                            this.clearStep = 0;
                            this.startTransition(0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 0, 0);
                        }
                    }

                    if (this.selectedIndex != -1 && !this.animActive) {
                        // Once the exit has fired and the wipe has ended, the stage is left. Cell
                        // (0, 0) and the last area of chapters 1 to 5 go to the story screen, and
                        // other areas go straight to loading.
                        if (!isStage(0, 0) && !isStage(1, 4) && !isStage(2, 4) && !isStage(3, 4) && !isStage(4, 4) && !isStage(5, 4)) {
                            this.loadStageAssets(13);
                            setPhase(13);
                        } else {
                            Image image = null;
                            // The illustration shows the next chapter: cell (0, 0) loads 01, cell
                            // (1, 4) loads 02, and so on. setPhase(32) runs before
                            // loadStageAssets(32), so previousState is 25 and the next briefing or
                            // the ending text is chosen.
                            if (isStage(0, 0)) {
                                image = GraphicsUtil.loadImage("/chahua/01.png");
                            } else if (isStage(1, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/02.png");
                            } else if (isStage(2, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/03.png");
                            } else if (isStage(3, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/04.png");
                            } else if (isStage(4, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/05.png");
                            }
                            storyImage = image;
                            setPhase(32);
                            this.loadStageAssets(32);
                        }
                        MusicPlayer.stopPlayer();
                        break;
                    }
                    // isSolid is true when the tile under the feet is not 0, 1 or 4. A grounded
                    // player there, not on the boat or train, drops into falling state 14 and a
                    // debug line is printed.
                    if (!this.onTrain && !this.onBoat && isSolid(player.posX, player.posY - 4) && playerState != 13 && playerState != 14 && playerState != 16 && playerState != 18) {
                        System.out.println("悬空跳");
                        setState(14);
                    }
                }
                break;
            case 26:
                // State 26 only drops key input. Nothing else happens in it.
                this.clearKeyState();
                break;
            case 30:
                // Back from the score screen returns to previousState.
                if ((this.inputFlags & 8192) != 0) {
                    setPhase(previousState);
                }
                break;
            case 32:
                // The story screen is skipped with #, but only when none of down, 8, the left soft
                // key, 5 or select is pressed or held in the same frame.
                if ((this.inputFlags & 256) == 0 && (this.heldKeys & 256) == 0 &&
                        (this.inputFlags & 131072) == 0 && (this.heldKeys & 131072) == 0 &&
                        (this.inputFlags & 4096) == 0 && (this.heldKeys & 4096) == 0 &&
                        (this.inputFlags & 262144) == 0 && (this.heldKeys & 262144) == 0 &&
                        (this.inputFlags & 32) == 0 && (this.heldKeys & 32) == 0 &&
                        ((this.inputFlags & 2048) != 0 || (this.heldKeys & 2048) != 0)) {
                    // After the ending text in cell (5, 4), the run ends: stage resources are
                    // freed, globals reset and the main menu returns.
                    if (isStage(5, 4)) {
                        this.releaseByLevel(25);
                        this.releaseByLevel(32);
                        resetGlobals();
                        this.resetLevel();
                        setPhase(2);
                    } else {
                        // Entering cell (1, 0) with active set and no story purchase requests
                        // purchase 0. run handles the result after this paint, and # must be
                        // pressed again to go on.
                        if (active && isStage(1, 0) && !this.clearedFlagA) {
                            bestKills = 0;
                            this.actionPending = true;
                            break;
                        }
                        this.loadStageAssets(13);
                        setPhase(13);
                        MusicPlayer.stopPlayer();
                    }
                    // The scroll start is restored so the next story screen begins from the
                    // bottom.
                    this.storyScrollY = GameConfig.screenHeight - 40;
                    MusicPlayer.stopPlayer();
                    if (storyImage != null) {
                        storyImage = null;
                    }
                }
                break;
            default:
                break;
        }

        switch (screenState) {
            case 1:
                // The splash screen stays up until splashTicks goes past 40. Its images are then
                // released before the next screen loads.
                if (splashTicks >= 41) {
                    splashTicks = 0;
                    for (int i = 0; i < 2; i++) {
                        this.loadingImages[i] = null;
                    }
                    this.loadStageAssets(4);
                    setPhase(4);
                }
                splashTicks++;
                break;
            case 25:
                // The world only advances while no rank message is showing, so that message pauses
                // play.
                if (countActiveRanks() <= 0) {
                    // 地图的偏移
                    if (cameraMoving && TileMap.offsetX < stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth &&
                            player.posX - TileMap.offsetX >= 2 * GameConfig.screenWidth / 3) {
                        TileMap.offsetX += 8;
                    }
                    if (TileMap.offsetX < 0) {
                        TileMap.offsetX = 0;
                    }
                    if (stage != null && TileMap.offsetX >= stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
                        TileMap.offsetX = stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth;
                    }
                    // bgOffsetX wraps to 0 when it reaches the level width minus the screen width.
                    // Only chapter 4 advances it, by 16 per frame below.
                    if (TileMap.bgOffsetX >= stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
                        TileMap.bgOffsetX = 0;
                    }
                    // Keeps the player between 10 px from the left edge and 10 px from the right
                    // edge of the view, and at least 20 px below its top.
                    if (player.posX - TileMap.offsetX < 10) {
                        player.posX = 10 + TileMap.offsetX;
                    }
                    if (player.posX - TileMap.offsetX > GameConfig.screenWidth - 10) {
                        player.posX = GameConfig.screenWidth - 10 + TileMap.offsetX;
                    }
                    if (player.posY - TileMap.offsetY < 20) {
                        player.posY = 20 + TileMap.offsetY;
                    }
                    if (StageLoader.chapter == 4) {
                        TileMap.bgOffsetX += 16;
                    }
                    // Close to an enemy or a hostage, a standing player switches to state 4 and a
                    // walking one (6 or 7) to state 15. handleAction returns them to normal when
                    // that animation finishes.
                    if (isEnemyNear() || isNpcNear()) {
                        if (playerState == 0) {
                            setState(4);
                        } else if (playerState == 6 || playerState == 7) {
                            setState(15);
                        }
                    }

                    // Finished effects are dropped, except those using yanyanSprite, which stay in
                    // the list.
                    for (int i = 0; i < itemList.size(); i++) {
                        AnimatedSprite sprite = (AnimatedSprite) itemList.get(i);
                        if (sprite.isFinished() && !sprite.spriteData.equals(this.yanyanSprite)) {
                            itemList.remove(sprite);
                        }
                    }

                    // A power mode ends when its counter runs out: ammoRed for mode 1, ammoBlue
                    // for mode 2. The player then goes back to attack mode 1 and weaponIndex restarts at
                    // 0. The counters are decremented further down.
                    if (weaponType != 0) {
                        // The ammo check for weapon type 1 is skipped while clearedFlagB is set,
                        // so that weapon is kept for good.
                        if (weaponType == 1 && !this.clearedFlagB) {
                            if (ammoRed <= 0) {
                                weaponIndex = 0;
                                player.attack = 1;
                                loadGunImages(1);
                                weaponType = 0;
                                shotKind = 1;
                            }
                        } else if (weaponType == 2 && ammoBlue <= 0) {
                            weaponIndex = 0;
                            player.attack = 1;
                            loadGunImages(1);
                            weaponType = 0;
                            shotKind = 1;
                        }
                    }

                    // 移除越界士兵
                    for (int i = 0; i < StageLoader.enemies.size(); i++) {
                        // Enemies closer than 10 px to the level's left edge, or 15 px to its
                        // right edge, are dropped.
                        Soldier enemy = (Soldier) StageLoader.enemies.get(i);
                        if (enemy.posX < 10 || enemy.posX > stage.collisionMap.pixelWidths[0] - 15) {
                            StageLoader.enemies.remove(enemy);
                        }
                    }

                    // updateFrame advances the effects and thrown objects before they are moved
                    // and tested below.
                    this.updateFrame();

                    // Tests enemy shots against the player. The first overlapping shot goes to
                    // tryHitPlayer and the scan stops, so at most one shot is tested for a hit per
                    // frame.
                    int bulletIndex = 0;
                    while (true) {
                        if (bulletIndex >= enemyList.size()) {
                            Mover projectile;
                            for (int i = 0; i < thrownList.size() &&
                                    ((projectile = (Mover) thrownList.get(i)).friendly || !this.collides(player, projectile)); i++) {
                            }
                            break;
                        }
                        AnimatedSprite bullet = (AnimatedSprite) enemyList.get(bulletIndex);
                        if (this.collides(player, bullet)) {
                            this.tryHitPlayer(player, bullet);
                            break;
                        }
                        bulletIndex++;
                    }

                    // Scene objects within 20 px of the view are updated by type: 5 breaks apart,
                    // 6 toggles on a timer, and 3 and 4 are hostages.
                    for (int i = 0; i < StageLoader.sceneObjects.size(); i++) {
                        Soldier item = (Soldier) StageLoader.sceneObjects.get(i);
                        if (isOnScreen(item.posX, item.posY, 20)) {
                            if (item.unitType != 3 && item.unitType != 4) {
                                // Type 5: once its health is 0 and checkCollisions reports contact
                                // while on animation 0, it switches to animation 1 and spawns two
                                // effects. When that animation finishes, it rests on animation 2.
                                if (item.unitType == 5) {
                                    if (item.checkCollisions(item) && item.getAnimation() == 0 && item.health == 0) {
                                        item.selectAnimation(1);
                                        item.setFrame(item.frameIndex);
                                        addEffect(item.posX, item.posY, this.smallBandSprite);
                                        addEffect(item.posX, item.posY, this.yanyanSprite);
                                    } else if (item.finished && item.getAnimation() == 1) {
                                        item.selectAnimation(2);
                                        item.setFrame(item.frameIndex);
                                    }
                                } else if (item.unitType == 6) {
                                    if (item.isFinished()) {
                                        item.animating = false;
                                    }
                                    if (item.tickCount == 0) {
                                        item.stateStartTime = System.currentTimeMillis();
                                    }
                                    // Whole seconds are compared, so the switch happens once 3000
                                    // ms have passed: 2999 ms gives 2, which is not above 2. The
                                    // break leaves the loop, so later scene objects are not
                                    // updated this frame.
                                    if ((System.currentTimeMillis() - item.stateStartTime) / 1000L > 2L) {
                                        item.animating = true;
                                        item.stateStartTime = 0L;
                                        item.tickCount = 0;
                                        item.selectAnimation(item.getAnimation() == 0 ? 1 : 0);
                                        break;
                                    }
                                    item.tickCount++;
                                }
                            } else if (!item.checkCollisions(item) && !isNpcNear() || item.getAnimation() != (item.facingLeft ? 0 : 5)) {
                                if (item.getAnimation() == (item.facingLeft ? 1 : 6) && item.finished) {
                                    item.selectAnimation(item.facingLeft ? 3 : 8);
                                    item.setFrame(item.frameIndex);
                                } else if (item.getAnimation() == (item.facingLeft ? 3 : 8)) {
                                    if (item.facingLeft) {
                                        item.posX -= 10;
                                    } else if (!item.facingLeft) {
                                        item.posX += 10;
                                    }
                                }
                            } else {
                                item.selectAnimation(item.facingLeft ? 1 : 6);
                                item.setFrame(item.frameIndex);
                                // Freeing a hostage awards 1000 points through a kind-1 popup,
                                // which adds to hostageScore once the popup ends.
                                Effect effect = new Effect(1000, item.posX, item.posY);
                                effect.kind = 1;
                                scorePopups.add(effect);
                                if (StageLoader.chapter == 0) {
                                    // Chapter 0 drops item 6, which collectWeapon turns into
                                    // weapon type 1. Other chapters drop the item type returned by
                                    // randomRange(6, 8).
                                    this.dropItem(item.posX, item.posY, 6);
                                } else {
                                    this.dropItem(item.posX, item.posY, GraphicsUtil.randomRange(6, 8));
                                }
                            }
                        }
                    }

                    // After a hit, hurt stays set for 31 frames.
                    if (player.hurt) {
                        player.hurtTicks++;
                        if (player.hurtTicks > 30) {
                            player.hurtTicks = 0;
                            player.hurt = false;
                        }
                    }

                    // The power-up lasts 120 whole seconds from bestTime.
                    if (player.invincible && (System.currentTimeMillis() - bestTime) / 1000L > 120L) {
                        player.invincible = false;
                        bestTime = 0L;
                    }

                    for (int i = 0; i < impactList.size(); i++) {
                        AnimatedSprite sprite = (AnimatedSprite) impactList.get(i);
                        if (sprite.isFinished()) {
                            impactList.remove(sprite);
                        }
                    }

                    // updateSprites handles landing, cover and enemy contact for both shot lists.
                    // The player hit test for enemy shots has already run above.
                    this.updateSprites(bulletList);
                    this.updateSprites(enemyList);

                    boatFollow:
                    {
                        if (this.onBoat) {
                            if (confirmExit) {
                                break boatFollow;
                            }
                            // Measured before the boat moves this frame. A player more than 75 px
                            // from the boat is pushed 16 px against the way they face, so a walk
                            // off the deck is undone.
                            boolean farFromBoat = Math.abs(player.posX - this.boatSprite.posX) > 75;
                            // With the level's right end in view, the boat keeps moving 4 px per
                            // frame while still on screen, carrying the player but not the camera.
                            if (TileMap.offsetX >= stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
                                if (this.boatSprite.posX - TileMap.offsetX < GameConfig.screenWidth) {
                                    this.boatSprite.posX += 4;
                                    player.posX += 4;
                                }
                            } else if (!isStage(2, 1) && !isStage(2, 3)) {
                                if (isStage(2, 2) || isStage(2, 4)) {
                                    if (this.boatSprite.posX < (isStage(2, 2) ? 985 : 735)) {
                                        TileMap.offsetX += 4;
                                        this.boatSprite.posX += 4;
                                        player.posX += 4;
                                    } else if (this.boatSprite.posX >= (isStage(2, 2) ? 985 : 735)) {
                                        this.boatSprite.posX = isStage(2, 2) ? 985 : 735;
                                    }
                                }
                            } else {
                                TileMap.offsetX += 4;
                                this.boatSprite.posX += 4;
                                player.posX += 4;
                            }
                            if (farFromBoat) {
                                player.posX += player.mirrored ? 16 : -16;
                            }
                        }
                        // On the train, a player 80 px or more from it is pushed 16 px back
                        // against the way they face.
                        if (this.onTrain && Math.abs(player.posX - this.smallTrainSprite.posX) >= 80) {
                            player.posX += player.mirrored ? 16 : -16;
                        }
                    }

                    boolean blocked = false;
                    // In chapter 2, the first type-8 enemy found decides: it is removed once 40 px
                    // past the view's left edge, or it stops the camera while in the left half of
                    // the view.
                    if (StageLoader.chapter == 2) {
                        for (int i = 0; i < StageLoader.enemies.size(); i++) {
                            Soldier enemy = (Soldier) StageLoader.enemies.get(i);
                            if (enemy.unitType == 8 && enemy.posX - TileMap.offsetX < -40) {
                                StageLoader.enemies.remove(enemy);
                                break;
                            }
                            if (enemy.unitType == 8 && enemy.posX - TileMap.offsetX < GameConfig.screenWidth / 2) {
                                blocked = true;
                                break;
                            }
                        }
                    }
                    cameraMoving = !blocked;

                    // The boss also stops the camera: in cell (2, 4) once it is within 102 px of
                    // the view's left edge, and in cell (4, 4) once the small train is within 125
                    // px.
                    if (isStage(2, 4)) {
                        if (this.bossEnemy != null && this.bossEnemy.posX - TileMap.offsetX < 102) {
                            cameraMoving = false;
                        }
                    } else if (isStage(4, 4) && this.smallTrainSprite != null && this.smallTrainSprite.posX - TileMap.offsetX < 125) {
                        cameraMoving = false;
                    }

                    // When the tile 4 px above the feet has value 0 or 2, the player is pushed 6
                    // px against the way they face: +6 when mirrored, -6 otherwise.
                    tryMove(6);

                    // The boss intro fires once, when the boss comes within screenWidth - margin
                    // of the view. A margin of -15 fires while the boss is still up to 15 pixels
                    // past the right edge, and 40 waits until it is 40 pixels inside. It sets
                    // bossIntroShowing, which the input code for state 25 handles.
                    if (this.bossEnemy != null && !bossSpawned) {
                        int bossX = this.bossEnemy.posX;
                        int margin;
                        if (StageLoader.chapter == 4) {
                            margin = -15;
                        } else {
                            margin = 40;
                        }
                        if (bossX - TileMap.offsetX < GameConfig.screenWidth - margin) {
                            bossSpawned = true;
                            bossIntroShowing = true;
                            player.mirrored = false;
                            setState(0);
                            this.bossEnemy.setAnimation(6);
                            this.bossEnemy.selectFrame(this.bossEnemy.frameIndex);
                        }
                    }

                    ObjectList projectiles = thrownList;
                    for (int i = 0; i < projectiles.size(); i++) {
                        Mover projectile = (Mover) projectiles.get(i);
                        projectile.move(8);
                        int x = projectile.posX;
                        int y = projectile.posY;
                        // A thrown object lands on a tile of value 0, or at the stage ground line
                        // spawnPoints[chapter][area][1].
                        if (stage.collisionMap.pixelToTileValue(x, y) == 0 ||
                                y >= GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1]) {
                            int groundY;
                            // Above the ground line, it rests on the tile row from
                            // computeTileCode, converted to pixels minus the draw offset. At or
                            // below the line, it rests on the line itself. An explosive one
                            // explodes 5 px below that point.
                            if (y <= GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1]) {
                                groundY = TileMap.tileToPixel(computeTileCode(projectile), TileMap.TILE_SIZE) - TileMap.TILE_DRAW_OFFSET;
                            } else {
                                groundY = GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1];
                            }
                            if (projectile.explosive) {
                                this.explosionPending = true;
                                this.addExplosion(x, groundY + 5, projectile.friendly);
                            }
                            projectiles.remove(projectile);
                        }
                        // An on-screen cover object (unitType 5) touching it also makes an
                        // explosion and removes it.
                        for (int k = 0; k < StageLoader.sceneObjects.size(); k++) {
                            if (hitsSoldier(projectile, (Soldier) StageLoader.sceneObjects.get(k))) {
                                this.addExplosion(projectile.posX, projectile.posY + 5, projectile.friendly);
                                this.explosionPending = true;
                                projectiles.remove(projectile);
                            }
                        }
                    }

                    // One round is drained per frame for each slot of the selected weapon's kind.
                    // With 200 rounds and 80 ms frames, the weapon lasts about 16 s.
                    if (weaponType == 1) {
                        for (int i = 0; i < weaponSlots.size(); i++) {
                            AnimatedSprite hud = (AnimatedSprite) weaponSlots.get(i);
                            if (hud.getAnimation() == 6 && !this.clearedFlagB) {
                                ammoRed--;
                            }
                        }
                    } else if (weaponType == 2) {
                        for (int i = 0; i < weaponSlots.size(); i++) {
                            AnimatedSprite hud = (AnimatedSprite) weaponSlots.get(i);
                            if (hud.getAnimation() == 7) {
                                ammoBlue--;
                            }
                        }
                    }

                    // Slots whose ammo has run out are dropped. The switch back to the default gun
                    // happens at the ammo check near the top of the next frame.
                    if (weaponType != 0) {
                        for (int i = 0; i < weaponSlots.size(); i++) {
                            AnimatedSprite hud = (AnimatedSprite) weaponSlots.get(i);
                            int animation = hud.getAnimation();
                            if (animation == 6) {
                                if (ammoRed <= 0 && !this.clearedFlagB) {
                                    weaponSlots.remove(hud);
                                }
                            } else if (animation == 7 && ammoBlue <= 0) {
                                weaponSlots.remove(hud);
                            }
                        }
                    }

                    // 到达提示位置时显示提示
                    if (StageLoader.chapter == 0) {
                        // clampColumn gives the player's tile column. A hint at column c fires
                        // when the player stands in column c - 1: a hint at column 8 fires in
                        // column 7.
                        int column = stage.collisionMap.clampColumn(player.posX, TileMap.TILE_SIZE);
                        for (int i = 0; i < tipTiles.length; i++) {
                            if (tipTiles[i][0] == column + 1 && !tipShown[i] && playerState != 13 && playerState != 14) {
                                messageVisible = true;
                                optionIndex = i;
                                tipText = controlTips[i];
                                if (StageLoader.chapter == 0) {
                                    AnimatedSprite hint = new AnimatedSprite();
                                    hint.spriteData = this.anjianSprite;
                                    hint.setPosition(tipTiles[i][0] * TileMap.TILE_SIZE, tipTiles[i][1] * TileMap.TILE_SIZE);
                                    hint.selectAnimation(tipAnimations[i]);
                                    hint.selectFrame(hint.frameIndex);
                                    StageLoader.keyHints.add(hint);
                                }
                                // The hint is marked as shown, and the player is stopped standing
                                // with shots aimed right until the matching key is pressed.
                                tipShown[i] = true;
                                setState(0);
                                setShotDirection(1);
                            }
                        }
                    }

                    // Ending waves. In cell (2,4), a pair of popups from random sides comes every
                    // 6 s and ambushCount grows by 2. In cell (3,4), a single popup comes after 4 s,
                    // only while ambushCount is 0. elapsed only marks the first frame of each wait.
                    if (endingShown && !confirmExit) {
                        if (this.bossEnemy == null) {
                            endingShown = false;
                        }
                        // Cell (2, 4) waits 6 whole seconds between waves. Then randomRange
                        // chooses a pair of type-2 soldiers on sprite 1 or a pair of type-3
                        // soldiers on sprite 2.
                        if (StageLoader.chapter == 2 && StageLoader.area == 4) {
                            if (elapsed == 0) {
                                specialStartTime = System.currentTimeMillis();
                            }
                            if ((System.currentTimeMillis() - specialStartTime) / 1000L >= 6L) {
                                // Each soldier of the pair picks its side separately, 10 px left
                                // of the view or 20 px past its right edge, so both can come from
                                // the same side.
                                if (GraphicsUtil.randomRange(0, 1) == 0) {
                                    spawnSoldier(2, 0, GraphicsUtil.randomRange(0, 1) == 0 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 2, 1);
                                    spawnSoldier(2, 0, GraphicsUtil.randomRange(0, 1) == 1 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 2, 1);
                                } else {
                                    spawnSoldier(3, 0, GraphicsUtil.randomRange(0, 1) == 0 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 6, 2);
                                    spawnSoldier(3, 0, GraphicsUtil.randomRange(0, 1) == 1 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 6, 2);
                                }
                                ambushCount += 2;
                                specialStartTime = 0L;
                                elapsed = 0;
                            } else {
                                elapsed++;
                            }
                        } else if (StageLoader.chapter == 3 && StageLoader.area == 4 && ambushCount == 0) {
                            if (elapsed == 0) {
                                specialStartTime = System.currentTimeMillis();
                            }
                            if ((System.currentTimeMillis() - specialStartTime) / 1000L >= 4L) {
                                spawnSoldier(3, 0, -10 + TileMap.offsetX, GameConfig.spawnPoints[3][4][1], 2, 0);
                                ambushCount++;
                                specialStartTime = 0L;
                                elapsed = 0;
                            } else {
                                elapsed++;
                            }
                        }
                    }

                    if (player != null) {
                        // Checks for an ambush tile at the player's feet after the rest of the
                        // update.
                        this.checkAmbushTile(player.posX, player.posY);
                    }

                    if (this.explosionPending) {
                        // Runs one step of the shake per frame until shakeScreen clears
                        // explosionPending.
                        this.shakeScreen();
                    }
                }
                break;
            default:
                break;
        }

        // Drawing comes after input and simulation. paintState also advances some timers and
        // animations.
        paintState(screenState);
        // Keys are dropped only on frames where releasedKeys was set. releasedKeys itself is reset every
        // frame.
        if (this.releasedKeys != 0) {
            this.pressedKeys = 0;
        }
        this.releasedKeys = 0;
        graphics = null;
    }

    /**
     * Draws one frame for the given screen state. Several states also advance their own timers and
     * scroll positions here (stateTimer, introTimer, storyScrollY, clearSlideX, fireCooldown, bossIntroFrames),
     * so calling this twice per frame runs those animations at double speed.
     */
    private void paintState(int state) {
        switch (state) {
            case 1:
                fillBackground(16777215);
                if (splashTicks < 20) {
                    // Shift binds looser than minus, so this is (width - image width) >> 1, which
                    // centres the image. Manipulation 0 leaves the image unflipped.
                    directGraphics.drawImage(loadingImages[0], GameConfig.screenWidth - loadingImages[0].getWidth() >> 1,
                            GameConfig.screenHeight - loadingImages[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT, 0);
                } else if (splashTicks < 40) {
                    directGraphics.drawImage(loadingImages[1], GameConfig.screenWidth - loadingImages[1].getWidth() >> 1,
                            GameConfig.screenHeight - loadingImages[1].getHeight() >> 1, Graphics.TOP | Graphics.LEFT, 0);
                }
                break;
            case 2:
                drawMainMenu();
                return;
            // Music prompt. The first label sits at the bottom left and the second at the bottom
            // right, over the soft keys that answer it in paint.
            case 4:
                fillBackground(0);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(16749782);
                graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50?",
                        GameConfig.screenWidth / 2 - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50?") / 2,
                        GameConfig.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                // Left label pinned to the bottom-left at screenHeight minus the font height.
                graphics.drawString("\u662f", 0, GameConfig.screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            case 5:
                drawSoundOption();
                return;
            case 6:
            case 7:
                drawTextPage();
                return;
            case 8:
                // Exit prompt, drawn with the same two bottom-corner labels as the music prompt.
                fillBackground(0);
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u9000\u51fa\uff1f",
                        GameConfig.screenWidth / 2 - font.stringWidth("\u662f\u5426\u9000\u51fa\uff1f") / 2,
                        GameConfig.screenHeight / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u662f", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            case 9:
                return;
            case 10:
                drawMenu();
                return;
            case 11: {
                // Two 58 by 28 frames side by side in menuImages[4], drawn as the two title
                // buttons at x 55 and x 120.
                int[][] buttonFrames = new int[][]{
                        {0, 0, 58, 28},
                        {58, 0, 58, 28},
                };
                fillBackground(0);
                directGraphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT, 0);
                // menuImages[6] is drawn twice, at x 0 and at half the width, to cover the strip
                // below menuImages[0].
                directGraphics.drawImage(menuImages[6], 0, menuImages[0].getHeight(), Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(menuImages[6], GameConfig.screenWidth / 2, menuImages[0].getHeight(), Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(menuImages[2], GameConfig.screenWidth / 2 - menuImages[2].getWidth() / 2,
                        GameConfig.screenHeight - 115, Graphics.TOP | Graphics.LEFT, 0);
                // backSprite is drawn before the buttons and frontSprite after them, so the
                // buttons appear between the two layers.
                backSprite.update();
                backSprite.draw(graphics, backSprite.posX, backSprite.posY);
                if (stateTimer > 20) {
                    GraphicsUtil.drawSprite(graphics, menuImages[4], buttonFrames, 0, 55, 280, 0);
                }
                if (stateTimer > 25) {
                    GraphicsUtil.drawSprite(graphics, menuImages[4], buttonFrames, 1, 120, 280, 0);
                }
                if (stateTimer > 35) {
                    // Once stateTimer passes 35, promptBlinkOn flips each time stateTimer % 6 == 4, so the
                    // prompt blinks with a 12-frame period. It is also checked against the live
                    // screenState because the state being painted can differ from it.
                    if (stateTimer % 6 == 4) {
                        promptBlinkOn = !promptBlinkOn;
                    }
                    if (promptBlinkOn && screenState == 11) {
                        directGraphics.drawImage(menuImages[1], GameConfig.screenWidth / 2 - menuImages[1].getWidth() / 2,
                                GameConfig.screenHeight - 130, Graphics.TOP | Graphics.LEFT, 0);
                    }
                }
                stateTimer++;
                frontSprite.update();
                frontSprite.draw(graphics, frontSprite.posX, frontSprite.posY);
                stepTransition();
                return;
            }
            case 12:
                drawLevelSelect();
                return;
            case 13:
                updateLoading();
                return;
            case 15:
                // Sound options over the stage, reached from the in-game menu.
                fillBackground(0);
                stage.render(graphics);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawSoundOption();
                return;
            case 16:
                return;
            case 17:
                fillBackground(0);
                // Once the intro sprite has finished, it stops updating and its last frame is
                // held. On the 21st frame after that, the main-menu images load and the title
                // screen (state 11) follows.
                if (!introFinished) {
                    introSprite.update();
                }
                introSprite.draw(graphics, introSprite.posX, introSprite.posY);
                if (introSprite.finished) {
                    introFinished = true;
                    introTimer++;
                    if (introTimer > 20) {
                        introTimer = 0;
                        loadStageAssets(11);
                        setPhase(11);
                        // The intro sprite is released and set to null. loadTitleScreen builds a
                        // new one when a run ends.
                        introSprite.release();
                        introSprite = null;
                        return;
                    }
                }
                break;
            case 18: {
                // Shop: four rows 45 px apart from y 85, with item frames from hudImages[28]. It
                // uses the stage HUD images, so it is reached from gameplay or the in-game menu.
                drawBackground();
                graphics.drawImage(buttonImages[3], GameConfig.screenWidth / 2 - buttonImages[3].getWidth() / 2, 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(hudImages[27], GameConfig.screenWidth / 2 - hudImages[27].getWidth() / 2, 15, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(mainMenuImages[0], GameConfig.screenWidth / 2 - mainMenuImages[0].getWidth() / 2,
                            85 + i * 45, Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < 4; i++) {
                    GraphicsUtil.drawSprite(graphics, hudImages[28], GameConfig.tankRects, i, 88, 90 + i * 45, 0);
                }
                // the selection cursor blinks every other frame
                if (blinkOn = !blinkOn) {
                    graphics.drawImage(mainMenuImages[1], 1 + GameConfig.screenWidth / 2 - mainMenuImages[1].getWidth() / 2,
                            89 + cursorY * 45, Graphics.TOP | Graphics.LEFT);
                }
                drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
                drawImageIfLoaded(buttonImages[0], 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 0);
                // The already-bought box is drawn over the rows until the next back press clears
                // alreadyBought.
                if (alreadyBought) {
                    GraphicsUtil.drawBorderedRect(graphics, 1, GameConfig.screenHeight / 2 - 10, GameConfig.screenWidth - 2, 30,
                            4603198, GameConfig.bgColors);
                    graphics.setColor(16777215);
                    graphics.drawString("\u5df2\u8d2d\u4e70,\u65e0\u987b\u91cd\u590d\u8d2d\u4e70",
                            GameConfig.screenWidth / 2
                                    - font.stringWidth("\u5df2\u8d2d\u4e70,\u65e0\u987b\u91cd\u590d\u8d2d\u4e70") / 2,
                            GameConfig.screenHeight / 2 - 5, Graphics.TOP | Graphics.LEFT);
                }
                return;
            }
            case 19:
                // Text page drawn over the rendered stage.
                fillBackground(0);
                stage.render(graphics);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawTextPage();
                break;
            case 24:
                return;
            case 25: {
                fillBackground(0);
                // Drawing stops before the HUD while no stage exists, as between loading ticks 10
                // and 15.
                if (stage == null) {
                    return;
                }
                stage.render(graphics);
                // Enemies update only when within 10 px of the view or airborne, and not at all
                // during the boss intro or the continue prompt.
                if (!bossIntroShowing && !confirmExit) {
                    for (int i = 0; i < StageLoader.enemies.size(); i++) {
                        Soldier soldier = (Soldier) StageLoader.enemies.get(i);
                        boolean onScreen = isOnScreen(soldier.posX, soldier.posY, 10);
                        if (onScreen || soldier.airborne) {
                            soldier.update(soldier);
                        }
                    }
                    // score popups: blink, rise, then add their value to the tallies
                    for (int i = 0; i < scorePopups.size(); i++) {
                        Effect popup = (Effect) scorePopups.get(i);
                        popup.age++;
                        if (popup.visible) {
                            GraphicsUtil.drawNumber(graphics, hudImages[GraphicsUtil.randomRange(0, 1) == 0 ? 12 : 18],
                                    GameConfig.soldierRects, popup.value, popup.x - 20 - TileMap.offsetX,
                                    popup.y - 50 - TileMap.offsetY, 8);
                        }
                        // A popup blinks on ages 1 to 14. On ages 15 to 24 it shows and rises 10
                        // px per frame, 100 px in total. At age 25 it adds its value to a tally
                        // and is removed, and i-- keeps the next popup from being skipped.
                        if (popup.age < 15) {
                            popup.visible = !popup.visible;
                        } else if (popup.age < 25) {
                            popup.visible = true;
                            popup.y -= 10;
                        } else if (popup.age < 40) {
                            if (popup.kind == 0) {
                                stageScore += popup.value;
                            } else if (popup.kind == 1) {
                                hostageScore += popup.value;
                            } else if (popup.kind == 2) {
                                bossScore += popup.value;
                            }
                            scorePopups.remove(popup);
                            i--;
                        }
                    }
                }
                // handleAction advances the player's current action after the enemies and before
                // the HUD.
                handleAction(playerState);
                // Once all enemies are gone and the exit has not fired, a go arrow at the right
                // edge moves 8 px, flipping when arrowBlinkCounter % 6 is 4.
                if (!canAdvance) {
                    if (StageLoader.enemies.size() == 0) {
                        if (arrowBlinkCounter % 6 == 4) {
                            arrowShifted = !arrowShifted;
                        }
                        directGraphics.drawImage(hudImages[5], GameConfig.screenWidth - hudImages[5].getWidth() - 10
                                + (arrowShifted ? 4 : -4), GameConfig.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT, 0);
                    }
                    if (++arrowBlinkCounter > 1000) {
                        arrowBlinkCounter = 0;
                    }
                }
                // Top-left HUD: frame and head icon, then the grenade and weapon boxes at y 53
                // with their counts.
                directGraphics.drawImage(hudImages[24], 1, 1, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(smallHeadIcon, 2, 2, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(hudImages[23], 1, 53, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(hudImages[23], 53, 53, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(hudImages[1], 2, 56, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(hudImages[2], 55, 57, Graphics.TOP | Graphics.LEFT, 0);
                GraphicsUtil.drawNumber(graphics, hudImages[10], GameConfig.explosionRects, grenades, 27, 59, 8);
                // With weapon type 1 and clearedFlagB set, the unlimited icon replaces the ammo
                // count.
                if (weaponType != 0) {
                    if (clearedFlagB && weaponType == 1) {
                        directGraphics.drawImage(hudImages[29], 72, 55, Graphics.TOP | Graphics.LEFT, 0);
                    } else {
                        GraphicsUtil.drawNumber(graphics, hudImages[10], GameConfig.explosionRects, weaponType == 1 ? ammoRed : ammoBlue,
                                75, 60, 8);
                    }
                }
                directGraphics.drawImage(hudImages[3], 56, 20, Graphics.TOP | Graphics.LEFT, 0);
                GraphicsUtil.drawNumber(graphics, hudImages[9], GameConfig.explosionRects, BoyPlayer.lives, 71, 20, 8);
                // Health and armor pips are placed 7 px apart starting at x 56. Their count is the
                // raw value, so a negative value draws nothing.
                for (int i = 0; i < player.health; i++) {
                    GraphicsUtil.drawSprite(graphics, hudImages[0], GameConfig.gunRects, 0, 56 + i * 7, 31, 0);
                }
                for (int i = 0; i < player.armor; i++) {
                    GraphicsUtil.drawSprite(graphics, hudImages[0], GameConfig.gunRects, 4, 56 + i * 7, 41, 0);
                }
                GraphicsUtil.drawNumber(graphics, hudImages[11], GameConfig.explosionRects, getScore(), 60, 5, 9);
                // Two slots anchored top-right, side by side at the right edge.
                directGraphics.drawImage(hudImages[4], GameConfig.screenWidth, 1, Graphics.TOP | Graphics.RIGHT, 0);
                directGraphics.drawImage(hudImages[4], GameConfig.screenWidth - hudImages[4].getWidth(), 1, Graphics.TOP | Graphics.RIGHT, 0);
                // Weapon icons are drawn for weaponSlots entries 1 and 2 only. Entry 0 gets none.
                // animIndex 6 selects hudImages[17]. Lists of any other size show no icon.
                if (weaponSlots.size() == 2) {
                    int allyState = ((AnimatedSprite) weaponSlots.get(1)).animIndex;
                    directGraphics.drawImage(allyState == 6 ? hudImages[17] : hudImages[16], GameConfig.screenWidth - 5, 4, Graphics.TOP | Graphics.RIGHT, 0);
                } else if (weaponSlots.size() == 3) {
                    int allyState = ((AnimatedSprite) weaponSlots.get(1)).animIndex;
                    int secondAllyState = ((AnimatedSprite) weaponSlots.get(2)).animIndex;
                    directGraphics.drawImage(allyState == 6 ? hudImages[17] : hudImages[16], GameConfig.screenWidth - 5, 4, Graphics.TOP | Graphics.RIGHT, 0);
                    directGraphics.drawImage(secondAllyState == 6 ? hudImages[17] : hudImages[16],
                            GameConfig.screenWidth - hudImages[4].getWidth() - 7, 4, Graphics.TOP | Graphics.RIGHT, 0);
                }
                directGraphics.drawImage(hudImages[26], GameConfig.screenWidth - 60 - 7, GameConfig.screenHeight - 30 + 10, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(hudImages[26], GameConfig.screenWidth - 120 + 20, GameConfig.screenHeight - 30 + 10, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(hudImages[7], GameConfig.screenWidth - 60 + 15, GameConfig.screenHeight - 30 + 15, Graphics.TOP | Graphics.RIGHT, 0);
                directGraphics.drawImage(weaponType == 0 ? hudImages[6] : weaponType == 1 ? hudImages[17] : hudImages[16],
                        GameConfig.screenWidth - 120 + 50, GameConfig.screenHeight - 30 + 15, Graphics.TOP | Graphics.RIGHT, 0);
                // minimap at the bottom of the screen
                int mapW = stage.collisionMap.pixelWidths[0];
                int mapH = stage.collisionMap.pixelHeights[0];
                directGraphics.drawImage(hudImages[25], 30, GameConfig.screenHeight - 30 + 5, Graphics.TOP | Graphics.LEFT, 0);
                graphics.setColor(65280);
                // Positions are scaled into a 90 by 30 box at x 30. With a map 1920 px wide,
                // player x 960 gives 30 + 45 - 2 = 73 for the marker's left edge.
                graphics.fillRect(30 + player.posX * 90 / mapW - 2, player.posY * 30 / mapH + GameConfig.screenHeight - 30 - 2, 4, 4);
                // Enemy markers are red when unitType is below 100 and yellow otherwise. They are
                // skipped when the enemy is more than 10 px left of the camera.
                for (int i = 0; i < StageLoader.enemies.size(); i++) {
                    Soldier soldier = (Soldier) StageLoader.enemies.get(i);
                    if (soldier.unitType < 100) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16776960);
                    }
                    if (soldier.posX - TileMap.offsetX >= -10) {
                        graphics.fillRect(30 + soldier.posX * 90 / mapW - 2, soldier.posY * 30 / mapH + GameConfig.screenHeight - 30 - 2, 4, 4);
                    }
                }
                // Boss bar width is health * (GameConfig.screenWidth - 4) / maxHealth. For example, with a
                // width of 240, health 50 and maxHealth 100 give 118 px. The bar is full when
                // health equals maxHealth, and maxHealth must be nonzero.
                if (endingShown && bossEnemy != null) {
                    graphics.setColor(16777215);
                    graphics.drawRect(1, GameConfig.screenHeight - 30 - 6, GameConfig.screenWidth - 2, 6);
                    graphics.setColor(16711680);
                    graphics.fillRect(2, GameConfig.screenHeight - 30 - 4,
                            bossEnemy.health * (GameConfig.screenWidth - 4) / bossEnemy.maxHealth, 4);
                }
                // rank insignia for the current score
                int sc = getScore();
                int character = 0;
                // Thresholds are tested from the highest down. character is the frame of
                // prizeImages[9] drawn after the chain, from 0 to 16, and each band draws its own
                // bars or stars. A score below 200 draws no insignia, but frame 0 is still drawn.
                if (sc >= MilitaryRank.scores[15]) {
                    character = 16;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 5; i++) {
                        graphics.drawImage(prizeImages[4], 195 + (i << 3), 34, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[14]) {
                    character = 15;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(prizeImages[4], 200 + i * 10, 34, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[13]) {
                    character = 14;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(prizeImages[4], 208 + i * 10, 34, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[12]) {
                    character = 13;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[4], 215, 34, Graphics.TOP | Graphics.LEFT);
                } else if (sc >= MilitaryRank.scores[11]) {
                    character = 12;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[5], 193, 35, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(prizeImages[6], 200 + i * 10, 34, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[10]) {
                    character = 11;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[5], 193, 35, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(prizeImages[6], 205 + i * 10, 34, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[9]) {
                    character = 10;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[5], 193, 35, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[6], 210, 34, Graphics.TOP | Graphics.LEFT);
                } else if (sc >= MilitaryRank.scores[8]) {
                    character = 9;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[7], 193, 37, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(prizeImages[8], 200 + i * 10, 34, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[7]) {
                    character = 8;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[7], 193, 37, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(prizeImages[8], 206 + i * 10, 34, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[6]) {
                    character = 7;
                    graphics.drawImage(prizeImages[3], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[7], 193, 37, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[8], 212, 34, Graphics.TOP | Graphics.LEFT);
                } else if (sc >= MilitaryRank.scores[5]) {
                    character = 6;
                    graphics.drawImage(prizeImages[0], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(prizeImages[1], 198 + (i << 3), 32, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.drawImage(prizeImages[2], 220, 34, Graphics.TOP | Graphics.LEFT);
                } else if (sc >= MilitaryRank.scores[4]) {
                    character = 5;
                    graphics.drawImage(prizeImages[0], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(prizeImages[1], 198 + (i << 3), 32, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.drawImage(prizeImages[2], 218, 34, Graphics.TOP | Graphics.LEFT);
                } else if (sc >= MilitaryRank.scores[3]) {
                    character = 4;
                    graphics.drawImage(prizeImages[0], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[1], 198, 32, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[2], 215, 34, Graphics.TOP | Graphics.LEFT);
                } else if (sc >= MilitaryRank.scores[2]) {
                    character = 3;
                    graphics.drawImage(prizeImages[0], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(prizeImages[1], 198 + (i << 3), 32, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[1]) {
                    character = 2;
                    graphics.drawImage(prizeImages[0], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(prizeImages[1], 198 + (i << 3), 32, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= MilitaryRank.scores[0]) {
                    character = 1;
                    graphics.drawImage(prizeImages[0], 190, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(prizeImages[1], 198 + (i << 3), 32, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sc >= 200) {
                    character = 0;
                    graphics.drawImage(prizeImages[0], 190, 30, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(prizeImages[1], 198, 32, Graphics.TOP | Graphics.LEFT);
                }
                GraphicsUtil.drawSprite(graphics, prizeImages[9], GameConfig.menuRects, character, 145, 32, 0);
                directGraphics.drawImage(hudImages[20], 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 0);
                directGraphics.drawImage(hudImages[21], GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
                // Pickups touching the player are applied here, before the message box below is
                // drawn.
                checkItemPickups();
                // automatic fire
                if (!confirmExit && player.health > 0 && playerState != 5 && playerState != 12) {
                    int type = shotKind;
                    int direction = shotDirection;
                    if (!bossIntroShowing && !confirmExit) {
                        // The Mover is built from shotKind and shotDirection. Kind 1 moves 12 per
                        // step and other kinds 16, and applyFrameAlt picks the animation from
                        // angle and mode.
                        Mover mover = new Mover(type, direction);
                        mover.spriteData = cartridgeSprite;
                        if (type == 1) {
                            mover.moveStep = 12;
                        } else {
                            mover.moveStep = 16;
                        }
                        mover.friendly = true;
                        applyFrameAlt(mover);
                        // The first move happens before the muzzle position is set, so a
                        // setPosition below replaces the result of that move.
                        mover.move(mover.moveStep);
                        // mode selects the muzzle offset from the player: mode 0 sits to the left,
                        // mode 1 to the right, mode 2 above. For modes 0 and 1 in player states not
                        // listed below, setPosition is not called, so the Mover keeps whatever
                        // position it has after move().
                        switch (mover.mode) {
                            case 0:
                                if (playerState == 0) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX - 25, player.posY - 15);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX - 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX - 45, player.posY - 15);
                                    }
                                } else if (playerState == 6 || playerState == 7) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX - 25, player.posY - 15);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX - 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX - 45, player.posY - 15);
                                    }
                                } else if (playerState == 9) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX - 25, player.posY - 2);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX - 50, player.posY - 2);
                                    } else {
                                        mover.setPosition(player.posX - 45, player.posY - 2);
                                    }
                                } else if (playerState == 13 || playerState == 14) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX - 25, player.posY - 20);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX - 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX - 45, player.posY - 15);
                                    }
                                }
                                break;
                            case 1:
                                if (playerState == 0) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX + 25, player.posY - 20);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX + 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX + 45, player.posY - 15);
                                    }
                                } else if (playerState == 6 || playerState == 7) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX + 25, player.posY - 15);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX + 50, player.posY - 15);
                                    } else if (mover.angle == 2) {
                                        mover.setPosition(player.posX + 45, player.posY - 15);
                                    }
                                } else if (playerState == 9) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX + 25, player.posY - 2);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX + 50, player.posY - 2);
                                    } else {
                                        mover.setPosition(player.posX + 45, player.posY - 2);
                                    }
                                } else if (playerState == 13 || playerState == 14) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX + 25, player.posY - 20);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX + 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX + 45, player.posY - 15);
                                    }
                                }
                                break;
                            case 2:
                                mover.setPosition(player.posX, player.posY - 45);
                                break;
                            case 3:
                                if (player.mirrored) {
                                    mover.setPosition(player.posX - 15, player.posY);
                                } else {
                                    mover.setPosition(player.posX + 20, player.posY);
                                }
                                break;
                            case 4:
                                if (mover.angle == 1) {
                                    mover.setPosition(playerState == 2 ? player.posX - 5 : player.posX - 15,
                                            playerState == 2 ? player.posY - 14 : player.posY - 25);
                                } else if (mover.angle == 0) {
                                    mover.setPosition(playerState == 2 ? player.posX - 35 : player.posX - 40, player.posY - 25);
                                } else {
                                    mover.setPosition(playerState == 2 ? player.posX - 35 : player.posX - 40, player.posY - 25);
                                }
                                break;
                            case 5:
                                if (mover.angle == 1) {
                                    mover.setPosition(playerState == 19 ? player.posX + 8 : player.posX + 20,
                                            playerState == 19 ? player.posY - 20 : player.posY - 25);
                                } else {
                                    mover.setPosition(playerState == 19 ? player.posX + 30 : player.posX + 40, player.posY - 25);
                                }
                                break;
                            case 6:
                                mover.setPosition(player.posX - 25, player.posY - 10);
                                break;
                            case 7:
                                mover.setPosition(player.posX + 25, player.posY - 20);
                                break;
                            default:
                                break;
                        }
                        // The cooldown is checked before it is incremented. From zero, the first
                        // shot comes on the fifth frame and then every fourth frame, or every
                        // fifth frame in player states 6 and 7, which also use frame 18.
                        if (playerState != 6 && playerState != 7) {
                            if (fireCooldown > 3) {
                                fireCooldown = 0;
                                bulletList.add(mover);
                            }
                        } else if (fireCooldown > 4) {
                            fireCooldown = 0;
                            mover.moveStep = 18;
                            bulletList.add(mover);
                        }
                        fireCooldown++;
                    }
                }
                // drawSprites moves, draws and drops off-screen shots for both lists.
                drawSprites(bulletList);
                drawSprites(enemyList);
                // queued messages, shown one after another
                if (messageIndex < messageList.size()) {
                    String message = (String) messageList.get(messageIndex);
                    GraphicsUtil.drawBorderedRect(graphics, 1, GameConfig.screenHeight / 2 - 55, GameConfig.screenWidth - 2, 30,
                            4603198, GameConfig.bgColors);
                    graphics.setColor(16777215);
                    graphics.drawString(message, GameConfig.screenWidth / 2 - font.stringWidth(message) / 2,
                            GameConfig.screenHeight / 2 - 50, Graphics.TOP | Graphics.LEFT);
                    // Each message stays for 21 frames, about 1.7 s at 80 ms per frame. When the
                    // last one is done, the list is cleared and both counters reset.
                    if (++messageFrames > 20) {
                        messageIndex++;
                        messageFrames = 0;
                    }
                } else {
                    messageList.clear();
                    messageIndex = 0;
                    messageFrames = 0;
                }
                // The panel opens by 3 px of half-height per frame up to 15, giving a height of
                // tipBoxHalfHeight * 2 around screenHeight / 2 - 40. From 0 it fully opens on the sixth
                // frame, and the text is drawn only once it is fully open.
                if (StageLoader.chapter == 0 && messageVisible) {
                    GraphicsUtil.drawBorderedRect(graphics, 1, GameConfig.screenHeight / 2 - tipBoxHalfHeight - 40, GameConfig.screenWidth - 2,
                            tipBoxHalfHeight << 1, 4603198, GameConfig.bgColors);
                    graphics.setColor(16777215);
                    if (tipBoxHalfHeight == 15) {
                        graphics.drawString(tipText, GameConfig.screenWidth / 2 - font.stringWidth(tipText) / 2,
                                GameConfig.screenHeight / 2 - 50, Graphics.TOP | Graphics.LEFT);
                    }
                    tipBoxHalfHeight += 3;
                    if (tipBoxHalfHeight >= 15) {
                        tipBoxHalfHeight = 15;
                    }
                }
                // stage clear: banner slides in, then the score panel
                if (!canAdvance && (isStage(1, 4) || isStage(3, 4) || isStage(2, 4) || isStage(5, 4)
                        || isStage(4, 4)) && bossEnemy == null && countActiveRanks() == 0) {
                    // Stage clear for the last area of chapters 1 to 5, once the boss is gone and
                    // no rank message shows. Enemies are cleared and the player forced to stand on
                    // each such frame.
                    StageLoader.enemies.clear();
                    setState(0);
                    if (clearStep == 0) {
                        GraphicsUtil.drawSprite(graphics, hudImages[19], GameConfig.bannerRects, 0, slideStartX - clearSlideX,
                                GameConfig.screenHeight / 2 - 10, 0);
                        // The banner moves 15 px per frame until its right edge passes x 0. With
                        // slideStartX 240 and a 200 px banner, that needs clearSlideX 440 or more,
                        // reached at 450 on the 30th frame.
                        clearSlideX += 15;
                        if (slideStartX - clearSlideX <= -hudImages[19].getWidth()) {
                            clearSlideX = 0;
                            clearStep = 1;
                        }
                    } else if (clearStep == 1) {
                        graphics.setColor(16777215);
                        drawPanel(slideStartX - clearSlideX, 120, 12);
                        // The step grows through slideSteps and then stays at 64, and x is clamped
                        // at 10. With slideStartX = 240 the totals run 1, 3, 7, 15, 31, 63, 127, 191,
                        // then clamp to 230 on the ninth frame. The score lines appear only once
                        // clearSlideX equals slideStartX - 10 exactly, which the clamp guarantees.
                        clearSlideX += slideSteps[slideStepIndex];
                        if (slideStartX - clearSlideX <= 10) {
                            clearSlideX = slideStartX - 10;
                        }
                        if (slideStepIndex < slideSteps.length - 1) {
                            slideStepIndex++;
                        }
                        if (clearSlideX == slideStartX - 10) {
                            // Once the panel settles, the tg sprite is moved into view at 100, 100
                            // from the camera corner.
                            tgSprite.setPosition(TileMap.offsetX + 100, TileMap.offsetY + 100);
                            graphics.setColor(16777215);
                            graphics.drawString("\u5173\u5361\u5f97\u5206:" + stageScore, 62, 170, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("boss\u5f97\u5206:" + bossScore, 62, 190, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u4eba\u8d28\u5f97\u5206:" + hostageScore, 62, 210, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u603b\u8ba1\u5f97\u5206:" + getScore(), 62, 230, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(portraitImage, 120, 45, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(hudImages[22], 90, 135, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // Hit sparks are drawn over the shots.
                drawEffects();
                // While any entry is counted as completed, the rank message is shown and the break
                // leaves the switch. That skips the continue prompt, the death flash and the final
                // render() for this frame. The first element of activeRankIds must be an Integer that
                // indexes MilitaryRank.rankTitles.
                if (countActiveRanks() > 0) {
                    drawPanel(10, 80, 12);
                    graphics.setColor(16777215);
                    GraphicsUtil.drawRevealingText(graphics, 0, 1, font,
                            MilitaryRank.rankTitles[((Integer) activeRankIds.get(0)).intValue()], 50, 120, 130);
                    graphics.drawString("\u63095\u7ee7\u7eed", 85, 200, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                // Continue prompt. The answer is handled by the state-25 input.
                if (confirmExit) {
                    GraphicsUtil.drawBorderedRect(graphics, 1, GameConfig.screenHeight / 2 - 15, GameConfig.screenWidth - 2, 30,
                            4603198, GameConfig.bgColors);
                    graphics.setColor(16777215);
                    graphics.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f?",
                            GameConfig.screenWidth / 2 - font.stringWidth("\u662f\u5426\u7ee7\u7eed\u6e38\u620f?") / 2,
                            GameConfig.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                }
                // bossIntroFrames increases on every frame while game over is set. For counts 1 to 9
                // the screen is filled on even counts, black or white depending on introFlashDark, which
                // flips every frame. Nothing extra is drawn at count 10. After that the unit text
                // is shown, indexed by StageLoader.chapter - 1, so the chapter must be at least 1 here.
                if (bossIntroShowing) {
                    bossIntroFrames++;
                    introFlashDark = !introFlashDark;
                    if (bossIntroFrames < 10) {
                        if (bossIntroFrames % 2 == 0) {
                            fillScreenRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, introFlashDark ? 0 : 16777215);
                        }
                    } else if (bossIntroFrames > 10) {
                        drawPanel(10, 80, 12);
                        graphics.setColor(16777215);
                        GraphicsUtil.drawRevealingText(graphics, 0, 1, font, GameConfig.unitDescriptions[StageLoader.chapter - 1], 62, 100, 110);
                        graphics.drawString("\u63095\u7ee7\u7eed",
                                GameConfig.screenWidth / 2 - font.stringWidth("\u63095\u7ee7\u7eed") / 2, 200, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // The wipe is drawn last, over the stage and the HUD.
                stepTransition();
                return;
            }
            case 26:
                return;
            case 27:
                return;
            case 28:
                return;
            case 30:
                // Score screen: the best score and status text from the record, with a back label
                // at the bottom right.
                drawBackground();
                directGraphics.drawImage(buttonImages[3], GameConfig.screenWidth / 2 - buttonImages[3].getWidth() / 2, 10, Graphics.TOP | Graphics.LEFT, 0);
                GraphicsUtil.drawSprite(graphics, buttonImages[12], GameConfig.frameRects, 0, GameConfig.screenWidth / 2 - 37, 15, 0);
                drawPanel(10, 100, 10);
                directGraphics.drawImage(buttonImages[15], 70, 144, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(buttonImages[14], 99, 147, Graphics.TOP | Graphics.LEFT, 0);
                graphics.setColor(16777215);
                graphics.drawString(String.valueOf(bestScore), 109, 143, Graphics.TOP | Graphics.LEFT);
                directGraphics.drawImage(buttonImages[16], 70, 174, Graphics.TOP | Graphics.LEFT, 0);
                directGraphics.drawImage(buttonImages[14], 99, 177, Graphics.TOP | Graphics.LEFT, 0);
                graphics.drawString(statusText, 114, 174, Graphics.TOP | Graphics.LEFT);
                drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
                return;
            case 31:
                // Bubble screen: npcBubble draws, and the player action and wipe still advance.
                npcBubble.render(graphics);
                handleAction(playerState);
                stepTransition();
                return;
            case 32: {
                // scrolling story text
                int lineY = this.storyScrollY;
                drawBackground();
                for (int i = 0; i < drawList.size(); i++) {
                    // Lines are spaced font height plus 3, and clipped to a window from y 110 that
                    // is 180 px tall.
                    GraphicsUtil.drawClippedString(graphics, (String) drawList.get(i), 20, lineY + i * (font.getHeight() + 3), 20,
                            4894158, 20, 110, GameConfig.screenWidth, 180);
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("\u6309#\u53f7\u8df3\u8fc7",
                        GameConfig.screenWidth / 2 - font.stringWidth("\u6309#\u53f7\u8df3\u8fc7") / 2,
                        GameConfig.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
                if (storyImage != null) {
                    graphics.drawImage(storyImage, GameConfig.screenWidth / 2 - storyImage.getWidth() / 2, 20, Graphics.TOP | Graphics.LEFT);
                }
                // Scrolls 2 px per frame. With 10 lines and a 12 px font, the spacing is 15 and
                // the last line sits 135 px below storyScrollY, so the text restarts once
                // storyScrollY drops below -25.
                storyScrollY -= 2;
                if (storyScrollY + (drawList.size() - 1) * (font.getHeight() + 3) < 110) {
                    storyScrollY = GameConfig.screenHeight - 30;
                }
                return;
            }
            case 33:
                return;
            case 34:
                fillBackground(0);
                return;
            default:
                break;
        }
    }

	/**
	 * Returns true when the push happened. The state-25 update ignores the result.
	 */
	private static boolean tryMove(int steps) {
		if (player.mirrored) {
			if (isPassable(stage.collisionMap, player.posX, player.posY)) {
				player.posX += steps;
				return true;
			}
		} else if (isPassable(stage.collisionMap, player.posX, player.posY)) {
			player.posX -= steps;
			return true;
		}
		return false;
	}
	/**
	 * Advances the current player action by one frame. Each case moves the player or ends the
	 * action when its animation finishes. Called from paintState in states 25 and 31 with
	 * playerState.
	 */
	private void handleAction(int action) {
		if (confirmExit) {
			return;
		}
		switch (action) {
		// The near-enemy states end when their animation finishes. On the boat or train the player
		// stands again. Elsewhere the player stands, or falls (state 14) when the tile under the
		// feet is not 0, 1 or 4.
		case 4:
		case 15:{
			if (onTrain || onBoat) {
				if (player.finished) {
					setState(0);
				}
				return;
			}else {
				if (player.finished) {
					if (isSolid(player.posX, player.posY - 4)) {
						setState(14);
					}else {
						setState(0);
					}
				}
			}
			break;
		}
		// Diagonal jumps: a mirrored player drifts 6 px left per frame. Otherwise moveRight adds 7
		// and tryMove may push 7 back.
		case 2:
		case 19:
		case 20:
		case 3: {
			if (player.mirrored) {
				player.posX -= 6;
			} else {
				moveRight();
				tryMove(7);
			}
			break;
		}
		// Throwing states: once the animation finishes, the player stands again and busy is
		// cleared so the next grenade can be thrown.
		case 12:
		case 5:
			if (player.finished) {
				setState(0);
				busy = false;
			}
			break;
		case 6:
			break;
		case 7: {
			break;
		}
		case 0:
			break;
			
		case 10:
			player.deathTicks++;
			 // The death animation is held for 20 frames, about 1.6 s, before the respawn or the
			 // game-over path runs.
			 if(player.deathTicks == 20) 
		            { 
		            // Respawns while more than one life remains, for example lives 3 becomes 2.
		            // Armor, health and facing are reset, and outside the isPause and special
		            // modes the player is placed 40 px into the visible map.
		            if(BoyPlayer.lives > 1){
		            	player.invincible = true;
						busy = false;
						player.armor = 1;
						if(!onBoat&&!onTrain){
							player.posX = 40+TileMap.offsetX;
			            	player.posY = 40+TileMap.offsetY;
						}
						player.health = 3;
						player.mirrored = false;
						BoyPlayer.lives--;
						   player.looping = false;
						   if(!onBoat&&!onTrain){
					            setState(17);
						   }else {
								setState(0);
						   }
					        setShotDirection(1);
		            }else{
		            	// With the last life gone, the active path asks run for purchase 1, the
		            	// revive. Otherwise the continue prompt takes over. In both cases the
		            	// player leaves StageLoader.actors.
		            	if(active){
		            		BoyPlayer.lives = 0;
		            		StageLoader.actors.remove(player);
		            		bestKills = 1;
		            		actionPending = true;
		            	}else{
		            		BoyPlayer.lives = 0;
		            		confirmExit = true;
		            		StageLoader.actors.remove(player);
		            	}
		            }
		            // This runs on both the respawn and the removal path, and grenades is refilled to
		            // 20 shots.
		            queueRewardPopup();
						busy = false;
						grenades = 20;
		                player.deathTicks = 0; 
		            } 
		            break;
		case 11: {
	        // Recoil (state 11): once its animation finishes, the player falls 12 px per frame
	        // while the tile at the feet is not 0 or 1. On the boat they land at y 295 and on the
	        // train at y 268.
	        if (player.finished) {
	        	if (stage.collisionMap.pixelToTileValue(player.posX, player.posY) != 0 && stage.collisionMap.pixelToTileValue(player.posX, player.posY) != 1) {
	        	player.posY += 12;
	        	if(onBoat){
	        		if (player.posY >= 295) {
						player.posY = 295;
						setState(0);
					}
	        	}else if(onTrain){
					if(player.posY >= 268) {
						player.posY = 268;
						setState(0);
					}
				}
	        	
	        	}else{
	        		// On a tile of value 0 or 1, the player snaps to that tile row's pixel y minus
	        		// the draw offset, and stands.
	        		player.posY = TileMap.tileToPixel(computeTileCode(player), TileMap.TILE_SIZE) - TileMap.TILE_DRAW_OFFSET;
	        		setState(0);
	        	}
	        	player.looping = false;
	        	
	        }
	        break;
	    }
		case 13: {
	        // Rising jump: 12 px up per frame while the animation runs, then falling state 14.
	        if (!player.finished) {
	            player.posY -= 12;
	        } else {
	            setState(14);
	        }
	        break;
	    }
	    case 14: {
	    	
	        // Falling: 12 px per frame until the tile at the feet has value 0 or 1, then the
	        // player snaps to that row and stands. On the boat the fall stops at y 295.
	        if (stage.collisionMap.pixelToTileValue(player.posX, player.posY) != 0 && stage.collisionMap.pixelToTileValue(player.posX, player.posY) != 1) {
	        	player.posY += 12;
	        	if(onBoat){
	        	if(player.posY >= 295) {
	        		player.posY = 295;
		            setState(0);
	        	}
	        	}
	        }else{
	        	player.posY =TileMap.tileToPixel(computeTileCode(player), TileMap.TILE_SIZE) - TileMap.TILE_DRAW_OFFSET;
        		setState(0);
	        }
	        break;
	    }
	    case 16: {
			// Rising attack: 10 px up per frame while the animation runs, then the downward-aimed
			// state 18 with shot direction 3.
			if (!player.finished) {
	            player.posY -= 10;
	        } else {
	        	setShotDirection(3);
	            setState(18);
	        }
	        break;
	    }
	    case 17: {
	    	// Respawn drop: 25 px per frame, capped at the stage ground line, until the tile at
	    	// the feet is 0. The player then stands and loses the invincibility from the respawn.
	    	if (stage.collisionMap.pixelToTileValue(player.posX, player.posY) != 0) {
	        	player.posY += 25;
	        	if(player.posY> GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1])player.posY= GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1];
	        }else{
	        	player.looping = false;
	        	player.invincible = false;
	          setState(0);
	        }
	        break;
	    }
		case 18:
			// The count grows on each frame the animation reports finished. At the fourth, it
			// resets and the player falls.
			if (player.finished) {
				hitCounter++;
			}
			if (hitCounter == 4) {
				hitCounter = 0;

				setState(14);
			}
		}
	}
	/**
	 * Switches the player to an action state and its animation. Asking for the current state
	 * returns at once, so the running animation is not restarted. Every real switch clears busy
	 * and looping and rewinds to frame 0 before the new animation is chosen, and playerState then
	 * records the state.
	 */
	private static void setState(int state) {
		if (GameScreen.playerState == state) {
			return;
		}
		busy = false;
		GameScreen.player.looping = false;
		GameScreen.player.frameIndex = 0;
		// Mirrored, that is facing left, uses the first animation number in each case and facing
		// right the second. States 13 and 16 share animations 47 and 15.
		switch (state) {
		case 0: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(flipped?36:32);
			} else {
				GameScreen.player.setAnimation(flipped?4:0);
			}
			break;
		}
		case 1: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(36);
			} else {
				GameScreen.player.setAnimation(4);
			}
			break;
		}
		case 2: case 19: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(57);
			}
			else {
				GameScreen.player.setAnimation(23);
			}
			break;
		}
		case 3: case 20: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(58);
			}
			else {
				GameScreen.player.setAnimation(24);
			}
			break;
		}
		case 4: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(35);
			} else {
				GameScreen.player.setAnimation(3);
			}
			break;
		}
		case 5: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(34);
			} else {
				GameScreen.player.setAnimation(2);
			}
			break;
		}
		case 6: {
			GameScreen.player.setAnimation(flipped?56:50);
			break;
		}
		case 7: {
			GameScreen.player.setAnimation(flipped?22:19);
			break;
		}
		case 8: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(40);
			} else {
				GameScreen.player.setAnimation(8);
			}
			break;
		}
		case 9: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(66);
			} else {
				GameScreen.player.setAnimation(64);
			}
			break;
		}
		case 10: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(54);
			} else {
				GameScreen.player.setAnimation(29);
			}
			break;
		}
		case 11: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(53);
			} else {
				GameScreen.player.setAnimation(28);
			}
			break;
		}
		case 12: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(43);
			} else {
				GameScreen.player.setAnimation(11);
			}
			break;
		}
		case 13: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(47);
			} else {
				GameScreen.player.setAnimation(15);
			}
			break;
		}
		case 14: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(49);
			} else {
				GameScreen.player.setAnimation(18);
			}
			break;
		}
		case 15: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(52);
			} else {
				GameScreen.player.setAnimation(21);
			}
			break;
		}
		case 16: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(47);
			} else {
				GameScreen.player.setAnimation(15);
			}
			break;
		}
		case 17: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(61);
			} else {
				GameScreen.player.setAnimation(27);
			}
			break;
		}
		case 18: {
			if (GameScreen.player.mirrored) {
				GameScreen.player.setAnimation(67);
			} 
			else {
				GameScreen.player.setAnimation(16);
			}
			break;
		}
		}
		GameScreen.player.setFrame(GameScreen.player.frameIndex);
		GameScreen.playerState = state;
	}

	// the tile below the given pixel is solid unless its code is 0, 1 or 4
	private static boolean isSolid(int x, int y) {
		// tileY is one row below the row that contains y, so the tile under the point is tested.
		int tileX = x / TileMap.TILE_SIZE;
		int tileY = y / TileMap.TILE_SIZE + 1;
		int tile;
		if ((tile = stage.collisionMap.tileValue(tileX, tileY)) != 0 && tile != 4 && tile != 1) {
			return true;
		}
		return false;
	}

	/**
	 * Walks 7 px left without moving the camera, then undoes the step if the tile 4 px above the
	 * feet has value 0 or 2. Each branch subtracts 7. Only the last, with the camera at 0 and the
	 * player in the left third, clamps to the view's left edge.
	 */
	private void moveLeft() {
		if (playerState == 11||canAdvance||playerState == 17) {
			return;
		}
		BoyPlayer.setMirrored(true);
		setState(6);
		if (player.posX - TileMap.offsetX > GameConfig.screenWidth / 3) {
			player.posX -= 7;
		} else if(player.posX - TileMap.offsetX <= GameConfig.screenWidth / 3&&TileMap.offsetX > 0){
			player.posX -= 7;
		}else {
			player.posX -= 7;
			if(player.posX- TileMap.offsetX<0)player.posX=TileMap.offsetX;
		}
		if (isPassable(stage.collisionMap, player.posX, player.posY)) {
			player.posX += 7;
		}
	}

	/**
	 * Walks 7 px right. In the left third of the view only the player moves. Past it, the camera
	 * also moves 7 while cameraMoving is set and the level end is not in view. At the level end,
	 * the player is held 30 px from the right edge. With screenWidth 240, the third is 80 px.
	 */
	private static void moveRight() {
		if (player.posX - TileMap.offsetX < GameConfig.screenWidth / 3) {
			player.posX += 7;
		} else if (player.posX - TileMap.offsetX >= GameConfig.screenWidth / 3
				&& TileMap.offsetX < stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
			if (cameraMoving) {
				TileMap.offsetX += 7;
			}
			player.posX += 7;
		} else if (TileMap.offsetX >= stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
			player.posX += 7;
			if (player.posX - TileMap.offsetX >= GameConfig.screenWidth - 30) {
				player.posX = GameConfig.screenWidth - 30
						+ TileMap.offsetX;
			}
		}
	}
	 /**
	  * Faces right, switches to the walk state 7 and moves. The 7 px player step is undone if the
	  * new tile above the feet is 0 or 2, but a camera step taken by moveRight stays.
	  */
	 private void dashRight() {
	        if (playerState == 11||playerState == 10||canAdvance ||playerState == 17) {
	            return;
	        }
	        BoyPlayer.setMirrored(false);
	        setState(7);
			moveRight();
	            if (isPassable(stage.collisionMap, player.posX, player.posY )) {
		            player.posX -= 7;
	            }
	            
	    }
	/**
	 * Crouching (state 9) starts only from standing. Shots aimed while crouched leave from lower
	 * down.
	 */
	private void crouch() {
		if (playerState == 11||canAdvance) {
			return;
		}
		if (playerState == 0) {
			setState(9);
		}
	}

	/**
	 * With slots [5, 6, 7] and weaponIndex 0, presses select index 1 (type 1, attack 3), then 2
	 * (type 2, attack 2), then wrap to 0 with the default gun. A single slot means there is
	 * nothing to cycle.
	 */
	private void cycleWeapon() {
		if (player == null || weaponSlots.size() == 1) {
			return;
		}
		weaponIndex++;
		// weaponIndex indexes weaponSlots here and wraps to 0 after the last entry. Entry 0 restores the
		// default weapon.
		if (weaponIndex > weaponSlots.size() - 1) {
			weaponIndex = 0;
			player.attack = 1;
			loadGunImages(1);
			weaponType = 0;
			shotKind = 1;
		} else {
			AnimatedSprite selected = (AnimatedSprite) weaponSlots.get(weaponIndex);
			int index = selected.animIndex;
			if (index == 5) {
				weaponType = 0;
				player.attack = 1;
				loadGunImages(1);
				shotKind = 1;
			} else if (index == 6) {
				weaponType = 1;
				player.attack = 3;
				loadGunImages(2);
				shotKind = 0;
			} else if (index == 7) {
				weaponType = 2;
				player.attack = 2;
				loadGunImages(3);
				shotKind = 2;
			}
		}
		setShotDirection(1);
	}

    /**
     * Throws a grenade from the crouch (state 12, 10 px above the feet) or from standing (state 5,
     * 20 px above), with type 16 when facing left and 17 when facing right. With no grenades left,
     * busy is still set.
     */
    private void shoot() {
    	if(busy) return;
    	if(grenades>0){
    		if (playerState == 9) {
    			setState(12);
    			throwGrenade(player.posX, player.posY-10, 60, 15, player.mirrored?16:17, true);
    		} else {
    			setState(5);
    			throwGrenade(player.posX, player.posY-20, 60, 15 , player.mirrored?16:17, true);
    		}
    		--grenades;
    	}
    	// Set after setState, which clears it.
    	busy = true;
	}
    /**
     * Only entries that are still null are loaded, so a failed image is retried on the next call.
     */
    private static void loadKuangImages() {
        if (kuangImages == null) {
            kuangImages = new Image[kuangImagePaths.length];
        }
        for (int i = 0; i < kuangImages.length; i++) {
            if (kuangImages[i] == null) {
                kuangImages[i] = GraphicsUtil.loadImage("/res_kuang" + kuangImagePaths[i]);
            }
        }
    }
	/**
	 * Loads all ten images once, while prizeImages is null.
	 */
	private static void loadPrizeImages() {
		if (prizeImages == null) {
			prizeImages = new Image[prizeImagePaths.length];
			for (int fileIndex = 0; fileIndex < prizeImages.length; ++fileIndex) {
				prizeImages[fileIndex] = GraphicsUtil.loadImage("/gamePrize" + prizeImagePaths[fileIndex]);
			}
		}
	}
    /**
     * Picking up a weapon already in weaponSlots adds 100 rounds: for example ammoRed 40 becomes
     * 140. A new weapon starts with prize.speed rounds, which is 200 from the line above, selects
     * itself and joins the list.
     */
    private void collectWeapon(AnimatedSprite prize) {
        if (prize == null) {
            return;
        }
        prize.speed = 200;
        int prizeIndex = prize.animIndex;
        for (int i = 0; i < weaponSlots.size(); ++i) {
            if (prizeIndex != ((AnimatedSprite) weaponSlots.get(i)).animIndex) {
                continue;
            }
            if (prizeIndex == 6) {
                ammoRed += 100;
                return;
            }
            ammoBlue += 100;
            return;
        }
        if (prizeIndex == 6) {
            ammoRed = prize.speed;
            weaponType = 1;
            player.attack = 3;
            loadGunImages(2);
            shotKind = 0;
            // weaponIndex points at the entry the prize is about to take.
            weaponIndex = weaponSlots.size();
        } else if (prizeIndex == 7) {
            ammoBlue = prize.speed;
            weaponType = 2;
            player.attack = 2;
            loadGunImages(3);
            shotKind = 2;
            weaponIndex = weaponSlots.size();
        }
        weaponSlots.add(prize);
        
    }
	
    private static void loadGunImages(int index) {
		BoyPlayer.loadGunImages(index);
	}
    /**
     * yanSprite is loaded once per stage load. releaseByLevel(25) frees it.
     */
    private void initBackdrop() {
		if (yanSprite == null) {
			yanSprite = new Sprite(GameConfig.screenWidth, GameConfig.screenHeight);
			yanSprite.load("yan");
		}
	}

    /**
     * Loads a stage in steps spread over successive calls. Each call runs the one step matching
     * animTick, then advances animTick by 5 and draws the progress screen. Ticks with no branch,
     * such as 65, 75 and 85, only move the bar. loadStageAssets(13) must run first, because it
     * fills loadingBarImages, resets animTick to 0 and picks the tip text.
     */
    private void updateLoading() {
        fillBackground(0);
        if (GameScreen.animTick == 5) {
            // canAdvance marks a load that follows a clear. Cell (0, 0) and the last area of
            // chapters 1 to 4 move to area 0 of the next chapter and save the record. Any other
            // area moves to the next area.
            if (canAdvance) {
                if (StageLoader.chapter == 0 && StageLoader.area == 0) {
                    GameScreen.setStageCell(1, 0);
                    saveRecord();
                } else if (StageLoader.chapter == 1 && StageLoader.area == 4) {
                    GameScreen.setStageCell(2, 0);
                    saveRecord();
                } else if (StageLoader.chapter == 2 && StageLoader.area == 4) {
                    GameScreen.setStageCell(3, 0);
                    saveRecord();
                } else if (StageLoader.chapter == 3 && StageLoader.area == 4) {
                    GameScreen.setStageCell(4, 0);
                    saveRecord();
                } else if (StageLoader.chapter == 4 && StageLoader.area == 4) {
                    GameScreen.setStageCell(5, 0);
                    saveRecord();
                } else {
                    StageLoader.area++;
                    GameScreen.setStageCell(StageLoader.chapter, StageLoader.area);
                }
            }
        } else if (GameScreen.animTick == 10) {
            // Tick 10 drops the previous stage, its actors and its map before a new one is built.
            if (stage != null) {
                StageLoader.reset();
            }
            if (stage != null) {
                stage.releaseMap(stage.collisionMap);
                stage = null;
            }
        } else if (GameScreen.animTick == 15) {
            if (stage == null) {
                stage = new StageLoader(this);
            }
            stage.refresh();
            npcBubble = new NpcBubble(this, GameScreen.stage);
            // The player is built once and kept across stages; it is added to StageLoader.actors
            // again when loading finishes.
            if (player == null) {
                System.out.println("加载男主角资源");
                player = BoyPlayer.create();
                player.setAnimation(4);
                player.setFrame(player.frameIndex);
            }
        } else if (GameScreen.animTick == 20) {
            // Tick 20 loads the enemies of the cell. The last area of chapters 1 to 5 also gets
            // the tg sprite, added to the actors off screen at x -20.
            stage.loadStage(StageLoader.chapter, StageLoader.area, "/monsterDada",
                    StageLoader.spawnTable);
            if (this.isStage(1, 4) || this.isStage(2, 4)
                    || this.isStage(3, 4)
                    || this.isStage(4, 4) || this.isStage(5, 4)) {
                this.tgSprite = new AnimatedSprite("tg", new Sprite(
                        GameConfig.screenWidth,
                        GameConfig.screenHeight));
                this.tgSprite.setAnimation(0);
                this.tgSprite.setFrame(this.tgSprite.frameIndex);
                this.tgSprite.setPosition(-20, 0);
                StageLoader.actors.add(this.tgSprite);
            }
        } else if (GameScreen.animTick == 25) {
            // The shot sprites are loaded once and kept until releaseByLevel(25).
            if (this.cartridgeSprite == null) {
                this.cartridgeSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.cartridgeSprite.load("cartridge");
            }
            if (this.cartridge2Sprite == null) {
                this.cartridge2Sprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.cartridge2Sprite.load("cartridge2");
            }
        } else if (GameScreen.animTick == 30) {
            // Row 4 of each chapter 1 to 5 holds a boss. bossEnemy is created only while it is
            // null. The chained assignment gives health and maxHealth the same starting value.
            if (this.isStage(1, 4)) {

                if (this.bossEnemy == null) {

                    this.bossEnemy = new Soldier("boss1", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(6);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1880, 289);
                    this.bossEnemy.state = 5;
                    this.bossEnemy.unitType = 100;
                    this.bossEnemy.maxHealth = this.bossEnemy.health = 200;
                    StageLoader.enemies.add(this.bossEnemy);
                }
            } else if (this
                    .isStage(3, 4)) {
                initBackdrop();
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("paolou", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(2);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1830, 235);
                    this.bossEnemy.unitType = 500;
                    this.bossEnemy.maxHealth = this.bossEnemy.health = 500;
                    this.bossEnemy.state = 8;
                    StageLoader.enemies.add(this.bossEnemy);
                }
            } else if (this
                    .isStage(2, 4)) {
                initBackdrop();
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("middleship", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(0);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.unitType = 300;
                    this.bossEnemy.maxHealth = this.bossEnemy.health = 400;
                    this.bossEnemy.state = 9;
                    this.bossEnemy.setPosition(1500, 190);
                    StageLoader.enemies.add(this.bossEnemy);
                }
            } else if (this
                    .isStage(4, 4)) {
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("train", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(0);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1520, 110);
                    this.bossEnemy.unitType = 400;
                    this.bossEnemy.state = 10;
                    this.bossEnemy.maxHealth = this.bossEnemy.health = 600;
                    StageLoader.enemies.add(this.bossEnemy);
                }
                initBackdrop();
            } else if (this
                    .isStage(5, 4)) {
                initBackdrop();
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("boss2", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(0);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1860, 200);
                    this.bossEnemy.state = 6;
                    this.bossEnemy.unitType = 200;
                    this.bossEnemy.maxHealth = this.bossEnemy.health = 600;
                    StageLoader.enemies.add(this.bossEnemy);
                }
                if (this.ballSprite == null) {
                    this.ballSprite = new Sprite(GameConfig.screenWidth,
                            GameConfig.screenHeight);
                    this.ballSprite.load("ball");
                }
            }
        } else if (GameScreen.animTick == 35) {
            // Tick 35 loads the HUD images when they are missing, and the head icons and prize
            // images.
            if (hudImages == null) {
                hudImages = new Image[effectPaths.length];
                for (int index = 0; index < hudImages.length; index++) {
                    hudImages[index] = GraphicsUtil
                            .loadImage("/systemUi" + effectPaths[index]);
                }
            }
            smallHeadIcon = GraphicsUtil
                    .loadImage("/gameHead/xiaotouxiang.png");
            portraitImage = GraphicsUtil.loadImage(
                    "/gameHead/touxiang2.png");
            loadPrizeImages();
        } else if (GameScreen.animTick == 40) {
            if (propertiesSprite == null) {
                propertiesSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                propertiesSprite.load("properties");
            }
        } else if (GameScreen.animTick == 45) {
            if (baozaSprite == null) {
                baozaSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                baozaSprite.load("baoza");
            }
        } else if (GameScreen.animTick == 50) {
            loadStageSprites(StageLoader.chapter, StageLoader.area,
                    "/sceneDada", stageSpriteIds);
        } else if (GameScreen.animTick == 55) {
            // Tick 55 builds the boat for areas 1 to 4 of chapter 2, and the small train for cell
            // (4, 4), adding each to StageLoader.actors.
            this.boatSprite = null;
            if (StageLoader.chapter == 2 && StageLoader.area != 0) {
                this.boatSprite = new AnimatedSprite("boat", new Sprite(
                        GameConfig.screenWidth,
                        GameConfig.screenHeight));
                this.boatSprite.setAnimation(0);
                this.boatSprite.setFrame(this.boatSprite.frameIndex);
                // Odd rows place the boat on the right (1020) and even rows on the left (50). A
                // An area above 4 leaves its position unset.
                if (StageLoader.area == 1 || StageLoader.area == 3) {
                    this.boatSprite.setPosition(1020, 285);
                } else if (StageLoader.area == 2 || StageLoader.area == 4) {
                    this.boatSprite.setPosition(50, 285);
                }
                StageLoader.actors.add(this.boatSprite);
            }
            if (StageLoader.chapter == 4 && StageLoader.area == 4) {
                this.smallTrainSprite = null;
                this.smallTrainSprite = new AnimatedSprite("samllTrain",
                        new Sprite(GameConfig.screenWidth,
                                GameConfig.screenHeight));
                this.smallTrainSprite.setAnimation(0);
                this.smallTrainSprite.setFrame(this.smallTrainSprite.frameIndex);
                this.smallTrainSprite.setPosition(1500, 314);
                StageLoader.actors.add(this.smallTrainSprite);
            }
        } else if (GameScreen.animTick == 60) {
            if (this.shouleiSprite == null) {
                this.shouleiSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.shouleiSprite.load("shoulei");
            }
            if (this.daoSprite == null) {
                this.daoSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.daoSprite.load("dao");
            }
        } else if (GameScreen.animTick == 70) {
            if (this.beigongjiSprite == null) {
                this.beigongjiSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.beigongjiSprite.load("beigongji");
            }
        } else if (GameScreen.animTick == 80) {
            if (this.anjianSprite == null) {
                this.anjianSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.anjianSprite.load("anjian");
            }
            if (this.smallBandSprite == null) {
                this.smallBandSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.smallBandSprite.load("small-band");
            }
            if (this.yanyanSprite == null) {
                this.yanyanSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.yanyanSprite.load("yanyan");
            }
        } else if (GameScreen.animTick == 90) {
            // 此阶段无需加载
        } else if (GameScreen.animTick == 95) {
            // Tick 95 empties the shot and spark lists, so nothing from the previous stage carries
            // over.
            bulletList.clear();
            enemyList.clear();
            thrownList.clear();
            impactList.clear();
        } else if (GameScreen.animTick >= 100) {
            // The purchase gate returns before animTick changes, so this check repeats each frame
            // until the purchase sets clearedFlagA or its failure leaves the screen.
            if (GameScreen.active && isStage(1, 0)
                    && !this.clearedFlagA) {
                GameScreen.bestKills = 0;
                this.actionPending = true;
                return;
            }
            // Chapters 0 to 3 share track 0 and chapter 4 uses track 1. Any other chapter loads no
            // track here before the player starts.
            switch (StageLoader.chapter) {
                case 0:
                case 1:
                case 2:
                case 3:
                    audio.loadTrackByIndex(0);
                    break;
                case 4:
                    audio.loadTrackByIndex(1);
                    break;
            }
            MusicPlayer.startPlayer(audioOn);
            // The per-stage flags are reset here so the exit, boss intro, boat, train and ambush
            // logic start fresh.
            TileMap.offsetX = 0;
            GameScreen.scorePopups.clear();
            GameScreen.itemList.clear();
            this.selectedIndex = -1;
            GameScreen.endingShown = false;
            GameScreen.bossSpawned = false;
            this.onBoat = false;
            this.onTrain = false;
            this.canAdvance = false;
            GameScreen.ambushCount = 0;
            StageLoader.actors.add(GameScreen.player);
            // The HUD sprites, weapon, weapon index, attack and shot kind are set only on the first
            // completed load, so later stages keep the values reached in play.
            if (this.firstRun) {
                this.firstRun = false;
                GameScreen.weaponSlots.clear();
                AnimatedSprite hud1 = new AnimatedSprite();
                hud1.animIndex = 5;
                hud1.speed = 1000;
                GameScreen.weaponSlots.add(hud1);
                AnimatedSprite hud2 = new AnimatedSprite();
                hud2.animIndex = 6;
                hud2.speed = 200;
                GameScreen.weaponSlots.add(hud2);

                GameScreen.weaponType = 1;
                GameScreen.weaponIndex = 1;

                GameScreen.player.attack = 3;
                GameScreen.loadGunImages(2);
                GameScreen.shotKind = 0;

            }
            // The loading bar images are freed, the cloud image is loaded, and play starts at the
            // cell's spawn point with an opening wipe.
            releaseByLevel(13);
            this.loadStageAssets(25);
            GameScreen.setPhase(25);
            int spawnX = GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][0];
            int spawnY = GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1];
            if (GameScreen.player != null) {
                GameScreen.player.setPosition(spawnX, spawnY);
            }
            TileMap.offsetX = 0;
            this.startTransition(0, 0, 0, 1, GameConfig.screenWidth,
                    GameConfig.screenHeight, 0, 0, 0);
            return;
        }
        // The tick moves by 5 and is capped at 100, so the finishing branch runs on the call after
        // tick 95.
        GameScreen.animTick += 5;
        if (GameScreen.animTick > 100) {
            GameScreen.animTick = 100;
        }
        GameScreen.directGraphics.drawImage(GameScreen.loadingBarImages[0], 60, 243, Graphics.TOP | Graphics.LEFT, 0);
        // One to three dots, from animTick % 3 + 1. At tick 35 that gives 35 % 3 = 2, so three
        // dots.
        for (int barIdx = 0; barIdx < GameScreen.animTick % 3 + 1; barIdx++) {
            GameScreen.directGraphics.drawImage(GameScreen.loadingBarImages[1], 133 + barIdx * 10, 250, Graphics.TOP | Graphics.LEFT, 0);
        }
        // 16777215 is 0xFFFFFF (white).
        GameScreen.graphics.setColor(16777215);
        GameScreen.graphics.drawString(String.valueOf(GameScreen.animTick) + "%", 160, 242, Graphics.TOP | Graphics.LEFT);
        // The bar fills 22 * animTick / 100 segments, 6 px apart. At tick 50 that is 11 segments.
        for (int fillIdx = 0; fillIdx < 22 * GameScreen.animTick / 100; fillIdx++) {
            GameScreen.directGraphics.drawImage(GameScreen.loadingBarImages[3], 22 + GameConfig.screenWidth / 2 - GameScreen.loadingBarImages[2].getWidth() / 2 + fillIdx * 6, 271, Graphics.TOP | Graphics.LEFT, 0);

        }

        GameScreen.directGraphics.drawImage(GameScreen.loadingBarImages[2], GameConfig.screenWidth / 2 - GameScreen.loadingBarImages[2].getWidth() / 2, 266, Graphics.TOP | Graphics.LEFT, 0);

        GameScreen.graphics.setColor(65280);

        // Header of the tip lines that loadStageAssets(13) wrapped into drawList at 135 px.
        GameScreen.graphics.drawString("温馨提示:", GameConfig.screenWidth / 2 - GameScreen.font.stringWidth("温馨提示:") / 2, 30, Graphics.TOP | Graphics.LEFT);
        GameScreen.graphics.setColor(16777215);
        for (int tipIndex = 0; tipIndex < this.drawList.size(); tipIndex++) {
            GameScreen.graphics.drawString((String) this.drawList.get(tipIndex), 40, 150 + tipIndex * (GameScreen.font.getHeight() + 3), Graphics.TOP | Graphics.LEFT);
        }

    }

    public static void setDrawColor(int guardX, int guardY, int color, int alpha) {
        // Only the colour is applied, to the paint-time graphics, so this must be called during
        // paint.
        GameScreen.graphics.setColor(color);
    }

    public static void resetClip() {
        // Sets black and a full-screen clip, undoing a narrowed clip such as the one
        // fillScreenRect leaves.
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private static void setPhase(int screen) {
        // A call for the current screen returns early, so previousState keeps pointing to the
        // screen before. Going from 25 to 10 sets previousState to 25, and the menu's back key
        // returns there.
        if (GameScreen.screenState == screen) {
            return;
        }
        // 记录切换前的状态
        GameScreen.previousState = GameScreen.screenState;
        GameScreen.screenState = screen;

    }

    private static void loadGameUi() {
        // Loads the UI images once. loadImage returns null for a missing file, and
        // drawImageIfLoaded skips nulls.
        if (GameScreen.buttonImages != null) {
            return;
        }
        GameScreen.buttonImages = new Image[GameScreen.gameUiNames.length];
        for (int pathIdx = 0; pathIdx < GameScreen.buttonImages.length; pathIdx++) {
            GameScreen.buttonImages[pathIdx] = loadImage("/InGameUi" + GameScreen.gameUiNames[pathIdx]);
        }
        if (GameScreen.menuBackground == null) {
            GameScreen.menuBackground = GraphicsUtil.loadImage("/bg.png");
        }
    }

    private static void drawBackground() {
        if (GameScreen.menuBackground != null) {
            GameScreen.graphics.drawImage(GameScreen.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a vertical flip, and anchor 20 is TOP |
            // LEFT. The lower half of the screen therefore gets a flipped copy of the background.
            GameScreen.graphics.drawRegion(GameScreen.menuBackground, 0, 0, GameScreen.menuBackground.getWidth(), GameScreen.menuBackground.getHeight(), 1, 0, GameConfig.screenHeight / 2, 20);
        }
    }

    public static int getScore() {
        // The sum of the three tallies. Popups add to them only when they end, so points still in
        // the air are not counted yet.
        return GameScreen.stageScore + GameScreen.bossScore + GameScreen.hostageScore;
    }

    /**
     * Mode selects the spark animation: 3 gives 0, 2 gives 1, 0 gives 2, 1 gives 3, and any other
     * mode gives 0. The spark sits 2 px below the point.
     */
    public final void spawnImpact(int x, int y, int mode) {
        AnimatedSprite fx = new AnimatedSprite();
        fx.spriteData = this.beigongjiSprite;
        fx.posX = x;
        fx.posY = y + 2;
        if (mode == 3) {
            fx.setAnimation(0);
        } else if (mode == 2) {
            fx.setAnimation(1);
        } else if (mode == 0) {
            fx.setAnimation(2);
        } else if (mode == 1) {
            fx.setAnimation(3);
        } else {
            fx.setAnimation(0);
        }
        fx.setFrame(fx.frameIndex);
        GameScreen.impactList.add(fx);
    }

    private static void drawEffects() {
        // Advances and draws the sparks. The state-25 update removes the finished ones.
        ObjectList fxList = GameScreen.impactList;
        for (int idx = 0; idx < fxList.size(); idx++) {
            AnimatedSprite fx = (AnimatedSprite) fxList.get(idx);
            fx.update();
            fx.draw(GameScreen.graphics, fx.posX, fx.posY);
        }
    }

    /**
     * Uses baozaSprite, which is loaded at tick 45. The popup is added disabled, and hurtsEnemies sets
     * its flag of the same name.
     */
    public final void addExplosion(int x, int y, boolean hurtsEnemies) {
        AnimatedSprite sparkle = new AnimatedSprite();
        sparkle.spriteData = this.baozaSprite;
        sparkle.posX = x;
        sparkle.posY = y;
        sparkle.setAnimation(0);
        sparkle.setFrame(sparkle.frameIndex);
        sparkle.enabled = false;
        sparkle.hurtsEnemies = hurtsEnemies;
        GameScreen.itemList.add(sparkle);
    }

    public static void addEffect(int px, int py, Sprite sprData) {
        // Unlike addExplosion, the effect uses the caller's sprite and is left enabled.
        AnimatedSprite sparkle = new AnimatedSprite();
        sparkle.spriteData = sprData;
        sparkle.posX = px;
        sparkle.posY = py;
        sparkle.setAnimation(0);
        sparkle.setFrame(sparkle.frameIndex);
        GameScreen.itemList.add(sparkle);
    }

    /**
     * Probes the tile 4 px above the point. Only a tile value of 3 triggers, and only while ambushCount
     * is 0. Tiles are 24 px, so x = 100, y = 56 reads column 4, row 2.
     */
    private void checkAmbushTile(int x, int y) {
        int tile = GameScreen.stage.collisionMap.pixelToTileValue(x, y - 4);
        if (tile == 3 && GameScreen.ambushCount == 0) {
            int idx = GameScreen.stage.collisionMap.indexOf(x / TileMap.TILE_SIZE, (y - 4)
                    / TileMap.TILE_SIZE,
                    GameScreen.stage.collisionMap.spriteCounts[StageLoader.chapter][StageLoader.area] - 1);
            // Writing 5 into the last layer stops this tile from matching 3 again. With ambushCount at
            // 1, no second trigger happens until loading resets ambushCount to 0.
            GameScreen.stage.collisionMap.tileData[
                    GameScreen.stage.collisionMap.spriteCounts[StageLoader.chapter][StageLoader.area] - 1][idx] = 5;
            GameScreen.ambushCount++;
            // The ambush soldier appears 72 px left of the player. Cells (1, 0) and (1, 4) and all
            // of chapter 2 send type 2 on sprite 1, and cells (1, 1) to (1, 3) send type 3 on
            // sprite 2. Other cells still use up the tile.
            if (this.isStage(1, 0)) {
                GameScreen.spawnSoldier(2, 0,
                        x - 72, y, 2, 1);
            } else if (this.isStage(1, 1)) {
                GameScreen.spawnSoldier(3, 0,
                        x - 72, y, 6, 2);
            } else if (this.isStage(1, 2)) {
                GameScreen.spawnSoldier(3, 0,
                        x - 72, y, 6, 2);
            } else if (this.isStage(1, 3)) {
                GameScreen.spawnSoldier(3, 0,
                        x - 72, y, 6, 2);
            } else if (this.isStage(1, 4)) {
                GameScreen.spawnSoldier(2, 0,
                        x - 72, y, 2, 1);
            } else if (StageLoader.chapter == 2) {
                GameScreen.spawnSoldier(2, 0,
                        x - 72, y, 2, 1);
            }
        }
    }

    /**
     * Does nothing while playerState is 17. Otherwise it adds a soldier to StageLoader.enemies
     * with shield and health taken from Soldier, starting in sub-state 1 and airborne.
     */
    private static void spawnSoldier(int unitType, int extra, int x, int y,
            int animation, int spriteIndex) {
        if (GameScreen.playerState == 17) {
            return;
        }
        Soldier soldier = new Soldier();
        // spriteIndex picks the sprite from stage.enemyArray, so it must be valid for the loaded
        // stage.
        soldier.spriteData = GameScreen.stage.enemyArray[spriteIndex];
        soldier.setPosition(x, y);
        soldier.unitType = unitType;
        soldier.state = 0;
        soldier.setAnimation(animation);
        soldier.facingLeft = false;
        soldier.setFrame(soldier.frameIndex);
        soldier.shield = Soldier.getStartShield(soldier);
        soldier.health = Soldier.getStartHealth(soldier);
        soldier.subState = 1;
        soldier.airborne = true;
        StageLoader.enemies.add(soldier);
    }

    /**
     * Loads what a screen needs, keyed by the same numbers as setPhase. Cases with no body load
     * nothing.
     */
    private void loadStageAssets(int stageId) {
        switch (stageId) {
            case 1:
                // Splash logos for phase 1. The splash case in paint frees them once it ends.
                this.loadingImages = new Image[2];
                this.loadingImages[0] = loadImage("/logo/logo0.png");
                this.loadingImages[1] = loadImage("/logo/logo1.png");
                break;
            case 2:
                GameScreen.loadKuangImages();
                GameScreen.loadGameUi();
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                this.pageLines.clear();
                // lineCount is set to the number of lines wrapped at 200 px.
                this.pageLines = GraphicsUtil.wrapText(GameScreen.font, GameConfig.creditsText, 200);
                this.lineCount = this.pageLines.size();
                break;
            case 7:
                this.pageLines.clear();
                this.pageLines = GraphicsUtil.wrapText(GameScreen.font, GameConfig.controlsHelp, 200);
                this.lineCount = this.pageLines.size();
                break;
            case 11:
                GameScreen.loadMainMenuImages();
                break;
            case 12:
                // Chapter 0's intro for level select. lineCount is not changed here.
                this.pageLines.clear();
                this.pageLines = GraphicsUtil.wrapText(GameScreen.font, GameConfig.stageIntros[0], 190);
                break;
            case 13:
                // Loading screen: bar images are loaded once, animTick restarts at 0, and a random
                // tip is wrapped at 135 px into drawList.
                if (GameScreen.loadingBarImages == null) {
                    GameScreen.loadingBarImages = new Image[GameScreen.loadingNames.length];
                    int imgIdx = 0;
                    while (imgIdx < GameScreen.loadingBarImages.length) {
                        GameScreen.loadingBarImages[imgIdx] = GraphicsUtil
                                .loadImage("/gameloading"
                                        + GameScreen.loadingNames[imgIdx]);
                        ++imgIdx;
                    }
                }
                GameScreen.animTick = 0;
                int tipIdx = GraphicsUtil.randomRange(0, GameConfig.tipTexts.length - 1);
                GraphicsUtil.randomRange(0, GameConfig.palette.length - 1);
                GameScreen.currentTip = GameConfig.tipTexts[tipIdx];
                this.drawList.clear();
                this.drawList = GraphicsUtil.wrapText(GameScreen.font, GameScreen.currentTip, 135);
                break;
            case 14:
                break;
            case 15:
                break;
            case 17:
                break;
            case 19:
                break;
            case 20:
                break;
            case 24:
                break;
            case 25:
                // The cloud image is loaded once per stage and freed by releaseByLevel(25).
                // Chapter 5 uses a different image.
                if (GameScreen.cloudImage != null) {
                    break;
                }
                if (StageLoader.chapter == 5) {
                    GameScreen.cloudImage = GraphicsUtil.loadImage("/yun3.png");
                } else {
                    GameScreen.cloudImage = GraphicsUtil.loadImage("/yun.png");
                }
                break;
            case 27:
                break;
            case 28:
                break;
            case 32:
                this.drawList.clear();
                // Coming from phase 25 shows the briefing for the next chapter, or the ending text
                // after cell (5, 4). Any other previous state shows the intro text. stageBriefings
                // must have an entry at chapter + 1.
                if (GameScreen.previousState == 25) {
                    if (this.isStage(5, 4)) {
                        this.drawList = GraphicsUtil.wrapText(GameScreen.font, GameConfig.endingText, 200);
                    } else {
                        this.drawList = GraphicsUtil.wrapText(GameScreen.font, GameConfig.stageBriefings[StageLoader.chapter + 1], 200);
                    }
                } else {
                    this.drawList = GraphicsUtil.wrapText(GameScreen.font, GameConfig.introText, 200);
                }
                if (GameScreen.storyImage == null) {
                    GameScreen.storyImage = GraphicsUtil.loadImage("/chahua/00.png");
                }
                break;
        }
    }

    /**
     * Frees what a screen loaded, keyed by the same numbers as loadStageAssets. Cases that return
     * at once free nothing.
     */
    private void releaseByLevel(int level) {
        switch (level) {
        case 1: return;
        case 2:
            // Frees the title images and sprites. frontSprite and backSprite are dereferenced, so
            // they must exist, and resetLevel rebuilds them through loadTitleScreen.
            menuImages = null;
            frontSprite.release();
            frontSprite = null;
            backSprite.release();
            backSprite = null;
            return;
        case 9: return;
        case 10:
            hudImages = null;
            smallHeadIcon = null;
            portraitImage = null;
            break;
        case 11: return;
        case 13:
            loadingBarImages = null;
            return;
        case 14: return;
        case 20: return;
        case 24: return;
        // Frees every stage resource. It dereferences hudImages, stage and
        // prizeImages without null checks, so those must still be loaded when this phase is
        // released.
        case 25: // 释放地图资源
            for (int i = 0; i < hudImages.length; i++) {
                hudImages[i] = null;
            }
            hudImages = null;
            StageLoader.reset();
            itemList.clear();
            stage.releaseMap(stage.collisionMap);
            stage = null;
            System.out.println("释放地图资源");
            if (propertiesSprite != null) {
                propertiesSprite.release();
                propertiesSprite = null;
            }
            cloudImage = null;
            if (ballSprite != null) {
                ballSprite.release();
                ballSprite = null;
            }
            if (cartridge2Sprite != null) {
                cartridge2Sprite.release();
                cartridge2Sprite = null;
            }
            if (cartridgeSprite != null) {
                cartridgeSprite.release();
                cartridgeSprite = null;
            }
            if (baozaSprite != null) {
                baozaSprite.release();
                baozaSprite = null;
            }
            if (npcSprites != null) {
                for (int i = 0; i < npcSprites.length; i++) {
                    npcSprites[i].release();
                    npcSprites[i] = null;
                }
            }
            if (shouleiSprite != null) {
                shouleiSprite.release();
                shouleiSprite = null;
            }
            if (daoSprite != null) {
                daoSprite.release();
                daoSprite = null;
            }
            if (beigongjiSprite != null) {
                beigongjiSprite.release();
                beigongjiSprite = null;
            }
            if (anjianSprite != null) {
                anjianSprite.release();
                anjianSprite = null;
            }
            if (smallBandSprite != null) {
                smallBandSprite.release();
                smallBandSprite = null;
            }
            if (bossEnemy != null) {
                // Only the boss's sprite data is released here. The reference is dropped, so tick
                // 30 of the next load builds a new boss.
                bossEnemy.spriteData.release();
                bossEnemy = null;
            }
            if (yanSprite != null) {
                yanSprite.release();
                yanSprite = null;
            }
            if (tgSprite != null) {
                tgSprite.release();
                tgSprite = null;
            }
            for (int i = 0; i < prizeImages.length; i++) {
                prizeImages[i] = null;
            }
            prizeImages = null;
            return;
        case 27: return;
        case 28: return;
        default:
            break;
        }
    }

    /** true when the tile 4 pixels above (px, py) has the value 0 or 2 */
    public static boolean isPassable(TileMap map, int px, int py) {
        return map.pixelToTileValue(px, py - 4) == 0 || map.pixelToTileValue(px, py - 4) == 2;
    }

    private static void setStageCell(int x, int y) {
        // Writes the chapter and area that isStage and the spawn tables read.
        if (StageLoader.chapter == x && StageLoader.area == y) {
            return;
        }
        StageLoader.chapter = x;
        StageLoader.area = y;
    }

    private static int computeTileCode(AnimatedSprite sprite) {
        // Returns the clamped tile row at the sprite when its tile value is 0 or 1, and 0
        // otherwise. Callers turn that row into a ground y with TileMap.tileToPixel.
        int code = 0;
        if (stage.collisionMap.pixelToTileValue(sprite.posX, sprite.posY) == 0
                || stage.collisionMap.pixelToTileValue(sprite.posX, sprite.posY) == 1) {
            code = stage.collisionMap.clampRow(sprite.posY, TileMap.TILE_SIZE);
        }
        return code;
    }

    public static void fillBackground(int color) {
        // Resets the clip first, so a region narrowed by fillScreenRect does not limit the fill.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    // -----------------------------------------------------------------------
    // add sprite to map
    // -----------------------------------------------------------------------
    public final void dropItem(int x, int y, int type) {
        // Drops a pickup using the properties sprite, with the item type as the animation number.
        // checkItemPickups reads it back through animIndex.
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.spriteData = propertiesSprite;
        // The position is set only when the tile 4 px above the point is not 0 or 2.
        if (!isPassable(stage.collisionMap, x, y)) {
            sprite.setPosition(x, y);
        }
        sprite.setAnimation(type);
        sprite.setFrame(sprite.frameIndex);
        StageLoader.pickups.add(sprite);
    }

    private void checkItemPickups() {
        for (int i = 0; i < StageLoader.pickups.size(); ++i) {
            AnimatedSprite pickup = (AnimatedSprite) StageLoader.pickups.get(i);
            if (!collides(player, pickup)) {
                continue;
            }
            // Effects by type: 0 to 2 add 1 health, 3 adds 5 armor, 4 adds attack and 20 grenades,
            // 5 gives a 100-point stage popup, 6 and 7 are weapons, and 8 adds 3 health. Health is
            // capped at 3 and armor at 5.
            switch (pickup.animIndex) {
            case 0:
            case 1:
            case 2:
                player.health++;
                if (player.health >= 3) {
                    player.health = 3;
                }
                break;
            case 3:
                player.armor += 5;
                // The cap turns any armour pickup into a full set: armor 2 becomes 7 and is then
                // clamped to 5.
                if (player.armor >= 5) {
                    player.armor = 5;
                }
                break;
            case 4:
                // Unlike health and armor, attack has no cap here.
                player.attack++;
                grenades += 20;
                break;
            case 5: {
                Effect prize = new Effect(100, pickup.posX, pickup.posY);
                prize.kind = 0;
                scorePopups.add(prize);
                break;
            }
            case 6:
            case 7:
                collectWeapon(pickup);
                break;
            case 8:
                player.health += 3;
                // Adding 3 and then capping at 3 means a medical kit always leaves health at
                // exactly 3 when it started at 0 or more.
                if (player.health >= 3) {
                    player.health = 3;
                }
                break;
            }
            String name = null;
            switch (pickup.animIndex) {
            case 0:
                name = "获得米饭,血量+1";
                break;
            case 1:
                name = "获得包子,血量+1";
                break;
            case 2:
                name = "获得稀饭,血量+1";
                break;
            case 3:
                name = "获得防弹衣,防御+5";
                break;
            case 4:
                name = "获得饮料攻击力加倍手榴弹+20";
                break;
            case 5:
                name = "获得奖章,游戏得分+100";
                break;
            case 6:
                name = "获得冲锋枪，威力提升";
                break;
            case 7:
                name = "获得步枪，威力提升";
                break;
            case 8:
                name = "获得医疗箱，血量+3";
                break;
            }
            // Each pickup queues its message for the box drawn later in the same paint.
            messageList.add(name);
            StageLoader.pickups.remove(pickup);
            // The pickup is removed and i is stepped back, so the next pickup is not skipped.
            --i;
        }
    }

    /**
     * Near means an enemy within 10 px of the view that is at most 40 px away sideways and less
     * than 20 px vertically. For example, the player at 100 and an enemy at 135, 10 px lower,
     * counts.
     */
    private static boolean isEnemyNear() {
        Soldier enemy;
        for (int i = 0; i < StageLoader.enemies.size(); ++i) {
            enemy = (Soldier) StageLoader.enemies.get(i);
            if (isOnScreen(enemy.posX, enemy.posY, 10)) {
                int disX = Math.abs(player.posX - enemy.posX);
                int disY = Math.abs(player.posY - enemy.posY);
                if (disX <= 40 && disY < 20) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isNpcNear() {
        Soldier npc;
        for (int i = 0; i < StageLoader.sceneObjects.size(); ++i) {
            npc = (Soldier) StageLoader.sceneObjects.get(i);
            // Only entries in StageLoader.sceneObjects with unitType 3 or 4 count, and they are checked
            // against a wider on-screen margin (20) than enemies (10).
            if (isOnScreen(npc.posX, npc.posY, 20) && (npc.unitType == 3 || npc.unitType == 4)) {
                int dis = Math.abs(player.posX - npc.posX);
                int disY = Math.abs(player.posY - npc.posY);
                if (dis <= 30 && disY < 10) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawMenu() {
        // Six rows 40 px apart from y 30. The blinking cursor row follows menuIndex.
        drawBackground();
        for (int i = 0; i < menuCount; ++i) {
            graphics.drawImage(mainMenuImages[0],
                    (GameConfig.screenWidth / 2) - (mainMenuImages[0].getWidth() / 2), 30 + (i * 40),
                    Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < menuCount; ++i) {
            // Label frame i is drawn at x 86, so frame order in hudImages[15] must match menu
            // order.
            GraphicsUtil.drawSprite(graphics, hudImages[15], GameConfig.planeRects, i, 86,
                    35 + (i * 40), 0);
        }
        // the selection marker is drawn every other frame so it blinks
        blinkOn = !blinkOn;
        if (blinkOn) {
            graphics.drawImage(mainMenuImages[1],
                    1 + (GameConfig.screenWidth / 2) - (mainMenuImages[1].getWidth() / 2), 34 + (menuIndex * 40),
                    Graphics.TOP | Graphics.LEFT);
        }
        drawImageIfLoaded(buttonImages[0], 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 0);
        drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
    }

    private void shakeScreen() {
        // shake the map vertically for ten frames, then reset the offset
        shakeTimer++;
        // The map offset alternates by -2 and +2. After ten frames it is set back to 40, so the
        // view rests at a vertical offset of 40.
        TileMap.offsetY += ((shakeTimer % 2) == 1) ? -2 : 2;
        if (shakeTimer >= 10) {
            shakeTimer = 0;
            explosionPending = false;
            TileMap.offsetY = 40;
        }
    }

    private static void setShotDirection(int state) {
        if (state == shotDirection) {
            return;
        }
        shotDirection = state;
    }

    // -----------------------------------------------------------------------
    //  spawnShot — one projectile launched from above the given soldier
    // -----------------------------------------------------------------------
    public final void spawnShot(final Soldier npc) {
        final int[] oids = { 10 };
        final int[] ani = { 0x10 };
        // A soldier more than 110 px from the player fires a faster shot (velocity 30, 10). A
        // closer one fires with velocity 9, 8.
        boolean faceRight = Math.abs(player.posX - npc.posX) > 110;
        for (int ii = 0; ii < 1; ++ii) {
            Mover shot = new Mover(2, ani[ii]);
            shot.spriteData = this.cartridge2Sprite;
            shot.moveStep = oids[ii];
            shot.explosive = true;
            shot.setVelocity(faceRight ? 30 : 9, (!faceRight) ? 8 : 10);
            shot.setBase(npc.posX - 50, npc.posY - 50);

            shot.setAnimation(1);
            shot.setFrame(shot.frameIndex);
            shot.setPosition(npc.posX - 50, npc.posY - 50);
            enemyList.add(shot);
        }
    }

    public final void fireScreenPair() {
        // x is 142 plus the camera offset, so the shots start at a fixed screen column; y is 195
        // and 230.
        final int[][] pos = { { 0x8e + TileMap.offsetX, 0xc3 }, { 0x8e + TileMap.offsetX, 0xe6 } };
        final int[] oids = { 0x4, 0x4 };
        final int[] ani = { 0x8, 0x9 };
        for (int ii = 0; ii < 2; ++ii) {
            Mover shot = new Mover(0, ani[ii]);
            shot.spriteData = this.cartridge2Sprite;
            shot.moveStep = oids[ii];
            applyFrameAlt(shot);
            shot.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(shot);
        }
    }

    public final void fireAtHeroSide() {
        // hx is the player's screen x. Below 60 the shot uses velocity 9, 10, above 120 it uses 9,
        // 4, and in between 6, 6. For example, hx 30 gives 9, 10.
        final int hx = player.posX - TileMap.offsetX;
        final boolean facingLeft = hx < 0x3c;
        final boolean facingRight = hx > 0x78;
        final int[][] pos = { { 0x8c + TileMap.offsetX, 0xc3 } };
        final int[] oids = { 0x4 };
        final int[] ani = { 0x10 };
        for (int ii = 0; ii < 1; ++ii) {
            Mover shot = new Mover(2, ani[ii]);
            shot.spriteData = this.cartridge2Sprite;
            shot.moveStep = oids[ii];
            shot.explosive = true;
            shot.setVelocity(facingLeft ? 9 : (facingRight ? 9 : 6),
                    facingLeft ? 10 : (facingRight ? 4 : 6));
            shot.setBase(0xb6 + TileMap.offsetX, 0xc3);

            shot.setAnimation(0xb);
            shot.setFrame(shot.frameIndex);
            shot.setPosition(pos[ii][0], pos[ii][1]);

            enemyList.add(shot);
        }
    }

    // -----------------------------------------------------------------------
    //  fireAimedPair — two shots aimed from the boss at the player
    // -----------------------------------------------------------------------
    public final void fireAimedPair() {
        final int[][] pos = { { 0x91 + TileMap.offsetX, 0xA0 }, { 0x91 + TileMap.offsetX, 0xA0 } };
        for (int ii = 0; ii < 2; ++ii) {
            Mover shot = new Mover(2, 0x12);
            shot.spriteData = this.ballSprite;
            // computeDirection is called twice with the same arguments. Element 0 goes to stepX and
            // element 1 goes to stepY. The origin is the boss offset by (-40, -35), and the
            // target is 48 pixels above the player.
            shot.stepX = GraphicsUtil.computeDirection(6, bossEnemy.posX - 0x28,
                    bossEnemy.posY - 0x23, player.posX, player.posY - 0x30)[0];
            shot.stepY = GraphicsUtil.computeDirection(6, bossEnemy.posX - 0x28,
                    bossEnemy.posY - 0x23, player.posX, player.posY - 0x30)[1];

            shot.setAnimation(0x1);
            shot.setFrame(shot.frameIndex);
            shot.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(shot);
        }
    }

    public final void fireFixedBall() {
        // The start is a fixed map position, not offset by the camera, unlike the screen-relative
        // pairs.
        final int[][] pos = {{0x71c, 0x104}};
        final int[] oids = {0x5};
        Mover shot = new Mover(2, 0);
        shot.spriteData = this.ballSprite;
        shot.moveStep = oids[0];

        shot.setAnimation(0);
        shot.setFrame(shot.frameIndex);
        shot.setPosition(pos[0][0], pos[0][1]);
        enemyList.add(shot);
    }

    // -----------------------------------------------------------------------
    //  fireSpreadVolley — four shots spread around the boss, aimed at the player
    // -----------------------------------------------------------------------
    public final void fireSpreadVolley() {
        final int[][] pos = { { bossEnemy.posX - 0x14, 0x50 }, { bossEnemy.posX - 0x3c, 0x50 }, { bossEnemy.posX + 0x14, 0x50 },
                { bossEnemy.posX + 0x3c, 0x50 } };
        for (int ii = 0; ii < 4; ++ii) {
            Mover shot = new Mover(0, 0x12);
            shot.spriteData = this.cartridge2Sprite;
            shot.stepX = GraphicsUtil.computeDirection(6, bossEnemy.posX, bossEnemy.posY - 0x69,
                    player.posX, player.posY - 0x30)[0];
            shot.stepY = GraphicsUtil.computeDirection(6, bossEnemy.posX, bossEnemy.posY - 0x69,
                    player.posX, player.posY - 0x30)[1];

            shot.setAnimation(0x9);
            shot.setFrame(shot.frameIndex);
            shot.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(shot);
        }
    }

    public final void fireSlotPair() {
        // Two shots 20 px apart at a fixed screen height, each with its own second Mover argument
        // but the same animation 10.
        final int[][] pos = { { 0x88 + TileMap.offsetX, 0x9b }, { 0x9c + TileMap.offsetX, 0x9b } };
        final int[] oids = { 0x3, 0x3 };
        final int[] ani = { 0x9, 0xd };
        for (int ii = 0; ii < 2; ++ii) {
            Mover shot = new Mover(2, ani[ii]);
            shot.spriteData = this.cartridge2Sprite;
            shot.moveStep = oids[ii];

            shot.setAnimation(0xa);
            shot.setFrame(shot.frameIndex);
            shot.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(shot);
        }
    }

    // -----------------------------------------------------------------------
    //  fireLowVolley — four shots aimed from below the boss at the player
    // -----------------------------------------------------------------------
    public final void fireLowVolley() {
        final int[][] pos = { { 0x7d + TileMap.offsetX, 0xbe }, { 0x96 + TileMap.offsetX, 0xbe },
                { 0xb4 + TileMap.offsetX, 0xbb }, { 0xd2 + TileMap.offsetX, 0xbb } };
        for (int ii = 0; ii < 4; ++ii) {
            Mover shot = new Mover(2, 0x12);
            shot.spriteData = this.cartridge2Sprite;
            shot.stepX = GraphicsUtil.computeDirection(6, bossEnemy.posX, bossEnemy.posY + 0x23,
                    player.posX, player.posY - 0x30)[0];
            shot.stepY = GraphicsUtil.computeDirection(6, bossEnemy.posX, bossEnemy.posY + 0x23,
                    player.posX, player.posY - 0x30)[1];

            shot.setAnimation(0x8);
            shot.setFrame(shot.frameIndex);
            shot.setPosition(pos[ii][0], pos[ii][1]);

            enemyList.add(shot);
        }
    }

   public final void spawnEnemyShots(Soldier soldier) {
      // Enemy fire by unitType. Ordinary soldiers (3, 7, 8, 9) fire from their own position and
      // facing. Bosses (100 to 500) fire from bossEnemy, and most of them aim at a point 48 px
      // above the player.
      switch(soldier.unitType) {
      // Two positions are prepared, but the loop runs once, so one shot leaves from 30 px ahead
      // and 25 px up.
      case 3: {
         int[][] positions = new int[2][];

         for(int i = 0; i < positions.length; ++i) {
            positions[i] = new int[2];
         }

         positions[0][0] = soldier.posX - (soldier.facingLeft ? 30 : -30);
         positions[0][1] = soldier.posY - 25;
         positions[1][0] = soldier.posX - (soldier.facingLeft ? 20 : -20);
         positions[1][1] = soldier.posY - 15;
         int[] frames = new int[]{4, 4};
         int[] modes = new int[]{soldier.facingLeft ? 0 : 1, soldier.facingLeft ? 0 : 1};

         for(int i = 0; i < 1; ++i) {
            Mover mover;
            (mover = new Mover(2, modes[0])).spriteData = this.cartridge2Sprite;
            mover.moveStep = frames[0];
            mover.setAnimation(9);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(positions[0][0], positions[0][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 7:
         // Two shots. In chapter 4 the second Mover argument is 4 or 5, and in other chapters it
         // is 0 or 1, by facing.
         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(0, soldier.facingLeft ? (StageLoader.chapter == 4 ? 4 : 0) : (StageLoader.chapter == 4 ? 5 : 1))).spriteData = this.cartridge2Sprite;
            mover.moveStep = 6;
            applyFrame(mover);
            // Off stage 4 the two movers sit 30 px apart in a row; on stage 4 each steps 10 px
            // forward and 10 px up. Facing right mirrors the x offsets.
            if (StageLoader.chapter != 4) {
               if (soldier.facingLeft) {
                  mover.setPosition(soldier.posX - 20 - i * 30, soldier.posY - 30);
               } else {
                  mover.setPosition(soldier.posX + 20 + i * 30, soldier.posY - 30);
               }
            } else if (soldier.facingLeft) {
               mover.setPosition(soldier.posX - 20 - i * 10, soldier.posY - 30 - i * 10);
            } else {
               mover.setPosition(soldier.posX + 20 + i * 10, soldier.posY - 30 - i * 10);
            }

            enemyList.add(mover);
         }

         return;
      case 8: {
         // Three shots from above the soldier. Their arguments, steps and offsets come from the
         // left or right set by the player's half of the screen.
         int x = soldier.posX;
         int y = soldier.posY;
         // the spread depends on which half of the screen the player is in
         boolean playerOnLeft = player.posX - TileMap.offsetX < GameConfig.screenWidth / 2;
         int[][] leftPositions = new int[][]{{x, y - 50}, {x + 10, y - 50}, {x + 20, y - 50}};
         int[][] rightPositions = new int[][]{{x + 30, y - 30}, {x + 40, y - 30}, {x + 50, y - 30}};
         int[] leftFrames = new int[]{2, 3, 2};
         int[] rightFrames = new int[]{3, 2, 4};
         int[] leftModes = new int[]{8, 9, 10};
         int[] rightModes = new int[]{3, 12, 13};

         for(int i = 0; i < 3; ++i) {
            Mover mover;
            (mover = new Mover(2, playerOnLeft ? leftModes[i] : rightModes[i])).spriteData = this.cartridge2Sprite;
            mover.moveStep = playerOnLeft ? leftFrames[i] : rightFrames[i];
            mover.setAnimation(1);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(playerOnLeft ? leftPositions[i][0] : rightPositions[i][0], playerOnLeft ? leftPositions[i][1] : rightPositions[i][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 9: {
         // One shot 20 px ahead and 20 px up, moving 8 per step.
         Mover mover;
         (mover = new Mover(1, soldier.facingLeft ? 0 : 1)).spriteData = this.cartridge2Sprite;
         mover.moveStep = 8;
         applyFrame(mover);
         if (soldier.facingLeft) {
            mover.setPosition(soldier.posX - 20, soldier.posY - 20);
         } else {
            mover.setPosition(soldier.posX + 20, soldier.posY - 20);
         }

         enemyList.add(mover);
         return;
      }
      case 100:
         // Two shots from 10 px and 35 px ahead of the boss, moving 8 per step.
         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(2, soldier.facingLeft ? 0 : 1)).spriteData = this.cartridge2Sprite;
            applyFrame(mover);
            if (soldier.facingLeft) {
               if (i == 0) {
                  mover.setPosition(soldier.posX - 10, soldier.posY - 35);
               } else {
                  mover.setPosition(soldier.posX - 35, soldier.posY - 40);
               }
            } else if (i == 0) {
               mover.setPosition(soldier.posX + 10, soldier.posY - 35);
            } else {
               mover.setPosition(soldier.posX + 35, soldier.posY - 40);
            }

            mover.moveStep = 8;
            enemyList.add(mover);
         }

         return;
      case 200: {
         int[][] origins = new int[][]{{this.bossEnemy.posX - 40, 145}, {5 + this.bossEnemy.posX - 40, 165}, {10 + this.bossEnemy.posX - 40, 185}};

         // Three aimed shots from below-left of the boss. Inside this case unitType is 200, so the
         // ball sprite is used.
         for(int i = 0; i < 3; ++i) {
            Mover mover;
            (mover = new Mover(2, 18)).spriteData = soldier.unitType == 8 ? this.cartridge2Sprite : this.ballSprite;
            mover.stepX = GraphicsUtil.computeDirection(6, this.bossEnemy.posX - 40, this.bossEnemy.posY - 35, player.posX, player.posY - 48)[0];
            mover.stepY = GraphicsUtil.computeDirection(6, this.bossEnemy.posX - 40, this.bossEnemy.posY - 35, player.posX, player.posY - 48)[1];
            mover.setAnimation(2);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(origins[i][0], origins[i][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 300: {
         // Two aimed shots from either side of the boss at y 140.
         int[][] origins = new int[][]{{this.bossEnemy.posX - 10, 140}, {this.bossEnemy.posX + 10, 140}};

         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(2, 18)).spriteData = this.cartridge2Sprite;
            mover.stepX = GraphicsUtil.computeDirection(6, this.bossEnemy.posX, this.bossEnemy.posY - 55, player.posX, player.posY - 48)[0];
            mover.stepY = GraphicsUtil.computeDirection(6, this.bossEnemy.posX, this.bossEnemy.posY - 55, player.posX, player.posY - 48)[1];
            mover.setAnimation(9);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(origins[i][0], origins[i][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 400: {
         int[][] origins = new int[][]{{this.bossEnemy.posX - 110, 142}, {this.bossEnemy.posX - 86, 142}, {this.bossEnemy.posX - 54, 142}};

         for(int i = 0; i < 3; ++i) {
            Mover mover;
            (mover = new Mover(2, 18)).spriteData = this.cartridge2Sprite;
            // stepX aims from each origin, but stepY aims from a point 20 px left of and 25 px
            // below the boss, so the vertical speed is the same for all three.
            mover.stepX = GraphicsUtil.computeDirection(5, origins[i][0], origins[i][1], player.posX, player.posY - 48)[0];
            mover.stepY = GraphicsUtil.computeDirection(5, this.bossEnemy.posX - 20, this.bossEnemy.posY + 25, player.posX, player.posY - 48)[1];
            mover.setAnimation(9);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(origins[i][0], origins[i][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 500: {
         // Two aimed shots from ahead of the boss, each aimed from its own origin.
         int[][] origins = new int[][]{{this.bossEnemy.posX + 15, 130}, {this.bossEnemy.posX + 25, 150}};

         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(2, 18)).spriteData = this.cartridge2Sprite;
            mover.stepX = GraphicsUtil.computeDirection(6, origins[i][0], origins[i][1], player.posX, player.posY - 48)[0];
            mover.stepY = GraphicsUtil.computeDirection(6, origins[i][0], origins[i][1], player.posX, player.posY - 48)[1];
            mover.setAnimation(9);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(origins[i][0], origins[i][1]);
            enemyList.add(mover);
         }

         break;
      }
      default:
         break;
      }

   }

   /**
    * Nothing is checked while onBoat.
    */
   private void updateSprites(ObjectList list) {
      if (!this.onBoat) {
         for(int i = 0; i < list.size(); ++i) {
            Mover mover;
            int x = (mover = (Mover)list.get(i)).posX;
            int y = mover.posY;
            // A mover lands when it enters a tile of value 0 or, when not friendly, when it
            // reaches the stage's ground line at spawnPoints[chapter][area][1].
            if (stage.collisionMap.pixelToTileValue(x, y) == 0 || !mover.friendly && y >= GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1]) {
               // clamp to the ground line of the current stage
               if (!mover.friendly && y >= GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1]) {
                  // Non-friendly shots at or below the ground line are moved onto it before the
                  // impact is placed.
                  y = GameConfig.spawnPoints[StageLoader.chapter][StageLoader.area][1];
               }

               // In chapter 4 only modes 2, 4, 5, 16 and 17 land. The method then returns, so
               // later movers in the list are not checked on this frame.
               if (StageLoader.chapter == 4) {
                  if (mover.mode == 2 || mover.mode == 4 || mover.mode == 5 || mover.mode == 16 || mover.mode == 17) {
                     if (mover.explosive) {
                        this.addExplosion(mover.posX, mover.posY, mover.friendly);
                     }

                     list.remove(mover);
                     this.spawnImpact(x, y, mover.mode);
                  }

                  return;
               }

               // In other chapters the landing mover is removed with an impact spark unless its
               // mode is 2, 4 or 5. An explosive mover also explodes 5 px below.
               if (mover.mode != 2 && mover.mode != 4 && mover.mode != 5 || mover.mode == 16 || mover.mode == 17) {
                  if (mover.explosive) {
                     this.addExplosion(x, y + 5, mover.friendly);
                  }

                  list.remove(mover);
                  this.spawnImpact(x, y, mover.mode);
               }
            }

            for(int j = 0; j < StageLoader.sceneObjects.size(); ++j) {
               Soldier item;
               // Only on-screen items of unitType 5 block movers. An explosive mover makes an explosion,
               // and a friendly one is removed.
               if (isOnScreen((item = (Soldier)StageLoader.sceneObjects.get(j)).posX, item.posY, 20) && item.unitType == 5 && collides(mover, item)) {
                  if (mover.explosive) {
                     this.addExplosion(mover.posX, mover.posY + 15, mover.friendly);
                  }

                  if (mover.friendly) {
                     list.remove(mover);
                  }
               }
            }

            // Touching an on-screen enemy only makes an explosion for explosive movers. Damage to
            // the enemy is not applied here.
            for(int j = 0; j < StageLoader.enemies.size(); ++j) {
               AnimatedSprite enemy = (Soldier)StageLoader.enemies.get(j);
               if (isOnScreen(enemy.posX, enemy.posY, 20) && collides(mover, enemy) && mover.explosive) {
                  this.addExplosion(x, y + 15, mover.friendly);
               }
            }

            // A mover from the list that touches the player is removed with an impact spark at its
            // position.
            if (collides(mover, player)) {
               this.spawnImpact(x, y, mover.mode);
               list.remove(mover);
            }
         }

      }
   }

   private static void applyFrame(Mover mover) {
      // Angles 0 and 1 pick animations 0 and 1. Angle 2 picks one by mode, and modes that no case
      // covers keep their current animation.
      if (mover.angle == 0) {
         mover.setAnimation(0);
      } else if (mover.angle == 1) {
         mover.setAnimation(1);
      } else if (mover.angle == 2) {
         switch(mover.mode) {
         case 0:
            mover.setAnimation(5);
            break;
         case 1:
            mover.setAnimation(2);
         case 2:
         case 3:
         default:
            break;
         case 4:
            mover.setAnimation(6);
            break;
         case 5:
            mover.setAnimation(3);
            break;
         case 6:
         case 8:
         case 9:
         case 10:
         case 11:
            mover.setAnimation(7);
            break;
         case 7:
            mover.setAnimation(4);
         }
      }

      mover.setFrame(mover.frameIndex);
   }

   private static void applyFrameAlt(Mover mover) {
      // Angle 1 picks animation 8 and angle 2 picks 9. Angle 0 picks one by mode. Other angles
      // keep the current animation.
      if (mover.angle == 1) {
         mover.setAnimation(8);
      } else if (mover.angle == 2) {
         mover.setAnimation(9);
      } else if (mover.angle == 0) {
         switch(mover.mode) {
         case 0:
            mover.setAnimation(5);
            return;
         case 1:
            mover.setAnimation(0);
            return;
         case 2:
            mover.setAnimation(4);
            return;
         case 3:
            mover.setAnimation(3);
            return;
         case 4:
            mover.setAnimation(6);
            return;
         case 5:
            mover.setAnimation(1);
            return;
         case 6:
            mover.setAnimation(7);
            return;
         case 7:
            mover.setAnimation(2);
            return;
         case 8:
            mover.setAnimation(7);
            return;
         case 9:
            mover.setAnimation(7);
         }
      }

   }

   private void drawSprites(ObjectList list) {
      for(int i = 0; i < list.size(); ++i) {
         Mover mover;
         // Mode 18 moves in a straight line by the stored stepX and stepY; every other mode
         // moves through move(moveStep).
         if ((mover = (Mover)list.get(i)).mode == 18) {
            mover.posX += mover.stepX;
            mover.posY += mover.stepY;
         } else {
            mover.move(mover.moveStep);
         }

         mover.update();
         mover.draw(graphics, mover.posX, mover.posY);
         // The on-screen test is inclusive at all four view edges. A mover just outside any edge
         // is removed after being drawn once.
         boolean onScreen = mover.posX - TileMap.offsetX <= GameConfig.screenWidth && mover.posX - TileMap.offsetX >= 0 && mover.posY - TileMap.offsetY <= GameConfig.screenHeight && mover.posY - TileMap.offsetY >= 0;
         if (!onScreen) {
            list.remove(mover);
         }
      }

   }

   public static boolean isPlayerLeftOf(Soldier soldier) {
      // The margins differ: the player counts as left when more than 10 px before the soldier, and
      // as right when more than 20 px past it.
      return player.posX < soldier.posX - 10;
   }

   public static boolean isPlayerRightOf(Soldier soldier) {
      return player.posX > soldier.posX + 20;
   }

   public final boolean tryHitPlayer(BoyPlayer target, AnimatedSprite attacker) {
      // The guard reads the static player, not target. No hit is taken while invincible, while
      // hurt or in player state 17.
      if (target != null && attacker != null && !player.invincible && playerState != 17 && !player.hurt) {
         boolean hit = false;
         // The player's hurt box is tested against the attacker's hit box. A hurt box of zero
         // width or height means no hit this frame.
         int ax = target.getHurtBox(target)[0];
         int ay = target.getHurtBox(target)[1];
         int aw = target.getHurtBox(target)[2];
         int ah = target.getHurtBox(target)[3];
         int bx = attacker.getHitBox(attacker)[0];
         int by = attacker.getHitBox(attacker)[1];
         int bw = attacker.getHitBox(attacker)[2];
         int bh = attacker.getHitBox(attacker)[3];
         if (aw != 0 && ah != 0) {
            // player.hurt stays set after a hit, so later calls return false until it is cleared.
            if (rectsOverlap(ax, ay, aw, ah, bx, by, bw, bh) && !player.hurt) {
               hit = true;
               player.hurt = true;
               // Chapter 0 costs no armor on a hit.
               if (StageLoader.chapter != 0) {
                  --player.armor;
                  setState(11);
               }

               if (player.armor <= 0) {
                  player.armor = 0;
               }

               // At zero armor a health point above 1 is spent and invincible is set, which blocks
               // further hits through the guard above; with health of 1 or less the state goes
               // to 10.
               if (player.armor == 0) {
                  if (player.health > 1) {
                     --player.health;
                     setState(11);
                     player.invincible = true;
                  } else {
                     player.health = 0;
                     setState(10);
                  }
               }
            }

            return hit;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private static boolean collides(AnimatedSprite first, AnimatedSprite second) {
      boolean hit = false;
      if (second == null) {
         return false;
      } else if (rectsOverlap(first.getHurtBox(first)[0], first.getHurtBox(first)[1], first.getHurtBox(first)[2], first.getHurtBox(first)[3], second.getHurtBox(second)[0], second.getHurtBox(second)[1], second.getHurtBox(second)[2], second.getHurtBox(second)[3])) {
         hit = true;
      }

      return hit;
   }

   private void loadTitleScreen() {
      // Loads the title images and rebuilds the back, front and intro sprites at fixed positions.
      // Called at start-up and by resetLevel.
      menuImages = new Image[menuImageNames.length];

      for(int i = 0; i < menuImages.length; ++i) {
         menuImages[i] = GraphicsUtil.loadImage((new StringBuffer("/gameflash")).append(menuImageNames[i]).toString());
      }

      this.backSprite = null;
      this.backSprite = new AnimatedSprite("fengmian8", new Sprite(GameConfig.screenWidth, GameConfig.screenHeight));
      this.backSprite.setAnimation(0);
      this.backSprite.setFrame(this.backSprite.frameIndex);
      this.backSprite.setPosition(120, 360);
      this.frontSprite = null;
      this.frontSprite = new AnimatedSprite("fengmian9", new Sprite(GameConfig.screenWidth, GameConfig.screenHeight));
      this.frontSprite.setAnimation(0);
      this.frontSprite.setFrame(this.frontSprite.frameIndex);
      this.frontSprite.setPosition(0, 149);
      this.introSprite = null;
      this.introSprite = new AnimatedSprite("zi", new Sprite(GameConfig.screenWidth, GameConfig.screenHeight));
      this.introSprite.setAnimation(0);
      this.introSprite.setFrame(this.introSprite.frameIndex);
      this.introSprite.setPosition(50, 200);
   }

   private static void fillScreenRect(int x, int y, int width, int height, int color) {
      // The clip is narrowed to the rectangle and left that way. fillBackground and resetClip
      // restore the full screen.
      graphics.setClip(x, y, width, height);
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   private static void loadMainMenuImages() {
      // Loads the row, cursor and label images shared by the main menu, in-game menu, shop and
      // level select.
      mainMenuImages = new Image[mainMenuImageNames.length];

      for(int i = 0; i < mainMenuImages.length; ++i) {
         mainMenuImages[i] = GraphicsUtil.loadImage((new StringBuffer("/gameMainMenu")).append(mainMenuImageNames[i]).toString());
      }

   }

   private void drawMainMenu() {
      // Rows slide in from the right edge one after another. Once every row is sliding, the cursor
      // blinks.
      this.fillBackground(0);
      drawBackground();

      int i;
      for(i = 0; i < 8; ++i) {
         graphics.drawImage(mainMenuImages[0], GameConfig.screenWidth - buttonSlideX[i], 30 + i * 35, Graphics.TOP | Graphics.LEFT);
         if (slideActive[i]) {
            // Button steps are scrollSteps plus 3: 7, 11, 15, 27, 51 and then 99. With width 240
            // the totals run 7, 18, 33, 60, 111 and 210, and x 30 at 210 starts the next row. The
            // 309 that follows snaps the row to x 28.
            buttonSlideX[i] += this.scrollSteps[buttonSpeedIndex[i]] + 3;
            // start sliding in the next row once this one is far enough in
            if (GameConfig.screenWidth - buttonSlideX[i] <= 28 * 2 && i + 1 < 8) {
               slideActive[i + 1] = true;
            }

            // slideStartX starts as screenWidth, so the snap leaves the row drawn at exactly x = 28.
            if (GameConfig.screenWidth - buttonSlideX[i] <= 28) {
               buttonSlideX[i] = this.slideStartX - 28;
            }

            if (buttonSpeedIndex[i] < this.scrollSteps.length - 1) {
               ++buttonSpeedIndex[i];
            }
         }
      }

      for(i = 0; i < 8; ++i) {
         GraphicsUtil.drawSprite(graphics, mainMenuImages[2], GameConfig.playerRects, i, GameConfig.screenWidth - labelSlideX[i], 35 + i * 35, 0);
         if (slideActive[i]) {
            // Labels use scrollSteps alone. With width 240, the total of 96 puts the label at x
            // 144, within 172, so the next row starts. The total of 192 (x 48) snaps it to x 86.
            labelSlideX[i] += this.scrollSteps[labelSpeedIndex[i]];
            if (GameConfig.screenWidth - labelSlideX[i] <= 86 * 2 && i + 1 < 8) {
               slideActive[i + 1] = true;
            }

            if (GameConfig.screenWidth - labelSlideX[i] <= 86) {
               labelSlideX[i] = this.slideStartX - 86;
            }

            if (labelSpeedIndex[i] < this.scrollSteps.length - 1) {
               ++labelSpeedIndex[i];
            }
         }
      }

      // the cursor blinks once every row has slid in
      if (GraphicsUtil.allTrue(slideActive) && (blinkOn = !blinkOn)) {
         // blinkOn flips on each call once all rows are active, so the cursor shows on every other
         // frame. Its row is mainMenuIndex: y = 34 + mainMenuIndex * 35.
         graphics.drawImage(mainMenuImages[1], 1 + GameConfig.screenWidth / 2 - mainMenuImages[1].getWidth() / 2, 34 + mainMenuIndex * 35, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * With 3 rows the black fill is 45 px high, the side pieces sit at y +
    * 18, 28 and 38, and the bottom cap sits at y + 48.
    */
   private static void drawPanel(int x, int y, int rows) {
      graphics.setColor(0);
      graphics.fillRect(x + 5, y + 10, 212, rows * 10 + 15);
      directGraphics.drawImage(kuangImages[0], x, y, Graphics.TOP | Graphics.LEFT, 0);

      int i;
      for(i = 0; i < rows; ++i) {
         directGraphics.drawImage(kuangImages[2], x, y + 18 + i * 10, Graphics.TOP | Graphics.LEFT, 0);
      }

      for(i = 0; i < rows; ++i) {
         directGraphics.drawImage(kuangImages[3], x + 210, y + 18 + i * 10, Graphics.TOP | Graphics.LEFT, 0);
      }

      directGraphics.drawImage(kuangImages[1], x, y + 18 + rows * 10, Graphics.TOP | Graphics.LEFT, 0);
   }

    // Pages through the text lines held in pageLines, six lines a page.
    private void drawTextPage() {
        // lineCount is the total line count and firstLine is the index of the first line on this page.
        // When six or fewer lines remain, only those are drawn. With 14 lines and firstLine 12, two
        // lines are drawn.
        boolean lastPage = lineCount - firstLine <= 6;
        // The page arrows sit 80 px either side of the centre.
        int arrowX = GameConfig.screenWidth / 2 - 80;
        drawBackground();
        directGraphics.drawImage(buttonImages[3], GameConfig.screenWidth / 2 - buttonImages[3].getWidth() / 2, 10, Graphics.TOP | Graphics.LEFT, 0);
        // Frame 2 of buttonImages[12] is the title in states 7 and 19, and frame 3 in other
        // states.
        GraphicsUtil.drawSprite(graphics, buttonImages[12], GameConfig.frameRects, screenState != 7 && screenState != 19 ? 3 : 2,
                GameConfig.screenWidth / 2 - 37, 15, 0);
        // A 15-row panel from y 70 frames the six text lines.
        drawPanel(10, 70, 15);
        directGraphics.drawImage(buttonImages[4], GameConfig.screenWidth / 2 - buttonImages[4].getWidth() / 2, 280, Graphics.TOP | Graphics.LEFT, 0);
        directGraphics.drawImage(buttonImages[5], arrowX, 280, Graphics.TOP | Graphics.RIGHT, 0);
        directGraphics.drawImage(buttonImages[6], arrowX + 160, 280, Graphics.TOP | Graphics.LEFT, 0);
        graphics.setColor(16777215);
        // Page number is firstLine/6+1 and the total is lineCount/6 rounded up. For lineCount 14 that is
        // 3 pages, so the last page reads "3 / 3". The label is centred on the width of "1 /7",
        // not on its own width.
        graphics.drawString(String.valueOf(firstLine / 6 + 1) + " " + "/"
                + String.valueOf(lineCount / 6 + (lineCount % 6 != 0 ? 1 : 0)), GameConfig.screenWidth / 2 - font.stringWidth("1 /7") / 2,
                GameConfig.screenHeight - 60 + 20, Graphics.TOP | Graphics.LEFT);
        for (int line = 0; line < (lastPage ? lineCount - firstLine : 6); line++) {
            // Skips indices past the end of pageLines, so a lineCount larger than the list draws
            // nothing extra.
            if (line + firstLine <= pageLines.size() - 1) {
                GraphicsUtil.drawClippedString(graphics, (String) pageLines.get(line + firstLine), 20, 90 + line * (font.getHeight() + 3), 20,
                        16777215, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }
        drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
        // textPageBlinkOn flips once every six frames. The counter wraps to 0 after 1000 so it stays
        // bounded.
        if (textPageBlinkCounter % 6 == 4) {
            textPageBlinkOn = !textPageBlinkOn;
        }
        textPageBlinkCounter++;
        if (textPageBlinkCounter > 1000) {
            textPageBlinkCounter = 0;
        }
    }

    private void drawSoundOption() {
        // The sound images are chosen by audioOn, so the screen updates on the frame the toggle
        // happens.
        int panelY = GameConfig.screenHeight / 2 - 15;
        int panelX = GameConfig.screenWidth / 2 - 75;
        fillBackground(0);
        drawBackground();
        directGraphics.drawImage(buttonImages[3], GameConfig.screenWidth / 2 - buttonImages[3].getWidth() / 2, 10, Graphics.TOP | Graphics.LEFT, 0);
        GraphicsUtil.drawSprite(graphics, buttonImages[12], GameConfig.frameRects, 1, GameConfig.screenWidth / 2 - 37, 15, 0);
        graphics.drawImage(mainMenuImages[0], GameConfig.screenWidth / 2 - mainMenuImages[0].getWidth() / 2, 150, Graphics.TOP | Graphics.LEFT);
        directGraphics.drawImage(buttonImages[11], panelX + 12, panelY + 12, Graphics.TOP | Graphics.LEFT, 0);
        graphics.setColor(audioOn ? 16711680 : 16777215);
        directGraphics.drawImage(audioOn ? buttonImages[19] : buttonImages[20], 160, 156, Graphics.TOP | Graphics.RIGHT, 0);
        directGraphics.drawImage(buttonImages[8], 169, 158, Graphics.TOP | Graphics.RIGHT, 0);
        directGraphics.drawImage(audioOn ? buttonImages[22] : buttonImages[21], 185, 156, Graphics.TOP | Graphics.RIGHT, 0);
        drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
    }

    private static void drawImageIfLoaded(Image image, int x, int y, int anchor, int transform) {
        // Null images are skipped, which covers files that loadImage could not find.
        if (image == null) {
            return;
        }
        directGraphics.drawImage(image, x, y, anchor, 0);
    }

    private void drawLevelSelect() {
        // Six rows 35 px apart from y 15, each labelled from buttonImages[9]. The intro text of
        // the highlighted chapter is drawn in a panel from y 230, clipped to 45 px.
        drawBackground();
        for (int i = 0; i < 6; i++) {
            graphics.drawImage(mainMenuImages[0], GameConfig.screenWidth / 2 - mainMenuImages[0].getWidth() / 2, 15 + i * 35, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 6; i++) {
            GraphicsUtil.drawSprite(graphics, buttonImages[9], GameConfig.stoneRects, i, 92, 20 + i * 35, 0);
        }
        // the cursor blinks: drawn every other frame
        if (blinkOn = !blinkOn) {
            // selectedChapter is the selected row, spaced 35 px like the rows above. It also indexes
            // levelUnlocked below, so it must be a valid index there.
            graphics.drawImage(mainMenuImages[1], 1 + GameConfig.screenWidth / 2 - mainMenuImages[1].getWidth() / 2, 19 + selectedChapter * 35, Graphics.TOP | Graphics.LEFT);
        }
        drawPanel(10, 230, 5);
        for (int i = 0; i < pageLines.size(); i++) {
            GraphicsUtil.drawClippedString(graphics, (String) pageLines.get(i), 30, 248 + i * (font.getHeight() + 3), 20, 16777215, 13, 245,
                    240, 45);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The box asks for confirmation when the chapter is open, with a confirm label. Otherwise
        // it only offers back.
        if (pageBusy) {
            GraphicsUtil.drawBorderedRect(graphics, 1, 120, GameConfig.screenWidth - 2, 30, 4603198, GameConfig.bgColors);
            String message;
            if (levelUnlocked[selectedChapter]) {
                message = "\u662f\u5426\u786e\u5b9a\u8fdb\u5165\u672c\u5173\uff1f";
                drawImageIfLoaded(buttonImages[0], 0, 150, Graphics.BOTTOM | Graphics.LEFT, 0);
            } else {
                message = "\u5c1a\u672a\u5f00\u542f\u672c\u5173,\u8fd4\u56de\u7ee7\u7eed";
            }
            graphics.setColor(16777215);
            graphics.drawString(message, GameConfig.screenWidth / 2 - font.stringWidth(message) / 2, 125, Graphics.TOP | Graphics.LEFT);
            drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, 150, Graphics.BOTTOM | Graphics.RIGHT, 0);
        }
        drawImageIfLoaded(buttonImages[0], 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 0);
        drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
    }

    public static boolean isOnScreen(int x, int y, int margin) {
        // The margin widens only the horizontal test, while the vertical test is strict. With
        // margin 10, offsetX 100 and width 240, x counts from 91 to 349.
        if (x - TileMap.offsetX > -margin && x - TileMap.offsetX < GameConfig.screenWidth + margin && y - TileMap.offsetY > 0
                && y - TileMap.offsetY < GameConfig.screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Writes record 1, or adds it when the store is empty. On any exception the store keeps its
     * earlier bytes.
     */
    private void saveRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() == 0) {
                // buildRecord runs twice here. The second run gives the same bytes, because
                // writeProgress only raises bestScore to the same score.
                store.addRecord(buildRecord(), 0, buildRecord().length);
            } else {
                store.setRecord(1, buildRecord(), 0, buildRecord().length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // the stored record is left unchanged
        }
    }

    /**
     * Record layout: the unlock flags, bestScore, statusText, the rank count with (rank, active)
     * pairs, the id count with ids, the awarded ints, clearedFlagA, currentLevel2, clearedFlagB
     * and the weapon count with animIndex values. readProgress and readGameData must read in this
     * order.
     */
    private byte[] buildRecord() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            writeProgress(stream);
            writeGameData(stream);
            data = bytes.toByteArray();
            bytes.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * An empty store leaves the defaults. A read that fails part way keeps the values read before
     * the failure and only prints the error.
     */
    private void loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream stream = new DataInputStream(bytes);
            readProgress(stream);
            readGameData(stream);
            bytes.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads as many unlock flags as levelUnlocked holds, so that length must match the one used
     * when writing.
     */
    private static void readProgress(DataInputStream stream) throws IOException {
        for (int i = 0; i < levelUnlocked.length; i++) {
            levelUnlocked[i] = stream.readBoolean();
        }
        bestScore = stream.readInt();
        statusText = stream.readUTF();
    }

    /**
     * Rebuilds the rank lists and weapon slots from their stored counts. Restored slots carry only
     * animIndex, with speed left at its default.
     */
    private void readGameData(DataInputStream stream) throws IOException {
        MilitaryRank.pendingRanks.clear();
        int achievementCount = stream.readInt();
        for (int i = 0; i < achievementCount; i++) {
            MilitaryRank achievement = new MilitaryRank(stream.readInt());
            achievement.active = stream.readBoolean();
            MilitaryRank.pendingRanks.add(achievement);
        }
        int completedCount = stream.readInt();
        MilitaryRank.pendingRankIds.clear();
        for (int i = 0; i < completedCount; i++) {
            MilitaryRank.pendingRankIds.add(new Integer(stream.readInt()));
        }
        // The progress count is not stored either. MilitaryRank.awarded must have the same length
        // as when the record was written.
        for (int i = 0; i < MilitaryRank.awarded.length; i++) {
            MilitaryRank.awarded[i] = stream.readInt();
        }
        clearedFlagA = stream.readBoolean();
        currentLevel2 = stream.readInt();
        clearedFlagB = stream.readBoolean();
        int itemCount = stream.readInt();
        weaponSlots.clear();
        // Restored weapon slots replace the current list. weaponIndex and weaponType are left as
        // they are.
        for (int i = 0; i < itemCount; i++) {
            AnimatedSprite item = new AnimatedSprite();
            item.animIndex = stream.readInt();
            weaponSlots.add(item);
        }
    }

    /**
     * Writes the same fields, in the same order, that readGameData reads.
     */
    private void writeGameData(DataOutputStream stream) throws IOException {
        stream.writeInt(MilitaryRank.pendingRanks.size());
        for (int i = 0; i < MilitaryRank.pendingRanks.size(); i++) {
            stream.writeInt(((MilitaryRank) MilitaryRank.pendingRanks.get(i)).rank);
            stream.writeBoolean(((MilitaryRank) MilitaryRank.pendingRanks.get(i)).active);
        }
        stream.writeInt(MilitaryRank.pendingRankIds.size());
        for (int i = 0; i < MilitaryRank.pendingRankIds.size(); i++) {
            stream.writeInt(((Integer) MilitaryRank.pendingRankIds.get(i)).intValue());
        }
        for (int i = 0; i < MilitaryRank.awarded.length; i++) {
            stream.writeInt(MilitaryRank.awarded[i]);
        }
        stream.writeBoolean(clearedFlagA);
        stream.writeInt(currentLevel2);
        stream.writeBoolean(clearedFlagB);
        int itemCount = weaponSlots.size();
        stream.writeInt(itemCount);
        for (int i = 0; i < itemCount; i++) {
            stream.writeInt(((AnimatedSprite) weaponSlots.get(i)).animIndex);
        }
    }

    private void writeProgress(DataOutputStream stream) throws IOException {
        for (int i = 0; i < levelUnlocked.length; i++) {
            stream.writeBoolean(levelUnlocked[i]);
        }
        // Saving also updates the best score and rank name when the current run's score matches or
        // beats it.
        if ((currentScore = getScore()) >= bestScore) {
            bestScore = currentScore;
            statusText = currentRankName = rankName(bestScore);
        }
        stream.writeInt(bestScore);
        stream.writeUTF(statusText);
    }

    public final void run() {
        // Game loop: check for resume, paint synchronously, run a pending purchase, grant ranks in
        // state 25, then sleep for what is left of 80 ms. A frame that took 30 ms sleeps 50.
        while (alive) {
            try {
                Thread.yield();
                // inputFlags still holds the last paint's one-shot keys, so a confirm pressed on
                // the resume screen clears hidden here.
                if (hidden && ((inputFlags & 0x40000) != 0 || (inputFlags & 0x20) != 0 || (inputFlags & 0x1000) != 0)) {
                    hidden = false;
                    MusicPlayer.startPlayer(audioOn);
                }
                frameStartTime = System.currentTimeMillis();
                repaint();
                // serviceRepaints waits until paint has run, so the purchase below sees the state
                // that this paint left.
                serviceRepaints();
                if (actionPending) {
                    // Cleared before the call so a request runs once even if the call throws.
                    // bestKills picks both the entry in purchaseTexts, actionTags and purchasePrices
                    // and the case below. It must be a valid index in all three arrays.
                    actionPending = false;
                    loginOk = Billing.purchase(midlet, this, purchaseTexts[bestKills], serviceCode, channelCode, actionTags[bestKills], "01",
                            purchasePrices[bestKills]);
                    // On success the purchase takes effect: 0 unlocks chapter 1, 1 revives, 2
                    // gives the type-1 weapon with unlimited ammo, 3 clears or damages enemies on
                    // screen, 4 gives invincibility and 5 stores the attack.
                    if (loginOk) {
                        switch (bestKills) {
                            case 0:
                                clearedFlagA = true;
                                levelUnlocked[1] = true;
                                saveRecord();
                                break;
                            case 1:
                                Billing.setCount(actionTags[bestKills], 0);
                                player.armor = 1;
                                // The player is moved relative to the camera only when neither
                                // onBoat nor onTrain; otherwise it keeps its position.
                                if (!onBoat && !onTrain) {
                                    player.posX = 40 + TileMap.offsetX;
                                    player.posY = 40 + TileMap.offsetY;
                                }
                                player.health = 3;
                                player.mirrored = false;
                                BoyPlayer.lives = 3;
                                player.looping = false;
                                if (!onBoat && !onTrain) {
                                    setState(17);
                                } else {
                                    setState(0);
                                }
                                StageLoader.actors.add(player);
                                break;
                            case 2: {
                                AnimatedSprite bonusItem = new AnimatedSprite();
                                bonusItem.animIndex = 6;
                                collectWeapon(bonusItem);
                                clearedFlagB = true;
                                saveRecord();
                                break;
                            }
                            case 3:
                                Billing.setCount(actionTags[bestKills], 0);
                                // hits every enemy on screen: weak ones are removed, the others lose 50
                                for (int i = 0; i < StageLoader.enemies.size(); i++) {
                                    Soldier enemy = (Soldier) StageLoader.enemies.get(i);
                                    if (isOnScreen(enemy.posX, enemy.posY, 30)) {
                                        if (enemy.unitType < 100) {
                                            StageLoader.enemies.remove(enemy);
                                            i--;
                                        } else {
                                            // kept above 0: only a hit (the blast below) runs a boss's death
                                            enemy.health = Math.max(1, enemy.health - 50);
                                        }
                                        addExplosion(enemy.posX, enemy.posY, true);
                                    }
                                }
                                break;
                            case 4:
                                Billing.setCount(actionTags[bestKills], 0);
                                // Invincibility starts now and the state-25 update ends it after
                                // 120 whole seconds.
                                player.invincible = true;
                                bestTime = System.currentTimeMillis();
                                break;
                            case 5:
                                currentLevel2 = player.attack;
                                saveRecord();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A failed story unlock (0) or revive (1) ends the run and returns to the
                        // main menu. Other failures change nothing.
                        switch (bestKills) {
                            case 0:
                                if (storyImage != null) {
                                    storyImage = null;
                                }
                                resetGlobals();
                                resetLevel();
                                setPhase(2);
                                break;
                            case 1:
                                releaseByLevel(25);
                                resetGlobals();
                                resetLevel();
                                setPhase(2);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (screenState == 25) {
                    MilitaryRank.grantRanks();
                }
                frameEndTime = System.currentTimeMillis();
                // about 80 ms a frame
                if (frameEndTime - frameStartTime < 80L) {
                    Thread.sleep(80L - (frameEndTime - frameStartTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Reached once alive is false. The record is saved before the MIDlet is destroyed.
            saveRecord();
            GameMidlet.instance.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Touch input is ignored, so only keys drive the game.
     */
    public final void pointerPressed(int x, int y) {}

    public final void pointerReleased(int x, int y) {}

    public final void pointerDragged(int x, int y) {}

    private static int toKeyFlag(int keyCode) {
        // FullCanvas reports the arrows as -1 to -4, select as -5 and the soft keys as -6 and -7.
        // Positive 1 to 7 map to the same bits. 35 is #, 42 is *, and 48 to 57 are the digits 0 to
        // 9. Unknown codes give 0.
        int flag = 0;
        switch (keyCode) {
            case -7:
            case 7:
                flag = 8192;
                break;
            case -6:
            case 6:
                flag = 4096;
                break;
            case -5:
            case 5:
                flag = 32;
                break;
            case -4:
            case 4:
                flag = 64;
                break;
            case -3:
            case 3:
                flag = 16;
                break;
            case -2:
            case 2:
                flag = 256;
                break;
            case -1:
            case 1:
                flag = 4;
                break;
            case 35:
                flag = 2048;
                break;
            case 42:
                flag = 1024;
                break;
            case 48:
                flag = 1;
                break;
            case 49:
                flag = 2;
                break;
            case 50:
                flag = 16384;
                break;
            case 51:
                flag = 8;
                break;
            case 52:
                flag = 32768;
                break;
            case 53:
                flag = 262144;
                break;
            case 54:
                flag = 65536;
                break;
            case 55:
                flag = 128;
                break;
            case 56:
                flag = 131072;
                break;
            case 57:
                flag = 512;
                break;
            default:
                break;
        }
        return flag;
    }

    protected final void keyPressed(int keyCode) {
        // Replaces pressedKeys rather than adding to it, so only the most recent key press counts.
        pressedKeys = toKeyFlag(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // A flag present in heldKeys is removed from pressedKeys; otherwise it is recorded in releasedKeys.
        // A 0 flag changes nothing either way.
        int flag = toKeyFlag(keyCode);
        if ((heldKeys & flag) != 0) {
            pressedKeys &= ~flag;
            return;
        }
        releasedKeys |= flag;
    }

    public final void keyRepeated(int keyCode) {
        // A repeat sets the same bit as the press. While heldKeys already holds it, inputFlags
        // stays 0, so only heldKeys checks see repeats unless key state was cleared in between.
        pressedKeys = toKeyFlag(keyCode);
    }

    private void clearKeyState() {
        // releasedKeys is left unchanged here.
        heldKeys = 0;
        inputFlags = 0;
        pressedKeys = 0;
    }

    private static Image loadImage(String path) {
        // Returns null when the image cannot be created, and prints the path.
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Not find Image " + path);
            return null;
        }
    }

    /**
     * Starts a wipe. cellSize is height / 8, so a 320 px screen gives 40. animMode is picked at
     * random. Mode 0 gives 240 / 40 = 6 full-height strips and mode 2 a 6 by 8 grid of squares.
     * The direction goes into ammoCur and the colour ammoMax is 0.
     */
    private void startTransition(int x, int y, int style, int direction, int width, int height, int speed, int color, int delay) {
        int cellSize = height / 8;
        animOriginX = 0;
        animOriginY = 0;
        animStep = 0;
        animLength = cellSize;
        animActive = true;
        ammoMax = 0;
        ammoCur = direction;
        animMode = -1;
        if (animMode < 0) {
            animMode = GraphicsUtil.randomRange(0, 2);
        }
        // mode 0: vertical strips, 1: horizontal strips, 2: square cells
        switch (animMode) {
            case 0:
                animRowCount = 1;
                animColCount = width / cellSize;
                animCellW = cellSize;
                animCellH = height;
                return;
            case 1:
                animRowCount = height / cellSize;
                animColCount = 1;
                animCellW = width;
                animCellH = cellSize;
                return;
            case 2:
                animRowCount = height / cellSize;
                animColCount = width / cellSize;
                animCellW = cellSize;
                animCellH = cellSize;
                break;
            default:
                break;
        }
    }

    public final void stepTransition() {
        if (!animActive) {
            return;
        }
        // Each call widens the step by 4. A 40 px cell finishes after 10 calls.
        animStep += 4;
        switch (animMode) {
            case 0:
                for (int col = 0; col <= animColCount; col++) {
                    for (int row = 0; row <= animRowCount; row++) {
                        // Direction 0 fills a growing part of each cell. Any other direction fills
                        // the shrinking remainder. The loops use <=, so one extra column and row
                        // past the grid are filled too.
                        if (ammoCur == 0) {
                            fillScreenRect(animOriginX + col * animCellW, animOriginY + row * animCellH, animStep, animCellH, ammoMax);
                        } else {
                            fillScreenRect(animOriginX + col * animCellW + animStep, animOriginY + row * animCellH, animLength - animStep, animCellH,
                                    ammoMax);
                        }
                    }
                }
                break;
            case 1:
                for (int col = 0; col <= animColCount; col++) {
                    for (int row = 0; row <= animRowCount; row++) {
                        if (ammoCur == 0) {
                            fillScreenRect(animOriginX + col * animCellW, animOriginY + row * animCellH, animCellW, animStep, ammoMax);
                        } else {
                            fillScreenRect(animOriginX + col * animCellW, animOriginY + row * animCellH + animStep, animCellW, animLength - animStep,
                                    ammoMax);
                        }
                    }
                }
                break;
            case 2:
                for (int col = 0; col <= animColCount; col++) {
                    for (int row = 0; row <= animRowCount; row++) {
                        if (ammoCur == 0) {
                            fillScreenRect(animOriginX + col * animCellW, animOriginY + row * animCellH, animStep, animStep, ammoMax);
                        } else {
                            fillScreenRect(animOriginX + col * animCellW + animStep, animOriginY + row * animCellH + animStep, animLength - animStep,
                                    animLength - animStep, ammoMax);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The wipe ends once the step reaches the cell size, and later calls return at once.
        if (animStep >= animLength) {
            animActive = false;
        }
    }

    private static boolean isStage(int chapter, int area) {
        // True only for the exact chapter and area pair.
        if (StageLoader.chapter == chapter && StageLoader.area == area) {
            return true;
        }
        return false;
    }

    private static String rankName(int score) {
        String name;
        // Checks from the highest threshold down, so MilitaryRank.scores must be in ascending order. A
        // score below MilitaryRank.scores[0] gets the last name.
        if (score >= MilitaryRank.scores[15]) {
            name = "\u4e94\u661f\u4e0a\u5c06";
        } else if (score >= MilitaryRank.scores[14]) {
            name = "\u5927\u5c06";
        } else if (score >= MilitaryRank.scores[13]) {
            name = "\u4e2d\u5c06";
        } else if (score >= MilitaryRank.scores[12]) {
            name = "\u5c11\u5c06";
        } else if (score >= MilitaryRank.scores[11]) {
            name = "\u4e0a\u6821";
        } else if (score >= MilitaryRank.scores[10]) {
            name = "\u4e2d\u6821";
        } else if (score >= MilitaryRank.scores[9]) {
            name = "\u5c11\u6821";
        } else if (score >= MilitaryRank.scores[8]) {
            name = "\u4e0a\u5c09";
        } else if (score >= MilitaryRank.scores[7]) {
            name = "\u4e2d\u5c09";
        } else if (score >= MilitaryRank.scores[6]) {
            name = "\u5c11\u5c09";
        } else if (score >= MilitaryRank.scores[5]) {
            name = "\u4e00\u7b49\u519b\u58eb";
        } else if (score >= MilitaryRank.scores[4]) {
            name = "\u4e8c\u7b49\u519b\u58eb";
        } else if (score >= MilitaryRank.scores[3]) {
            name = "\u4e09\u7b49\u519b\u58eb";
        } else if (score >= MilitaryRank.scores[2]) {
            name = "\u4e0a\u7b49\u5175";
        } else if (score >= MilitaryRank.scores[1]) {
            name = "\u4e00\u7b49\u5175";
        } else if (score >= MilitaryRank.scores[0]) {
            name = "\u4e8c\u7b49\u5175";
        } else {
            name = "\u65b0\u5175";
        }
        return name;
    }

    public final void throwGrenade(int x, int y, int width, int height, int type, boolean explosive) {
        // The grenade is friendly and uses the shoulei sprite, starting from the point with the
        // velocity given. It lands or explodes through the thrownList handling in the state-25
        // update.
        Mover effect = new Mover(0, type);
        effect.spriteData = shouleiSprite;
        effect.posX = x;
        effect.posY = y;
        effect.friendly = true;
        effect.explosive = explosive;
        effect.setBase(x, y);
        effect.setVelocity(width, height);
        effect.setAnimation(0);
        effect.setFrame(effect.frameIndex);
        effect.looping = false;
        thrownList.add(effect);
    }

    public final void throwKnife(int x, int y, int width, int height, int type, boolean explosive) {
        Mover effect = new Mover(0, type);
        effect.spriteData = daoSprite;
        effect.posX = x;
        effect.posY = y;
        effect.explosive = false;
        effect.setBase(x, y);
        // Width, height and explosive are not used: a knife is always 30 by 10 and never
        // explosive.
        effect.setVelocity(30, 10);
        effect.setAnimation(0);
        effect.setFrame(effect.frameIndex);
        thrownList.add(effect);
    }

    // Fills activeRankIds with the ids of the unlocked achievements and returns their count.
    public static int countActiveRanks() {
        // The list is rebuilt on each call, and paint calls this several times per frame. Every
        // caller sees the same ids as long as no rank changes in between.
        int count = 0;
        activeRankIds.clear();
        for (int i = 0; i < MilitaryRank.pendingRanks.size(); i++) {
            MilitaryRank achievement = (MilitaryRank) MilitaryRank.pendingRanks.get(i);
            if (achievement.active) {
                count++;
                activeRankIds.add(new Integer(achievement.rank));
            }
        }
        return count;
    }

    /**
     * Run state that a way back to the main menu must undo; New Game and level select leave it
     * as the last run left it. stage and the HUD images stay, releaseByLevel(25) still uses them.
     */
    private static void resetGlobals() {
        BoyPlayer.lives = 3;
        if (player != null) {
            player.health = 3;
            player.armor = 1;
            player.looping = false;
            setState(0);
        }
        confirmExit = false;
        bossIntroShowing = false;
        stageScore = 0;
        bossScore = 0;
        hostageScore = 0;
        messageVisible = false;
        for (int i = 0; i < tipShown.length; i++) {
            tipShown[i] = false;
        }
    }

    // Clears the finished stage and brings back the title sprites that releaseByLevel(2) freed.
    // Goes to the main menu with previousState 2, so New Game shows the intro, not a briefing.
    private void resetLevel() {
        screenState = previousState = 2;
        this.canAdvance = false;
        this.selectedIndex = -1;
        this.clearStep = 0;
        this.slideStepIndex = 0;
        this.clearSlideX = 0;
        this.onBoat = false;
        this.onTrain = false;
        this.boatSprite = null;
        this.smallTrainSprite = null;
        this.loadTitleScreen();
    }

    // run() saves and destroys the MIDlet once alive is false; nothing is left to stop here.
    private void stopGame() {
    }

    // Advances the explosions and the thrown grenades and knives; StageLoader.render draws them.
    private void updateFrame() {
        for (int i = 0; i < itemList.size(); i++) {
            ((AnimatedSprite) itemList.get(i)).update();
        }
        for (int i = 0; i < thrownList.size(); i++) {
            ((AnimatedSprite) thrownList.get(i)).update();
        }
    }

    // As with the player's shots, only cover objects on screen stop a thrown grenade or knife.
    private static boolean hitsSoldier(Mover projectile, Soldier item) {
        return isOnScreen(item.posX, item.posY, 20) && item.unitType == 5 && collides(projectile, item);
    }
}
