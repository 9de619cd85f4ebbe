/*
 * Steps a sprite through the frame lists of a loaded Sprite, draws the selected frame and reads
 * collision boxes for it. setAnimation picks a row of spriteData.animations and keeps frameIndex
 * inside it. update copies column 1 of the current entry into currentFrame and advances
 * frameIndex, wrapping to 0 and raising finished at the end. draw builds that frame from its parts
 * in frameParts, each pointing into frameRects for an image region, and getHitBox and getHurtBox
 * read frameData at the same frame. animIndex starts at -1, so setAnimation must run before
 * setFrame or update, which index animations with it.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.logic.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the animations of a Sprite. On each update, currentFrame is looked up from
 * animations[animIndex][frameIndex][1], and draw and the box methods use it.
 */
public class AnimatedSprite {
    public Sprite spriteData;
    public int posX;
    public int posY;
    public boolean mirrored;
    public boolean looping;
    public boolean animating = true;
    public int speed;
    public boolean enabled = true;
    public boolean hurtsEnemies = false;
    public int patrolStartX;
    /**
     * Index into the Sprite's frameParts and frameData, written only by update. It stays 0 until
     * the first update, so a draw right after setAnimation shows sprite frame 0, not the
     * animation's first entry.
     */
    private int currentFrame = 0;
    /**
     * -1 means play without limit: update counts it down only while it is above 0, and at 0 update
     * stops advancing frames.
     */
    private int loopsRemaining = -1;
    public int animIndex = -1;
    public int frameIndex = 0;
    public boolean finished;

    /**
     * The given Sprite is kept by reference and loaded in place under name.
     */
    public AnimatedSprite(String name, Sprite sprite) {
        spriteData = sprite;
        spriteData.load(name);
    }

    public AnimatedSprite() {}

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Returns false if anim is already current or out of range. A frameIndex past the new
     * animation's end becomes 0, as in setFrame.
     */
    public final boolean setAnimation(int anim) {
        if (anim == animIndex) {
            return false;
        }
        if (anim < spriteData.animationCount) {
            finished = false;
            animIndex = anim;
            // Passing the old frameIndex keeps the position when the new animation is long enough;
            // index 5 into a 4-entry animation restarts at 0.
            setFrame(frameIndex);
            return true;
        }
        return false;
    }

    public final void setFrame(int frame) {
        // frameIndex stays at or below length-1 of the current animation; a negative frame is
        // stored as it is.
        if (frame > spriteData.animations[animIndex].length - 1) {
            frameIndex = 0;
        } else {
            frameIndex = frame;
        }
    }

    public final void draw(Graphics g, int drawX, int drawY) {
        if (spriteData == null) return;

        Sprite sprite = spriteData;
        int animId = currentFrame;

        // Each part row gives mirror flags in columns 0 and 4 (-1 flips that axis), an offset from
        // the drawing point in columns 2 and 5, and in column 6 a row of frameRects holding
        // height, image index, width, source x and source y in columns 0 to 4.
        for (int i = 0; i < sprite.frameParts[animId].length; i++) {
            int dXOffset;
            int dYOffset;

            // A flipped axis moves the destination back by the region's width (x) or height (y).
            // drawMode is stored on the Sprite, so every object sharing that Sprite overwrites it
            // part by part.
            if (sprite.frameParts[animId][i][0] == -1 && sprite.frameParts[animId][i][4] == -1) {
                sprite.drawMode = 4; // XY flip
                dXOffset = sprite.frameRects[sprite.frameParts[animId][i][6]][2];
                dYOffset = sprite.frameRects[sprite.frameParts[animId][i][6]][0];
            } else if (sprite.frameParts[animId][i][0] == -1) {
                sprite.drawMode = 2;
                dXOffset = sprite.frameRects[sprite.frameParts[animId][i][6]][2];
                dYOffset = 0;
            } else if (sprite.frameParts[animId][i][4] == -1) {
                sprite.drawMode = 3;
                dXOffset = 0;
                dYOffset = sprite.frameRects[sprite.frameParts[animId][i][6]][0];
            } else {
                sprite.drawMode = 1;
                dXOffset = 0;
                dYOffset = 0;
            }

            Image img = sprite.images[sprite.frameRects[sprite.frameParts[animId][i][6]][1]];
            // World coordinates become screen coordinates by subtracting the tile map's scroll
            // offset.
            int dstX = drawX - TileMap.offsetX + sprite.frameParts[animId][i][2] - dXOffset;
            int dstY = drawY - TileMap.offsetY + sprite.frameParts[animId][i][5] - dYOffset;
            int regW = sprite.frameRects[sprite.frameParts[animId][i][6]][2];
            int regH = sprite.frameRects[sprite.frameParts[animId][i][6]][0];
            int oX = sprite.frameRects[sprite.frameParts[animId][i][6]][3];
            int oY = sprite.frameRects[sprite.frameParts[animId][i][6]][4];
            int splitX = sprite.width;
            int splitY = sprite.height;

            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            switch (sprite.drawMode) {
                case 1:
                    // The clip cuts the whole sheet down to the region, and shifting the image
                    // back by the region's source corner puts that region under the clip.
                    g.setClip(dstX, dstY, regW, regH);
                    g.drawImage(img, dstX - oX, dstY - oY, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    // horizontal mirror, drawn one column at a time
                    for (int t = 0; t < regW; t++) {
                        // Output column t shows source column regW-1-t: with regW 3 and t 0 the
                        // image lands at dstX - oX - 2, so the clipped pixel is source column oX +
                        // 2; at t 2 it is oX.
                        g.setClip(dstX + t, dstY, 1, regH);
                        g.drawImage(img, dstX + t - oX - regW + t + 1, dstY - oY, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 3:
                    // vertical mirror, drawn one row at a time
                    for (int t = 0; t < regH; t++) {
                        // The same trick along y: output row t takes source row regH-1-t, drawn
                        // through DirectGraphics with no manipulation.
                        g.setClip(dstX, dstY + t, regW, 1);
                        dg.drawImage(img, dstX - oX, dstY - regH + t - oY + t + 1, Graphics.TOP | Graphics.LEFT, 0);
                    }
                    break;
                case 4:
                    g.setClip(0, 0, splitX, splitY);
                    g.drawRegion(img, oX, oY, regW, regH, 3, dstX, dstY, Graphics.TOP | Graphics.LEFT); // rotate 180
                    break;
                default:
                    break;
            }

            // Resets the clip to the sprite's width and height after each part, so the next part
            // is not cut by this part's clip.
            g.setClip(0, 0, splitX, splitY);
        }
    }

    public final void update() {
        // Frames advance only while GameScreen.countActiveRanks() is 0 or less, no boss intro is
        // showing and the loop budget is not spent.
        if (GameScreen.countActiveRanks() <= 0 && !GameScreen.bossIntroShowing && loopsRemaining != 0) {
            // The body does not depend on i, so it sets currentFrame from the entry at frameIndex
            // before frameIndex moves on.
            for (int i = 0; i < spriteData.animations[animIndex].length; i++) {
                currentFrame = spriteData.animations[animIndex][frameIndex][1];
            }
            // With 3 entries frameIndex goes 0, 1, 2, then back to 0 with finished set; finished
            // stays true until setAnimation clears it.
            if (frameIndex < spriteData.animations[animIndex].length - 1) {
                frameIndex++;
            } else {
                frameIndex = 0;
                finished = true;
                if (loopsRemaining > 0) {
                    loopsRemaining--;
                }
            }
        }
    }

    public final void selectAnimation(int anim) {
        setAnimation(anim);
    }

    public final void selectFrame(int frame) {
        setFrame(frame);
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getAnimation() {
        return animIndex;
    }

    /**
     * After this spriteData is null: draw returns early, but update and the box methods must not
     * be called.
     */
    public final void release() {
        spriteData.release();
        spriteData = null;
    }

    /**
     * The frame comes from this object's currentFrame, while the position and frame data come from
     * the argument. The box is in screen coordinates: x and y from columns 1 and 3, width |col2 -
     * col1| and height |col0 - col3|.
     */
    public final int[] getHitBox(AnimatedSprite sprite) {
        int[] result = new int[4];
        Sprite sData = sprite.spriteData;
        result[0] = sprite.posX - TileMap.offsetX + sData.frameData[currentFrame][1];
        result[1] = sprite.posY - TileMap.offsetY + sData.frameData[currentFrame][3];
        result[2] = Math.abs(sData.frameData[currentFrame][2] - sData.frameData[currentFrame][1]);
        result[3] = Math.abs(sData.frameData[currentFrame][0] - sData.frameData[currentFrame][3]);
        return result;
    }

    /**
     * Same as getHitBox but from columns 5 to 7 and 4: x and y from columns 5 and 7, width |col6 -
     * col5| and height |col4 - col7|.
     */
    public final int[] getHurtBox(AnimatedSprite sprite) {
        int[] result = new int[4];
        Sprite sData = sprite.spriteData;
        result[0] = sprite.posX - TileMap.offsetX + sData.frameData[currentFrame][5];
        result[1] = sprite.posY - TileMap.offsetY + sData.frameData[currentFrame][7];
        result[2] = Math.abs(sData.frameData[currentFrame][6] - sData.frameData[currentFrame][5]);
        result[3] = Math.abs(sData.frameData[currentFrame][4] - sData.frameData[currentFrame][7]);
        return result;
    }
}
