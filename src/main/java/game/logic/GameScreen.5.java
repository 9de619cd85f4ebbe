package game.logic;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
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
 * Full-screen Nokia canvas that also implements Runnable. Most of its state is static, so it is
 * shared by every instance and kept between stages.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    private GameMidlet midlet;
    private static Graphics graphics;
    private static Font font = Font.getFont(0, 0, 8);
    public static StageLoader stage;
    private static int animTick; // 加载动画进度值
    private static MusicPlayer audio;
    private Sprite bgLayer;
    public Sprite ammoBar;
    private Sprite ballSprite;
    private Sprite background;
    private Sprite rightPanel;
    private Sprite bulletLayer;
    private Sprite centerPanel;
    private Sprite hudLayer;
    public Sprite collisionMap;
    public Sprite backdrop;
    private Sprite bottomPanel;
    private Sprite beigongjiSprite;
    private static ObjectList effectList = new ObjectList();
    public static ObjectList effectList3 = new ObjectList();
    private AnimatedSprite helperSprite;
    private AnimatedSprite bgMap;
    private AnimatedSprite boatSprite;
    private boolean paused;
    private boolean inSpecial;
    public Soldier bossEnemy;
    public static Image backgroundImage3;
    private Image[] loadingImages; // logo 图片数组
    private static boolean audioOn; // 游戏音效状态
    public static boolean flipped;
    private static NpcBubble npcBubble;
    private boolean firstRun = true; // 是否刚开始进行游戏
    private static int screenState; // 当前屏幕状态
    private static int cursorY; // 上一个屏幕状态
    public static BoyPlayer player1;
    private static boolean active;
    private static DirectGraphics directGraphics;
    public static int currentLevel;
    private static Image[] uiImages;
    private static String[] effectPaths;
    private static ObjectList hudPlayers;
    static int kills;
    private static int weaponType;
    private static String currentTip; // 当前提示文字
    private ObjectList drawList = new ObjectList();
    private static String[] loadingNames; // 加载进度条图片名
    private static Image[] itemImages;
    private static Image backgroundImage;
    private static String[] gameUiNames; // 游戏 UI 文件名数组
    private static Image[] buttonImages;
    private static Image headIcon1;
    private static Image coinImage;
    private static Image backgroundImage2;
    static int bonus;
    private static int comboCount;
    private static int bossScore;
    private static int combo;
    private static boolean bossSpawned;
    static int bossHp;
    private static boolean endingShown;
    private int selectedIndex = -1; // 当前选中的列表项索引
    private boolean canAdvance;
    public static ObjectList enemyBullets;
    public static ObjectList itemList;
    public static ObjectList bulletList;
    public static ObjectList enemyList;
    private static int difficulty;
    private int cameraX = 0;
    private ObjectList labelLayer = new ObjectList();
    public static int currentLevel2;
    private static int bestKills;
    private boolean actionPending;
    private boolean clearedFlagA;

    /**
     * Loads a stage in steps spread over successive calls. Each call runs the one step matching
     * animTick, then advances animTick by 5 and draws the progress screen. Ticks with no branch,
     * such as 65, 75 and 85, only move the bar. loadStageAssets(13) must run first, because it
     * fills itemImages, resets animTick to 0 and picks the tip text.
     */
    private void updateLoading() {
        clearScreen(0);
        if (GameScreen.animTick == 5) {
            if (canAdvance) {
                // Picks the next (x, y) cell when the stage may advance. (0, 0) goes to (1, 0),
                // and the last row (x, 4) for x from 1 to 4 goes to (x + 1, 0); these chapter
                // changes also save the record store. Any other cell moves down one row, e.g. (2,
                // 1) to (2, 2).
                if (StageLoader.cameraX == 0 && StageLoader.cameraY == 0) {
                    GameScreen.setOffset(1, 0);
                    saveRecordStore();
                } else if (StageLoader.cameraX == 1 && StageLoader.cameraY == 4) {
                    GameScreen.setOffset(2, 0);
                    saveRecordStore();
                } else if (StageLoader.cameraX == 2 && StageLoader.cameraY == 4) {
                    GameScreen.setOffset(3, 0);
                    saveRecordStore();
                } else if (StageLoader.cameraX == 3 && StageLoader.cameraY == 4) {
                    GameScreen.setOffset(4, 0);
                    saveRecordStore();
                } else if (StageLoader.cameraX == 4 && StageLoader.cameraY == 4) {
                    GameScreen.setOffset(5, 0);
                    saveRecordStore();
                } else {
                    StageLoader.cameraY++;
                    GameScreen.setOffset(StageLoader.cameraX, StageLoader.cameraY);
                }
            }
        } else if (GameScreen.animTick == 10) {
            // The statics are released while the old stage still exists, then its renderer, and
            // only then is the reference dropped, so tick 15 builds a fresh loader.
            if (stage != null) {
                StageLoader.releaseStatics();
            }
            if (stage != null) {
                stage.releaseRenderer(stage.renderer);
                stage = null;
            }
        } else if (GameScreen.animTick == 15) {
            if (stage == null) {
                stage = new StageLoader(this);
            }
            stage.refresh();
            npcBubble = new NpcBubble(this, GameScreen.stage);
            // The player is built once and kept across stages; it is added to StageLoader.bullets
            // again when loading finishes.
            if (player1 == null) {
                System.out.println("加载男主角资源");
                player1 = BoyPlayer.create();
                player1.setAnimation(4);
                player1.setFrame(player1.frameIndex);
            }
        } else if (GameScreen.animTick == 20) {
            stage.loadStage(StageLoader.cameraX, StageLoader.cameraY, "/monsterDada",
                    StageLoader.spawnTable);
            if (this.isSelectedCell(1, 4) || this.isSelectedCell(2, 4)
                    || this.isSelectedCell(3, 4)
                    || this.isSelectedCell(4, 4) || this.isSelectedCell(5, 4)) {
                this.bgMap = new AnimatedSprite("tg", new Sprite(
                        GameConfig.screenWidth,
                        GameConfig.screenHeight));
                this.bgMap.setAnimation(0);
                this.bgMap.setFrame(this.bgMap.frameIndex);
                this.bgMap.setPosition(-20, 0);
                StageLoader.bullets.add(this.bgMap);
            }
        } else if (GameScreen.animTick == 25) {
            if (this.bgLayer == null) {
                this.bgLayer = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.bgLayer.load("cartridge");
            }
            if (this.ammoBar == null) {
                this.ammoBar = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.ammoBar.load("cartridge2");
            }
        } else if (GameScreen.animTick == 30) {
            // Row 4 of each chapter 1 to 5 holds a boss. bossEnemy is created only while it is
            // null. The chained assignment gives health and difficulty the same starting value.
            if (this.isSelectedCell(1, 4)) {

                if (this.bossEnemy == null) {

                    this.bossEnemy = new Soldier("boss1", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(6);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1880, 289);
                    this.bossEnemy.state = 5;
                    this.bossEnemy.unitType = 100;
                    this.bossEnemy.difficulty = this.bossEnemy.health = 200;
                    StageLoader.enemies.add(this.bossEnemy);
                }
            } else if (this
                    .isSelectedCell(3, 4)) {
                updateLoadingBackdrop();
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("paolou", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(2);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1830, 235);
                    this.bossEnemy.unitType = 500;
                    this.bossEnemy.difficulty = this.bossEnemy.health = 500;
                    this.bossEnemy.state = 8;
                    StageLoader.enemies.add(this.bossEnemy);
                }
            } else if (this
                    .isSelectedCell(2, 4)) {
                updateLoadingBackdrop();
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("middleship", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(0);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.unitType = 300;
                    this.bossEnemy.difficulty = this.bossEnemy.health = 400;
                    this.bossEnemy.state = 9;
                    this.bossEnemy.setPosition(1500, 190);
                    StageLoader.enemies.add(this.bossEnemy);
                }
            } else if (this
                    .isSelectedCell(4, 4)) {
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("train", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(0);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1520, 110);
                    this.bossEnemy.unitType = 400;
                    this.bossEnemy.state = 10;
                    this.bossEnemy.difficulty = this.bossEnemy.health = 600;
                    StageLoader.enemies.add(this.bossEnemy);
                }
                updateLoadingBackdrop();
            } else if (this
                    .isSelectedCell(5, 4)) {
                updateLoadingBackdrop();
                if (this.bossEnemy == null) {
                    this.bossEnemy = new Soldier("boss2", new Sprite(
                            GameConfig.screenWidth,
                            GameConfig.screenHeight));
                    this.bossEnemy.setAnimation(0);
                    this.bossEnemy.setFrame(this.bossEnemy.frameIndex);
                    this.bossEnemy.setPosition(1860, 200);
                    this.bossEnemy.state = 6;
                    this.bossEnemy.unitType = 200;
                    this.bossEnemy.difficulty = this.bossEnemy.health = 600;
                    StageLoader.enemies.add(this.bossEnemy);
                }
                if (this.ballSprite == null) {
                    this.ballSprite = new Sprite(GameConfig.screenWidth,
                            GameConfig.screenHeight);
                    this.ballSprite.load("ball");
                }
            }
        } else if (GameScreen.animTick == 35) {
            if (uiImages == null) {
                uiImages = new Image[effectPaths.length];
                for (int index = 0; index < uiImages.length; index++) {
                    uiImages[index] = GraphicsUtil
                            .loadImage("/systemUi" + effectPaths[index]);
                }
            }
            headIcon1 = GraphicsUtil
                    .loadImage("/gameHead/xiaotouxiang.png");
            coinImage = GraphicsUtil.loadImage(
                    "/gameHead/touxiang2.png");
            loadPrizeImages();
        } else if (GameScreen.animTick == 40) {
            if (background == null) {
                background = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                background.load("properties");
            }
        } else if (GameScreen.animTick == 45) {
            if (rightPanel == null) {
                rightPanel = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                rightPanel.load("baoza");
            }
        } else if (GameScreen.animTick == 50) {
            loadSpriteSet(StageLoader.cameraX, StageLoader.cameraY,
                    "/sceneDada", spriteFrames);
        } else if (GameScreen.animTick == 55) {
            // Chapter 2 gets a boat in every row except row 0; cell (4, 4) also gets the small
            // train.
            if (StageLoader.cameraX == 2 && StageLoader.cameraY != 0) {
                this.boatSprite = null;
                this.boatSprite = new AnimatedSprite("boat", new Sprite(
                        GameConfig.screenWidth,
                        GameConfig.screenHeight));
                this.boatSprite.setAnimation(0);
                this.boatSprite.setFrame(this.boatSprite.frameIndex);
                // Odd rows place the boat on the right (1020) and even rows on the left (50). A
                // cameraY above 4 leaves its position unset.
                if (StageLoader.cameraY == 1 || StageLoader.cameraY == 3) {
                    this.boatSprite.setPosition(1020, 285);
                } else if (StageLoader.cameraY == 2 || StageLoader.cameraY == 4) {
                    this.boatSprite.setPosition(50, 285);
                }
                StageLoader.bullets.add(this.boatSprite);
            }
            if (StageLoader.cameraX == 4 && StageLoader.cameraY == 4) {
                this.helperSprite = null;
                this.helperSprite = new AnimatedSprite("samllTrain",
                        new Sprite(GameConfig.screenWidth,
                                GameConfig.screenHeight));
                this.helperSprite.setAnimation(0);
                this.helperSprite.setFrame(this.helperSprite.frameIndex);
                this.helperSprite.setPosition(1500, 314);
                StageLoader.bullets.add(this.helperSprite);
            }
        } else if (GameScreen.animTick == 60) {
            if (this.bulletLayer == null) {
                this.bulletLayer = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.bulletLayer.load("shoulei");
            }
            if (this.centerPanel == null) {
                this.centerPanel = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.centerPanel.load("dao");
            }
        } else if (GameScreen.animTick == 70) {
            if (this.beigongjiSprite == null) {
                this.beigongjiSprite = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.beigongjiSprite.load("beigongji");
            }
        } else if (GameScreen.animTick == 80) {
            if (this.hudLayer == null) {
                this.hudLayer = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.hudLayer.load("anjian");
            }
            if (this.collisionMap == null) {
                this.collisionMap = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.collisionMap.load("small-band");
            }
            if (this.bottomPanel == null) {
                this.bottomPanel = new Sprite(GameConfig.screenWidth,
                        GameConfig.screenHeight);
                this.bottomPanel.load("yanyan");
            }
        } else if (GameScreen.animTick == 90) {
            // 此阶段无需加载
        } else if (GameScreen.animTick == 95) {
            bulletList.clear();
            enemyList.clear();
            effectList3.clear();
            effectList.clear();
        } else if (GameScreen.animTick >= 100) {
            // From 100 on, the tick no longer advances, so this branch runs on every call. While
            // this condition holds, the call returns at once, leaving only the cleared screen, and
            // the check repeats on the next call.
            if (GameScreen.active && isSelectedCell(1, 0)
                    && !this.clearedFlagA) {
                GameScreen.bestKills = 0;
                this.actionPending = true;
                return;
            }
            // Chapters 0 to 3 share track 0 and chapter 4 uses track 1. Any other cameraX loads no
            // track here before the player starts.
            switch (StageLoader.cameraX) {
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
            TileMap.offsetX = 0;
            GameScreen.enemyBullets.clear();
            GameScreen.itemList.clear();
            this.selectedIndex = -1;
            GameScreen.endingShown = false;
            GameScreen.bossSpawned = false;
            this.paused = false;
            this.inSpecial = false;
            this.canAdvance = false;
            GameScreen.bossHp = 0;
            StageLoader.bullets.add(GameScreen.player1);
            // The HUD sprites, weapon, kills, fire rate and difficulty are set only on the first
            // completed load, so later stages keep the values reached in play.
            if (this.firstRun) {
                this.firstRun = false;
                GameScreen.hudPlayers.clear();
                AnimatedSprite hud1 = new AnimatedSprite();
                hud1.animIndex = 5;
                hud1.speed = 1000;
                GameScreen.hudPlayers.add(hud1);
                AnimatedSprite hud2 = new AnimatedSprite();
                hud2.animIndex = 6;
                hud2.speed = 200;
                GameScreen.hudPlayers.add(hud2);

                GameScreen.weaponType = 1;
                GameScreen.kills = 1;

                GameScreen.player1.fireRate = 3;
                GameScreen.setFrame(2);
                GameScreen.difficulty = 0;

            }
            // Frees what phase 13 loaded and loads the phase-25 assets before switching the phase
            // to 25.
            releaseByLevel(13);
            this.loadStageAssets(25);
            GameScreen.setPhase(25);
            // Spawn points are indexed by chapter and row, with [0] as x and [1] as y.
            int spawnX = GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][0];
            int spawnY = GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][1];
            if (GameScreen.player1 != null) {
                GameScreen.player1.setPosition(spawnX, spawnY);
            }
            TileMap.offsetX = 0;
            this.initTransition(0, 0, 0, 1, GameConfig.screenWidth,
                    GameConfig.screenHeight, 0, 0, 0);
            return;
        }
        GameScreen.animTick += 5;
        // The cap only matters for a tick that is not a multiple of 5; the normal steps end on
        // exactly 100.
        if (GameScreen.animTick > 100) {
            GameScreen.animTick = 100;
        }
        GameScreen.directGraphics.drawImage(GameScreen.itemImages[0], 60, 243, 20, 0);
        // Draws 1 to 3 dots that cycle with the tick, e.g. tick 40 gives 40 % 3 + 1 = 2.
        for (int barIdx = 0; barIdx < GameScreen.animTick % 3 + 1; barIdx++) {
            GameScreen.directGraphics.drawImage(GameScreen.itemImages[1], 133 + barIdx * 10, 250, 20, 0);
        }
        // 16777215 is 0xFFFFFF (white), and anchor 20 is TOP | LEFT.
        GameScreen.graphics.setColor(16777215);
        GameScreen.graphics.drawString(String.valueOf(GameScreen.animTick) + "%", 160, 242, 20);
        // At 100 percent the fill has 22 segments of 6 px. Tick 50 draws 22 * 50 / 100 = 11
        // segments, 66 px wide. The fill starts 22 px inside the frame's left edge.
        for (int fillIdx = 0; fillIdx < 22 * GameScreen.animTick / 100; fillIdx++) {
            GameScreen.directGraphics.drawImage(GameScreen.itemImages[3], 22 + GameConfig.screenWidth / 2 - GameScreen.itemImages[2].getWidth() / 2 + fillIdx * 6, 271, 20, 0);

        }

        // The frame is drawn after the fill so it sits on top of it.
        GameScreen.directGraphics.drawImage(GameScreen.itemImages[2], GameConfig.screenWidth / 2 - GameScreen.itemImages[2].getWidth() / 2, 266, 20, 0);

        // 65280 is 0x00FF00, green.
        GameScreen.graphics.setColor(65280);

        GameScreen.graphics.drawString("温馨提示:", GameConfig.screenWidth / 2 - GameScreen.font.stringWidth("温馨提示:") / 2, 30, 20);
        GameScreen.graphics.setColor(16777215);
        // The tip lines, wrapped at 135 px in loadStageAssets(13), are stacked with 3 px between
        // them.
        for (int tipIndex = 0; tipIndex < this.drawList.size(); tipIndex++) {
            GameScreen.graphics.drawString((String) this.drawList.get(tipIndex), 40, 150 + tipIndex * (GameScreen.font.getHeight() + 3), 20);
        }

    }

    /**
     * Only color is applied; the other arguments have no effect here.
     */
    public static void setDrawColor(int guardX, int guardY, int color, int alpha) {
        GameScreen.graphics.setColor(color);
    }

    /**
     * Sets the colour back to black and the clip to the full screen.
     */
    public static void resetClip() {
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Setting the current state again is ignored, so cursorY always keeps the state that was
     * active before the last real change. loadStageAssets(32) reads it to tell whether it came
     * from phase 25.
     */
    private static void setPhase(int screen) {
        if (GameScreen.screenState == screen) {
            return;
        }
        // 记录切换前的状态
        GameScreen.cursorY = GameScreen.screenState;
        GameScreen.screenState = screen;

    }

    /**
     * Loads the in-game UI images only once; a non-null buttonImages means they and the bg image
     * are already loaded.
     */
    private static void loadGameUi() {
        if (GameScreen.buttonImages != null) {
            return;
        }
        GameScreen.buttonImages = new Image[GameScreen.gameUiNames.length];
        for (int pathIdx = 0; pathIdx < GameScreen.buttonImages.length; pathIdx++) {
            GameScreen.buttonImages[pathIdx] = loadImage("/InGameUi" + GameScreen.gameUiNames[pathIdx]);
        }
        if (GameScreen.backgroundImage2 == null) {
            GameScreen.backgroundImage2 = GraphicsUtil.loadImage("/bg.png");
        }
    }

    private static void drawBackground() {
        if (GameScreen.backgroundImage2 != null) {
            GameScreen.graphics.drawImage(GameScreen.backgroundImage2, 0, 0, 20);
            // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a vertical flip, so the lower half of the
            // screen shows the background mirrored.
            GameScreen.graphics.drawRegion(GameScreen.backgroundImage2, 0, 0, GameScreen.backgroundImage2.getWidth(), GameScreen.backgroundImage2.getHeight(), 1, 0, GameConfig.screenHeight / 2, 20);
        }
    }

    public static int getScore() {
        return GameScreen.comboCount + GameScreen.bossScore + GameScreen.combo;
    }

    /**
     * Mode 3 maps to animation 0, 2 to 1, 0 to 2 and 1 to 3; any other mode falls back to 0. The
     * sprite data comes from beigongjiSprite, which is filled at load tick 70.
     */
    public final void addEffect(int x, int y, int mode) {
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
        GameScreen.effectList.add(fx);
    }

    /**
     * Advances and draws every effect on each call; nothing in this method removes finished ones.
     */
    private static void drawEffects() {
        ObjectList fxList = GameScreen.effectList;
        for (int idx = 0; idx < fxList.size(); idx++) {
            AnimatedSprite fx = (AnimatedSprite) fxList.get(idx);
            fx.update();
            fx.draw(GameScreen.graphics, fx.posX, fx.posY);
        }
    }

    /**
     * Uses rightPanel, which is loaded at tick 45. The popup is added disabled, and frozen sets
     * its paused flag.
     */
    public final void addPopup(int x, int y, boolean frozen) {
        AnimatedSprite sparkle = new AnimatedSprite();
        sparkle.spriteData = this.rightPanel;
        sparkle.posX = x;
        sparkle.posY = y;
        sparkle.setAnimation(0);
        sparkle.setFrame(sparkle.frameIndex);
        sparkle.enabled = false;
        sparkle.paused = frozen;
        GameScreen.itemList.add(sparkle);
    }

    public static void addPopupSprite(int px, int py, Sprite sprData) {
        AnimatedSprite sparkle = new AnimatedSprite();
        sparkle.spriteData = sprData;
        sparkle.posX = px;
        sparkle.posY = py;
        sparkle.setAnimation(0);
        sparkle.setFrame(sparkle.frameIndex);
        GameScreen.itemList.add(sparkle);
    }

    /**
     * Probes the tile 4 px above the point. Only a tile value of 3 triggers, and only while bossHp
     * is 0. Tiles are 24 px, so x = 100, y = 56 reads column 4, row 2.
     */
    private void tryShoot(int x, int y) {
        int tile = GameScreen.stage.renderer.pixelToTileValue(x, y - 4);
        if (tile == 3 && GameScreen.bossHp == 0) {
            int idx = GameScreen.stage.renderer.indexOf(x / 24, (y - 4)
                    / 24,
                    GameScreen.stage.renderer.spriteCounts[StageLoader.cameraX][StageLoader.cameraY] - 1);
            // Writing 5 into the last layer stops this tile from matching 3 again. With bossHp at
            // 1, no second trigger happens until loading resets bossHp to 0.
            GameScreen.stage.renderer.tileData[
                    GameScreen.stage.renderer.spriteCounts[StageLoader.cameraX][StageLoader.cameraY] - 1][idx] = 5;
            GameScreen.bossHp++;
            // The soldier spawns 72 px left of the point. Cells (1, 0), (1, 4) and any cell of
            // chapter 2 use type 2 with sprite set 1; cells (1, 1) to (1, 3) use type 3 with set
            // 2. Any other cell changes the tile but spawns nothing.
            if (this.isSelectedCell(1, 0)) {
                GameScreen.spawnBullet(2, 0,
                        x - 72, y, 2, 1);
            } else if (this.isSelectedCell(1, 1)) {
                GameScreen.spawnBullet(3, 0,
                        x - 72, y, 6, 2);
            } else if (this.isSelectedCell(1, 2)) {
                GameScreen.spawnBullet(3, 0,
                        x - 72, y, 6, 2);
            } else if (this.isSelectedCell(1, 3)) {
                GameScreen.spawnBullet(3, 0,
                        x - 72, y, 6, 2);
            } else if (this.isSelectedCell(1, 4)) {
                GameScreen.spawnBullet(2, 0,
                        x - 72, y, 2, 1);
            } else if (StageLoader.cameraX == 2) {
                GameScreen.spawnBullet(2, 0,
                        x - 72, y, 2, 1);
            }
        }
    }

    /**
     * Does nothing while currentLevel is 17. Otherwise it adds a soldier to StageLoader.enemies
     * with shield and health taken from Soldier, starting in sub-state 1 and airborne.
     */
    private static void spawnBullet(int unitType, int extra, int x, int y,
            int animation, int spriteIndex) {
        if (GameScreen.currentLevel == 17) {
            return;
        }
        Soldier soldier = new Soldier();
        // stage must be loaded, and spriteIndex must be a valid index into its enemyArray.
        soldier.spriteData = GameScreen.stage.enemyArray[spriteIndex];
        soldier.setPosition(x, y);
        soldier.unitType = unitType;
        soldier.state = 0;
        soldier.setAnimation(animation);
        soldier.facingLeft = false;
        soldier.setFrame(soldier.frameIndex);
        soldier.shield = Soldier.getMoveSpeed(soldier);
        soldier.health = Soldier.getAttackDelay(soldier);
        soldier.subState = 1;
        soldier.airborne = true;
        StageLoader.enemies.add(soldier);
    }

    private void loadStageAssets(int stageId) {
        switch (stageId) {
            case 1:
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
                this.labelLayer.clear();
                // cameraX is set to the number of lines wrapped at 200 px.
                this.labelLayer = GraphicsUtil.wrapText(GameScreen.font, GameConfig.creditsText, 200);
                this.cameraX = this.labelLayer.size();
                break;
            case 7:
                this.labelLayer.clear();
                this.labelLayer = GraphicsUtil.wrapText(GameScreen.font, GameConfig.controlsHelp, 200);
                this.cameraX = this.labelLayer.size();
                break;
            case 11:
                GameScreen.loadMainMenuImages();
                break;
            case 12:
                GraphicsUtil.loadImage("/InGameUi/10.png");
                this.labelLayer.clear();
                this.labelLayer = GraphicsUtil.wrapText(GameScreen.font, GameConfig.stageIntros[0], 190);
                break;
            case 13:
                if (GameScreen.itemImages == null) {
                    GameScreen.itemImages = new Image[GameScreen.loadingNames.length];
                    int imgIdx = 0;
                    while (imgIdx < GameScreen.itemImages.length) {
                        GameScreen.itemImages[imgIdx] = GraphicsUtil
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
                // The cloud image is loaded once and kept. While it is non-null, a later chapter
                // change does not switch between yun.png and yun3.png.
                if (GameScreen.backgroundImage3 != null) {
                    break;
                }
                if (StageLoader.cameraX == 5) {
                    GameScreen.backgroundImage3 = GraphicsUtil.loadImage("/yun3.png");
                } else {
                    GameScreen.backgroundImage3 = GraphicsUtil.loadImage("/yun.png");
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
                // must have an entry at cameraX + 1.
                if (GameScreen.cursorY == 25) {
                    if (this.isSelectedCell(5, 4)) {
                        this.drawList = GraphicsUtil.wrapText(GameScreen.font, GameConfig.endingText, 200);
                    } else {
                        this.drawList = GraphicsUtil.wrapText(GameScreen.font, GameConfig.stageBriefings[StageLoader.cameraX + 1], 200);
                    }
                } else {
                    this.drawList = GraphicsUtil.wrapText(GameScreen.font, GameConfig.introText, 200);
                }
                if (GameScreen.backgroundImage == null) {
                    GameScreen.backgroundImage = GraphicsUtil.loadImage("/chahua/00.png");
                }
                break;
        }
    }
}
