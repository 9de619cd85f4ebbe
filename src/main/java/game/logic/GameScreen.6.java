package game.logic;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.AnimatedSprite;
import unnamed.GraphicsUtil;
import unnamed.ObjectList;
import unnamed.Sprite;
import unnamed.StageLoader;
import unnamed.TileMap;

/**
 * Full-screen game canvas. Most game state is static and shared with StageLoader, Player and the
 * sprite lists.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    private static Graphics graphics;
    private static Font hudFont = Font.getFont(0, 0, 8);
    public static StageLoader stage;
    private static int counter;
    private Sprite ballSprite;
    public Sprite bgMap;
    private Sprite bossEnemy;
    private Sprite itemSprite;
    private Sprite bgLayer;
    private Sprite bulletLayer;
    private Sprite hudLayer;
    private Sprite beigongjiSprite;
    public Sprite backdrop;
    public Sprite ammoBar;
    private Sprite overlaySprite;
    public static ObjectList effectList3 = new ObjectList();
    private AnimatedSprite levelSprite;
    public Soldier boss;
    public static Image mapImage;
    private AnimatedSprite backSprite;
    private AnimatedSprite frontSprite;
    private Sprite[] layerSprites;
    public static Player player;
    private static Image[] levelImages;
    private static Image[] uiImages;
    static int kills;
    private static Image[] itemImages;
    private static Image[] buttonImages;
    private static Image headIcon1;
    private static Image coinImage;
    static int bonus;
    public static boolean playerDied;
    private static ObjectList messageList;
    public static ObjectList effectList;
    private static int menuIndex;
    private static int menuCount;
    private boolean flashing = false;
    private int flashTimer = 0;
    public static ObjectList stageObjects;
    public static ObjectList enemyList;
    private static int cachedState;
    private static Image[] menuImages;
    private static Image[] buttonImages2;
    private static boolean blinkOn;

    private void releaseByLevel(int level) {
        switch (level) {
        case 1: return;
        case 2:
            menuImages = null;
            frontSprite.release();
            frontSprite = null;
            backSprite.release();
            backSprite = null;
            return;
        case 9: return;
        case 10:
            uiImages = null;
            headIcon1 = null;
            coinImage = null;
            break;
        case 11: return;
        case 13:
            itemImages = null;
            return;
        case 14: return;
        case 20: return;
        case 24: return;
        // Frees every stage resource. It dereferences uiImages, stageObjects, stage and
        // levelImages without null checks, so those must still be loaded when this level is
        // released.
        case 25: // 释放地图资源
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = null;
            }
            uiImages = null;
            StageLoader.reset();
            stageObjects.clear();
            // Must run before stage is nulled below, because it reads stage.collisionMap.
            stage.releaseMap(stage.collisionMap);
            stage = null;
            System.out.println("释放地图资源");
            if (itemSprite != null) {
                itemSprite.unload();
                itemSprite = null;
            }
            mapImage = null;
            if (bossEnemy != null) {
                bossEnemy.unload();
                bossEnemy = null;
            }
            if (bgMap != null) {
                bgMap.unload();
                bgMap = null;
            }
            if (ballSprite != null) {
                ballSprite.unload();
                ballSprite = null;
            }
            if (bgLayer != null) {
                bgLayer.unload();
                bgLayer = null;
            }
            if (layerSprites != null) {
                for (int i = 0; i < layerSprites.length; i++) {
                    layerSprites[i].unload();
                    layerSprites[i] = null;
                }
            }
            if (bulletLayer != null) {
                bulletLayer.unload();
                bulletLayer = null;
            }
            if (hudLayer != null) {
                hudLayer.unload();
                hudLayer = null;
            }
            if (overlaySprite != null) {
                overlaySprite.unload();
                overlaySprite = null;
            }
            if (beigongjiSprite != null) {
                beigongjiSprite.unload();
                beigongjiSprite = null;
            }
            if (backdrop != null) {
                backdrop.unload();
                backdrop = null;
            }
            if (boss != null) {
                boss.spriteData.unload();
                boss = null;
            }
            if (ammoBar != null) {
                ammoBar.unload();
                ammoBar = null;
            }
            if (levelSprite != null) {
                levelSprite.release();
                levelSprite = null;
            }
            for (int i = 0; i < levelImages.length; i++) {
                levelImages[i] = null;
            }
            levelImages = null;
            return;
        case 27: return;
        case 28: return;
        default:
            break;
        }
    }

    /** true when the tile 4 pixels above (px, py) has the value 0 or 2 */
    public static boolean isPassable(TileMap map, int px, int py) {
        return map.tileValue(px, py - 4) == 0 || map.tileValue(px, py - 4) == 2;
    }

    private static void setOffset(int x, int y) {
        // Writes the shared StageLoader camera only when it changes.
        if (StageLoader.cameraX == x && StageLoader.cameraY == y) {
            return;
        }
        StageLoader.cameraX = x;
        StageLoader.cameraY = y;
    }

    private static int computeTileCode(AnimatedSprite sprite) {
        int code = 0;
        // Returns 0 unless the collision tile under the sprite is 0 or 1, so a result of 0 can
        // mean either case.
        if (stage.collisionMap.tileValue(sprite.posX, sprite.posY) == 0
                || stage.collisionMap.tileValue(sprite.posX, sprite.posY) == 1) {
            code = stage.collisionMap.clampRow(sprite.posY, 24);
        }
        return code;
    }

    public static void fillBackground(int color) {
        graphics.setClip(0, 0, GameConfig.width, GameConfig.height);
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameConfig.width, GameConfig.height);
    }

    // -----------------------------------------------------------------------
    // add sprite to map
    // -----------------------------------------------------------------------
    public final void addSprite(int x, int y, int type) {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.spriteData = itemSprite;
        // When the tile above (x, y) is passable, setPosition is skipped, and the sprite keeps the
        // position AnimatedSprite starts with.
        if (!isPassable(stage.collisionMap, x, y)) {
            sprite.setPosition(x, y);
        }
        sprite.setAnimation(type);
        sprite.setFrame(sprite.frameIndex);
        StageLoader.towers.add(sprite);
    }

    private void checkItemPickups() {
        for (int i = 0; i < StageLoader.towers.size(); ++i) {
            AnimatedSprite pickup = (AnimatedSprite) StageLoader.towers.get(i);
            if (!collides((AnimatedSprite) player, pickup)) {
                continue;
            }
            AnimatedSprite item = pickup;
            switch (item.animIndex) {
            case 0:
            case 1:
            case 2:
                player.shield++;
                if (player.shield >= 3) {
                    player.shield = 3;
                }
                break;
            case 3:
                player.power += 5;
                // The cap turns any armour pickup into a full set: power 2 becomes 7 and is then
                // clamped to 5.
                if (player.power >= 5) {
                    player.power = 5;
                }
                break;
            case 4:
                // Unlike shield and power, fireRate has no cap here.
                player.fireRate++;
                bonus += 20;
                break;
            case 5: {
                Effect prize = new Effect(100, item.posX, item.posY);
                prize.kind = 0;
                effectList.add(prize);
                break;
            }
            case 6:
            case 7:
                collectPrize(item);
                break;
            case 8:
                player.shield += 3;
                // Adding 3 and then capping at 3 means a medical kit always leaves shield at
                // exactly 3 when it started at 0 or more.
                if (player.shield >= 3) {
                    player.shield = 3;
                }
                break;
            }
            String name = null;
            // An animIndex outside 0..8 changes no stat and queues a null message.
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
            messageList.add(name);
            StageLoader.towers.remove(pickup);
        }
    }

    private static boolean isEnemyNear() {
        Soldier enemy;
        for (int i = 0; i < StageLoader.enemies.size(); ++i) {
            enemy = (Soldier) StageLoader.enemies.get(i);
            if (isOnScreen(enemy.posX, enemy.posY, 10)) {
                int disX = Math.abs(player.posX - enemy.posX);
                int disY = Math.abs(player.posY - enemy.posY);
                // The horizontal test is inclusive (40 counts) but the vertical test is exclusive
                // (20 does not).
                if (disX <= 40 && disY < 20) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isBossNear() {
        Soldier boss;
        for (int i = 0; i < StageLoader.items.size(); ++i) {
            boss = (Soldier) StageLoader.items.get(i);
            // Only entries in StageLoader.items with unitType 3 or 4 count, and they are checked
            // against a wider on-screen margin (20) than enemies (10).
            if (isOnScreen(boss.posX, boss.posY, 20) && (boss.unitType == 3 || boss.unitType == 4)) {
                int dis = Math.abs(player.posX - boss.posX);
                int disY = Math.abs(player.posY - boss.posY);
                if (dis <= 30 && disY < 10) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawMenu() {
        resetScreen();
        // Rows are 40 pixels apart. For row 2 the button is at y 110, its label at 115 and the
        // marker at 114.
        for (int i = 0; i < menuCount; ++i) {
            graphics.drawImage(buttonImages2[0],
                    (GameConfig.width / 2) - (buttonImages2[0].getWidth() / 2), 30 + (i * 40),
                    Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < menuCount; ++i) {
            // Label frame i is drawn at x 86, so frame order in uiImages[15] must match menu
            // order.
            GraphicsUtil.drawFrame(graphics, uiImages[15], GameConfig.frameWidth, i, 86,
                    35 + (i * 40), 0);
        }
        // the selection marker is drawn every other frame so it blinks
        blinkOn = !blinkOn;
        if (blinkOn) {
            graphics.drawImage(buttonImages2[1],
                    1 + (GameConfig.width / 2) - (buttonImages2[1].getWidth() / 2), 34 + (menuIndex * 40),
                    Graphics.TOP | Graphics.LEFT);
        }
        drawOptionalImage(buttonImages[0], 0, GameConfig.height, Graphics.BOTTOM | Graphics.LEFT, 0);
        drawOptionalImage(buttonImages[2], GameConfig.width, GameConfig.height, Graphics.BOTTOM | Graphics.RIGHT, 0);
    }

    private void updateFlash() {
        // shake the map vertically for ten frames, then reset the offset
        flashTimer++;
        // Odd frames move up by 2 and even frames move down by 2, so ten frames cancel out. Even
        // so, the offset is then forced to 40 rather than restored to its value before the shake.
        TileMap.offsetY += ((flashTimer % 2) == 1) ? -2 : 2;
        if (flashTimer >= 10) {
            flashTimer = 0;
            flashing = false;
            TileMap.offsetY = 40;
        }
    }

    private static void setCachedState(int state) {
        if (state == cachedState) {
            return;
        }
        cachedState = state;
    }

    // -----------------------------------------------------------------------
    //  spawnShot — one projectile launched from above the given soldier
    // -----------------------------------------------------------------------
    public final void spawnShot(final Soldier npc) {
        final int[] oids = { 10 };
        final int[] ani = { 0x10 };
        // Beyond 110 pixels horizontally the shot uses velocity (30, 10), otherwise (9, 8).
        boolean faceRight = Math.abs(player.posX - npc.posX) > 110;
        for (int ii = 0; ii < 1; ++ii) {
            Mover shot = new Mover(2, ani[ii]);
            shot.spriteData = this.bgMap;
            shot.frame = oids[ii];
            shot.flipped = true;
            shot.setVelocity(faceRight ? 30 : 9, (!faceRight) ? 8 : 10);
            // Base and position both sit 50 pixels left of and above the soldier.
            shot.setBase(npc.posX - 50, npc.posY - 50);

            int aniIndex = 1;
            shot.setAnimation(aniIndex);
            final int fi = shot.frameIndex;
            shot.setFrame(fi);
            shot.setPosition(npc.posX - 50, npc.posY - 50);
            enemyList.add(shot);
        }
    }

    public final void addMenuButtons() {
        // x is 142 plus the camera offset, so the buttons stay at a fixed screen column; y is 195
        // and 230.
        final int[][] pos = { { 0x8e + TileMap.offsetX, 0xc3 }, { 0x8e + TileMap.offsetX, 0xe6 } };
        final int[] oids = { 0x4, 0x4 };
        final int[] ani = { 0x8, 0x9 };
        for (int ii = 0; ii < 2; ++ii) {
            Mover btn = new Mover(0, ani[ii]);
            btn.spriteData = this.bgMap;
            btn.frame = oids[ii];
            applyFrameAlt(btn);
            btn.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(btn);
        }
    }

    public final void addHeroSprites() {
        // hx is the player's x on screen. Below 60 counts as left and above 120 counts as right.
        final int hx = player.posX - TileMap.offsetX;
        final boolean facingLeft = hx < 0x3c;
        final boolean facingRight = hx > 0x78;
        final int[][] pos = { { 0x8c + TileMap.offsetX, 0xc3 } };
        final int[] oids = { 0x4 };
        final int[] ani = { 0x10 };
        for (int ii = 0; ii < 1; ++ii) {
            Mover npc = new Mover(2, ani[ii]);
            npc.spriteData = this.bgMap;
            npc.frame = oids[ii];
            npc.flipped = true;
            // The velocity is (9, 10) on the left, (9, 4) on the right and (6, 6) in the middle.
            npc.setVelocity(facingLeft ? 9 : (facingRight ? 9 : 6),
                    facingLeft ? 10 : (facingRight ? 4 : 6));
            npc.setBase(0xb6 + TileMap.offsetX, 0xc3);

            int aniIndex = 0xb;
            npc.setAnimation(aniIndex);
            final int fi = npc.frameIndex;
            npc.setFrame(fi);
            npc.setPosition(pos[ii][0], pos[ii][1]);

            enemyList.add(npc);
        }
    }

    // -----------------------------------------------------------------------
    //  addTargetSprites — two shots aimed from the boss at the player
    // -----------------------------------------------------------------------
    public final void addTargetSprites() {
        final int[][] pos = { { 0x91 + TileMap.offsetX, 0xA0 }, { 0x91 + TileMap.offsetX, 0xA0 } };
        for (int ii = 0; ii < 2; ++ii) {
            Mover dec = new Mover(2, 0x12);
            dec.spriteData = this.bossEnemy;
            // aimVector is called twice with the same arguments. Element 0 goes to phase and
            // element 1 goes to damage. The origin is the boss offset by (-40, -35), and the
            // target is 48 pixels above the player.
            dec.phase = GraphicsUtil.aimVector(6, boss.posX - 0x28,
                    boss.posY - 0x23, player.posX, player.posY - 0x30)[0];
            dec.damage = GraphicsUtil.aimVector(6, boss.posX - 0x28,
                    boss.posY - 0x23, player.posX, player.posY - 0x30)[1];

            int aniIndex = 0x1;
            dec.setAnimation(aniIndex);
            final int fi = dec.frameIndex;
            dec.setFrame(fi);
            // Both shots get the same start (145 + offsetX, 160), so they overlap.
            dec.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(dec);
        }
    }

    public final void addHudIcon() {
        // A fixed world position (1820, 260), not relative to TileMap.offsetX.
        final int[][] pos = {{0x71c, 0x104}};
        final int[] oids = {0x5};
        final int[] ani = new int[1];
        Mover icon = new Mover(2, ani[0]);
        icon.spriteData = this.bossEnemy;
        icon.frame = oids[0];

        int aniIndex = 0;
        icon.setAnimation(aniIndex);
        final int fi = icon.frameIndex;
        icon.setFrame(fi);
        icon.setPosition(pos[0][0], pos[0][1]);
        enemyList.add(icon);
    }

    // -----------------------------------------------------------------------
    //  addEnemySprites — four shots spread around the boss, aimed at the player
    // -----------------------------------------------------------------------
    public final void addEnemySprites() {
        // x is relative to the boss, but y is a fixed 80 that does not follow the camera. The four
        // shots sit at boss.posX -60, -20, +20 and +60.
        final int[][] pos = { { boss.posX - 0x14, 0x50 }, { boss.posX - 0x3c, 0x50 }, { boss.posX + 0x14, 0x50 },
                { boss.posX + 0x3c, 0x50 } };
        for (int ii = 0; ii < 4; ++ii) {
            Mover en = new Mover(0, 0x12);
            en.spriteData = this.bgMap;
            // The aim origin is 105 pixels above the boss.
            en.phase = GraphicsUtil.aimVector(6, boss.posX, boss.posY - 0x69,
                    player.posX, player.posY - 0x30)[0];
            en.damage = GraphicsUtil.aimVector(6, boss.posX, boss.posY - 0x69,
                    player.posX, player.posY - 0x30)[1];

            int aniIndex = 0x9;
            en.setAnimation(aniIndex);
            final int fi = en.frameIndex;
            en.setFrame(fi);
            en.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(en);
        }
    }

    public final void addSlotSprites() {
        final int[][] pos = { { 0x88 + TileMap.offsetX, 0x9b }, { 0x9c + TileMap.offsetX, 0x9b } };
        final int[] oids = { 0x3, 0x3 };
        // ani differs per slot, but both slots then get animation 10 below.
        final int[] ani = { 0x9, 0xd };
        for (int ii = 0; ii < 2; ++ii) {
            Mover win = new Mover(2, ani[ii]);
            win.spriteData = this.bgMap;
            win.frame = oids[ii];

            int aniIndex = 0xa;
            win.setAnimation(aniIndex);
            final int fi = win.frameIndex;
            win.setFrame(fi);
            win.setPosition(pos[ii][0], pos[ii][1]);
            enemyList.add(win);
        }
    }

    // -----------------------------------------------------------------------
    //  addHealthSprites — four shots aimed from below the boss at the player
    // -----------------------------------------------------------------------
    public final void addHealthSprites() {
        // World x is 125, 150, 180 and 210 past offsetX, so the row scrolls with the map.
        final int[][] pos = { { 0x7d + TileMap.offsetX, 0xbe }, { 0x96 + TileMap.offsetX, 0xbe },
                { 0xb4 + TileMap.offsetX, 0xbb }, { 0xd2 + TileMap.offsetX, 0xbb } };
        for (int ii = 0; ii < 4; ++ii) {
            Mover en = new Mover(2, 0x12);
            en.spriteData = this.bgMap;
            // The aim origin is 35 pixels below the boss.
            en.phase = GraphicsUtil.aimVector(6, boss.posX, boss.posY + 0x23,
                    player.posX, player.posY - 0x30)[0];
            en.damage = GraphicsUtil.aimVector(6, boss.posX, boss.posY + 0x23,
                    player.posX, player.posY - 0x30)[1];

            int aniIndex = 0x8;
            en.setAnimation(aniIndex);
            final int fi = en.frameIndex;
            en.setFrame(fi);
            en.setPosition(pos[ii][0], pos[ii][1]);

            enemyList.add(en);
        }
    }

}
