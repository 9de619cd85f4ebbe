package game.logic;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.GraphicsUtil;
import unnamed.MusicPlayer;
import unnamed.ObjectList;
import unnamed.Sprite;
import unnamed.StageLoader;
import unnamed.TileMap;

/**
 * Full-screen Nokia canvas whose paint pass both advances and draws the game. Most game state is
 * static, so it is shared by every instance and survives until the reset paths clear it.
 */
public final class GameScreen
        extends FullCanvas
        implements Runnable {

    private GameMidlet midlet;
    private static Graphics graphics;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static StageLoader stage;
    private static int animTick;
    private static MusicPlayer audio;
    private Sprite bgLayer;
    public Sprite ammoBar;
    private Sprite ballSprite;
    private Sprite background;
    private Sprite bulletLayer;
    private Sprite centerPanel;
    private Sprite hudLayer;
    public Sprite collisionMap;
    public Sprite panelSprite;
    private Sprite bottomPanel;
    private static ObjectList animSpriteList = new ObjectList();
    public static ObjectList bossProjectileList = new ObjectList();
    private AnimatedSprite helperSprite;
    private AnimatedSprite bgMap;
    private AnimatedSprite boatSprite;
    private boolean paused;
    private boolean inSpecial;
    public Soldier bossEnemy;

    public static Image backgroundImage3;

    /**
     * Tutorial hint spots as {tile column, tile row} on 24-pixel tiles. Row i lines up with
     * keyDown[i], keyHints[i] and keyIndex[i], and becomes optionIndex, so the seven rows match
     * the seven key checks in the hint branch of state 25.
     */
    private static int[][] hitBoxes = new int[][]{
            {4, 8}, {8, 8}, {12, 9},
            {18, 9}, {70, 8}, {35, 5}, {53, 8}
    };
    private static int[] keyIndex;
    private static boolean messageVisible;
    private static String lastText;
    private static String[] keyHints;
    private static int optionIndex;
    private static boolean[] keyDown;
    private static int banner;
    private Image[] loadingImages;
    private static boolean audioOn;
    private static int screenState;
    private static int previousState;
    public static BoyPlayer player;
    private static boolean suspended;
    private static boolean paymentEnabled;
    private static DirectGraphics directGraphics;
    public static int currentLevel;
    private static boolean confirmExit;
    private static ObjectList hudPlayers;
    static int kills;
    private static int ammoRed;
    private ObjectList drawList = new ObjectList();
    private static Image backgroundImage;
    private static int powerTicks;
    private static int ammoBlue;
    static int bonus;
    private static int comboCount;
    private static int bossScore;
    private static int combo;
    private static boolean cameraMoving;
    private static boolean bossSpawned;
    public static boolean gameOver2;
    private static int eventTicks;
    static int bossHp;
    private static boolean endingShown;
    private static long specialStartTime;
    private static int elapsed;
    private int revealX;
    private int revealWidth;
    private int revealMax = GameConfig.screenWidth;
    private int doorStage = 0;
    private int selectedIndex = -1;
    private boolean canAdvance;
    public static ObjectList enemyBullets;
    private static int menuIndex;
    private static int menuCount;
    private boolean explosionPending = false;
    public static ObjectList itemList;
    public static ObjectList enemyList;
    public static ObjectList bulletList;
    private static int bonusFlag;
    private int frameTicks;
    private static int mainMenuIndex;
    private static int score;
    private static String statusText;
    private int cameraX = 0;
    private int cameraY = 0;
    private ObjectList labelLayer = new ObjectList();
    private static int comboTimer;
    private static boolean[] levelUnlocked;
    private static boolean pageBusy; // 故事 分页
    private int floorY = GameConfig.screenHeight - 40;
    private boolean alive = false;
    private int dirX;
    private int clearKeys;
    private int heldKeys;
    private int inputFlags;
    private boolean animActive;
    private static ObjectList dropList;
    private boolean alreadyBought;
    public static int currentLevel2x;
    private static long powerUpTime;
    private static int cursorY;
    private static int purchaseItem;
    private boolean actionPending;
    private boolean clearedFlagB;
    private boolean clearedFlagC;
    private static String[] itemNames;

    /**
     * One frame of the game. It works out which keys are newly pressed, handles input for the
     * current screenState, runs the per-state update (only states 1 and 25 have one), then draws.
     * Every state change made here only takes effect on the next frame's switch.
     */
    public final void paint(Graphics g) {
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        // Edge detection: inputFlags keeps only the bits that are down now but were not down last
        // frame. For example, heldKeys 32 and dirX 36 give inputFlags 4. Checks on inputFlags fire
        // once per press; checks on heldKeys repeat while the key stays down.
        this.inputFlags = ~this.heldKeys & this.dirX;
        this.heldKeys = this.dirX;
        graphics.setFont(font);
        // While suspended, only the resume prompt is drawn and the method returns before any input
        // handling, update or drawScreen. heldKeys is still refreshed above, so a key held through
        // the pause does not count as a new press afterwards.
        if (suspended) {
            fillBackground(0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString("按5继续", GameConfig.screenWidth / 2 - font.stringWidth("按5继续") / 2,
                    GameConfig.screenHeight / 2 - font.getHeight() / 2, 20);
            return;
        }

        switch (screenState) {
            case 2:
                if ((this.inputFlags & 16384) != 0 || (this.inputFlags & 4) != 0) {
                    // The main menu has eight entries, 0 to 7, and wraps at both ends.
                    mainMenuIndex = --mainMenuIndex < 0 ? 7 : mainMenuIndex;
                } else if ((this.inputFlags & 131072) != 0 || (this.inputFlags & 256) != 0) {
                    mainMenuIndex = ++mainMenuIndex > 7 ? 0 : mainMenuIndex;
                } else if ((this.inputFlags & 8192) == 0 && ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 4096) != 0)) {
                    switch (mainMenuIndex) {
                        case 0:
                            this.releaseByLevel(2);
                            this.loadStageAssets(32);
                            setOffset(0, 0);
                            this.queueRewardPopup();
                            bonus = 20;

                            // 新游戏 重置
                            BoyPlayer.maxLevel = 3;
                            combo = 0;
                            bossScore = 0;
                            comboCount = 0;
                            MilitaryRank.rankList.clear();
                            MilitaryRank.recordedRanks.clear();
                            dropList.clear();
                            for (int i = 0; i < MilitaryRank.rankStatus.length; i++) {
                                MilitaryRank.rankStatus[i] = -1;
                            }
                            MusicPlayer.stopPlayer();
                            setPhase(32);
                            System.currentTimeMillis();
                            this.frameTicks = 0;
                            break;
                        case 1:
                            this.loadStageAssets(12);
                            setPhase(12);
                            break;
                        case 2:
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
                            setPhase(30);
                            break;
                        case 6:
                            try {
                                this.midlet.platformRequest("http://games.example/wap");
                            } catch (ConnectionNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            setPhase(8);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                // Here 4096 must be a fresh press, but holding 262144 or 32 is enough to pick
                // audio on.
                if ((this.inputFlags & 4096) != 0 || (this.heldKeys & 262144) != 0 || (this.heldKeys & 32) != 0) {
                    audioOn = true;
                    setPhase(17);
                } else if ((this.inputFlags & 8192) != 0) {
                    audioOn = false;
                    setPhase(17);
                }
                // These three calls run on every frame spent in state 4, whether or not a choice
                // was made this frame.
                this.startTransition(0, 0, 0, 1, GameConfig.screenWidth, GameConfig.screenHeight, 0, 0, 0);
                MusicPlayer.startPlayer(audioOn);
                this.resetInput();
                break;
            case 5:
            case 15:
                if ((this.inputFlags & 8192) != 0) {
                    // Returns to whichever screen opened the settings, then starts or stops music
                    // to match the toggle.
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
                if ((this.inputFlags & 64) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 256) != 0 || (this.inputFlags & 65536) != 0) {
                    // cameraY scrolls in steps of 6 and never reaches cameraX. With cameraX 20 it
                    // goes 0, 6, 12, 18 and stops. Going back, it never drops below 0, and leaving
                    // resets both values.
                    if (this.cameraX - this.cameraY > 6) {
                        this.cameraY += 6;
                    }
                } else if ((this.inputFlags & 16) != 0 || (this.inputFlags & 16384) != 0 || (this.inputFlags & 32768) != 0) {
                    if (this.cameraY >= 6) {
                        this.cameraY -= 6;
                    }
                } else if ((this.inputFlags & 8192) != 0) {
                    setPhase(previousState);
                    this.cameraY = 0;
                    this.cameraX = 0;
                }
                break;
            case 8:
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
            case 10:
                if ((this.inputFlags & 131072) != 0 || (this.inputFlags & 256) != 0) {
                    // The pause menu wraps over menuCount entries, 0 to menuCount - 1.
                    menuIndex = ++menuIndex > menuCount - 1 ? 0 : menuIndex;
                } else if ((this.inputFlags & 16384) != 0 || (this.inputFlags & 4) != 0) {
                    menuIndex = --menuIndex < 0 ? menuCount - 1 : menuIndex;
                } else if ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 4096) != 0) {
                    switch (menuIndex) {
                        case 0:
                            setPhase(25);
                            menuIndex = 0;
                            break;
                        case 1:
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
                            setPhase(30);
                            // The score is stored first so the rank name and the stored score come
                            // from the same value.
                            statusText = getRankName(score = getScore());
                            break;
                        case 5:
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
                // The title screen ignores keys for the first 51 frames. After that, any held or
                // newly pressed key moves on.
                if ((this.heldKeys != 0 || this.inputFlags != 0) && this.frameTicks > 50) {
                    this.loadStageAssets(2);
                    setPhase(2);
                }
                break;
            case 12:
                if ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0 || (this.inputFlags & 4096) != 0) {
                    // The first confirm only opens the briefing page. A second confirm starts the
                    // stage, and only if levelUnlocked[comboTimer] is set. While a page is open,
                    // left and right do nothing and back just closes the page.
                    if (!pageBusy) {
                        pageBusy = true;
                        break;
                    }
                    if (levelUnlocked[comboTimer] && pageBusy) {
                        pageBusy = false;
                        setOffset(comboTimer, 0);
                        this.loadStageAssets(32);
                        setPhase(32);
                        this.drawList.clear();
                        this.drawList = GraphicsUtil.wrapText(font, GameConfig.stageBriefings[comboTimer], 190);
                        Image image = null;
                        // Story image 0N goes with stage row N here. If no cell matches,
                        // backgroundImage becomes null.
                        if (isSelectedCell(0, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/00.png");
                        } else if (isSelectedCell(1, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/01.png");
                        } else if (isSelectedCell(2, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/02.png");
                        } else if (isSelectedCell(3, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/03.png");
                        } else if (isSelectedCell(4, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/04.png");
                        } else if (isSelectedCell(5, 0)) {
                            image = GraphicsUtil.loadImage("/chahua/05.png");
                        }
                        backgroundImage = image;
                        this.releaseByLevel(2);
                        // Clearing keyDown lets every tutorial hint trigger again in the new run.
                        for (int i = 0; i < keyDown.length; i++) {
                            keyDown[i] = false;
                        }
                        comboTimer = 0;
                    }
                } else if ((this.inputFlags & 4) != 0 || (this.inputFlags & 16384) != 0) {
                    if (pageBusy) {
                        break;
                    }
                    // comboTimer wraps over 0 to 5, which is the index range used for stageIntros,
                    // stageBriefings and levelUnlocked.
                    comboTimer = --comboTimer < 0 ? 5 : comboTimer;
                    this.labelLayer.clear();
                    this.labelLayer = GraphicsUtil.wrapText(font, GameConfig.stageIntros[comboTimer], 190);
                } else if ((this.inputFlags & 8192) != 0) {
                    if (pageBusy) {
                        pageBusy = false;
                        break;
                    }
                    this.releaseByLevel(12);
                    setPhase(2);
                    comboTimer = 0;
                } else if ((this.inputFlags & 256) != 0 || (this.inputFlags & 131072) != 0) {
                    if (pageBusy) {
                        break;
                    }
                    comboTimer = ++comboTimer > 5 ? 0 : comboTimer;
                    this.labelLayer.clear();
                    this.labelLayer = GraphicsUtil.wrapText(font, GameConfig.stageIntros[comboTimer], 190);
                }
                this.resetInput();
                break;
            case 18:
                if ((this.inputFlags & 4) != 0) {
                    cursorY = --cursorY < 0 ? itemNames.length - 1 : cursorY;
                    break;
                }
                if ((this.inputFlags & 256) != 0) {
                    cursorY = ++cursorY > itemNames.length - 1 ? 0 : cursorY;
                    break;
                }
                // Without a fresh confirm, or while a purchase is already pending, only back is
                // handled. Back first dismisses the already-bought notice, and only a second back
                // leaves the shop.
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
                // Entries 0 and 3 can only be bought once. When already owned, they show the
                // notice instead of starting a purchase.
                switch (cursorY) {
                    case 0:
                        if (!this.clearedFlagC) {
                            purchaseItem = 2;
                            this.actionPending = true;
                        } else {
                            this.alreadyBought = true;
                        }
                        break;
                    case 1:
                        purchaseItem = 3;
                        this.actionPending = true;
                        break;
                    case 2:
                        purchaseItem = 4;
                        this.actionPending = true;
                        break;
                    case 3:
                        if (currentLevel2x == 0) {
                            purchaseItem = 5;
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
                // With currentLevel 10, 11, 16 or 18, all gameplay input is ignored unless the
                // exit prompt or the boss intro is showing.
                if (currentLevel != 10 && currentLevel != 11 && currentLevel != 16 && currentLevel != 18 || confirmExit || gameOver2) {
                    // While a tutorial hint is up and no level has been completed, only the key
                    // matching optionIndex is accepted. Every other key is swallowed by the break,
                    // so the player cannot move past the hint without pressing it.
                    if (messageVisible && countCompletedLevels() == 0) {
                        if (optionIndex == 0) {
                            if ((this.inputFlags & 32768) != 0) {
                                tryMove(0);
                                this.walkLeft();
                                messageVisible = false;
                                StageLoader.decor.clear();
                            }
                        } else if (optionIndex == 1) {
                            if ((this.inputFlags & 65536) != 0) {
                                tryMove(1);
                                this.walkRight();
                                messageVisible = false;
                                StageLoader.decor.clear();
                            }
                        } else if (optionIndex == 2) {
                            if ((this.inputFlags & 262144) != 0) {
                                if (currentLevel != 13 && currentLevel != 14) {
                                    setState(13);
                                }
                                messageVisible = false;
                                StageLoader.decor.clear();
                            }
                        } else if (optionIndex == 3) {
                            if ((this.inputFlags & 131072) != 0) {
                                tryMove(player.facingLeft ? 0 : 1);
                                this.crouch();
                                messageVisible = false;
                                StageLoader.decor.clear();
                            }
                        } else if (optionIndex == 4) {
                            if ((this.inputFlags & 1) != 0) {
                                setState(16);
                                messageVisible = false;
                                StageLoader.decor.clear();
                            }
                        } else if (optionIndex == 5) {
                            if ((this.inputFlags & 2048) != 0) {
                                this.performSkill();
                                messageVisible = false;
                                StageLoader.decor.clear();
                            }
                        } else if (optionIndex == 6 && (this.inputFlags & 1024) != 0) {
                            this.performAction();
                            messageVisible = false;
                            StageLoader.decor.clear();
                        }
                        break;
                    }
                    // Exit prompt. Confirm revives the player with power 1, shield 3 and maxLevel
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
                        player.power = 1;
                        // On the boat or in the helper scene the position is kept, because those
                        // scenes move the player themselves.
                        if (!this.paused && !this.inSpecial) {
                            player.posX = 40 + TileMap.offsetX;
                            player.posY = 40 + TileMap.offsetY;
                        }
                        player.shield = 3;
                        player.facingLeft = false;
                        BoyPlayer.maxLevel = 3;
                        player.invincible = false;
                        if (!this.paused && !this.inSpecial) {
                            setState(17);
                        } else {
                            setState(0);
                        }
                        // The revived player has to go back into StageLoader.bullets to take part
                        // in the stage again.
                        StageLoader.bullets.add(player);
                        break;
                    }
                    // Message pages reveal five more characters per confirm, and the message is
                    // marked read once fewer than five remain. For a 23-character message
                    // revealCount goes 1, 6, 11, 16, 21, and the press at 21 closes it.
                    // dropList.get(0) must exist whenever this branch runs.
                    if (countCompletedLevels() > 0) {
                        if ((this.inputFlags & 32) == 0 && (this.inputFlags & 262144) == 0 && (this.inputFlags & 4096) == 0) {
                            break;
                        }
                        int rankIndex = GraphicsUtil.indexOfInList(MilitaryRank.recordedRanks, ((Integer) dropList.get(0)).intValue());
                        if (GraphicsUtil.revealCount < MilitaryRank.rankMessages[((Integer) dropList.get(0)).intValue()].length() - 5) {
                            GraphicsUtil.revealCount += 5;
                        } else {
                            ((MilitaryRank) MilitaryRank.rankList.get(rankIndex)).unread = false;
                            GraphicsUtil.revealCount = 1;
                        }
                        this.resetInput();
                        break;
                    }
                    // Boss intro, set further down when the boss comes on screen. Confirm
                    // dismisses it and starts the ending timer. In map column 4, it also places
                    // player, helper, boss and camera for the final scene.
                    if (gameOver2) {
                        if ((this.inputFlags & 32) == 0 && (this.inputFlags & 262144) == 0) {
                            break;
                        }
                        if (StageLoader.cameraX == 4) {
                            this.inSpecial = true;
                            player.setPosition(1540, 268);
                            this.helperSprite.setPosition(1520, this.helperSprite.posY);
                            this.bossEnemy.setPosition(1540, this.bossEnemy.posY - 20);
                            TileMap.offsetX = 1400;
                        }
                        gameOver2 = false;
                        endingShown = true;
                        eventTicks = 0;
                        this.startTransition(0, 0, 0, 1, GameConfig.screenWidth, GameConfig.screenHeight, 0, 0, 0);
                        break;
                    }
                    // Door sequence. Confirm only counts once the reveal has grown to revealMax -
                    // 10. It then unlocks the stage after the current one and sets doorStage 2,
                    // which the tile check below turns into the exit transition.
                    if (this.doorStage == 1) {
                        if (this.revealWidth == this.revealMax - 10 && ((this.inputFlags & 32) != 0 || (this.inputFlags & 262144) != 0)) {
                            this.doorStage = 2;
                            this.revealX = 0;
                            this.revealWidth = 0;
                            if (isSelectedCell(1, 4)) {
                                levelUnlocked[2] = true;
                                break;
                            }
                            if (isSelectedCell(2, 4)) {
                                levelUnlocked[3] = true;
                                break;
                            }
                            if (isSelectedCell(3, 4)) {
                                levelUnlocked[4] = true;
                                break;
                            }
                            if (isSelectedCell(4, 4)) {
                                levelUnlocked[5] = true;
                            }
                        }
                        break;
                    }
                    // With no key held, the player drops back to standing, facing the same way,
                    // except in the listed states, which end on their own.
                    if (this.heldKeys == 0 && currentLevel != 5 && currentLevel != 12 && currentLevel != 11 &&
                            currentLevel != 10 && currentLevel != 13 && currentLevel != 14 &&
                            currentLevel != 4 && currentLevel != 15 && currentLevel != 16 &&
                            currentLevel != 17 && currentLevel != 18) {
                        tryMove(player.facingLeft ? 0 : 1);
                        setState(0);
                    }
                    if ((this.inputFlags & 2048) != 0) {
                        this.performSkill();
                    } else if ((this.inputFlags & 2) != 0) {
                        BoyPlayer.setDirection(true);
                        tryMove(4);
                        // currentLevel is cleared to -1 before setState is given the new jump
                        // state.
                        currentLevel = -1;
                        setState(2);
                    } else if ((this.inputFlags & 8) != 0) {
                        BoyPlayer.setDirection(false);
                        tryMove(5);
                        currentLevel = -1;
                        setState(19);
                    } else if ((this.inputFlags & 128) != 0) {
                        BoyPlayer.setDirection(true);
                        tryMove(6);
                        currentLevel = -1;
                        setState(3);
                    } else if ((this.inputFlags & 512) != 0) {
                        BoyPlayer.setDirection(false);
                        tryMove(7);
                        currentLevel = -1;
                        setState(20);
                    } else if ((this.inputFlags & 1) != 0) {
                        if (currentLevel != 16 && currentLevel != 13 && currentLevel != 14) {
                            setState(16);
                        }
                    } else if ((this.inputFlags & 1024) != 0) {
                        this.performAction();
                    } else if ((this.inputFlags & 16) == 0 && (this.heldKeys & 16) == 0 &&
                            (this.inputFlags & 32768) == 0 && (this.heldKeys & 32768) == 0) {
                        if ((this.inputFlags & 64) == 0 && (this.heldKeys & 64) == 0 &&
                                (this.inputFlags & 65536) == 0 && (this.heldKeys & 65536) == 0) {
                            if ((this.inputFlags & 256) == 0 && (this.heldKeys & 256) == 0 &&
                                    (this.inputFlags & 131072) == 0 && (this.heldKeys & 131072) == 0) {
                                if ((this.inputFlags & 4) == 0 && (this.heldKeys & 4) == 0 &&
                                        (this.inputFlags & 16384) == 0 && (this.heldKeys & 16384) == 0) {
                                    if ((this.inputFlags & 32) == 0 && (this.inputFlags & 262144) == 0) {
                                        if ((this.inputFlags & 8192) != 0) {
                                            setPhase(10);
                                        } else if ((this.inputFlags & 4096) != 0) {
                                            setPhase(18);
                                            cursorY = 0;
                                        }
                                    } else {
                                        // The boat stops at x 985 in cell (2,2) and at 735
                                        // otherwise. Fire at that point lets the player step off.
                                        if (this.boatSprite != null && this.boatSprite.posX == (isSelectedCell(2, 2) ? 985 : 735)) {
                                            this.paused = false;
                                        }
                                        if (this.inSpecial || currentLevel == 17) {
                                            break;
                                        }
                                        if (currentLevel != 13 && currentLevel != 14) {
                                            setState(13);
                                        }
                                    }
                                } else {
                                    if (currentLevel == 13 || currentLevel == 14 || currentLevel == 16) {
                                        break;
                                    }
                                    tryMove(2);
                                    if (currentLevel != 11 && !this.canAdvance && currentLevel != 10) {
                                        setState(8);
                                    }
                                }
                            } else {
                                tryMove(currentLevel != 13 && currentLevel != 14 && currentLevel != 16 ? (player.facingLeft ? 0 : 1) : 3);
                                this.crouch();
                            }
                        } else if (currentLevel != 13 && currentLevel != 14) {
                            // Near an enemy or the boss, the player turns and steps without the
                            // normal walk handling.
                            if (isEnemyNear() || isBossNear()) {
                                player.facingLeft = false;
                                stepRight();
                                player.selectAnimation(21);
                                player.selectFrame(player.frameIndex);
                                break;
                            }
                            tryMove(1);
                            this.walkRight();
                        } else {
                            if (player.facingLeft) {
                                player.facingLeft = false;
                                if (currentLevel == 13) {
                                    player.selectAnimation(13);
                                } else {
                                    player.selectAnimation(18);
                                }
                                player.selectFrame(player.frameIndex);
                            }
                            stepRight();
                        }
                    } else if (currentLevel != 13 && currentLevel != 14) {
                        if (isEnemyNear() || isBossNear()) {
                            player.facingLeft = true;
                            player.posX -= 7;
                            player.selectAnimation(52);
                            player.selectFrame(player.frameIndex);
                            break;
                        }
                        tryMove(0);
                        this.walkLeft();
                    } else {
                        player.posX -= 7;
                        if (!player.facingLeft) {
                            player.facingLeft = true;
                            if (currentLevel == 13) {
                                player.selectAnimation(45);
                            } else {
                                player.selectAnimation(49);
                            }
                            player.selectFrame(player.frameIndex);
                        }
                    }

                    // Touching the boat puts the player on board at y 295 and sets paused. From
                    // then on the boat-follow block moves them together.
                    if (this.collides(player, this.boatSprite) && !this.paused) {
                        player.posY = 295;
                        setState(0);
                        this.paused = true;
                    }

                    if (stage != null) {
                        TileMap tileMap = stage.collisionMap;
                        int tileX = player.posX;
                        int tileY = player.posY - 4;
                        // The tile read 4 pixels above the player's feet has value 4 at the exit.
                        // selectedIndex changes from -1 to 0, so this fires only once. doorStage 2
                        // forces the same exit.
                        if (tileMap.pixelToTileValue(tileX, tileY) == 4 && this.selectedIndex == -1 || this.doorStage == 2) {
                            this.selectedIndex = 0;
                            this.canAdvance = true;
                            this.doorStage = 0;
                            this.startTransition(0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 0, 0);
                        }
                    }

                    // This waits until the exit transition has finished. The listed cells show a
                    // story image first, numbered one above the stage row (row 1 gives 02). Other
                    // cells go straight to phase 13. Cell (5,4) matches no image, so it enters
                    // phase 32 with none.
                    if (this.selectedIndex != -1 && !this.animActive) {
                        if (!isSelectedCell(0, 0) && !isSelectedCell(1, 4) && !isSelectedCell(2, 4) && !isSelectedCell(3, 4) && !isSelectedCell(4, 4) && !isSelectedCell(5, 4)) {
                            this.loadStageAssets(13);
                            setPhase(13);
                        } else {
                            Image image = null;
                            if (isSelectedCell(0, 0)) {
                                image = GraphicsUtil.loadImage("/chahua/01.png");
                            } else if (isSelectedCell(1, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/02.png");
                            } else if (isSelectedCell(2, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/03.png");
                            } else if (isSelectedCell(3, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/04.png");
                            } else if (isSelectedCell(4, 4)) {
                                image = GraphicsUtil.loadImage("/chahua/05.png");
                            }
                            backgroundImage = image;
                            setPhase(32);
                            this.loadStageAssets(32);
                        }
                        MusicPlayer.stopPlayer();
                        break;
                    }
                    // With nothing solid under the player, and the player neither on the boat nor
                    // in the special scene, they switch to the falling state.
                    if (!this.inSpecial && !this.paused && isInAir(player.posX, player.posY - 4) && currentLevel != 13 && currentLevel != 14 && currentLevel != 16 && currentLevel != 18) {
                        System.out.println("悬空跳");
                        setState(14);
                    }
                }
                break;
            case 26:
                this.resetInput();
                break;
            case 30:
                if ((this.inputFlags & 8192) != 0) {
                    setPhase(previousState);
                }
                break;
            case 32:
                // Leaving the story screen needs 2048 pressed or held while none of the other
                // listed keys is down. This stops the keys that opened the screen from also
                // closing it.
                if ((this.inputFlags & 256) == 0 && (this.heldKeys & 256) == 0 &&
                        (this.inputFlags & 131072) == 0 && (this.heldKeys & 131072) == 0 &&
                        (this.inputFlags & 4096) == 0 && (this.heldKeys & 4096) == 0 &&
                        (this.inputFlags & 262144) == 0 && (this.heldKeys & 262144) == 0 &&
                        (this.inputFlags & 32) == 0 && (this.heldKeys & 32) == 0 &&
                        ((this.inputFlags & 2048) != 0 || (this.heldKeys & 2048) != 0)) {
                    // Cell (5,4) is the last story screen and returns to the main menu with
                    // everything reset.
                    if (isSelectedCell(5, 4)) {
                        this.releaseByLevel(25);
                        this.releaseByLevel(32);
                        resetGlobals();
                        this.resetLevel();
                        setPhase(2);
                    } else {
                        // When payment is on, leaving this story screen first opens the purchase
                        // for item 0. The break skips the floor and music reset below.
                        if (paymentEnabled && isSelectedCell(1, 0) && !this.clearedFlagB) {
                            purchaseItem = 0;
                            this.actionPending = true;
                            break;
                        }
                        this.loadStageAssets(13);
                        setPhase(13);
                        MusicPlayer.stopPlayer();
                    }
                    this.floorY = GameConfig.screenHeight - 40;
                    MusicPlayer.stopPlayer();
                    if (backgroundImage != null) {
                        backgroundImage = null;
                    }
                }
                break;
            default:
                break;
        }

        switch (screenState) {
            case 1:
                // The splash screen stays up until banner goes past 40. Its images are then
                // released before the next screen loads.
                if (banner >= 41) {
                    banner = 0;
                    for (int i = 0; i < 2; i++) {
                        this.loadingImages[i] = null;
                    }
                    this.loadStageAssets(4);
                    setPhase(4);
                }
                banner++;
                break;
            case 25:
                if (countCompletedLevels() <= 0) {
                    // 地图的偏移
                    if (cameraMoving && TileMap.offsetX < stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth &&
                            player.posX - TileMap.offsetX >= 2 * GameConfig.screenWidth / 3) {
                        TileMap.offsetX += 8;
                    }
                    // offsetX is kept within 0 and map width minus screen width. The background
                    // offset wraps to 0 at that same limit.
                    if (TileMap.offsetX < 0) {
                        TileMap.offsetX = 0;
                    }
                    if (stage != null && TileMap.offsetX >= stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
                        TileMap.offsetX = stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth;
                    }
                    if (TileMap.bgOffsetX >= stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
                        TileMap.bgOffsetX = 0;
                    }
                    // The player is kept 10 pixels inside each side of the screen and at least 20
                    // pixels below the top.
                    if (player.posX - TileMap.offsetX < 10) {
                        player.posX = 10 + TileMap.offsetX;
                    }
                    if (player.posX - TileMap.offsetX > GameConfig.screenWidth - 10) {
                        player.posX = GameConfig.screenWidth - 10 + TileMap.offsetX;
                    }
                    if (player.posY - TileMap.offsetY < 20) {
                        player.posY = 20 + TileMap.offsetY;
                    }
                    if (StageLoader.cameraX == 4) {
                        TileMap.bgOffsetX += 16;
                    }
                    // Being near an enemy or the boss changes the player state only from states 0,
                    // 6 and 7.
                    if (isEnemyNear() || isBossNear()) {
                        if (currentLevel == 0) {
                            setState(4);
                        } else if (currentLevel == 6 || currentLevel == 7) {
                            setState(15);
                        }
                    }

                    for (int i = 0; i < itemList.size(); i++) {
                        AnimatedSprite sprite = (AnimatedSprite) itemList.get(i);
                        if (sprite.isFinished() && !sprite.spriteData.equals(this.bottomPanel)) {
                            itemList.remove(sprite);
                        }
                    }

                    // A power mode ends when its counter runs out: powerTicks for mode 1, ammoBlue
                    // for mode 2. The player then goes back to attack mode 1 and kills restart at
                    // 0. The counters are decremented further down.
                    if (ammoRed != 0) {
                        if (ammoRed == 1 && !this.clearedFlagC) {
                            if (powerTicks <= 0) {
                                kills = 0;
                                player.attackMode = 1;
                                setPowerMode(1);
                                ammoRed = 0;
                                bonusFlag = 1;
                            }
                        } else if (ammoRed == 2 && ammoBlue <= 0) {
                            kills = 0;
                            player.attackMode = 1;
                            setPowerMode(1);
                            ammoRed = 0;
                            bonusFlag = 1;
                        }
                    }

                    // 移除越界士兵
                    for (int i = 0; i < StageLoader.enemies.size(); i++) {
                        Soldier enemy = (Soldier) StageLoader.enemies.get(i);
                        // Enemies that reach within 10 pixels of the map's left edge or 15 of its
                        // right edge are removed.
                        if (enemy.posX < 10 || enemy.posX > stage.collisionMap.pixelWidths[0] - 15) {
                            StageLoader.enemies.remove(enemy);
                        }
                    }

                    this.updateFrame();

                    int bulletIndex = 0;
                    while (true) {
                        if (bulletIndex >= bulletList.size()) {
                            Projectile projectile;
                            for (int i = 0; i < bossProjectileList.size() &&
                                    ((projectile = (Projectile) bossProjectileList.get(i)).fromPlayer || !this.collides(player, projectile)); i++) {
                            }
                            break;
                        }
                        AnimatedSprite bullet = (AnimatedSprite) bulletList.get(bulletIndex);
                        if (this.collides(player, bullet)) {
                            break;
                        }
                        bulletIndex++;
                    }

                    for (int i = 0; i < StageLoader.items.size(); i++) {
                        Soldier item = (Soldier) StageLoader.items.get(i);
                        if (isOnScreen(item.posX, item.posY, 20)) {
                            if (item.unitType != 3 && item.unitType != 4) {
                                // Type 5 items open in two steps. Animation 0 goes to 1 once
                                // health is 0, with two popups, and 1 goes to 2 when it finishes.
                                if (item.unitType == 5) {
                                    if (item.checkCollisions(item) && item.getAnimation() == 0 && item.health == 0) {
                                        item.selectAnimation(1);
                                        item.playFrame(item.frameIndex);
                                        addPopupSprite(item.posX, item.posY, this.collisionMap);
                                        addPopupSprite(item.posX, item.posY, this.bottomPanel);
                                    } else if (item.finished && item.getAnimation() == 1) {
                                        item.selectAnimation(2);
                                        item.playFrame(item.frameIndex);
                                    }
                                } else if (item.unitType == 6) {
                                    if (item.isFinished()) {
                                        item.waiting = false;
                                    }
                                    if (item.tickCount == 0) {
                                        item.stateStartTime = System.currentTimeMillis();
                                    }
                                    // Whole seconds are compared, so the toggle needs at least 3
                                    // s. 2999 ms gives 2 and waits, while 3000 ms gives 3 and
                                    // flips the animation.
                                    if ((System.currentTimeMillis() - item.stateStartTime) / 1000L > 2L) {
                                        item.waiting = true;
                                        item.stateStartTime = 0L;
                                        item.tickCount = 0;
                                        item.selectAnimation(item.getAnimation() == 0 ? 1 : 0);
                                        break;
                                    }
                                    item.tickCount++;
                                }
                            } else if (!item.checkCollisions(item) && !isBossNear() || item.getAnimation() != (item.facingLeft ? 0 : 5)) {
                                if (item.getAnimation() == (item.facingLeft ? 1 : 5) && item.finished) {
                                    item.selectAnimation(item.facingLeft ? 3 : 8);
                                    item.playFrame(item.frameIndex);
                                } else if (item.getAnimation() == (item.facingLeft ? 3 : 8)) {
                                    if (item.facingLeft) {
                                        item.posX -= 10;
                                    } else if (!item.facingLeft) {
                                        item.posX += 10;
                                    }
                                }
                            } else {
                                item.selectAnimation(item.facingLeft ? 1 : 6);
                                item.playFrame(item.frameIndex);
                                Effect effect = new Effect(1000, item.posX, item.posY);
                                effect.layer = 1;
                                enemyBullets.add(effect);
                                if (StageLoader.cameraX == 0) {
                                    this.addEffect(item.posX, item.posY, 6);
                                } else {
                                    this.addEffect(item.posX, item.posY, GraphicsUtil.randomRange(6, 8));
                                }
                            }
                        }
                    }

                    // A shot stays active for 31 frames before shooting clears.
                    if (player.shooting) {
                        player.fireRate++;
                        if (player.fireRate > 30) {
                            player.fireRate = 0;
                            player.shooting = false;
                        }
                    }

                    // The power-up lasts 120 whole seconds from powerUpTime.
                    if (player.reloading && (System.currentTimeMillis() - powerUpTime) / 1000L > 120L) {
                        player.reloading = false;
                        powerUpTime = 0L;
                    }

                    for (int i = 0; i < animSpriteList.size(); i++) {
                        AnimatedSprite sprite = (AnimatedSprite) animSpriteList.get(i);
                        if (sprite.isFinished()) {
                            animSpriteList.remove(sprite);
                        }
                    }

                    this.updateSpriteList(enemyList);
                    this.updateSpriteList(bulletList);

                    // While riding the boat, boat, player and usually the camera advance 4 pixels
                    // per frame. At the map's end the boat moves on alone until it leaves the
                    // screen. In cells (2,2) and (2,4) it stops at its landing x, while (2,1) and
                    // (2,3) keep moving. The exit prompt freezes all of this.
                    boatFollow:
                    {
                        if (this.paused) {
                            if (confirmExit) {
                                break boatFollow;
                            }
                            boolean farFromBoat = Math.abs(player.posX - this.boatSprite.posX) > 75;
                            if (TileMap.offsetX >= stage.collisionMap.pixelWidths[0] - GameConfig.screenWidth) {
                                if (this.boatSprite.posX - TileMap.offsetX < GameConfig.screenWidth) {
                                    this.boatSprite.posX += 4;
                                    player.posX += 4;
                                }
                            } else if (!isSelectedCell(2, 1) && !isSelectedCell(2, 3)) {
                                if (isSelectedCell(2, 2) || isSelectedCell(2, 4)) {
                                    if (this.boatSprite.posX < (isSelectedCell(2, 2) ? 985 : 735)) {
                                        TileMap.offsetX += 4;
                                        this.boatSprite.posX += 4;
                                        player.posX += 4;
                                    } else if (this.boatSprite.posX >= (isSelectedCell(2, 2) ? 985 : 735)) {
                                        this.boatSprite.posX = isSelectedCell(2, 2) ? 985 : 735;
                                    }
                                }
                            } else {
                                TileMap.offsetX += 4;
                                this.boatSprite.posX += 4;
                                player.posX += 4;
                            }
                            // A player more than 75 pixels from the boat is pulled 16 pixels
                            // against the way they face.
                            if (farFromBoat) {
                                player.posX += player.facingLeft ? 16 : -16;
                            }
                        }
                        // In the helper scene, the player is pulled back in the same way whenever
                        // they get 80 pixels or more from the helper.
                        if (this.inSpecial && Math.abs(player.posX - this.helperSprite.posX) >= 80) {
                            player.posX += player.facingLeft ? 16 : -16;
                        }
                    }

                    boolean blocked = false;
                    // In map column 2, a type 8 enemy in the left half of the screen halts
                    // scrolling. One that has fallen 40 pixels behind the screen is removed, at
                    // most one per frame.
                    if (StageLoader.cameraX == 2) {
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
                    // This is recomputed every frame and read by the scroll check at the top of
                    // the next frame.
                    cameraMoving = !blocked;

                    // The boss in cell (2,4) and the helper in cell (4,4) also hold the camera
                    // while they are near the screen's left side.
                    if (isSelectedCell(2, 4)) {
                        if (this.bossEnemy != null && this.bossEnemy.posX - TileMap.offsetX < 102) {
                            cameraMoving = false;
                        }
                    } else if (isSelectedCell(4, 4) && this.helperSprite != null && this.helperSprite.posX - TileMap.offsetX < 125) {
                        cameraMoving = false;
                    }

                    updateWorld(6);

                    // The boss intro fires once, when the boss comes within screenWidth - margin
                    // of the view. A margin of -15 fires while the boss is still up to 15 pixels
                    // past the right edge, and 40 waits until it is 40 pixels inside. It sets
                    // gameOver2, which the input code for state 25 handles.
                    if (this.bossEnemy != null && !bossSpawned) {
                        int bossX = this.bossEnemy.posX;
                        int margin;
                        if (StageLoader.cameraX == 4) {
                            margin = -15;
                        } else {
                            margin = 40;
                        }
                        if (bossX - TileMap.offsetX < GameConfig.screenWidth - margin) {
                            bossSpawned = true;
                            gameOver2 = true;
                            player.facingLeft = false;
                            setState(0);
                            this.bossEnemy.setAnim(6);
                            this.bossEnemy.selectFrame(this.bossEnemy.frameIndex);
                        }
                    }

                    ObjectList projectiles = bossProjectileList;
                    for (int i = 0; i < projectiles.size(); i++) {
                        Projectile projectile = (Projectile) projectiles.get(i);
                        projectile.move(8);
                        int x = projectile.posX;
                        int y = projectile.posY;
                        // A boss projectile lands on an empty tile or at the spawn ground line.
                        // Above that line it explodes on the ground tile (24-pixel tiles, 12
                        // pixels up); below it, it explodes at the line itself.
                        if (stage.collisionMap.pixelToTileValue(x, y) == 0 ||
                                y >= GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][1]) {
                            int groundY;
                            if (y <= GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][1]) {
                                groundY = TileMap.tileToPixel(computeTileCode((AnimatedSprite) projectile), 24) - 12;
                            } else {
                                groundY = GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][1];
                            }
                            if (projectile.explosive) {
                                // Explosions are only flagged here. handleExplosions runs at the
                                // end of the frame, after the camera update.
                                this.explosionPending = true;
                                this.spawnExplosion(x, groundY + 5, projectile.fromPlayer);
                            }
                            projectiles.remove(projectile);
                        }
                        for (int k = 0; k < StageLoader.items.size(); k++) {
                            if (hitsSoldier(projectile, (Soldier) StageLoader.items.get(k))) {
                                this.spawnExplosion(projectile.posX, projectile.posY + 5, projectile.fromPlayer);
                                this.explosionPending = true;
                                projectiles.remove(projectile);
                            }
                        }
                    }

                    // Each HUD sprite showing the matching animation takes one tick per frame, so
                    // two such sprites run the counter down twice as fast.
                    if (ammoRed == 1) {
                        for (int i = 0; i < hudPlayers.size(); i++) {
                            AnimatedSprite hud = (AnimatedSprite) hudPlayers.get(i);
                            if (hud.getAnimation() == 6 && !this.clearedFlagC) {
                                powerTicks--;
                            }
                        }
                    } else if (ammoRed == 2) {
                        for (int i = 0; i < hudPlayers.size(); i++) {
                            AnimatedSprite hud = (AnimatedSprite) hudPlayers.get(i);
                            if (hud.getAnimation() == 7) {
                                ammoBlue--;
                            }
                        }
                    }

                    if (ammoRed != 0) {
                        for (int i = 0; i < hudPlayers.size(); i++) {
                            AnimatedSprite hud = (AnimatedSprite) hudPlayers.get(i);
                            int animation = hud.getAnimation();
                            if (animation == 6) {
                                if (powerTicks <= 0 && !this.clearedFlagC) {
                                    hudPlayers.remove(hud);
                                }
                            } else if (animation == 7 && ammoBlue <= 0) {
                                hudPlayers.remove(hud);
                            }
                        }
                    }

                    // 到达提示位置时显示提示
                    if (StageLoader.cameraX == 0) {
                        int column = stage.collisionMap.clampColumn(player.posX, 24);
                        for (int i = 0; i < hitBoxes.length; i++) {
                            if (hitBoxes[i][0] == column + 1 && !keyDown[i] && currentLevel != 13 && currentLevel != 14) {
                                messageVisible = true;
                                optionIndex = i;
                                lastText = keyHints[i];
                                if (StageLoader.cameraX == 0) {
                                    AnimatedSprite hint = new AnimatedSprite();
                                    hint.spriteData = this.hudLayer;
                                    hint.setPosition(hitBoxes[i][0] * 24, hitBoxes[i][1] * 24);
                                    hint.selectAnimation(keyIndex[i]);
                                    hint.selectFrame(hint.frameIndex);
                                    StageLoader.decor.add(hint);
                                }
                                keyDown[i] = true;
                                setState(0);
                                tryMove(1);
                            }
                        }
                    }

                    // Ending waves. In cell (2,4), a pair of popups from random sides comes every
                    // 6 s and bossHp grows by 2. In cell (3,4), a single popup comes after 4 s,
                    // only while bossHp is 0. elapsed only marks the first frame of each wait.
                    if (endingShown && !confirmExit) {
                        if (this.bossEnemy == null) {
                            endingShown = false;
                        }
                        if (StageLoader.cameraX == 2 && StageLoader.cameraY == 4) {
                            if (elapsed == 0) {
                                specialStartTime = System.currentTimeMillis();
                            }
                            if ((System.currentTimeMillis() - specialStartTime) / 1000L >= 6L) {
                                if (GraphicsUtil.randomRange(0, 1) == 0) {
                                    addPopup2(2, 0, GraphicsUtil.randomRange(0, 1) == 0 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 2, 1);
                                    addPopup2(2, 0, GraphicsUtil.randomRange(0, 1) == 1 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 2, 1);
                                } else {
                                    addPopup2(3, 0, GraphicsUtil.randomRange(0, 1) == 0 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 6, 2);
                                    addPopup2(3, 0, GraphicsUtil.randomRange(0, 1) == 1 ? -10 + TileMap.offsetX : GameConfig.screenWidth + 20 + TileMap.offsetX, player.posY, 6, 2);
                                }
                                bossHp += 2;
                                specialStartTime = 0L;
                                elapsed = 0;
                            } else {
                                elapsed++;
                            }
                        } else if (StageLoader.cameraX == 3 && StageLoader.cameraY == 4 && bossHp == 0) {
                            if (elapsed == 0) {
                                specialStartTime = System.currentTimeMillis();
                            }
                            if ((System.currentTimeMillis() - specialStartTime) / 1000L >= 4L) {
                                addPopup2(3, 0, -10 + TileMap.offsetX, GameConfig.spawnPoints[3][4][1], 2, 0);
                                bossHp++;
                                specialStartTime = 0L;
                                elapsed = 0;
                            } else {
                                elapsed++;
                            }
                        }
                    }

                    if (player != null) {
                        this.updateCamera(player.posX, player.posY);
                    }

                    if (this.explosionPending) {
                        this.handleExplosions();
                    }
                }
                break;
            default:
                break;
        }

        // Drawing uses the state as changed by this frame's input and update.
        drawScreen(screenState);
        // Keys are dropped only on frames where clearKeys was set. clearKeys itself is reset every
        // frame.
        if (this.clearKeys != 0) {
            this.dirX = 0;
        }
        this.clearKeys = 0;
        // The Graphics reference is only valid during paint, so the shared static is dropped here.
        graphics = null;
    }
}
