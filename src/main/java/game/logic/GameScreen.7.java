package game.logic;

import com.nokia.mid.ui.DirectGraphics;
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

public final class GameScreen extends FullCanvas implements Runnable {
   private static Graphics graphics;
   /**
    * Face 0, style 0 and size 8 are the system face, plain style and small size.
    */
   private static Font font = Font.getFont(0, 0, 8);
   public static StageLoader stage;
   private static int animTick;
   private Sprite bgLayer;
   public Sprite ammoBar;
   private Sprite ballSprite;
   private Sprite centerPanel;
   private Sprite hudLayer;
   private Sprite bottomPanel;
   private boolean paused;
   public Soldier bossEnemy;
   private AnimatedSprite backSprite;
   private AnimatedSprite frontSprite;
   private AnimatedSprite dialogSprite;
   public static BoyPlayer player;
   private static DirectGraphics directGraphics;
   public static int currentLevel;
   private static Image[] bgImages;
   static int bonus;
   public static boolean gameOver2;
   private int bottomY = GameConfig.screenWidth;
   public static ObjectList enemyList;
   private static String[] menuImageNames;
   private static Image[] menuImages;
   private static Image[] buttonImages2;
   private static String[] mainMenuImageNames;
   private static boolean[] slideActive;
   private static int[] slideX;
   private static int[] slideSpeedIndex;
   private static int[] slideX2;
   private static int[] slideSpeedIndex2;
   /**
    * These are per-frame slide steps. The index rises by one each frame, so a row moves 4, 8, 12,
    * 24, 48, then 96 px per frame and stays at 96.
    */
   private int[] scrollSteps = new int[]{4, 8, 12, 24, 48, 96};
   private static int coins;
   private static boolean blinkOn;

   /**
    * Spawns projectiles into enemyList according to the soldier's unitType; an unknown type spawns
    * nothing.
    */
   public final void spawnEffect(Soldier soldier) {
      switch(soldier.unitType) {
      case 3: {
         int[][] positions = new int[2][];

         for(int i = 0; i < positions.length; ++i) {
            positions[i] = new int[2];
         }

         // Offsets mirror with facing: a soldier at posX 100 puts the first point at 70 facing
         // left and at 130 facing right.
         positions[0][0] = soldier.posX - (soldier.facingLeft ? 30 : -30);
         positions[0][1] = soldier.posY - 25;
         positions[1][0] = soldier.posX - (soldier.facingLeft ? 20 : -20);
         positions[1][1] = soldier.posY - 15;
         int[] frames = new int[]{4, 4};
         int[] modes = new int[]{soldier.facingLeft ? 0 : 1, soldier.facingLeft ? 0 : 1};

         for(int i = 0; i < 1; ++i) {
            Mover mover;
            (mover = new Mover(2, modes[0])).spriteData = this.ammoBar;
            mover.frame = frames[0];
            mover.setAnimation(9);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(positions[0][0], positions[0][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 7:
         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(0, soldier.facingLeft ? (StageLoader.cameraX == 4 ? 4 : 0) : (StageLoader.cameraX == 4 ? 5 : 1))).spriteData = this.ammoBar;
            mover.frame = 6;
            applyFrame(mover);
            // Off stage 4 the two movers sit 30 px apart in a row; on stage 4 each steps 10 px
            // left and 10 px up.
            if (StageLoader.cameraX != 4) {
               if (soldier.facingLeft) {
                  mover.setPosition(soldier.posX - 20 - i * 30, soldier.posY - 30);
               }
            } else if (soldier.facingLeft) {
               mover.setPosition(soldier.posX - 20 - i * 10, soldier.posY - 30 - i * 10);
            }

            enemyList.add(mover);
         }

         return;
      case 8: {
         int x = soldier.posX;
         int y = soldier.posY;
         // the spread depends on which half of the screen the player is in
         boolean playerOnLeft = player.posX - TileMap.offsetX < GameConfig.screenWidth / 2;
         // The left set rises 50 px above the soldier in 10 px steps; the right set sits 30 px up
         // and 30 to 50 px to the right.
         int[][] leftPositions = new int[][]{{x, y - 50}, {x + 10, y - 50}, {x + 20, y - 50}};
         int[][] rightPositions = new int[][]{{x + 30, y - 30}, {x + 40, y - 30}, {x + 50, y - 30}};
         int[] leftFrames = new int[]{2, 3, 2};
         int[] rightFrames = new int[]{3, 2, 4};
         int[] leftModes = new int[]{8, 9, 10};
         int[] rightModes = new int[]{3, 12, 13};

         for(int i = 0; i < 3; ++i) {
            Mover mover;
            (mover = new Mover(2, playerOnLeft ? leftModes[i] : rightModes[i])).spriteData = this.ammoBar;
            mover.frame = playerOnLeft ? leftFrames[i] : rightFrames[i];
            mover.setAnimation(1);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(playerOnLeft ? leftPositions[i][0] : rightPositions[i][0], playerOnLeft ? leftPositions[i][1] : rightPositions[i][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 9: {
         Mover mover;
         (mover = new Mover(1, soldier.facingLeft ? 0 : 1)).spriteData = this.ammoBar;
         mover.frame = 8;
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
         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(2, soldier.facingLeft ? 0 : 1)).spriteData = this.ammoBar;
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

            mover.frame = 8;
            enemyList.add(mover);
         }

         return;
      case 200: {
         // Only x follows the boss. The y values are fixed rows 145, 165 and 185, and each row
         // shifts 5 px right.
         int[][] origins = new int[][]{{this.bossEnemy.posX - 40, 145}, {5 + this.bossEnemy.posX - 40, 165}, {10 + this.bossEnemy.posX - 40, 185}};

         for(int i = 0; i < 3; ++i) {
            Mover mover;
            (mover = new Mover(2, 18)).spriteData = soldier.unitType == 8 ? this.ammoBar : this.ballSprite;
            // computeDirection returns a pair that is stored in phase and damage; for mode 18,
            // drawSprites adds them to posX and posY every frame, so they act as the per-frame x
            // and y step. The aim is taken from one point near the boss to 48 px above the player,
            // so all three shots fly parallel.
            mover.phase = GraphicsUtil.computeDirection(6, this.bossEnemy.posX - 40, this.bossEnemy.posY - 35, player.posX, player.posY - 48)[0];
            mover.damage = GraphicsUtil.computeDirection(6, this.bossEnemy.posX - 40, this.bossEnemy.posY - 35, player.posX, player.posY - 48)[1];
            mover.setAnimation(2);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(origins[i][0], origins[i][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 300: {
         int[][] origins = new int[][]{{this.bossEnemy.posX - 10, 140}, {this.bossEnemy.posX + 10, 140}};

         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(2, 18)).spriteData = this.ammoBar;
            mover.phase = GraphicsUtil.computeDirection(6, this.bossEnemy.posX, this.bossEnemy.posY - 55, player.posX, player.posY - 48)[0];
            mover.damage = GraphicsUtil.computeDirection(6, this.bossEnemy.posX, this.bossEnemy.posY - 55, player.posX, player.posY - 48)[1];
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
            (mover = new Mover(2, 18)).spriteData = this.ammoBar;
            // The x step is aimed from each shot's own origin, while the y step is taken from one
            // point below the boss, so all three shots share the same vertical speed.
            mover.phase = GraphicsUtil.computeDirection(5, origins[i][0], origins[i][1], player.posX, player.posY - 48)[0];
            mover.damage = GraphicsUtil.computeDirection(5, this.bossEnemy.posX - 20, this.bossEnemy.posY + 25, player.posX, player.posY - 48)[1];
            mover.setAnimation(9);
            mover.setFrame(mover.frameIndex);
            mover.setPosition(origins[i][0], origins[i][1]);
            enemyList.add(mover);
         }

         return;
      }
      case 500: {
         int[][] origins = new int[][]{{this.bossEnemy.posX + 15, 130}, {this.bossEnemy.posX + 25, 150}};

         for(int i = 0; i < 2; ++i) {
            Mover mover;
            (mover = new Mover(2, 18)).spriteData = this.ammoBar;
            mover.phase = GraphicsUtil.computeDirection(6, origins[i][0], origins[i][1], player.posX, player.posY - 48)[0];
            mover.damage = GraphicsUtil.computeDirection(6, origins[i][0], origins[i][1], player.posX, player.posY - 48)[1];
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
    * Nothing is checked while paused.
    */
   private void updateSprites(ObjectList list) {
      if (!this.paused) {
         for(int i = 0; i < list.size(); ++i) {
            Mover mover;
            int x = (mover = (Mover)list.get(i)).posX;
            int y = mover.posY;
            // A mover lands when it enters a tile of value 0 or, when not airborne, when it
            // reaches the stage's ground line at spawnPoints[cameraX][cameraY][1].
            if (stage.renderer.pixelToTileValue(x, y) == 0 || !mover.airborne && y >= GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][1]) {
               // clamp to the ground line of the current stage
               if (!mover.airborne && y >= GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][1]) {
                  y = GameConfig.spawnPoints[StageLoader.cameraX][StageLoader.cameraY][1];
               }

               // On stage 4 only modes 2, 4, 5, 16 and 17 are removed, and the method returns at
               // the first mover that lands, so movers after it wait for the next call.
               if (StageLoader.cameraX == 4) {
                  if (mover.mode == 2 || mover.mode == 4 || mover.mode == 5 || mover.mode == 16 || mover.mode == 17) {
                     if (mover.flipped) {
                        this.addPopup(mover.posX, mover.posY, mover.airborne);
                     }

                     list.remove(mover);
                     this.addEffect(x, y, mover.mode);
                  }

                  return;
               }

               // Outside stage 4 every mode other than 2, 4 and 5 is removed here; modes 2, 4 and
               // 5 stay in the list.
               if (mover.mode != 2 && mover.mode != 4 && mover.mode != 5 || mover.mode == 16 || mover.mode == 17) {
                  if (mover.flipped) {
                     this.addPopup(x, y + 5, mover.airborne);
                  }

                  list.remove(mover);
                  this.addEffect(x, y, mover.mode);
               }
            }

            for(int j = 0; j < StageLoader.items.size(); ++j) {
               Soldier item;
               // Only on-screen items of unitType 5 block movers. A flipped mover makes a popup,
               // and an airborne one is removed.
               if (isOnScreen((item = (Soldier)StageLoader.items.get(j)).posX, item.posY, 20) && item.unitType == 5 && collides(mover, item)) {
                  if (mover.flipped) {
                     this.addPopup(mover.posX, mover.posY + 15, mover.airborne);
                  }

                  if (mover.airborne) {
                     list.remove(mover);
                  }
               }
            }

            for(int j = 0; j < StageLoader.enemies.size(); ++j) {
               AnimatedSprite enemy = (Soldier)StageLoader.enemies.get(j);
               if (isOnScreen(enemy.posX, enemy.posY, 20) && collides(mover, enemy) && mover.flipped) {
                  this.addPopup(x, y + 15, mover.airborne);
               }
            }

            // Touching the player removes the mover and leaves an effect; no damage is dealt here.
            if (collides(mover, player)) {
               this.addEffect(x, y, mover.mode);
               list.remove(mover);
            }
         }

      }
   }

   /**
    * The animation follows angle, and for angle 2 it also follows mode. Any other angle keeps the
    * current animation, but the frame is always reset.
    */
   private static void applyFrame(Mover mover) {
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

   /**
    * Unlike applyFrame, this does not reset the frame afterwards.
    */
   private static void applyFrameAlt(Mover mover) {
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
         // Mode 18 moves in a straight line by the stored phase and damage steps; every other mode
         // moves through move(frame).
         if ((mover = (Mover)list.get(i)).mode == 18) {
            int dx = mover.phase;
            int dy = mover.damage;
            mover.posX += dx;
            mover.posY += dy;
         } else {
            mover.move(mover.frame);
         }

         mover.update();
         mover.draw(graphics, mover.posX, mover.posY);
         // The on-screen test is relative to the TileMap offset with inclusive edges. A mover is
         // drawn once more in the frame it leaves the view, then removed.
         boolean onScreen = mover.posX - TileMap.offsetX <= GameConfig.screenWidth && mover.posX - TileMap.offsetX >= 0 && mover.posY - TileMap.offsetY <= GameConfig.screenHeight && mover.posY - TileMap.offsetY >= 0;
         if (!onScreen) {
            list.remove(mover);
         }
      }

   }

   /**
    * The margins are uneven. For a soldier at posX 100, a player at 89 counts as left, 121 as
    * right, and 90 to 120 as neither.
    */
   public static boolean isPlayerLeftOf(Soldier soldier) {
      return player.posX < soldier.posX - 10;
   }

   public static boolean isPlayerRightOf(Soldier soldier) {
      return player.posX > soldier.posX + 20;
   }

   public final boolean tryHitPlayer(BoyPlayer target, AnimatedSprite attacker) {
      // The guard reads the static player, not target. No hit is taken while reloading, while
      // shooting or on level 17.
      if (target != null && attacker != null && !player.reloading && currentLevel != 17 && !player.shooting) {
         boolean hit = false;
         int ax = target.getHurtBox(target)[0];
         int ay = target.getHurtBox(target)[1];
         int aw = target.getHurtBox(target)[2];
         int ah = target.getHurtBox(target)[3];
         int bx = attacker.getHitBox(attacker)[0];
         int by = attacker.getHitBox(attacker)[1];
         int bw = attacker.getHitBox(attacker)[2];
         int bh = attacker.getHitBox(attacker)[3];
         // A target with a zero-width or zero-height hurt box can never be hit.
         if (aw != 0 && ah != 0) {
            // player.hit stays set after a hit, so later calls return false until it is cleared.
            if (rectsOverlap(ax, ay, aw, ah, bx, by, bw, bh) && !player.hit) {
               hit = true;
               player.hit = true;
               // Stage 0 costs no power on a hit.
               if (StageLoader.cameraX != 0) {
                  --player.power;
                  setState(11);
               }

               if (player.power <= 0) {
                  player.power = 0;
               }

               // At zero power a shield above 1 is spent and reloading is set, which blocks
               // further hits through the guard above; with a shield of 1 or less the state goes
               // to 10.
               if (player.power == 0) {
                  if (player.shield > 1) {
                     --player.shield;
                     setState(11);
                     player.reloading = true;
                  } else {
                     player.shield = 0;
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

   /**
    * Compares the hurt boxes of both sprites. A null second sprite never collides; first must not
    * be null.
    */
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
      this.dialogSprite = null;
      this.dialogSprite = new AnimatedSprite("zi", new Sprite(GameConfig.screenWidth, GameConfig.screenHeight));
      this.dialogSprite.setAnimation(0);
      this.dialogSprite.setFrame(this.dialogSprite.frameIndex);
      this.dialogSprite.setPosition(50, 200);
   }

   /**
    * The clip stays set to this rectangle, so later drawing is clipped until the clip is reset.
    */
   private static void fillScreenRect(int x, int y, int width, int height, int color) {
      graphics.setClip(x, y, width, height);
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   private static void loadMainMenuImages() {
      buttonImages2 = new Image[mainMenuImageNames.length];

      for(int i = 0; i < buttonImages2.length; ++i) {
         buttonImages2[i] = GraphicsUtil.loadImage((new StringBuffer("/gameMainMenu")).append(mainMenuImageNames[i]).toString());
      }

   }

   private void drawMainMenu() {
      this.fillBackground(0);
      drawBackground();

      int i;
      for(i = 0; i < 8; ++i) {
         graphics.drawImage(buttonImages2[0], GameConfig.screenWidth - slideX[i], 30 + i * 35, 20);
         if (slideActive[i]) {
            // The button row moves 3 px faster than each step in scrollSteps.
            slideX[i] += this.scrollSteps[slideSpeedIndex[i]] + 3;
            // start sliding in the next row once this one is far enough in
            if (GameConfig.screenWidth - slideX[i] <= 28 * 2 && i + 1 < 8) {
               slideActive[i + 1] = true;
            }

            // bottomY starts as screenWidth, so the snap leaves the row drawn at exactly x = 28.
            if (GameConfig.screenWidth - slideX[i] <= 28) {
               slideX[i] = this.bottomY - 28;
            }

            if (slideSpeedIndex[i] < this.scrollSteps.length - 1) {
               ++slideSpeedIndex[i];
            }
         }
      }

      for(i = 0; i < 8; ++i) {
         GraphicsUtil.drawSprite(graphics, buttonImages2[2], GameConfig.playerRects, i, GameConfig.screenWidth - slideX2[i], 35 + i * 35, 0);
         if (slideActive[i]) {
            slideX2[i] += this.scrollSteps[slideSpeedIndex2[i]];
            if (GameConfig.screenWidth - slideX2[i] <= 86 * 2 && i + 1 < 8) {
               slideActive[i + 1] = true;
            }

            if (GameConfig.screenWidth - slideX2[i] <= 86) {
               slideX2[i] = this.bottomY - 86;
            }

            if (slideSpeedIndex2[i] < this.scrollSteps.length - 1) {
               ++slideSpeedIndex2[i];
            }
         }
      }

      // the cursor blinks once every row has slid in
      if (GraphicsUtil.allTrue(slideActive) && (blinkOn = !blinkOn)) {
         // blinkOn flips on each call once all rows are active, so the cursor shows on every other
         // frame. Its row is coins: y = 34 + coins * 35.
         graphics.drawImage(buttonImages2[1], 1 + GameConfig.screenWidth / 2 - buttonImages2[1].getWidth() / 2, 34 + coins * 35, 20);
      }

   }

   /**
    * Anchor 20 is top-left. With 3 rows the black fill is 45 px high, the side pieces sit at y +
    * 18, 28 and 38, and the bottom cap sits at y + 48.
    */
   private static void drawPanel(int x, int y, int rows) {
      graphics.setColor(0);
      graphics.fillRect(x + 5, y + 10, 212, rows * 10 + 15);
      directGraphics.drawImage(bgImages[0], x, y, 20, 0);

      int i;
      for(i = 0; i < rows; ++i) {
         directGraphics.drawImage(bgImages[2], x, y + 18 + i * 10, 20, 0);
      }

      for(i = 0; i < rows; ++i) {
         directGraphics.drawImage(bgImages[3], x + 210, y + 18 + i * 10, 20, 0);
      }

      directGraphics.drawImage(bgImages[1], x, y + 18 + rows * 10, 20, 0);
   }
}
