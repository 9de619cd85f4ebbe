package game.logic;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.AnimatedSprite;
import unnamed.Billing;
import unnamed.Camera;
import unnamed.GraphicsUtil;
import unnamed.MusicPlayer;
import unnamed.ObjectList;
import unnamed.Sprite;
import unnamed.StageLoader;

/**
 * Full-screen canvas that also runs its own frame loop in run(). Much of its state is static and
 * public, so other classes read and change it directly.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    private GameMidlet midlet;
    private static Graphics graphics;
    private static Font font = Font.getFont(0, 0, 8);
    private static int animTick;
    private Sprite bulletLayer;
    private Sprite centerPanel;
    private Sprite hudLayer;
    public Sprite collisionMap;
    public Sprite backdrop;
    private Sprite beigongjiSprite;
    private static ObjectList effectList = new ObjectList();
    public static ObjectList effectList3 = new ObjectList();
    private AnimatedSprite helperSprite;
    private AnimatedSprite bgMap;
    private AnimatedSprite boatSprite;
    private boolean paused;
    private boolean inSpecial;
    public static Image backgroundImage3;
    private static boolean audioOn;
    private static int screenState;
    public static Player player;
    private static boolean hidden;
    private static DirectGraphics directGraphics;
    private static ObjectList hudPlayers;
    private static Image backgroundImage;
    private static Image[] buttonImages;
    static int bonus;
    public static boolean gameOver2;
    static int bossHp;
    public static ObjectList enemyBullets;
    public static ObjectList enemyList;
    private int frameTicks;
    private static Image[] buttonImages2;
    private static boolean blinkOn;
    private static int currentScore;
    private static String currentRankName;
    private static int bestScore;
    private static String statusText;
    private int cameraX = 0;
    private int cameraY = 0;
    private boolean blinkOn2;
    private int blinkCounter;
    private ObjectList labelLayer = new ObjectList();
    private static int comboTimer;
    private static boolean[] levelUnlocked;
    private static boolean pageBusy;
    private static String recordStoreName;
    private boolean alive = false;
    private long frameStartTime;
    private long frameEndTime;
    private int dirX;
    private int clearKeys;
    private int heldKeys;
    private int inputFlags;
    private int animStep;
    private int animLength;
    private int animRowCount;
    private int animColCount;
    private int animCellW;
    private int animCellH;
    private int animMode;
    private int animOriginX;
    private int animOriginY;
    private boolean animActive;
    private int ammoMax;
    private int ammoCur;
    private static ObjectList dropList;
    public static int currentLevel2;
    private static long bestTime;
    private static int bestKills;
    private boolean actionPending;
    private static String loginUser;
    private static String channelCode;
    private boolean loginOk;
    private boolean clearedFlagA;
    private boolean clearedFlagB;
    private static String[] actionNames;
    private static String[] actionTags;
    private static int[] actionRetries;

    // Pages through the text lines held in labelLayer, six lines a page.
    private void drawTextPage() {
        // cameraX is the total line count and cameraY is the index of the first line on this page.
        // When six or fewer lines remain, only those are drawn. With 14 lines and cameraY 12, two
        // lines are drawn.
        boolean lastPage = cameraX - cameraY <= 6;
        int arrowX = GameConfig.screenWidth / 2 - 80;
        clearScreen();
        directGraphics.drawImage(buttonImages[3], GameConfig.screenWidth / 2 - buttonImages[3].getWidth() / 2, 10, 20, 0);
        GraphicsUtil.drawFrame(graphics, buttonImages[12], GameConfig.titleFrames, screenState != 7 && screenState != 19 ? 3 : 2,
                GameConfig.screenWidth / 2 - 37, 15, 0);
        drawPanel(10, 70, 15);
        directGraphics.drawImage(buttonImages[4], GameConfig.screenWidth / 2 - buttonImages[4].getWidth() / 2, 280, 20, 0);
        directGraphics.drawImage(buttonImages[5], arrowX, 280, 24, 0);
        directGraphics.drawImage(buttonImages[6], arrowX + 160, 280, 20, 0);
        graphics.setColor(16777215);
        // Page number is cameraY/6+1 and the total is cameraX/6 rounded up. For cameraX 14 that is
        // 3 pages, so the last page reads "3 / 3". The label is centred on the width of "1 /7",
        // not on its own width.
        graphics.drawString(String.valueOf(cameraY / 6 + 1) + " " + "/"
                + String.valueOf(cameraX / 6 + (cameraX % 6 != 0 ? 1 : 0)), GameConfig.screenWidth / 2 - font.stringWidth("1 /7") / 2,
                GameConfig.screenHeight - 60 + 20, 20);
        for (int line = 0; line < (lastPage ? cameraX - cameraY : 6); line++) {
            // Skips indices past the end of labelLayer, so a cameraX larger than the list draws
            // nothing extra.
            if (line + cameraY <= labelLayer.size() - 1) {
                GraphicsUtil.drawClippedString(graphics, (String) labelLayer.get(line + cameraY), 20, 90 + line * (font.getHeight() + 3), 20,
                        16777215, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }
        drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, 40, 0);
        // blinkOn2 flips once every six frames. The counter wraps to 0 after 1000 so it stays
        // bounded.
        if (blinkCounter % 6 == 4) {
            blinkOn2 = !blinkOn2;
        }
        blinkCounter++;
        if (blinkCounter > 1000) {
            blinkCounter = 0;
        }
    }

    private void drawSoundOption() {
        int panelY = GameConfig.screenHeight / 2 - 15;
        int panelX = GameConfig.screenWidth / 2 - 75;
        drawBackground(0);
        clearScreen();
        directGraphics.drawImage(buttonImages[3], GameConfig.screenWidth / 2 - buttonImages[3].getWidth() / 2, 10, 20, 0);
        GraphicsUtil.drawFrame(graphics, buttonImages[12], GameConfig.titleFrames, 1, GameConfig.screenWidth / 2 - 37, 15, 0);
        graphics.drawImage(buttonImages2[0], GameConfig.screenWidth / 2 - buttonImages2[0].getWidth() / 2, 150, 20);
        directGraphics.drawImage(buttonImages[11], panelX + 12, panelY + 12, 20, 0);
        graphics.setColor(audioOn ? 16711680 : 16777215);
        directGraphics.drawImage(audioOn ? buttonImages[19] : buttonImages[20], 160, 156, 24, 0);
        directGraphics.drawImage(buttonImages[8], 169, 158, 24, 0);
        directGraphics.drawImage(audioOn ? buttonImages[22] : buttonImages[21], 185, 156, 24, 0);
        drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, 40, 0);
    }

    /**
     * The transform argument is not used; images are always drawn with transform 0. A null image
     * draws nothing, so images that failed to load can be passed in.
     */
    private static void drawImageIfLoaded(Image image, int x, int y, int anchor, int transform) {
        if (image == null) {
            return;
        }
        directGraphics.drawImage(image, x, y, anchor, 0);
    }

    private void drawLevelSelect() {
        clearScreen();
        for (int i = 0; i < 6; i++) {
            graphics.drawImage(buttonImages2[0], GameConfig.screenWidth / 2 - buttonImages2[0].getWidth() / 2, 15 + i * 35, 20);
        }
        for (int i = 0; i < 6; i++) {
            GraphicsUtil.drawFrame(graphics, buttonImages[9], GameConfig.levelFrames, i, 92, 20 + i * 35, 0);
        }
        // the cursor blinks: drawn every other frame
        if (blinkOn = !blinkOn) {
            // comboTimer is the selected row, spaced 35 px like the rows above. It also indexes
            // levelUnlocked below, so it must be a valid index there.
            graphics.drawImage(buttonImages2[1], 1 + GameConfig.screenWidth / 2 - buttonImages2[1].getWidth() / 2, 19 + comboTimer * 35, 20);
        }
        drawPanel(10, 230, 5);
        for (int i = 0; i < labelLayer.size(); i++) {
            GraphicsUtil.drawClippedString(graphics, (String) labelLayer.get(i), 30, 248 + i * (font.getHeight() + 3), 20, 16777215, 13, 245,
                    240, 45);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Confirm dialog. The left button only appears when the selected level is unlocked.
        if (pageBusy) {
            GraphicsUtil.drawBox(graphics, 1, 120, GameConfig.screenWidth - 2, 30, 4603198, GameConfig.dialogFrame);
            String message;
            if (levelUnlocked[comboTimer]) {
                message = "\u662f\u5426\u786e\u5b9a\u8fdb\u5165\u672c\u5173\uff1f";
                drawImageIfLoaded(buttonImages[0], 0, 150, 36, 0);
            } else {
                message = "\u5c1a\u672a\u5f00\u542f\u672c\u5173,\u8fd4\u56de\u7ee7\u7eed";
            }
            graphics.setColor(16777215);
            graphics.drawString(message, GameConfig.screenWidth / 2 - font.stringWidth(message) / 2, 125, 20);
            drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, 150, 40, 0);
        }
        drawImageIfLoaded(buttonImages[0], 0, GameConfig.screenHeight, 36, 0);
        drawImageIfLoaded(buttonImages[2], GameConfig.screenWidth, GameConfig.screenHeight, 40, 0);
    }

    /**
     * The margin widens only the horizontal test. Vertically the point must lie strictly inside
     * 0..screenHeight. With margin 30 and a width of 240, screen x from -29 to 269 counts as
     * visible.
     */
    public static boolean isOnScreen(int x, int y, int margin) {
        if (x - Camera.offsetX > -margin && x - Camera.offsetX < GameConfig.screenWidth + margin && y - Camera.offsetY > 0
                && y - Camera.offsetY < GameConfig.screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * The store holds a single record: the first save adds it as record 1 and later saves
     * overwrite it. Each buildRecord call rebuilds the bytes and reruns writeProgress. The array
     * passed and the length given come from separate calls.
     */
    private void saveRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() == 0) {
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
     * Returns null if writing throws. Progress is written before game data, and loadRecord must
     * read in that same order.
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
     * Reads exactly the fields buildRecord writes, in the same order. Any change to one side must
     * be mirrored in the other. An empty store leaves all fields as they are. A read that throws
     * midway leaves the fields read so far already changed.
     */
    private void loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() <= 0) {
                return;
            }
            byte[] record = store.getRecord(1);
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
     * The number of level flags is not stored. As many booleans are read as levelUnlocked
     * currently holds, so its length must match the length at save time.
     */
    private static void readProgress(DataInputStream stream) throws IOException {
        for (int i = 0; i < levelUnlocked.length; i++) {
            levelUnlocked[i] = stream.readBoolean();
        }
        bestScore = stream.readInt();
        statusText = stream.readUTF();
    }

    private void readGameData(DataInputStream stream) throws IOException {
        // Lists are cleared before refilling so repeated loads do not duplicate entries.
        Achievement.list.clear();
        int achievementCount = stream.readInt();
        for (int i = 0; i < achievementCount; i++) {
            Achievement achievement = new Achievement(stream.readInt());
            achievement.unlocked = stream.readBoolean();
            Achievement.list.add(achievement);
        }
        int completedCount = stream.readInt();
        Achievement.completedIds.clear();
        for (int i = 0; i < completedCount; i++) {
            Achievement.completedIds.add(new Integer(stream.readInt()));
        }
        // The progress count is not stored either. Achievement.progress must have the same length
        // as when the record was written.
        for (int i = 0; i < Achievement.progress.length; i++) {
            Achievement.progress[i] = stream.readInt();
        }
        clearedFlagA = stream.readBoolean();
        currentLevel2 = stream.readInt();
        clearedFlagB = stream.readBoolean();
        int itemCount = stream.readInt();
        hudPlayers.clear();
        for (int i = 0; i < itemCount; i++) {
            // Only each item's type is restored; every other field keeps its AnimatedSprite
            // default.
            AnimatedSprite item = new AnimatedSprite();
            item.type = stream.readInt();
            hudPlayers.add(item);
        }
    }

    private void writeGameData(DataOutputStream stream) throws IOException {
        stream.writeInt(Achievement.list.size());
        for (int i = 0; i < Achievement.list.size(); i++) {
            stream.writeInt(((Achievement) Achievement.list.get(i)).id);
            stream.writeBoolean(((Achievement) Achievement.list.get(i)).unlocked);
        }
        stream.writeInt(Achievement.completedIds.size());
        for (int i = 0; i < Achievement.completedIds.size(); i++) {
            stream.writeInt(((Integer) Achievement.completedIds.get(i)).intValue());
        }
        for (int i = 0; i < Achievement.progress.length; i++) {
            stream.writeInt(Achievement.progress[i]);
        }
        stream.writeBoolean(clearedFlagA);
        stream.writeInt(currentLevel2);
        stream.writeBoolean(clearedFlagB);
        int itemCount = hudPlayers.size();
        stream.writeInt(itemCount);
        for (int i = 0; i < itemCount; i++) {
            stream.writeInt(((AnimatedSprite) hudPlayers.get(i)).type);
        }
    }

    private void writeProgress(DataOutputStream stream) throws IOException {
        for (int i = 0; i < levelUnlocked.length; i++) {
            stream.writeBoolean(levelUnlocked[i]);
        }
        // Saving has side effects. When the current score ties or beats the best, bestScore,
        // statusText and currentRankName are all updated before writing.
        if ((currentScore = computeScore()) >= bestScore) {
            bestScore = currentScore;
            statusText = currentRankName = rankName(bestScore);
        }
        stream.writeInt(bestScore);
        stream.writeUTF(statusText);
    }

    /**
     * One pass per frame while alive is true. After the loop ends, the game is saved and the
     * midlet destroyed.
     */
    public final void run() {
        while (alive) {
            try {
                Thread.yield();
                // Leaves the hidden state on flags 0x40000, 0x20 or 0x1000. These come from key
                // '5', key codes 5/-5 and key codes 6/-6 in toKeyFlag.
                if (hidden && ((inputFlags & 0x40000) != 0 || (inputFlags & 0x20) != 0 || (inputFlags & 0x1000) != 0)) {
                    hidden = false;
                    MusicPlayer.setEnabled(audioOn);
                }
                frameStartTime = System.currentTimeMillis();
                // serviceRepaints waits for the paint to finish, so drawing is complete before the
                // pending action runs and before the frame time is taken.
                repaint();
                serviceRepaints();
                if (actionPending) {
                    // Cleared before the call so a request runs once even if the call throws.
                    // bestKills picks both the entry in actionNames, actionTags and actionRetries
                    // and the case below. It must be a valid index in all three arrays.
                    actionPending = false;
                    loginOk = Billing.purchase(midlet, this, actionNames[bestKills], loginUser, channelCode, actionTags[bestKills], "01",
                            actionRetries[bestKills]);
                    if (loginOk) {
                        switch (bestKills) {
                            case 0:
                                clearedFlagA = true;
                                levelUnlocked[1] = true;
                                saveRecord();
                                break;
                            case 1:
                                Billing.setCount(actionTags[bestKills], 0);
                                player.action = 1;
                                // The player is moved relative to the camera only when neither
                                // paused nor inSpecial; otherwise it keeps its position.
                                if (!paused && !inSpecial) {
                                    player.x = 40 + Camera.offsetX;
                                    player.y = 40 + Camera.offsetY;
                                }
                                player.lives = 3;
                                player.dead = false;
                                Player.bombs = 3;
                                player.falling = false;
                                if (!paused && !inSpecial) {
                                    changeMode(17);
                                } else {
                                    changeMode(0);
                                }
                                StageLoader.actors.add(player);
                                break;
                            case 2: {
                                AnimatedSprite bonusItem = new AnimatedSprite();
                                bonusItem.type = 6;
                                addBonus(bonusItem);
                                clearedFlagB = true;
                                saveRecord();
                                break;
                            }
                            case 3:
                                Billing.setCount(actionTags[bestKills], 0);
                                // hits every enemy on screen: weak ones are removed, the others lose 50
                                for (int i = 0; i < StageLoader.enemies.size(); i++) {
                                    Enemy enemy = (Enemy) StageLoader.enemies.get(i);
                                    if (isOnScreen(enemy.x, enemy.y, 30)) {
                                        if (enemy.kind < 100) {
                                            StageLoader.enemies.remove(enemy);
                                        } else {
                                            enemy.hp -= 50;
                                        }
                                        spawnExplosion(enemy.x, enemy.y, true);
                                    }
                                }
                                break;
                            case 4:
                                Billing.setCount(actionTags[bestKills], 0);
                                player.invincible = true;
                                // Records when invincibility started.
                                bestTime = System.currentTimeMillis();
                                break;
                            case 5:
                                currentLevel2 = player.level;
                                saveRecord();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // On a false result only cases 0 and 1 react. Both reload images and
                        // switch to screen state 2, and case 1 enters state 25 first.
                        switch (bestKills) {
                            case 0:
                                if (backgroundImage != null) {
                                    backgroundImage = null;
                                }
                                releaseImages();
                                loadImages();
                                setScreenState(2);
                                break;
                            case 1:
                                enterState(25);
                                releaseImages();
                                loadImages();
                                setScreenState(2);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (screenState == 25) {
                    Achievement.update();
                }
                frameEndTime = System.currentTimeMillis();
                // about 80 ms a frame
                if (frameEndTime - frameStartTime < 80L) {
                    // Sleeps the rest of the 80 ms. A frame that takes 30 ms sleeps 50 ms; a frame
                    // over 80 ms runs on with no sleep.
                    Thread.sleep(80L - (frameEndTime - frameStartTime));
                }
            } catch (Exception e) {
                // Exceptions are logged and the loop continues, so one failed frame does not end
                // the game.
                e.printStackTrace();
            }
        }
        try {
            saveRecord();
            GameMidlet.instance.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Touch input is ignored.
     */
    public final void pointerPressed(int x, int y) {}

    public final void pointerReleased(int x, int y) {}

    public final void pointerDragged(int x, int y) {}

    /**
     * Turns a key code into one bit. Codes 1..7 and their negatives share a bit. Digits '0'..'9'
     * (48..57), '#' (35) and '*' (42) each get their own bit. Any other code gives 0.
     */
    private static int toKeyFlag(int keyCode) {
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
        // Replaces dirX rather than adding to it, so only the most recent key press counts.
        dirX = toKeyFlag(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // A flag present in heldKeys is removed from dirX; otherwise it is recorded in clearKeys.
        // A 0 flag changes nothing either way.
        int flag = toKeyFlag(keyCode);
        if ((heldKeys & flag) != 0) {
            dirX &= ~flag;
            return;
        }
        clearKeys |= flag;
    }

    public final void keyRepeated(int keyCode) {
        dirX = toKeyFlag(keyCode);
    }

    private void clearKeyState() {
        // clearKeys is left unchanged here.
        heldKeys = 0;
        inputFlags = 0;
        dirX = 0;
    }

    /**
     * Returns null when the image cannot be created, so callers must accept null.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Not find Image " + path);
            return null;
        }
    }

    private void startTransition(int x, int y, int style, int direction, int width, int height, int speed, int color, int delay) {
        // height must be at least 8, or cellSize becomes 0 and the division below throws
        // ArithmeticException. With height 320 and width 240, cellSize is 40, giving 8 rows and 6
        // columns.
        int cellSize = height / 8;
        animOriginX = 0;
        animOriginY = 0;
        animStep = 0;
        animLength = cellSize;
        animActive = true;
        ammoMax = 0;
        ammoCur = direction;
        // Setting -1 means the mode is always picked at random.
        animMode = -1;
        if (animMode < 0) {
            animMode = GraphicsUtil.random(0, 2);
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
                animCellW = height;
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

    /**
     * Each call grows the fill by 4 px, and the effect ends once animStep reaches animLength. With
     * a cell size of 40 that is 10 calls. Direction 0 fills cells from their top-left; any other
     * value shrinks the filled part toward the far edge.
     */
    public final void drawTransition() {
        if (!animActive) {
            return;
        }
        animStep += 4;
        switch (animMode) {
            case 0:
                // The loops use <= so one extra column or row covers the remainder left by integer
                // division. With width 250 and cell 40, six columns cover 240 and a seventh covers
                // the last 10.
                for (int col = 0; col <= animColCount; col++) {
                    for (int row = 0; row <= animRowCount; row++) {
                        if (ammoCur == 0) {
                            fillCell(animOriginX + col * animCellW, animOriginY + row * animCellH, animStep, animCellH, ammoMax);
                        } else {
                            fillCell(animOriginX + col * animCellW + animStep, animOriginY + row * animCellH, animLength - animStep, animCellH,
                                    ammoMax);
                        }
                    }
                }
                break;
            case 1:
                for (int col = 0; col <= animColCount; col++) {
                    for (int row = 0; row <= animRowCount; row++) {
                        if (ammoCur == 0) {
                            fillCell(animOriginX + col * animCellW, animOriginY + row * animCellH, animCellW, animStep, ammoMax);
                        } else {
                            fillCell(animOriginX + col * animCellW, animOriginY + row * animCellH + animStep, animCellW, animLength - animStep,
                                    ammoMax);
                        }
                    }
                }
                break;
            case 2:
                for (int col = 0; col <= animColCount; col++) {
                    for (int row = 0; row <= animRowCount; row++) {
                        if (ammoCur == 0) {
                            fillCell(animOriginX + col * animCellW, animOriginY + row * animCellH, animStep, animStep, ammoMax);
                        } else {
                            fillCell(animOriginX + col * animCellW + animStep, animOriginY + row * animCellH + animStep, animLength - animStep,
                                    animLength - animStep, ammoMax);
                        }
                    }
                }
                break;
            default:
                break;
        }
        if (animStep >= animLength) {
            animActive = false;
        }
    }

    private static boolean isStage(int stage, int section) {
        if (StageLoader.stage == stage && StageLoader.section == section) {
            return true;
        }
        return false;
    }

    private static String rankName(int score) {
        String name;
        // Checks from the highest threshold down, so rankScores must be in ascending order. A
        // score below rankScores[0] gets the last name.
        if (score >= Achievement.rankScores[15]) {
            name = "\u4e94\u661f\u4e0a\u5c06";
        } else if (score >= Achievement.rankScores[14]) {
            name = "\u5927\u5c06";
        } else if (score >= Achievement.rankScores[13]) {
            name = "\u4e2d\u5c06";
        } else if (score >= Achievement.rankScores[12]) {
            name = "\u5c11\u5c06";
        } else if (score >= Achievement.rankScores[11]) {
            name = "\u4e0a\u6821";
        } else if (score >= Achievement.rankScores[10]) {
            name = "\u4e2d\u6821";
        } else if (score >= Achievement.rankScores[9]) {
            name = "\u5c11\u6821";
        } else if (score >= Achievement.rankScores[8]) {
            name = "\u4e0a\u5c09";
        } else if (score >= Achievement.rankScores[7]) {
            name = "\u4e2d\u5c09";
        } else if (score >= Achievement.rankScores[6]) {
            name = "\u5c11\u5c09";
        } else if (score >= Achievement.rankScores[5]) {
            name = "\u4e00\u7b49\u519b\u58eb";
        } else if (score >= Achievement.rankScores[4]) {
            name = "\u4e8c\u7b49\u519b\u58eb";
        } else if (score >= Achievement.rankScores[3]) {
            name = "\u4e09\u7b49\u519b\u58eb";
        } else if (score >= Achievement.rankScores[2]) {
            name = "\u4e0a\u7b49\u5175";
        } else if (score >= Achievement.rankScores[1]) {
            name = "\u4e00\u7b49\u5175";
        } else if (score >= Achievement.rankScores[0]) {
            name = "\u4e8c\u7b49\u5175";
        } else {
            name = "\u65b0\u5175";
        }
        return name;
    }

    public final void addEffect(int x, int y, int width, int height, int type, boolean flipped) {
        Effect effect = new Effect(0, type);
        effect.sprite = bulletLayer;
        effect.x = x;
        effect.y = y;
        effect.active = true;
        effect.flipped = flipped;
        effect.setPosition(x, y);
        effect.setSize(width, height);
        effect.setFrame(0);
        effect.setLastFrame(effect.frameCount);
        // The effect plays once, from frame 0 to its last frame.
        effect.looping = false;
        effectList3.add(effect);
    }

    public final void addHitEffect(int x, int y, int width, int height, int type, boolean flipped) {
        Effect effect = new Effect(0, type);
        effect.sprite = centerPanel;
        effect.x = x;
        effect.y = y;
        effect.flipped = false;
        effect.setPosition(x, y);
        // Width, height and flipped are not used: a hit effect is always 30 by 10 and never
        // flipped.
        effect.setSize(30, 10);
        effect.setFrame(0);
        effect.setLastFrame(effect.frameCount);
        effectList3.add(effect);
    }

    // Fills dropList with the ids of the unlocked achievements and returns their count.
    public static int countUnlocked() {
        int count = 0;
        // Cleared first so repeated calls do not pile up ids.
        dropList.clear();
        for (int i = 0; i < Achievement.list.size(); i++) {
            Achievement achievement = (Achievement) Achievement.list.get(i);
            if (achievement.unlocked) {
                count++;
                dropList.add(new Integer(achievement.id));
            }
        }
        return count;
    }
}
