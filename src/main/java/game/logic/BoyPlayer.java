/*
 * Keeps the player sprite as one static instance: create builds a new one and replaces the stored
 * reference, and the static helpers act on whichever instance was made last, so create must run
 * before setMirrored or loadGunImages. Lives are static and outlast a new instance, while health,
 * attack, armor and the other stats start fresh with each one.
 */
package game.logic;

import unnamed.AnimatedSprite;
import unnamed.GraphicsUtil;
import unnamed.Sprite;

public final class BoyPlayer extends AnimatedSprite {
    private static BoyPlayer instance;
    static int lives = 3;
    int health = 3;
    int deathTicks;
    boolean invincible;
    boolean hurt;
    int attack = 1;
    int armor = 1;
    int hurtTicks;

    private BoyPlayer(GameScreen screen, String name, Sprite sprite) {
        super(name, sprite);
    }

    public static BoyPlayer create() {
        instance = new BoyPlayer(GameMidlet.gameScreen, "boy", new Sprite(GameConfig.screenWidth, GameConfig.screenHeight, -1));

        return instance;
    }

    static void setMirrored(boolean mirrored) {
        instance.mirrored = mirrored;
    }


    static void loadGunImages(int gun) {
        // Slots 1 to 3 are cleared first so the previous gun and spark images are no longer
        // referenced when the new ones load.
        instance.spriteData.images[1] = null;
        instance.spriteData.images[2] = null;
        instance.spriteData.images[3] = null;
        instance.spriteData.images[1] = GraphicsUtil.loadImage(new StringBuffer().append("/res/boy/gun").append(gun).append(".png").toString());

        // Gun 1 uses spark1 and spark2, and any other gun n uses sparks n+1 and n+2. For example,
        // gun 3 loads spark4 and spark5.
        if (gun == 1) {
            instance.spriteData.images[2] = GraphicsUtil.loadImage("/res/boy/spark1.png");
            instance.spriteData.images[3] = GraphicsUtil.loadImage("/res/boy/spark2.png");
        } else {
            instance.spriteData.images[2] = GraphicsUtil.loadImage(new StringBuffer().append("/res/boy/spark").append(gun + 1).append(".png").toString());
            instance.spriteData.images[3] = GraphicsUtil.loadImage(new StringBuffer().append("/res/boy/spark").append(gun + 2).append(".png").toString());
        }
    }
}
