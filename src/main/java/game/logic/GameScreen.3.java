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
 * Full-screen Nokia canvas that draws every screen of the game from the single screen-state number
 * passed to paintState.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    private GameMidlet midlet;
    private static Graphics graphics;
    /**
     * System face, plain style, small size. The centring below measures strings with this font, so
     * it lines up only when graphics draws with the same font.
     */
    private static Font font = Font.getFont(0, 0, 8);
    public static StageLoader stage;
    private static int frameCounter;
    private static MusicPlayer musicPlayer;
    private Sprite bgLayer;
    private Sprite bottomPanel;
    public Sprite collisionMap;
    private Sprite beigongjiSprite;
    private Sprite rightPanel;
    private static ObjectList effectList2 = new ObjectList();
    public static ObjectList effectList3 = new ObjectList();
    private AnimatedSprite helperSprite;
    private AnimatedSprite bgMap;
    public Soldier bossEnemy;
    public static Image canvasImage;
    private AnimatedSprite backSprite;
    private AnimatedSprite frontSprite;
    private AnimatedSprite introSprite;
    private int introTimer;
    private boolean introFinished;
    private static boolean messageVisible;
    private static String lastText;
    private int lastKey;
    private static int idleTimer;
    private Image[] loadingImages;
    public static boolean statusFlag;
    private static StageOverlay overlay;
    private static int screenState;
    public static BoyPlayer player;
    private static DirectGraphics directGraphics;
    public static int currentLevel;
    private static boolean confirmExit;
    private static Image[] hpBarImages;
    private static Image[] hudImages;
    private static ObjectList teamList;
    static int kills;
    private static int weaponType;
    private ObjectList drawList = new ObjectList();
    private static Image backgroundImage;
    private static Image[] buttonImages;
    private static Image headIcon;
    private static Image heroImage;
    private static int ammoRed;
    private static int ammoBlue;
    static int bonus;
    private static int comboCount;
    private static int bossScore;
    private static int combo1;
    public static boolean gameOver2;
    private static int deathCount;
    private static boolean gameOver;
    static int stageCount;
    private static boolean flipped;
    /**
     * Per-frame slide steps for the score panel. They are used in order and the last one repeats
     * once jumpIndex reaches the end of the array.
     */
    private int[] jumpSteps = {1, 2, 4, 8, 16, 32, 64};
    private int jumpIndex;
    private int pendingY;
    /**
     * Used as the starting x of the sliding stage-clear banner and panel, even though the name
     * says y.
     */
    private int bottomY = GuessNumberCanvas.SCREEN_WIDTH;
    private int offsetX = 0;
    private boolean canAdvance;
    private static ObjectList messageList;
    private static int bulletCount;
    private static int messageFrames;
    public static ObjectList enemyBullets;
    public static ObjectList enemyList;
    public static ObjectList bulletList;
    public static ObjectList itemList;
    private static int fireCooldown;
    private static int difficulty;
    private static int cachedState;
    private static boolean flashToggle;
    private static int blinkCounter2;
    private static Image[] menuImages;
    private int stateTimer;
    private boolean flag = true;
    private static Image[] menuButtonImages;
    private static boolean blinkOn;
    private static int bestScore;
    private static String statusText;
    /**
     * Starting y of the scrolling story text. After the first pass it restarts 10 px lower, at
     * SCREEN_HEIGHT - 30.
     */
    private int floorY = GuessNumberCanvas.SCREEN_HEIGHT - 40;
    private static ObjectList dropList;
    private boolean alreadyBought;
    private static int menuIndex;
    private boolean clearedFlagB;

    /**
     * Draws one frame for the given screen state. Several states also advance their own timers and
     * scroll positions here (stateTimer, introTimer, floorY, pendingY, fireCooldown, deathCount),
     * so calling this twice per frame runs those animations at double speed.
     */
    private void paintState(int state) {
        switch (state) {
            case 1:
                clearScreen(16777215);
                // Loading splash: image 0 for the first 20 ticks, image 1 until tick 40, then only
                // the white screen.
                if (idleTimer < 20) {
                    // Shift binds looser than minus, so this is (width - image width) >> 1, which
                    // centres the image. Anchor 20 is TOP|LEFT, and manipulation 0 leaves the
                    // image unflipped.
                    directGraphics.drawImage(loadingImages[0], GuessNumberCanvas.SCREEN_WIDTH - loadingImages[0].getWidth() >> 1,
                            GuessNumberCanvas.SCREEN_HEIGHT - loadingImages[0].getHeight() >> 1, 20, 0);
                } else if (idleTimer < 40) {
                    directGraphics.drawImage(loadingImages[1], GuessNumberCanvas.SCREEN_WIDTH - loadingImages[1].getWidth() >> 1,
                            GuessNumberCanvas.SCREEN_HEIGHT - loadingImages[1].getHeight() >> 1, 20, 0);
                }
                break;
            case 2:
                drawMainMenu();
                return;
            case 4:
                clearScreen(0);
                graphics.setClip(0, 0, GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT);
                graphics.setColor(16749782);
                graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50?",
                        GuessNumberCanvas.SCREEN_WIDTH / 2 - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50?") / 2,
                        GuessNumberCanvas.SCREEN_HEIGHT / 2, 20);
                // Left label pinned to the bottom-left using TOP|LEFT at SCREEN_HEIGHT minus the
                // font height. The right label uses 40 = BOTTOM|RIGHT at the corner.
                graphics.drawString("\u662f", 0, GuessNumberCanvas.SCREEN_HEIGHT - font.getHeight(), 20);
                graphics.drawString("\u5426", GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT, 40);
                return;
            case 5:
                drawOptionsScreen();
                return;
            case 6:
            case 7:
                drawPageList();
                return;
            case 8:
                clearScreen(0);
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u9000\u51fa\uff1f",
                        GuessNumberCanvas.SCREEN_WIDTH / 2 - font.stringWidth("\u662f\u5426\u9000\u51fa\uff1f") / 2,
                        GuessNumberCanvas.SCREEN_HEIGHT / 2 - font.getHeight() / 2, 20);
                // 36 = BOTTOM|LEFT and 40 = BOTTOM|RIGHT put the two labels in the lower corners.
                graphics.drawString("\u662f", 0, GuessNumberCanvas.SCREEN_HEIGHT, 36);
                graphics.drawString("\u5426", GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT, 40);
                return;
            case 9:
                return;
            case 10:
                drawMenu();
                return;
            case 11: {
                int[][] buttonFrames = new int[][]{
                        {0, 0, 58, 28},
                        {58, 0, 58, 28},
                };
                clearScreen(0);
                directGraphics.drawImage(menuImages[0], 0, 0, 20, 0);
                directGraphics.drawImage(menuImages[6], 0, 0 + menuImages[0].getHeight(), 20, 0);
                directGraphics.drawImage(menuImages[6], GuessNumberCanvas.SCREEN_WIDTH / 2, 0 + menuImages[0].getHeight(), 20, 0);
                directGraphics.drawImage(menuImages[2], GuessNumberCanvas.SCREEN_WIDTH / 2 - menuImages[2].getWidth() / 2,
                        GuessNumberCanvas.SCREEN_HEIGHT - 115, 20, 0);
                backSprite.tick();
                backSprite.render(graphics, backSprite.posX, backSprite.posY);
                // The two buttons appear after 21 and 26 frames of this state. stateTimer counts
                // paints of state 11.
                if (stateTimer > 20) {
                    GraphicsUtil.drawFrame(graphics, menuImages[4], buttonFrames, 0, 55, 280, 0);
                }
                if (stateTimer > 25) {
                    GraphicsUtil.drawFrame(graphics, menuImages[4], buttonFrames, 1, 120, 280, 0);
                }
                if (stateTimer > 35) {
                    // Once stateTimer passes 35, flag flips each time stateTimer % 6 == 4, so the
                    // prompt blinks with a 12-frame period. It is also checked against the live
                    // screenState because the state being painted can differ from it.
                    if (stateTimer % 6 == 4) {
                        flag = !flag;
                    }
                    if (flag && screenState == 11) {
                        directGraphics.drawImage(menuImages[1], GuessNumberCanvas.SCREEN_WIDTH / 2 - menuImages[1].getWidth() / 2,
                                GuessNumberCanvas.SCREEN_HEIGHT - 130, 20, 0);
                    }
                }
                stateTimer++;
                frontSprite.tick();
                frontSprite.render(graphics, frontSprite.posX, frontSprite.posY);
                render();
                return;
            }
            case 12:
                drawLevelSelect();
                return;
            case 13:
                updateLoading();
                return;
            case 15:
                clearScreen(0);
                stage.render(graphics);
                // Restore a full-screen clip before drawing the options on top of the stage.
                graphics.setClip(0, 0, GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT);
                drawOptionsScreen();
                return;
            case 16:
                return;
            case 17:
                clearScreen(0);
                if (!introFinished) {
                    introSprite.tick();
                }
                introSprite.render(graphics, introSprite.posX, introSprite.posY);
                if (introSprite.finished) {
                    introFinished = true;
                    introTimer++;
                    // After the intro animation finishes, it stays on its last frame for 21 more
                    // paints before switching to state 11. introSprite is set to null here, so
                    // state 17 must not be painted again afterwards.
                    if (introTimer > 20) {
                        introTimer = 0;
                        loadState(11);
                        setScreenState(11);
                        introSprite.stop();
                        introSprite = null;
                        return;
                    }
                }
                break;
            case 18: {
                drawBackground();
                graphics.drawImage(buttonImages[3], GuessNumberCanvas.SCREEN_WIDTH / 2 - buttonImages[3].getWidth() / 2, 10, 20);
                graphics.drawImage(hudImages[27], GuessNumberCanvas.SCREEN_WIDTH / 2 - hudImages[27].getWidth() / 2, 15, 20);
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(menuButtonImages[0], GuessNumberCanvas.SCREEN_WIDTH / 2 - menuButtonImages[0].getWidth() / 2,
                            85 + i * 45, 20);
                }
                for (int i = 0; i < 4; i++) {
                    GraphicsUtil.drawFrame(graphics, hudImages[28], GuessNumberCanvas.menuButtonFrames, i, 88, 90 + i * 45, 0);
                }
                // the selection cursor blinks every other frame
                if (blinkOn = !blinkOn) {
                    // The cursor lines up with the four rows 45 px apart, so menuIndex must be 0
                    // to 3.
                    graphics.drawImage(menuButtonImages[1], 1 + GuessNumberCanvas.SCREEN_WIDTH / 2 - menuButtonImages[1].getWidth() / 2,
                            89 + menuIndex * 45, 20);
                }
                drawOptionalImage(buttonImages[2], GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT, 40, 0);
                drawOptionalImage(buttonImages[0], 0, GuessNumberCanvas.SCREEN_HEIGHT, 36, 0);
                // This notice is redrawn on every frame while alreadyBought is set.
                if (alreadyBought) {
                    GraphicsUtil.fillPanel(graphics, 1, GuessNumberCanvas.SCREEN_HEIGHT / 2 - 10, GuessNumberCanvas.SCREEN_WIDTH - 2, 30,
                            4603198, GuessNumberCanvas.bgColors);
                    graphics.setColor(16777215);
                    graphics.drawString("\u5df2\u8d2d\u4e70,\u65e0\u987b\u91cd\u590d\u8d2d\u4e70",
                            GuessNumberCanvas.SCREEN_WIDTH / 2
                                    - font.stringWidth("\u5df2\u8d2d\u4e70,\u65e0\u987b\u91cd\u590d\u8d2d\u4e70") / 2,
                            GuessNumberCanvas.SCREEN_HEIGHT / 2 - 5, 20);
                }
                return;
            }
            case 19:
                clearScreen(0);
                stage.render(graphics);
                graphics.setClip(0, 0, GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT);
                drawPageList();
                break;
            case 24:
                return;
            case 25: {
                clearScreen(0);
                if (stage == null) {
                    return;
                }
                stage.render(graphics);
                if (!gameOver2 && !confirmExit) {
                    for (int i = 0; i < StageLoader.enemies.size(); i++) {
                        Soldier soldier = (Soldier) StageLoader.enemies.elementAt(i);
                        // Only soldiers within 10 px of the screen, or airborne ones, are updated,
                        // so grounded soldiers far off screen stay frozen.
                        boolean onScreen = isOnScreen(soldier.posX, soldier.posY, 10);
                        if (onScreen || soldier.airborne) {
                            soldier.update(soldier);
                        }
                    }
                    // score popups: blink, rise, then add their value to the tallies
                    for (int i = 0; i < enemyBullets.size(); i++) {
                        Effect popup = (Effect) enemyBullets.elementAt(i);
                        popup.age++;
                        if (popup.visible) {
                            // The digit sheet is picked at random on every frame, so a visible
                            // popup flickers between hudImages[12] and hudImages[18]. The -20/-50
                            // offset and the TileMap offsets turn world coordinates into screen
                            // coordinates.
                            GraphicsUtil.drawNumber(graphics, hudImages[GraphicsUtil.randomInt(0, 1) == 0 ? 12 : 18],
                                    GuessNumberCanvas.scorePopupFrames, popup.value, popup.x - 20 - TileMap.offsetX,
                                    popup.y - 50 - TileMap.offsetY, 8);
                        }
                        if (popup.age < 15) {
                            popup.visible = !popup.visible;
                        } else if (popup.age < 25) {
                            popup.visible = true;
                            popup.y -= 10;
                        } else if (popup.age < 40) {
                            if (popup.kind == 0) {
                                comboCount += popup.value;
                            } else if (popup.kind == 1) {
                                combo1 += popup.value;
                            } else if (popup.kind == 2) {
                                bossScore += popup.value;
                            }
                            enemyBullets.removeElement(popup);
                        }
                    }
                }
                drawPlayer(currentLevel);
                // With no enemies left, the arrow at the right edge shifts 4 px either way,
                // swapping every 6 frames. The counter wraps after 1000 so it stays small.
                if (!canAdvance) {
                    if (StageLoader.enemies.size() == 0) {
                        if (blinkCounter2 % 6 == 4) {
                            flashToggle = !flashToggle;
                        }
                        directGraphics.drawImage(hudImages[5], GuessNumberCanvas.SCREEN_WIDTH - hudImages[5].getWidth() - 10
                                + (flashToggle ? 4 : -4), GuessNumberCanvas.SCREEN_HEIGHT / 2 - 10, 20, 0);
                    }
                    if (++blinkCounter2 > 1000) {
                        blinkCounter2 = 0;
                    }
                }
                directGraphics.drawImage(hudImages[24], 1, 1, 20, 0);
                directGraphics.drawImage(headIcon, 2, 2, 20, 0);
                directGraphics.drawImage(hudImages[23], 1, 53, 20, 0);
                directGraphics.drawImage(hudImages[23], 53, 53, 20, 0);
                directGraphics.drawImage(hudImages[1], 2, 56, 20, 0);
                directGraphics.drawImage(hudImages[2], 55, 57, 20, 0);
                GraphicsUtil.drawNumber(graphics, hudImages[10], GuessNumberCanvas.digitFrames, bonus, 27, 59, 8);
                // weaponType 0 shows no ammo count. Type 1 shows ammoRed, any other type shows
                // ammoBlue, and type 1 with clearedFlagB shows the hudImages[29] icon instead of a
                // number.
                if (weaponType != 0) {
                    if (clearedFlagB && weaponType == 1) {
                        directGraphics.drawImage(hudImages[29], 72, 55, 20, 0);
                    } else {
                        GraphicsUtil.drawNumber(graphics, hudImages[10], GuessNumberCanvas.digitFrames, weaponType == 1 ? ammoRed : ammoBlue,
                                75, 60, 8);
                    }
                }
                directGraphics.drawImage(hudImages[3], 56, 20, 20, 0);
                GraphicsUtil.drawNumber(graphics, hudImages[9], GuessNumberCanvas.digitFrames, BoyPlayer.maxLevel, 71, 20, 8);
                // Shield and power pips are placed 7 px apart starting at x 56. Their count is the
                // raw value, so a negative value draws nothing.
                for (int i = 0; i < player.shield; i++) {
                    GraphicsUtil.drawFrame(graphics, hudImages[0], GuessNumberCanvas.pipFrames, 0, 56 + i * 7, 31, 0);
                }
                for (int i = 0; i < player.power; i++) {
                    GraphicsUtil.drawFrame(graphics, hudImages[0], GuessNumberCanvas.pipFrames, 4, 56 + i * 7, 41, 0);
                }
                GraphicsUtil.drawNumber(graphics, hudImages[11], GuessNumberCanvas.digitFrames, getScore(), 60, 5, 9);
                // Two slots anchored top-right (24 = TOP|RIGHT), side by side at the right edge.
                directGraphics.drawImage(hudImages[4], GuessNumberCanvas.SCREEN_WIDTH, 1, 24, 0);
                directGraphics.drawImage(hudImages[4], GuessNumberCanvas.SCREEN_WIDTH - hudImages[4].getWidth(), 1, 24, 0);
                // Ally icons are drawn for teamList entries 1 and 2 only. Entry 0 gets none.
                // animIndex 6 selects hudImages[17]. Lists of any other size show no icon.
                if (teamList.size() == 2) {
                    int allyState = ((AnimatedSprite) teamList.elementAt(1)).animIndex;
                    directGraphics.drawImage(allyState == 6 ? hudImages[17] : hudImages[16], GuessNumberCanvas.SCREEN_WIDTH - 5, 4, 24, 0);
                } else if (teamList.size() == 3) {
                    int allyState = ((AnimatedSprite) teamList.elementAt(1)).animIndex;
                    int secondAllyState = ((AnimatedSprite) teamList.elementAt(2)).animIndex;
                    directGraphics.drawImage(allyState == 6 ? hudImages[17] : hudImages[16], GuessNumberCanvas.SCREEN_WIDTH - 5, 4, 24, 0);
                    directGraphics.drawImage(secondAllyState == 6 ? hudImages[17] : hudImages[16],
                            GuessNumberCanvas.SCREEN_WIDTH - hudImages[4].getWidth() - 7, 4, 24, 0);
                }
                directGraphics.drawImage(hudImages[26], GuessNumberCanvas.SCREEN_WIDTH - 60 - 7, GuessNumberCanvas.SCREEN_HEIGHT - 30 + 10, 20, 0);
                directGraphics.drawImage(hudImages[26], GuessNumberCanvas.SCREEN_WIDTH - 120 + 20, GuessNumberCanvas.SCREEN_HEIGHT - 30 + 10, 20, 0);
                directGraphics.drawImage(hudImages[7], GuessNumberCanvas.SCREEN_WIDTH - 60 + 15, GuessNumberCanvas.SCREEN_HEIGHT - 30 + 15, 24, 0);
                directGraphics.drawImage(weaponType == 0 ? hudImages[6] : weaponType == 1 ? hudImages[17] : hudImages[16],
                        GuessNumberCanvas.SCREEN_WIDTH - 120 + 50, GuessNumberCanvas.SCREEN_HEIGHT - 30 + 15, 24, 0);
                // minimap at the bottom of the screen
                int mapW = stage.renderer.pixelWidths[0];
                int mapH = stage.renderer.pixelHeights[0];
                directGraphics.drawImage(hudImages[25], 30, GuessNumberCanvas.SCREEN_HEIGHT - 30 + 5, 20, 0);
                graphics.setColor(65280);
                graphics.fillRect(30 + player.posX * 90 / mapW - 2, player.posY * 30 / mapH + GuessNumberCanvas.SCREEN_HEIGHT - 30 - 2, 4, 4);
                // Enemy markers are red when typeId is below 100 and yellow otherwise. They are
                // skipped when the enemy is more than 10 px left of the camera.
                for (int i = 0; i < StageLoader.enemies.size(); i++) {
                    Soldier soldier = (Soldier) StageLoader.enemies.elementAt(i);
                    AnimatedSprite marker = soldier;
                    if (soldier.typeId < 100) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16776960);
                    }
                    if (marker.posX - TileMap.offsetX >= -10) {
                        graphics.fillRect(30 + marker.posX * 90 / mapW - 2, marker.posY * 30 / mapH + GuessNumberCanvas.SCREEN_HEIGHT - 30 - 2, 4, 4);
                    }
                }
                // Boss bar width is health * (SCREEN_WIDTH - 4) / difficulty. For example, with a
                // width of 240, health 50 and difficulty 100 give 118 px. The bar is full when
                // health equals difficulty, and difficulty must be nonzero.
                if (flipped && bossEnemy != null) {
                    graphics.setColor(16777215);
                    graphics.drawRect(1, GuessNumberCanvas.SCREEN_HEIGHT - 30 - 6, GuessNumberCanvas.SCREEN_WIDTH - 2, 6);
                    graphics.setColor(16711680);
                    graphics.fillRect(2, GuessNumberCanvas.SCREEN_HEIGHT - 30 - 4,
                            bossEnemy.health * (GuessNumberCanvas.SCREEN_WIDTH - 4) / bossEnemy.difficulty, 4);
                }
                // rank insignia for the current score
                int sc = getScore();
                int character = 0;
                if (sc >= MilitaryRank.rankThresholds[15]) {
                    character = 16;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    for (int i = 0; i < 5; i++) {
                        graphics.drawImage(hpBarImages[4], 195 + (i << 3), 34, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[14]) {
                    character = 15;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(hpBarImages[4], 200 + i * 10, 34, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[13]) {
                    character = 14;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(hpBarImages[4], 208 + i * 10, 34, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[12]) {
                    character = 13;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    graphics.drawImage(hpBarImages[4], 215, 34, 20);
                } else if (sc >= MilitaryRank.rankThresholds[11]) {
                    character = 12;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    graphics.drawImage(hpBarImages[5], 193, 35, 20);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(hpBarImages[6], 200 + i * 10, 34, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[10]) {
                    character = 11;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    graphics.drawImage(hpBarImages[5], 193, 35, 20);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(hpBarImages[6], 205 + i * 10, 34, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[9]) {
                    character = 10;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    graphics.drawImage(hpBarImages[5], 193, 35, 20);
                    graphics.drawImage(hpBarImages[6], 210, 34, 20);
                } else if (sc >= MilitaryRank.rankThresholds[8]) {
                    character = 9;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    graphics.drawImage(hpBarImages[7], 193, 37, 20);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(hpBarImages[8], 200 + i * 10, 34, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[7]) {
                    character = 8;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    graphics.drawImage(hpBarImages[7], 193, 37, 20);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(hpBarImages[8], 206 + i * 10, 34, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[6]) {
                    character = 7;
                    graphics.drawImage(hpBarImages[3], 190, 30, 20);
                    graphics.drawImage(hpBarImages[7], 193, 37, 20);
                    graphics.drawImage(hpBarImages[8], 212, 34, 20);
                } else if (sc >= MilitaryRank.rankThresholds[5]) {
                    character = 6;
                    graphics.drawImage(hpBarImages[0], 190, 30, 20);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(hpBarImages[1], 198 + (i << 3), 32, 20);
                    }
                    graphics.drawImage(hpBarImages[2], 220, 34, 20);
                } else if (sc >= MilitaryRank.rankThresholds[4]) {
                    character = 5;
                    graphics.drawImage(hpBarImages[0], 190, 30, 20);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(hpBarImages[1], 198 + (i << 3), 32, 20);
                    }
                    graphics.drawImage(hpBarImages[2], 218, 34, 20);
                } else if (sc >= MilitaryRank.rankThresholds[3]) {
                    character = 4;
                    graphics.drawImage(hpBarImages[0], 190, 30, 20);
                    graphics.drawImage(hpBarImages[1], 198, 32, 20);
                    graphics.drawImage(hpBarImages[2], 215, 34, 20);
                } else if (sc >= MilitaryRank.rankThresholds[2]) {
                    character = 3;
                    graphics.drawImage(hpBarImages[0], 190, 30, 20);
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(hpBarImages[1], 198 + (i << 3), 32, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[1]) {
                    character = 2;
                    graphics.drawImage(hpBarImages[0], 190, 30, 20);
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(hpBarImages[1], 198 + (i << 3), 32, 20);
                    }
                } else if (sc >= MilitaryRank.rankThresholds[0]) {
                    character = 1;
                    graphics.drawImage(hpBarImages[0], 190, 30, 20);
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(hpBarImages[1], 198 + (i << 3), 32, 20);
                    }
                } else if (sc >= 200) {
                    character = 0;
                    graphics.drawImage(hpBarImages[0], 190, 30, 20);
                    graphics.drawImage(hpBarImages[1], 198, 32, 20);
                }
                GraphicsUtil.drawFrame(graphics, hpBarImages[9], GuessNumberCanvas.rankIconFrames, character, 145, 32, 0);
                directGraphics.drawImage(hudImages[20], 0, GuessNumberCanvas.SCREEN_HEIGHT, 36, 0);
                directGraphics.drawImage(hudImages[21], GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT, 40, 0);
                checkItemPickups();
                // automatic fire
                if (!confirmExit && player.shield > 0 && currentLevel != 5 && currentLevel != 12) {
                    int type = difficulty;
                    int angle = cachedState;
                    if (!gameOver2 && !confirmExit) {
                        Mover mover = new Mover(type, angle);
                        mover.layer = bgLayer;
                        if (type == 1) {
                            mover.frame = 12;
                        } else {
                            mover.frame = 16;
                        }
                        mover.looping2 = true;
                        applyFrameAlt(mover);
                        mover.advance(mover.stepCount);
                        // mode selects the muzzle offset from the player: mode 0 sits to the left,
                        // mode 1 to the right, mode 2 above. For modes 0 and 1 on levels not
                        // listed below, setPosition is not called, so the Mover keeps whatever
                        // position it has after advance().
                        switch (mover.mode) {
                            case 0:
                                if (currentLevel == 0) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX - 25, player.posY - 15);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX - 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX - 45, player.posY - 15);
                                    }
                                } else if (currentLevel == 6 || currentLevel == 7) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX - 25, player.posY - 15);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX - 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX - 45, player.posY - 15);
                                    }
                                } else if (currentLevel == 9) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX - 25, player.posY - 2);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX - 50, player.posY - 2);
                                    } else {
                                        mover.setPosition(player.posX - 45, player.posY - 2);
                                    }
                                } else if (currentLevel == 13 || currentLevel == 14) {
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
                                if (currentLevel == 0) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX + 25, player.posY - 20);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX + 50, player.posY - 15);
                                    } else {
                                        mover.setPosition(player.posX + 45, player.posY - 15);
                                    }
                                } else if (currentLevel == 6 || currentLevel == 7) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX + 25, player.posY - 15);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX + 50, player.posY - 15);
                                    } else if (mover.angle == 2) {
                                        mover.setPosition(player.posX + 45, player.posY - 15);
                                    }
                                } else if (currentLevel == 9) {
                                    if (mover.angle == 1) {
                                        mover.setPosition(player.posX + 25, player.posY - 2);
                                    } else if (mover.angle == 0) {
                                        mover.setPosition(player.posX + 50, player.posY - 2);
                                    } else {
                                        mover.setPosition(player.posX + 45, player.posY - 2);
                                    }
                                } else if (currentLevel == 13 || currentLevel == 14) {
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
                                // mirrored flips the side of the muzzle: 15 px to the left or 20
                                // px to the right of the player.
                                if (player.mirrored) {
                                    mover.setPosition(player.posX - 15, player.posY);
                                } else {
                                    mover.setPosition(player.posX + 20, player.posY);
                                }
                                break;
                            case 4:
                                if (mover.angle == 1) {
                                    mover.setPosition(currentLevel == 2 ? player.posX - 5 : player.posX - 15,
                                            currentLevel == 2 ? player.posY - 14 : player.posY - 25);
                                } else if (mover.angle == 0) {
                                    mover.setPosition(currentLevel == 2 ? player.posX - 35 : player.posX - 40, player.posY - 25);
                                } else {
                                    mover.setPosition(currentLevel == 2 ? player.posX - 35 : player.posX - 40, player.posY - 25);
                                }
                                break;
                            case 5:
                                if (mover.angle == 1) {
                                    mover.setPosition(currentLevel == 19 ? player.posX + 8 : player.posX + 20,
                                            currentLevel == 19 ? player.posY - 20 : player.posY - 25);
                                } else {
                                    mover.setPosition(currentLevel == 19 ? player.posX + 30 : player.posX + 40, player.posY - 25);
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
                        // fifth frame on levels 6 and 7, which also use frame 18.
                        if (currentLevel != 6 && currentLevel != 7) {
                            if (fireCooldown > 3) {
                                fireCooldown = 0;
                                bulletList.addElement(mover);
                            }
                        } else if (fireCooldown > 4) {
                            fireCooldown = 0;
                            mover.frame = 18;
                            bulletList.addElement(mover);
                        }
                        fireCooldown++;
                    }
                }
                drawSprites(bulletList);
                drawSprites(itemList);
                // queued messages, shown one after another
                if (bulletCount < messageList.size()) {
                    String message = (String) messageList.elementAt(bulletCount);
                    GraphicsUtil.fillPanel(graphics, 1, GuessNumberCanvas.SCREEN_HEIGHT / 2 - 55, GuessNumberCanvas.SCREEN_WIDTH - 2, 30,
                            4603198, GuessNumberCanvas.bgColors);
                    graphics.setColor(16777215);
                    graphics.drawString(message, GuessNumberCanvas.SCREEN_WIDTH / 2 - font.stringWidth(message) / 2,
                            GuessNumberCanvas.SCREEN_HEIGHT / 2 - 50, 20);
                    if (++messageFrames > 20) {
                        bulletCount++;
                        messageFrames = 0;
                    }
                } else {
                    messageList.removeAllElements();
                    bulletCount = 0;
                    messageFrames = 0;
                }
                // The panel opens by 3 px of half-height per frame up to 15, giving a height of
                // lastKey * 2 around SCREEN_HEIGHT / 2 - 40. From 0 it fully opens on the sixth
                // frame, and the text is drawn only once it is fully open.
                if (StageLoader.cameraX == 0 && messageVisible) {
                    GraphicsUtil.fillPanel(graphics, 1, GuessNumberCanvas.SCREEN_HEIGHT / 2 - lastKey - 40, GuessNumberCanvas.SCREEN_WIDTH - 2,
                            lastKey << 1, 4603198, GuessNumberCanvas.bgColors);
                    graphics.setColor(16777215);
                    if (lastKey == 15) {
                        graphics.drawString(lastText, GuessNumberCanvas.SCREEN_WIDTH / 2 - font.stringWidth(lastText) / 2,
                                GuessNumberCanvas.SCREEN_HEIGHT / 2 - 50, 20);
                    }
                    lastKey += 3;
                    if (lastKey >= 15) {
                        lastKey = 15;
                    }
                }
                // stage clear: banner slides in, then the score panel
                if (!canAdvance && (checkProgress(1, 4) || checkProgress(3, 4) || checkProgress(2, 4) || checkProgress(5, 4)
                        || checkProgress(4, 4)) && bossEnemy == null && countCompletedLevels() == 0) {
                    StageLoader.enemies.removeAllElements();
                    setCurrentLevel(0);
                    if (offsetX == 0) {
                        GraphicsUtil.drawFrame(graphics, hudImages[19], GuessNumberCanvas.stageClearFrames, 0, bottomY - pendingY,
                                GuessNumberCanvas.SCREEN_HEIGHT / 2 - 10, 0);
                        pendingY += 15;
                        if (bottomY - pendingY <= -hudImages[19].getWidth()) {
                            pendingY = 0;
                            offsetX = 1;
                        }
                    } else if (offsetX == 1) {
                        graphics.setColor(16777215);
                        drawPanel(bottomY - pendingY, 120, 12);
                        // The step grows through jumpSteps and then stays at 64, and x is clamped
                        // at 10. With bottomY = 240 the totals run 1, 3, 7, 15, 31, 63, 127, 191,
                        // then clamp to 230 on the ninth frame. The score lines appear only once
                        // pendingY equals bottomY - 10 exactly, which the clamp guarantees.
                        pendingY += jumpSteps[jumpIndex];
                        if (bottomY - pendingY <= 10) {
                            pendingY = bottomY - 10;
                        }
                        if (jumpIndex < jumpSteps.length - 1) {
                            jumpIndex++;
                        }
                        if (pendingY == bottomY - 10) {
                            bgMap.setPosition(TileMap.offsetX + 100, TileMap.offsetY + 100);
                            graphics.setColor(16777215);
                            graphics.drawString("\u5173\u5361\u5f97\u5206:" + comboCount, 62, 170, 20);
                            graphics.drawString("boss\u5f97\u5206:" + bossScore, 62, 190, 20);
                            graphics.drawString("\u4eba\u8d28\u5f97\u5206:" + combo1, 62, 210, 20);
                            graphics.drawString("\u603b\u8ba1\u5f97\u5206:" + getScore(), 62, 230, 20);
                            graphics.drawImage(heroImage, 120, 45, 20);
                            graphics.drawImage(hudImages[22], 90, 135, 20);
                        }
                    }
                }
                drawEffects();
                // While any entry is counted as completed, the rank message is shown and the break
                // leaves the switch. That skips the continue prompt, the death flash and the final
                // render() for this frame. The first element of dropList must be an Integer that
                // indexes rankMessages.
                if (countCompletedLevels() > 0) {
                    int first = 0;
                    drawPanel(10, 80, 12);
                    graphics.setColor(16777215);
                    GraphicsUtil.drawWrappedText(graphics, 0, 1, font,
                            MilitaryRank.rankMessages[((Integer) dropList.elementAt(first)).intValue()], 50, 120, 130);
                    graphics.drawString("\u63095\u7ee7\u7eed", 85, 200, 20);
                    break;
                }
                if (confirmExit) {
                    GraphicsUtil.fillPanel(graphics, 1, GuessNumberCanvas.SCREEN_HEIGHT / 2 - 15, GuessNumberCanvas.SCREEN_WIDTH - 2, 30,
                            4603198, GuessNumberCanvas.bgColors);
                    graphics.setColor(16777215);
                    graphics.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f?",
                            GuessNumberCanvas.SCREEN_WIDTH / 2 - font.stringWidth("\u662f\u5426\u7ee7\u7eed\u6e38\u620f?") / 2,
                            GuessNumberCanvas.SCREEN_HEIGHT / 2 - 10, 20);
                }
                // deathCount increases on every frame while game over is set. For counts 1 to 9
                // the screen is filled on even counts, black or white depending on gameOver, which
                // flips every frame. Nothing extra is drawn at count 10. After that the unit text
                // is shown, indexed by cameraX - 1, so cameraX must be at least 1 here.
                if (gameOver2) {
                    deathCount++;
                    gameOver = !gameOver;
                    if (deathCount < 10) {
                        if (deathCount % 2 == 0) {
                            fillScreenRect(0, 0, GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT, gameOver ? 0 : 16777215);
                        }
                    } else if (deathCount > 10) {
                        drawPanel(10, 80, 12);
                        graphics.setColor(16777215);
                        GraphicsUtil.drawWrappedText(graphics, 0, 1, font, GuessNumberCanvas.unitDescriptions[StageLoader.cameraX - 1], 62, 100, 110);
                        graphics.drawString("\u63095\u7ee7\u7eed",
                                GuessNumberCanvas.SCREEN_WIDTH / 2 - font.stringWidth("\u63095\u7ee7\u7eed") / 2, 200, 20);
                    }
                }
                render();
                return;
            }
            case 26:
                return;
            case 27:
                return;
            case 28:
                return;
            case 30:
                drawBackground();
                directGraphics.drawImage(buttonImages[3], GuessNumberCanvas.SCREEN_WIDTH / 2 - buttonImages[3].getWidth() / 2, 10, 20, 0);
                GraphicsUtil.drawFrame(graphics, buttonImages[12], GuessNumberCanvas.titleFrames, 0, GuessNumberCanvas.SCREEN_WIDTH / 2 - 37, 15, 0);
                drawPanel(10, 100, 10);
                directGraphics.drawImage(buttonImages[15], 70, 144, 20, 0);
                directGraphics.drawImage(buttonImages[14], 99, 147, 20, 0);
                graphics.setColor(16777215);
                graphics.drawString(String.valueOf(bestScore), 109, 143, 20);
                directGraphics.drawImage(buttonImages[16], 70, 174, 20, 0);
                directGraphics.drawImage(buttonImages[14], 99, 177, 20, 0);
                // statusText must be non-null here, because drawString rejects null.
                graphics.drawString(statusText, 114, 174, 20);
                drawOptionalImage(buttonImages[2], GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT, 40, 0);
                return;
            case 31:
                overlay.render(graphics);
                drawPlayer(currentLevel);
                render();
                return;
            case 32: {
                // scrolling story text
                int lineY = this.floorY;
                drawBackground();
                for (int i = 0; i < drawList.size(); i++) {
                    GraphicsUtil.drawClippedString(graphics, (String) drawList.elementAt(i), 20, lineY + i * (font.getHeight() + 3), 20,
                            4894158, 20, 110, GuessNumberCanvas.SCREEN_WIDTH, 180);
                }
                graphics.setClip(0, 0, GuessNumberCanvas.SCREEN_WIDTH, GuessNumberCanvas.SCREEN_HEIGHT);
                graphics.setColor(16777215);
                graphics.drawString("\u6309#\u53f7\u8df3\u8fc7",
                        GuessNumberCanvas.SCREEN_WIDTH / 2 - font.stringWidth("\u6309#\u53f7\u8df3\u8fc7") / 2,
                        GuessNumberCanvas.SCREEN_HEIGHT - 30, 20);
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, GuessNumberCanvas.SCREEN_WIDTH / 2 - backgroundImage.getWidth() / 2, 20, 20);
                }
                floorY -= 2;
                if (floorY + (drawList.size() - 1) * (font.getHeight() + 3) < 110) {
                    floorY = GuessNumberCanvas.SCREEN_HEIGHT - 30;
                }
                return;
            }
            case 33:
                return;
            case 34:
                clearScreen(0);
                return;
            default:
                break;
        }
    }
}
