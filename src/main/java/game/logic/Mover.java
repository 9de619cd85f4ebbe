/*
 * Moves a sprite one step per call according to mode. Modes 0 to 15 shift posX and posY by fixed
 * multiples of the step. Modes 16 and 17 place the sprite on a curved path worked out from a base
 * point, a velocity and an internal counter. Call setBase and setVelocity before using a curved
 * mode, because those modes rebuild the position from baseX, baseY, velX and velY on every call
 * instead of adding to it.
 */
package game.logic;

import unnamed.AnimatedSprite;
import unnamed.TrigTable;

public final class Mover extends AnimatedSprite {
    int angle;
    int moveStep;
    int stepX;
    int stepY;
    int mode;
    private int velX;
    private int velY;
    private int tick;
    private int accel;
    private int baseX;
    private int baseY;
    boolean explosive;
    boolean friendly;

    public Mover(int angle, int mode) {
        this.angle = angle;
        this.mode = mode;
    }

    /**
     * Straight modes multiply the step per axis; for example, mode 4 with step 3 changes posX by
     * -6 and posY by -3. The curved modes ignore the step.
     */
    public final void move(int step) {
        switch (this.mode) {
            case 0:
                this.posX -= step;
                break;
            case 1:
                this.posX += step;
                break;
            case 2:
                this.posY -= step;
                break;
            case 3:
                this.posY += step;
                break;
            case 4:
                this.posX -= step * 2;
                this.posY -= step;
                break;
            case 5:
                this.posX += step * 2;
                this.posY -= step;
                break;
            case 6:
                this.posX -= step;
                this.posY += step;
                break;
            case 7:
                this.posX += step;
                this.posY += step;
                break;
            case 8:
                this.posX -= step * 2;
                this.posY += step;
                break;
            case 9:
                this.posX -= step;
                this.posY += step;
                break;
            case 10:
                this.posX -= step;
                this.posY += step * 2;
                break;
            case 11:
                this.posX -= step;
                this.posY += step * 3;
                break;
            case 12:
                this.posX += step * 2;
                this.posY += step;
                break;
            case 13:
                this.posX += step;
                this.posY += step;
                break;
            case 14:
                this.posX += step;
                this.posY += step * 2;
                break;
            case 15:
                this.posX += step;
                this.posY += step * 3;
                break;
            case 16:
                // arc to the left from the base point, in fixed point scaled by 100000
                this.tick += 1;

                // accel rises by 2 on the first, third and fifth calls and so on, so after three
                // calls it is 4.
                if (this.tick % 2 == 1) {
                    this.accel += 2;
                }

                // baseX times 100000 fits in an int only while baseX stays within about ±21474.
                this.posX = (this.baseX * 100000 - this.velX * this.accel) / 100000;

                // Net effect on posY: baseY minus velY*accel/100000, plus accel squared, minus a
                // further 4*accel when velY is positive or 2.8*accel when it is negative. With
                // baseY 100, velY 0 and accel 4, the result is (10000000 + 1600000) / 100000 =
                // 116, so the path bends toward larger y as accel grows.
                int i = this.accel * 400000;

                if (this.velY == 0)
                    i = 0;
                else if (this.velY < 0) {
                    i = 280000 * this.accel;
                }

                this.posY = (this.baseY * 100000 - (this.velY * this.accel - 100000 * this.accel * this.accel + i)) / 100000;
                break;
            case 17:
                // arc to the right from the base point
                this.tick += 1;

                if (this.tick % 2 == 1) {
                    this.accel += 2;
                }

                // Mirrors mode 16 with velX added instead of subtracted. The vertical rule is
                // unchanged.
                this.posX = (this.baseX * 100000 + this.velX * this.accel) / 100000;

                int j = this.accel * 400000;

                if (this.velY == 0)
                    j = 0;
                else if (this.velY < 0) {
                    j = 280000 * this.accel;
                }

                this.posY = (this.baseY * 100000 - (this.velY * this.accel - 100000 * this.accel * this.accel + j)) / 100000;
        }
    }

    /**
     * Stores the TrigTable cosine and sine multiplied by speed. The curved modes divide these
     * products by 100000.
     */
    public final void setVelocity(int direction, int speed) {
        this.velX = (TrigTable.cosScaled(direction) * speed);
        this.velY = (TrigTable.sinScaled(direction) * speed);
    }

    public final void setBase(int x, int y) {
        this.baseX = x;
        this.baseY = y;
    }


}
