package game.logic;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.GraphicsUtil;
import unnamed.MapRenderer;
import unnamed.MusicPlayer;
import unnamed.ObjectList;
import unnamed.Sprite;
import unnamed.StageLoader;

 public final class GameScreen extends FullCanvas implements Runnable{

	 private GameMidlet	midlet;
	private static Graphics graphics;
	private static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	 public static StageLoader stage;
	 private static int kuangIndex;
	private static MusicPlayer audio;
	 public Sprite ammobg;
	 public Sprite timebg;
	 public Sprite backdrop;
	 public static ObjectList effectList3 = new ObjectList();
	private boolean isPause;
	
	private boolean special;
	public static Image backgroundImage3;
	public static boolean flipped;
	public static BoyPlayer player;
	private static boolean active;
	public static int currentLevel;
	private static int hitCounter;
	private static boolean confirmExit;
	     private static Image[] bgImages;
	    private static String[] bgImagePaths;
	private static Image[] hpBarImages;
	private static String[] hpBarImagePaths;
	private static ObjectList hudPlayers;
	static int kills;
	private static int weaponType;
	private static int ammoRed; 
	private static int ammoBlue;
	static int bonus;
	private static boolean busy;
	private static boolean cameraMoving;
	public static boolean gameOver2;
	static int shieldTime;
	private boolean canAdvance;
	
	public static ObjectList enemyBullets;
	
	public static ObjectList itemList;

	public static ObjectList bulletList;

	public static ObjectList enemyList;
	
	private static int difficulty;
	public static int currentLevel2;
	private static int bestKills;
	private boolean animFrame;
		
	/**
	 * Steps the player along its facing, forward when mirrored. Returns whether a step was made.
	 */
	private static boolean tryMove(int steps) {
		if (player.mirrored) {
			if (isPassable(stage.renderer, player.posX, player.posY)) {
				player.posX += steps;
				return true;
			}
		} else if (isPassable(stage.renderer, player.posX, player.posY)) {
			player.posX -= steps;
			return true;
		}
		return false;
	}
	private void handleAction(int action) {
		// All input is ignored once confirmExit is set.
		if (confirmExit) {
			return;
		}
		switch (action) {
		case 4:
		case 15:{
			if (special || isPause) {
				// In isPause or special mode a finished animation always returns to state 0.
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
			// Counts ticks spent in this state. At tick 20 the player either respawns or is
			// removed, and ticks goes back to 0.
			player.ticks++;
			 if(player.ticks == 20) 
		            { 
		            // Respawns while more than one life remains, for example maxLevel 3 becomes 2.
		            // Power, shield and facing are reset, and outside the isPause and special
		            // modes the player is placed 40 px into the visible map.
		            if(BoyPlayer.maxLevel > 1){
		            	player.reloading = true;
						busy = false;
						player.power = 1;
						if(!isPause&&!special){
							player.posX = 40+MapRenderer.offsetX;
			            	player.posY = 40+MapRenderer.offsetY;
						}
						player.shield = 3;
						player.mirrored = false;
						BoyPlayer.maxLevel--;
						   player.looping = false;
						   if(!isPause&&!special){
					            setState(17);
						   }else {
								setState(0);
						   }
					        setCachedState(1);
		            }else{
		            	if(active){
		            		BoyPlayer.maxLevel = 0;
		            		StageLoader.bullets.remove(player);
		            		bestKills = 1;
		            		animFrame = true;
		            	}else{
		            		BoyPlayer.maxLevel = 0;
		            		confirmExit = true;
		            		StageLoader.bullets.remove(player);
		            	}
		            }
		            // This runs on both the respawn and the removal path, and bonus is refilled to
		            // 20 shots.
		            queueRewardPopup();
						busy = false;
						bonus = 20;
		                player.ticks = 0; 
		            } 
		            break;
		case 11: {
	        if (player.finished) {
	        	// Falls 12 px per tick while the tile at the player is neither 0 nor 1. The
	        	// isPause and special modes stop the fall at 295 and 268.
	        	if (stage.renderer.pixelToTileValue(player.posX, player.posY) != 0 && stage.renderer.pixelToTileValue(player.posX, player.posY) != 1) {
	        	player.posY += 12;
	        	if(isPause){
	        		if (player.posY >= 295) {
						player.posY = 295;
						setState(0);
					}
	        	}else if(special){
					if(player.posY >= 268) {
						player.posY = 268;
						setState(0);
					}
				}
	        	
	        	}else{
	        		// Snaps to the landing row using 24-px tiles, then lifts by 12 px.
	        		player.posY = MapRenderer.tileToPixel(computeTileCode(player), 24)-12;
	        		setState(0);
	        	}
	        	player.looping = false;
	        	
	        }
	        break;
	    }
		case 13: {
	        if (!player.finished) {
	            player.posY -= 12;
	        } else {
	            setState(14);
	        }
	        break;
	    }
	    case 14: {
	    	
	        if (stage.renderer.pixelToTileValue(player.posX, player.posY) != 0 && stage.renderer.pixelToTileValue(player.posX, player.posY) != 1) {
	        	player.posY += 12;
	        	if(isPause){
	        	if(player.posY >= 295) {
	        		player.posY = 295;
		            setState(0);
	        	}
	        	}
	        }else{
	        	player.posY =MapRenderer.tileToPixel(computeTileCode(player), 24)-12;
        		setState(0);
	        }
	        break;
	    }
	    case 16: {
			if (!player.finished) {
	            player.posY -= 10;
	        } else {
	        	setCachedState(3);
	            setState(18);
	        }
	        break;
	    }
	    case 17: {
	    	if (stage.renderer.pixelToTileValue(player.posX, player.posY) != 0) {
	        	// Drops 25 px per tick and never below the spawn y of the current level and stage.
	        	// It ends when tile 0 is reached.
	        	player.posY += 25;
	        	if(player.posY> GameConfig.spawnPoints[StageLoader.currentLevel][StageLoader.currentStage][1])player.posY= GameConfig.spawnPoints[StageLoader.currentLevel][StageLoader.currentStage][1];
	        }else{
	        	player.looping = false;
	        	player.reloading = false;
	          setState(0);
	        }
	        break;
	    }
		case 18:
			if (player.finished) {
				// Counts finished animation cycles. After 4 the state goes to 14.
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
	 * and looping and rewinds to frame 0 before the new animation is chosen, and currentLevel then
	 * records the state.
	 */
	private static void setState(int state) {
		if (GameScreen.currentLevel == state) {
			return;
		}
		busy = false;
		GameScreen.player.looping = false;
		GameScreen.player.frameIndex = 0;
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
		GameScreen.currentLevel = state;
	}

	// the tile below the given pixel is solid unless its code is 0, 1 or 4
	private static boolean isSolid(int x, int y) {
		// With y = 50, tileY is 50 / 24 + 1 = 3.
		int tileX = x / 24;
		int tileY = y / 24 + 1;
		int tile;
		if ((tile = stage.renderer.getTile(tileX, tileY)) != 0 && tile != 4 && tile != 1) {
			return true;
		}
		return false;
	}

	private void moveLeft() {
		if (currentLevel == 11||canAdvance||currentLevel == 17) {
			return;
		}
		BoyPlayer.setActive(true);
		setState(6);
		// Every branch steps 7 px. Only the last one keeps the player from leaving the left edge
		// of the view.
		if (player.posX - MapRenderer.offsetX > GameConfig.screenWidth / 3) {
			player.posX -= 7;
		} else if(player.posX - MapRenderer.offsetX <= GameConfig.screenWidth / 3&&MapRenderer.offsetX > 0){
			player.posX -= 7;
		}else {
			player.posX -= 7;
			if(player.posX- MapRenderer.offsetX<0)player.posX=MapRenderer.offsetX;
		}
		if (isPassable(stage.renderer, player.posX, player.posY)) {
			player.posX += 7;
		}
	}

	/**
	 * Has three zones. In the left third of the screen only the player moves. Further right, while
	 * the map can still scroll, the view follows when cameraMoving is set. At the map's end the
	 * player is held 30 px short of the right edge.
	 */
	private static void moveRight() {
		if (player.posX - MapRenderer.offsetX < GameConfig.screenWidth / 3) {
			player.posX += 7;
		} else if (player.posX - MapRenderer.offsetX >= GameConfig.screenWidth / 3
				&& MapRenderer.offsetX < stage.renderer.pixelWidths[0] - GameConfig.screenWidth) {
			if (cameraMoving) {
				MapRenderer.offsetX += 7;
			}
			player.posX += 7;
		} else if (MapRenderer.offsetX >= stage.renderer.pixelWidths[0] - GameConfig.screenWidth) {
			player.posX += 7;
			if (player.posX - MapRenderer.offsetX >= GameConfig.screenWidth - 30) {
				player.posX = GameConfig.screenWidth - 30
						+ MapRenderer.offsetX;
			}
		}
	}
	 private void dashRight() {
	        if (currentLevel == 11||currentLevel == 10||canAdvance ||currentLevel == 17) {
	            return;
	        }
	        BoyPlayer.setActive(false);
	        setState(7);
			moveRight();
	            if (isPassable(stage.renderer, player.posX, player.posY )) {
		            player.posX -= 7;
	            }
	            
	    }
	private void crouch() {
		if (currentLevel == 11||canAdvance) {
			return;
		}
		if (currentLevel == 0) {
			// Crouching is entered only from state 0.
			setState(9);
		}
	}

	private void cyclePrize() {
		// Returns when only one entry is held, since there is nothing to cycle.
		if (player == null || hudPlayers.size() == 1) {
			return;
		}
		kills++;
		// kills indexes hudPlayers here and wraps to 0 after the last entry. Entry 0 restores the
		// default weapon.
		if (kills > hudPlayers.size() - 1) {
			kills = 0;
			player.fireRate = 1;
			setFrame(1);
			weaponType = 0;
			difficulty = 1;
		} else {
			AnimatedSprite selected = (AnimatedSprite) hudPlayers.get(kills);
			int index = selected.animIndex;
			// animIndex 5, 6 and 7 map to weaponType 0, 1 and 2, each with its own fire rate and
			// gun images.
			if (index == 5) {
				weaponType = 0;
				player.fireRate = 1;
				setFrame(1);
				difficulty = 1;
			} else if (index == 6) {
				weaponType = 1;
				player.fireRate = 3;
				setFrame(2);
				difficulty = 0;
			} else if (index == 7) {
				weaponType = 2;
				player.fireRate = 2;
				setFrame(3);
				difficulty = 2;
			}
		}
		setCachedState(1);
	}

    private void shoot() {
    	// Blocks another shot until a later state switch clears busy.
    	if(busy) return;
    	busy = true;
    	if(bonus>0){
    		// In state 9 the shot spawns 10 px lower than standing.
    		if (currentLevel == 9) {
    			setState(12);
    			addSprite(player.posX, player.posY-10, 60, 15, player.mirrored?16:17, true);
    		} else {
    			setState(5);
    			addSprite(player.posX, player.posY-20, 60, 15 , player.mirrored?16:17, true);
    		}
    		--bonus;
    	}
	}
    private static void loadKuangImages() {
        if (bgImages == null) {
            bgImages = new Image[bgImagePaths.length];
        }
        // Fills only empty slots, so repeated calls do not reload images that are already present.
        for (int i = 0; i < bgImages.length; i++) {
            if (bgImages[i] == null) {
                bgImages[i] = GraphicsUtil.loadImage("/res_kuang" + bgImagePaths[i]);
            }
        }
    }
	private static void loadPrizeImages() {
		// Loads once. Later calls keep the first array.
		if (hpBarImages == null) {
			hpBarImages = new Image[hpBarImagePaths.length];
			for (int fileIndex = 0; fileIndex < hpBarImages.length; ++fileIndex) {
				hpBarImages[fileIndex] = GraphicsUtil.loadImage("/gamePrize" + hpBarImagePaths[fileIndex]);
			}
		}
	}
    private void collectPrize(AnimatedSprite prize) {
        if (prize == null) {
            return;
        }
        // speed is set to 200 first because it also becomes the starting ammo of a newly picked
        // weapon.
        prize.speed = 200;
        int prizeIndex = prize.animIndex;
        for (int i = 0; i < hudPlayers.size(); ++i) {
            AnimatedSprite tmp = (AnimatedSprite) hudPlayers.get(i);
            int listIndex = tmp.animIndex;
            if (prizeIndex != listIndex) {
                continue;
            }
            // A prize already held only adds 100 ammo: red for 6, blue for any other index.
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
            player.fireRate = 3;
            setFrame(2);
            difficulty = 0;
            // kills is capped at 2 so it stays within the three hudPlayers entries.
            if(kills<2)kills++;
        } else if (prizeIndex == 7) {
            ammoBlue = prize.speed;
            weaponType = 2;
            player.fireRate = 2;
            setFrame(3);
            difficulty = 2;
            if(kills<2)kills++;
        }
        hudPlayers.add(prize);
        
    }
	
    private static void setFrame(int index) {
		// Gun images are reloaded only when kills differs from the requested index.
		if (kills == index) {
			return;
		}
		BoyPlayer.loadGunImages(index);
	}
    private void initBackdrop() {
		// Created once and reused afterwards.
		if (backdrop == null) {
			backdrop = new Sprite(GameConfig.screenWidth, GameConfig.screenHeight);
			backdrop.load("yan");
		}
	}
}
