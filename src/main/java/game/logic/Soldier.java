/*
 * Runs one enemy unit per game tick. `update` is a two-level state machine: `state` picks a
 * behavior family and `subState` picks the phase within it, such as waiting, walking, attacking or
 * dying. Most ticks move the unit, then call `checkCollisions` for damage from player bullets,
 * friendly thrown movers and harmful items, and `applyHit` for damage from the hero's own hit box.
 * `applyHit` takes damage off the shield first, then health. At zero health it moves the unit into
 * subState 3, picks a death animation, adds a score popup and may drop an item. `countDeathAnims`
 * then removes the unit from `StageLoader.enemies` after a set number of finished animations, and
 * several boss states also release `GameScreen`'s boss object.
 */
package game.logic;

import unnamed.AnimatedSprite;
import unnamed.GraphicsUtil;
import unnamed.Sprite;
import unnamed.StageLoader;
import unnamed.TileMap;

public final class Soldier extends AnimatedSprite
{
	/**
	 * Selects per-type behavior inside each state and indexes the tables below as `unitType - 1`,
	 * so table lookups hold only for types 1 to 11. The values 100, 200, 300, 400 and 500 have
	 * their own branches in `applyHit` and never reach a table there.
	 */
	public int unitType;
	/**
	 * Eleven names, the same length as the per-type tables below.
	 */
	public static final String[] unitNames =
	{
		"soldier1",
		"soldier2",
		"soldier3",
		"soldier4",
		"soldier5",
		"soldier6",
		"soldier7",
		"fish",
		"soldier3",
		"soldier3",
		"soldier3"
	};
	/**
	 * Current health. `applyHit` lowers it only once the shield is gone and clamps it at 0. The
	 * boss states compare it with `maxHealth` each tick to set `healthLevel`.
	 */
	public int health = 1;
	/**
	 * The 100 percent reference for the percentage thresholds in states 6, 8, 9 and 10.
	 */
	public int maxHealth = 1;
	/**
	 * Takes damage before health does (see `applyHit`). It is pinned at 0 once emptied, so every
	 * later hit lands on health.
	 */
	public int shield = 1;
	/**
	 * Behavior family run by `update`, from 0 to 10. Every branch returns, so one family never
	 * runs into the next.
	 */
	public int state;
	/**
	 * In state 0, an airborne unit other than type 3 resumes the chase after attacking, and an
	 * airborne unit's death lowers `GameScreen.ambushCount`.
	 */
	public boolean airborne;
	/**
	 * Sets the movement direction (facing left means x decreases) and picks the left or right
	 * member of each animation pair.
	 */
	public boolean facingLeft;
	/**
	 * Step counter for the multi-volley patterns in states 6 and 8. It advances only on ticks when
	 * `GameScreen.enemyList` is empty and goes back to 0 together with subState 0.
	 */
	private int phase;
	/**
	 * Phase within the current state. In every state, 3 is the dying phase that `applyHit` sets on
	 * a killing hit.
	 */
	public int subState;
	/**
	 * Wall-clock start of a timed wait. It is stamped when `tickCount` is 0 and cleared to 0 when
	 * the wait ends.
	 */
	public long stateStartTime;
	/**
	 * Ticks spent in the current wait. A value of 0 marks the first tick, so the timer is stamped
	 * only once. State 8 also uses it to space out repeat volleys.
	 */
	public int tickCount;
	/**
	 * Damage phase from 0 to 2, recomputed from health each tick by the boss states. In state 3 it
	 * is set at random by `applyHit` instead, and it chooses the charge range and the attack
	 * animation.
	 */
	private int healthLevel;
	/**
	 * Finished-animation count while dying, compared with each state's limit in `countDeathAnims`.
	 */
	private int deathAnimCount;
	/**
	 * Counts repeat volleys in state 8 (at most 3), and finished-animation ticks before the spread
	 * volley in state 9.
	 */
	private int hitCount;
	/**
	 * Chance of an item drop when the unit dies: an item drops when `GraphicsUtil.randomRange(0,
	 * 100)` is below it. Type 8 has 0, so it never drops one.
	 */
	private static int[] dropChances =
	{
		10,
		10,
		10,
		10,
		10,
		20,
		20,
		0,
		30,
		50,
		70
	};
	/**
	 * Starting health per type, read by `getStartHealth`. For example, type 10 starts at 20.
	 */
	private static int[] startHealths =
	{
		1,
		1,
		1,
		2,
		1,
		1,
		1,
		8,
		5,
		20,
		5
	};
	/**
	 * Rank per type: 1 for types 1 to 7, and 2 or 3 for types 8 to 11.
	 */
	private static int[] unitRanks =
	{
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		2,
		2,
		3,
		2
	};
	/**
	 * Starting shield per type, read by `getStartShield`. With a shield of 1, the first hit with
	 * any positive damage empties the shield and also lands on health.
	 */
	private static int[] startShields =
	{
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		2,
		1,
		2,
		2
	};
	/**
	 * Base points per type. `applyHit` multiplies them by 3, 2 or 1 depending on
	 * `GameScreen.flipped` and `GameScreen.weaponIndex`.
	 */
	private static int[] scoreValues =
	{
		10,
		10,
		10,
		15,
		20,
		15,
		20,
		25,
		15,
		20,
		15
	};

	/**
	 * Passes the name and sprite to `AnimatedSprite`. The fields keep their defaults (health,
	 * maxHealth and shield of 1) until they are changed.
	 */
	public Soldier(String name, Sprite sprite)
	{
		super(name, sprite);
	}

	public Soldier()
	{
	}

	/**
	 * Advances unit `p` by one tick according to `state` and `subState`. Timed waits use the
	 * pattern of stamping `stateStartTime` while `tickCount` is 0, then clearing both fields when
	 * the delay has passed.
	 */
	public final void update(Soldier p)
	{
		GameScreen screen = GameMidlet.gameScreen;
		BoyPlayer hero = GameScreen.player;
		// Horizontal gap to the hero, measured once before any movement, so steps taken this tick
		// do not affect the range checks below.
		int heroDistance = Math.abs(hero.posX - this.posX);
		switch (this.state)
		{
			// State 0: wait, walk toward the hero, attack, then repeat. SubState 9 is a wander
			// that starts after walking into a blocking tile.
			case 0:
				switch (this.subState)
				{
					case 0:
						// Type 3 waits 2000 ms before chasing; every other type waits 1000 ms.
						long delay = this.unitType == 3 ? 2000L : 1000L;

						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						// Example: with the timer stamped at time t, most types leave on the first
						// tick after t + 1000. Both timer fields are cleared so the next wait
						// stamps afresh.
						if (System.currentTimeMillis() - this.stateStartTime > delay)
						{
							this.tickCount = 0;
							this.stateStartTime = 0L;
							this.subState = 1;
							// Types 5 and 6 share one walk animation pair, type 3 uses another,
							// and all other types use a third.
							if (this.unitType != 5 && this.unitType != 6)
							{
								if (this.unitType == 3)
								{
									setAnimation(this.facingLeft ? 21 : 6);
								} else
								{
									setAnimation(this.facingLeft ? 5 : 1);
								}
							} else
							{
								setAnimation(this.facingLeft ? 6 : 1);
							}
							setFrame(this.frameIndex);
							return;
						}
						this.tickCount += 1;
						// A waiting unit can still be hit by projectiles and by the hero.
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 1:
						boolean right = GameScreen.isPlayerRightOf(p);
						int dist = Math.abs(p.posX - hero.posX);
						// The stopping range is drawn again every tick. Types 4, 7 and up keep 0
						// and walk until the gap is 0. Example: type 2 draws 30 to 50, so at a gap
						// of 60 it steps, and at 40 it may stop or step depending on the draw.
						int range = 0;
						if (p.unitType == 1 || p.unitType == 3)
						{
							range = GraphicsUtil.randomRange(70, 90);
						} else
						{
							if (p.unitType == 2)
							{
								range = GraphicsUtil.randomRange(30, 50);
							} else
							{
								if (p.unitType == 5 || p.unitType == 6)
								{
									range = GraphicsUtil.randomRange(90, 100);
								}
							}
						}
						// When `isPlayerRightOf` returns false, the unit turns and walks left.
						if (!right)
						{
							this.facingLeft = true;
							if (this.unitType != 5 && this.unitType != 6)
							{
								if (this.unitType == 3)
								{
									setAnimation(this.facingLeft ? 21 : 6);
								} else
								{
									setAnimation(this.facingLeft ? 5 : 1);
								}
							} else
							{
								setAnimation(this.facingLeft ? 6 : 1);
							}
							setFrame(this.frameIndex);
							if (dist > range)
							{
								// Steps 6 px left, then tests the tile under a point 4 px above
								// `posY`. A blocking tile undoes the step, reverses the facing and
								// starts the subState 9 wander with a new timestamp.
								p.posX -= 6;
								if (isBlocked(this.posX, this.posY - 4))
								{
									this.posX += 6;
									this.facingLeft = !this.facingLeft;
									this.subState = 9;
									if (this.unitType == 3)
									{
										setAnimation(this.facingLeft ? 16 : 1);
									} else
									{
										setAnimation(this.facingLeft ? 5 : 1);
									}
									setFrame(this.frameIndex);
									this.stateStartTime = System.currentTimeMillis();
								}
								// Runs after the step whether or not it was blocked. `tryMove` may
								// add its own push back and turn.
								tryMove(p, 6);
							} else
							{
								// Close enough to attack. Type 3 fires through `spawnEnemyShots`
								// as the animation starts. Other types attack through the
								// animation alone, and subState 2 checks whether it hits the hero.
								this.subState = 2;
								if (this.unitType != 5 && this.unitType != 6)
								{
									if (this.unitType == 3)
									{
										setAnimation(this.facingLeft ? 18 : 3);
										screen.spawnEnemyShots(p);
									} else
									{
										setAnimation(p.facingLeft ? 6 : 2);
									}
								} else
								{
									setAnimation(this.facingLeft ? 7 : 2);
								}
								setFrame(p.frameIndex);
							}
						} else
						{
							// Mirror of the left branch: the unit faces and walks right.
							this.facingLeft = false;
							if (this.unitType != 5 && this.unitType != 6)
							{
								if (this.unitType == 3)
								{
									setAnimation(this.facingLeft ? 21 : 6);
								} else
								{
									setAnimation(this.facingLeft ? 5 : 1);
								}
							} else
							{
								setAnimation(this.facingLeft ? 6 : 1);
							}
							setFrame(this.frameIndex);
							if (dist > range)
							{
								p.posX += 6;
								if (isBlocked(this.posX, this.posY - 4))
								{
									this.posX -= 8;
									this.facingLeft = !this.facingLeft;
									this.subState = 9;
									setAnimation(this.facingLeft ? 4 : 0);
									setFrame(this.frameIndex);
									this.stateStartTime = System.currentTimeMillis();
								}
								tryMove(p, 8);
							} else
							{
								this.subState = 2;
								if (this.unitType != 5 && this.unitType != 6)
								{
									if (this.unitType == 3)
									{
										setAnimation(this.facingLeft ? 18 : 3);
										screen.spawnEnemyShots(p);
									} else
									{
										setAnimation(p.facingLeft ? 6 : 2);
									}
								} else
								{
									setAnimation(this.facingLeft ? 7 : 2);
								}
								setFrame(p.frameIndex);
							}
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					// Attack in progress: `tryHitPlayer` runs every tick. When the animation
					// finishes, an airborne unit other than type 3 resumes the chase and every
					// other unit waits again.
					case 2:
						if (p.finished)
						{
							if (p.airborne && p.unitType != 3)
							{
								this.subState = 1;
							} else
							{
								this.subState = 0;
							}
							if (this.unitType != 5 && this.unitType != 6)
							{
								if (this.unitType == 3)
								{
									setAnimation(this.facingLeft ? 15 : 0);
								} else
								{
									setAnimation(this.facingLeft ? 4 : 0);
								}
							} else
							{
								setAnimation(this.facingLeft ? 5 : 0);
							}
							setFrame(this.frameIndex);
						}
						screen.tryHitPlayer(hero, p);
						return;
					// Death: once the death animation finishes, types 5 and 6 switch to the
					// subState 4 flee animation, and every other type is removed at once.
					case 3:
						if (p.finished)
						{
							if (this.unitType != 5 && this.unitType != 6)
							{
								StageLoader.enemies.remove(p);
							} else
							{
								this.subState = 4;
								setAnimation(this.facingLeft ? 9 : 4);
								setFrame(this.frameIndex);
							}
							// An airborne unit's death counts `GameScreen.ambushCount` down while
							// it is above 0.
							if (p.airborne && GameScreen.ambushCount > 0)
							{
								GameScreen.ambushCount -= 1;
								return;
							}
						}
						return;
					// Flees at 16 px per tick and is removed on the first tick that `tryMove`
					// returns true.
					case 4:
						if (this.facingLeft)
						{
							this.posX -= 16;
						} else
						{
							this.posX += 16;
						}
						if (tryMove(p, 16))
						{
							StageLoader.enemies.remove(p);
							return;
						}
						return;
					case 5:
					case 6:
					default:
						return;
					// Wander: walks 8 px per tick and bounces off blocking tiles. Once the
					// animation has finished while the unit is within 30 px of either screen edge,
					// it turns and goes back to waiting. With screen width W, that means a screen
					// x above W - 30 or below 30.
					case 9:
						if (this.facingLeft)
						{
							this.posX -= 8;
						} else
						{
							this.posX += 8;
						}
						if (isBlocked(this.posX, this.posY - 4))
						{
							// Undoes the step in the direction just taken, before the facing
							// flips.
							this.posX += this.facingLeft ? 8 : -8;
							this.facingLeft = !this.facingLeft;
							if (this.unitType == 2)
							{
								setAnimation(this.facingLeft ? 5 : 1);
							}
							setFrame(this.frameIndex);
						}
						if (finished && (posX - TileMap.offsetX > GameConfig.screenWidth - 30
							|| posX - TileMap.offsetX < 30))
						{
							subState = 0;
							this.facingLeft = !this.facingLeft;
							if (this.unitType == 2)
							{
								setAnimation(this.facingLeft ? 4 : 0);
							}
							setFrame(this.frameIndex);
						}
						tryMove(p, 8);
						checkCollisions(p);
						applyHit(hero, p);
						return;
				}
			// State 1: stands still, every 3000 ms turns to the hero and starts an attack, and
			// releases its shot when the animation ends.
			case 1:
				switch (this.subState)
				{
					case 0:
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - this.stateStartTime > 3000L)
						{
							// The unit turns to face the hero again before each volley.
							this.facingLeft = GameScreen.isPlayerLeftOf(p);
							if (this.unitType == 3)
							{
								// Type 3 aims up or down when the hero is more than 50 px away
								// vertically. SubState 2 checks for these aim animations (4, 5, 19
								// and 20) to choose a side-facing shot image.
								int yDist = Math.abs(hero.posY - this.posY);
								boolean above = hero.posY > this.posY;
								if (yDist > 50)
								{
									if (!above)
									{
										setAnimation(this.facingLeft ? 19 : 4);
									} else
									{
										setAnimation(this.facingLeft ? 20 : 5);
									}
								} else
								{
									setAnimation(this.facingLeft ? 18 : 3);
								}
							} else
							{
								if (this.unitType == 10)
								{
									setAnimation(11);
								} else
								{
									if (this.unitType == 11)
									{
										setAnimation(this.facingLeft ? 24 : 9);
										// Type 11 throws a grenade and types 1 and 2 throw a knife
										// as the animation starts. Type 9 only animates here and
										// fires when the animation finishes.
										screen.throwGrenade(this.posX, this.posY - 10, 45, 10,
														 this.facingLeft ? 16 : 17, false);
									} else
									{
										if (this.unitType == 1 || this.unitType == 2)
										{
											setAnimation(this.facingLeft ? 6 : 2);
											screen.throwKnife(this.posX, this.posY - 10,
																   30, 10, this.facingLeft ? 16 : 17,
																   false);
										} else
										{
											if (this.unitType == 9)
											{
												setAnimation(this.facingLeft ? 26 : 12);
											}
										}
									}
								}
							}
							setFrame(this.frameIndex);
							this.tickCount = 0;
							this.stateStartTime = 0L;
							// Clearing the timer fields makes the next subState 0 stamp a new
							// start time.
							this.subState = 2;
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 1:
					case 4:
					default:
						return;
					// After the attack animation finishes, the shot is released and the unit goes
					// back to idle and to the subState 0 wait.
					case 2:
						if (finished)
						{
							if (this.unitType == 3)
							{
								int[] frameIds =
								{
									2,
									2
								};
								int[] imgIndex =
								{
									9,
									13
								};
								// Zero-filled, so a shot that is not aimed uses image index 0.
								int[] plainImage = new int[2];
								boolean target = (p.animIndex == 4)
												 || (p.animIndex == 5) || p.animIndex == 19
												 || p.animIndex == 20;
								// aimed shots pick a side-facing image, others the plain one
								Mover shot = new Mover(2,
													   target ? (this.facingLeft ? imgIndex[0] : imgIndex[1])
													   : plainImage[0]);
								shot.spriteData = screen.cartridge2Sprite;
								shot.moveStep = frameIds[0];
								shot.setAnimation(9);
								shot.setFrame(shot.frameIndex);
								// Aimed shots start at the unit's x. Level shots start 60 px out
								// on the facing side. Both start 20 px above `p`.
								if (target)
								{
									shot.setPosition(p.facingLeft ? p.posX : this.posX,
													 p.posY - 20);
									// Goes into `GameScreen.enemyList`, the same list the boss
									// states wait on to empty.
									GameScreen.enemyList.add(shot);
								} else
								{
									shot.setPosition(p.facingLeft ? p.posX - 60 : this.posX + 60,
													 p.posY - 20);
									GameScreen.enemyList.add(shot);
								}
							} else
							{
								if (this.unitType == 10)
								{
									screen.spawnShot(p);
								}
							}
							// Idle animation per type. Type 9 also fires `spawnEnemyShots` at this
							// point.
							if (this.unitType == 10)
							{
								setAnimation(29);
							} else
							{
								if (this.unitType == 1 || this.unitType == 2)
								{
									setAnimation(this.facingLeft ? 4 : 0);
								} else
								{
									if (this.unitType == 9)
									{
										setAnimation(this.facingLeft ? 26 : 12);
										screen.spawnEnemyShots(p);
									} else
									{
										setAnimation(this.facingLeft ? 15 : 0);
									}
								}
							}
							setFrame(this.frameIndex);
							this.tickCount = 0;
							this.stateStartTime = 0L;
							this.subState = 0;
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					// Dying: `countDeathAnims` removes the unit after 2 finished death animations.
					// Types 9 and 10 leave an effect every tick until then.
					case 3:
						countDeathAnims(p, 2);
						if (this.unitType == 10 || this.unitType == 9)
						{
							GameScreen.addEffect(p.posX, p.posY, screen.smallBandSprite);
							return;
						}
						return;
				}
			// State 2: only type 11 acts. It runs toward the hero, throws once within 120 px, then
			// turns and runs the other way. Other types only take hits in subState 0.
			case 2:
				switch (this.subState)
				{
					case 0:
						if (this.unitType == 11)
						{
							this.subState = 1;
							setAnimation(this.facingLeft ? 21 : 6);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					// Runs 6 px per tick and switches to the throw animation once `heroDistance`,
					// measured before the move, is under 120.
					case 1:
						if (this.unitType == 11)
						{
							if (this.facingLeft)
							{
								this.posX -= 6;
							} else
							{
								this.posX += 6;
							}
							if (heroDistance < 120)
							{
								this.subState = 2;
								setAnimation(this.facingLeft ? 24 : 9);
								setFrame(this.frameIndex);
							}
							tryMove(p, 6);
						}
						return;
					case 2:
						if (this.unitType == 11)
						{
							// When the throw finishes, the unit faces away and switches to the
							// subState 4 retreat.
							if (finished)
							{
								this.facingLeft = !this.facingLeft;
								this.subState = 4;
								setAnimation(this.facingLeft ? 21 : 6);
								setFrame(this.frameIndex);
							}
							screen.tryHitPlayer(hero, p);
							return;
						}
						screen.tryHitPlayer(hero, p);
						return;
					case 3:
						// Removed after 3 finished death animations.
						countDeathAnims(p, 3);
						return;
					// Retreats at 6 px per tick. The only way out of this subState is a killing
					// hit.
					case 4:
						if (this.unitType == 11)
						{
							if (this.facingLeft)
							{
								this.posX -= 6;
							} else
							{
								this.posX += 6;
							}
							tryMove(p, 8);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					default:
						return;
				}
			// State 3: patrols back and forth over 50 px. The subState 1 charge toward the hero is
			// started only by `applyHit`, for type 4.
			case 3:
				switch (this.subState)
				{
					case 0:
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						// A 1 ms threshold, so this passes on almost the next tick. `patrolStartX`
						// records where the patrol leg began.
						if (System.currentTimeMillis() - this.stateStartTime > 1L)
						{
							this.tickCount = 0;
							this.stateStartTime = 0L;
							this.subState = 5;
							setAnimation(this.facingLeft ? 9 : 1);
							setFrame(this.frameIndex);
							patrolStartX = this.posX;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						return;
					// Charges at 6 px per tick. The stopping range is 120 px when `healthLevel` is
					// 0 and 80 px when it is 1, and the same level picks the attack animation.
					case 1:
						if (this.facingLeft)
						{
							this.posX -= 6;
						} else
						{
							this.posX += 6;
						}
						if (heroDistance < (this.healthLevel == 0 ? 120 : 80))
						{
							this.subState = 2;
							if (this.healthLevel == 0)
							{
								setAnimation(this.facingLeft ? 10 : 2);
							} else
							{
								setAnimation(this.facingLeft ? 14 : 6);
							}
							setFrame(this.frameIndex);
						}
						tryMove(p, 6);
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 2:
						// On finish, attack animation 10 (level 0, facing left) adds an explosion
						// 100 px to the left, and animation 2 (level 0, facing right) adds one 100
						// px to the right. The level 1 animations add none.
						if (finished)
						{
							if (animIndex == 10)
							{
								screen.addExplosion(p.posX - 100, p.posY, false);
							} else
							{
								if (animIndex == 2)
								{
									screen.addExplosion(p.posX + 100, p.posY, false);
								}
							}
							this.subState = 0;
							setAnimation(this.facingLeft ? 8 : 0);
							setFrame(this.frameIndex);
						}
						screen.tryHitPlayer(hero, p);
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 3:
						countDeathAnims(p, 2);
						return;
					case 4:
					case 6:
					default:
						return;
					// Patrol leg: 6 px per tick until the unit is 50 px from `patrolStartX`, then
					// it turns and pauses in subState 0. At 6 px a step, that happens on the 9th
					// step, 54 px out.
					case 5:
						if (this.facingLeft)
						{
							this.posX -= 6;
						} else
						{
							this.posX += 6;
						}
						if (Math.abs(patrolStartX - this.posX) >= 50)
						{
							this.subState = 0;
							this.facingLeft = !this.facingLeft;
							setAnimation(this.facingLeft ? 8 : 0);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						applyHit(hero, p);
						tryMove(p, 6);
						return;
				}
			// State 4: pauses 200 ms, walks toward the hero, fires once within 100 px, then keeps
			// walking at 8 px per tick.
			case 4:
				switch (this.subState)
				{
					case 0:
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - this.stateStartTime > 200L)
						{
							this.tickCount = 0;
							this.stateStartTime = 0L;
							this.subState = 1;
							setAnimation(this.facingLeft ? 6 : 1);
							setFrame(this.frameIndex);
						}
						this.tickCount += 1;
						return;
					case 1:
						if (this.facingLeft)
						{
							this.posX -= 6;
						} else
						{
							this.posX += 6;
						}
						if (heroDistance <= 100)
						{
							this.subState = 2;
							// Shots fire as the attack animation starts, not when it ends.
							screen.spawnEnemyShots(p);
							setAnimation(this.facingLeft ? 7 : 2);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 2:
						if (finished)
						{
							this.subState = 4;
							setAnimation(this.facingLeft ? 6 : 1);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 3:
						// Removed after 10 finished death animations.
						countDeathAnims(p, 10);
						return;
					// Walks on with no further transition; only a killing hit changes the
					// subState.
					case 4:
						if (this.facingLeft)
						{
							this.posX -= 8;
						} else
						{
							this.posX += 8;
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					default:
						return;
				}
			case 5:
				// This boss uses a fixed threshold of 40 health, unlike the `maxHealth`-scaled
				// ones in later states.
				if (this.health <= 40)
				{
					this.healthLevel = 1;
				} else
				{
					this.healthLevel = 0;
				}
				switch (this.subState)
				{
					// Waits 500 ms, then turns to the hero and starts walking.
					case 0:
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - this.stateStartTime > 500L)
						{
							this.tickCount = 0;
							this.stateStartTime = 0L;
							this.subState = 1;
							this.facingLeft = GameScreen.isPlayerLeftOf(p);
							setAnimation(this.facingLeft ? 7 : 1);
							setFrame(this.frameIndex);
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 1:
						if (this.facingLeft)
						{
							this.posX -= 6;
						} else
						{
							this.posX += 6;
						}
						// Within 130 px, the boss turns to the hero, starts the attack and throws
						// a grenade from 35 px above its position.
						if (heroDistance <= 130)
						{
							this.subState = 2;
							this.facingLeft = GameScreen.isPlayerLeftOf(p);
							setAnimation(this.facingLeft ? 10 : 4);
							setFrame(this.frameIndex);
							screen.throwGrenade(this.posX, this.posY - 35, 45, 10,
											 this.facingLeft ? 16 : 17, false);
						}
						tryMove(p, 6);
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 2:
						// Attack finished: a random draw picks either the subState 4 run or the
						// subState 9 run.
						if (finished)
						{
							this.subState = GraphicsUtil.randomRange(0, 1) == 0 ? 4 : 9;
							if (this.subState == 4)
							{
								// The walk animation is chosen from the facing before the optional
								// flip toward a hero on the left.
								setAnimation(this.facingLeft ? 7 : 1);
								if (GameScreen.isPlayerLeftOf(p))
								{
									this.facingLeft = !this.facingLeft;
								}
							} else
							{
								setAnimation(this.facingLeft ? 8 : 2);
							}
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						screen.tryHitPlayer(hero, p);
						return;
					case 3:
						// `countDeathAnims` removes the unit when its counter reaches 5. The check
						// below then also disposes the boss object and resets the counter, so the
						// order matters.
						countDeathAnims(p, 5);
						if (this.deathAnimCount == 5)
						{
							this.deathAnimCount = 0;
							screen.bossEnemy.release();
							screen.bossEnemy = null;
							return;
						}
						return;
					// Runs at 8 px per tick to within 30 px of a screen edge, then turns. At
					// `healthLevel` 1 it also fires and plays the subState 6 attack; at level 0 it
					// goes back to waiting.
					case 4:
						if (this.facingLeft)
						{
							this.posX -= 8;
						} else
						{
							this.posX += 8;
						}
						if ((this.posX - TileMap.offsetX > GameConfig.screenWidth - 30)
							|| this.posX - TileMap.offsetX < 30)
						{
							if (this.healthLevel == 1)
							{
								this.subState = 6;
								this.facingLeft = !this.facingLeft;
								setAnimation(this.facingLeft ? 9 : 3);
								setFrame(this.frameIndex);
								screen.spawnEnemyShots(p);
							} else
							{
								this.subState = 0;
								this.facingLeft = !this.facingLeft;
								setAnimation(this.facingLeft ? 6 : 0);
								setFrame(this.frameIndex);
							}
						}
						tryMove(p, 8);
						checkCollisions(p);
						// Runs after every move this tick, so the boss ends the tick at least 15
						// px inside the screen edges.
						clampToBounds(p);
						applyHit(hero, p);
						return;
					case 5:
					case 7:
					case 8:
					default:
						return;
					// Attack after the edge turn. The boss goes back to waiting when it finishes,
					// and `tryHitPlayer` runs every tick until then.
					case 6:
						if (finished)
						{
							this.subState = 0;
							setAnimation(this.facingLeft ? 6 : 0);
							setFrame(this.frameIndex);
						}
						screen.tryHitPlayer(hero, p);
						return;
					// Same run as subState 4, but the edge turn also needs the animation to have
					// finished, and no attack follows it.
					case 9:
						if (this.facingLeft)
						{
							this.posX -= 8;
						} else
						{
							this.posX += 8;
						}
						if (finished && (posX - TileMap.offsetX > GameConfig.screenWidth - 30
							|| posX - TileMap.offsetX < 30))
						{
							subState = 0;
							this.facingLeft = !this.facingLeft;
							setAnimation(this.facingLeft ? 6 : 0);
							setFrame(this.frameIndex);
						}
						tryMove(p, 8);
						checkCollisions(p);
						clampToBounds(p);
						applyHit(hero, p);
						return;
				}
			case 6:
				// Thresholds scale with `maxHealth` using integer division. For example,
				// maxHealth 200 gives level 2 at health 80 or less and level 1 at 140 or less.
				if (this.health <= 40 * this.maxHealth / 100)
				{
					this.healthLevel = 2;
				} else
				{
					if (this.health <= 70 * this.maxHealth / 100)
					{
						this.healthLevel = 1;
					} else
					{
						this.healthLevel = 0;
					}
				}
				switch (this.subState)
				{
					// Every 4000 ms the boss fires and picks its pattern by level: subState 2 for
					// level 0, 7 for level 1 and 8 for level 2.
					case 0:
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - this.stateStartTime > 4000L)
						{
							this.tickCount = 0;
							this.stateStartTime = 0L;
							this.subState =
								this.healthLevel == 0 ? 2 : this.healthLevel == 1 ? 7
								: 8;
							screen.spawnEnemyShots(p);
							setAnimation(2);
							setFrame(this.frameIndex);
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 1:
					case 4:
					case 5:
					case 6:
					default:
						return;
					// Holds until `GameScreen.enemyList` is empty, then goes back to idle and to
					// waiting.
					case 2:
						if (GameScreen.enemyList.size() == 0)
						{
							this.subState = 0;
							setAnimation(0);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						return;
					case 3:
						countDeathAnims(p, 10);
						if (this.deathAnimCount == 10)
						{
							this.deathAnimCount = 0;
							screen.bossEnemy.release();
							screen.bossEnemy = null;
							return;
						}
						return;
					// Two-step pattern driven by `phase`. The first time the list is empty, the
					// boss fires `fireAimedPair`. The next time, it goes back to waiting.
					case 7:
						if (GameScreen.enemyList.size() == 0)
						{
							if (this.phase == 0)
							{
								setAnimation(2);
								setFrame(this.frameIndex);
								screen.fireAimedPair();
								setFrame(this.frameIndex);
								this.phase = 1;
							} else
							{
								if (this.phase == 1)
								{
									this.phase = 0;
									this.subState = 0;
									setAnimation(0);
									setFrame(this.frameIndex);
								}
							}
						}
						checkCollisions(p);
						return;
					// Three-step pattern: the aimed pair, then `fireFixedBall` with animation 1,
					// then back to waiting. Each step waits for the list to empty.
					case 8:
						if (GameScreen.enemyList.size() == 0)
						{
							if (this.phase == 0)
							{
								setAnimation(2);
								setFrame(this.frameIndex);
								screen.fireAimedPair();
								this.phase = 1;
							} else
							{
								if (this.phase == 1)
								{
									this.phase = 2;
									setAnimation(1);
									setFrame(this.frameIndex);
									screen.fireFixedBall();
								} else
								{
									this.phase = 0;
									this.subState = 0;
									setAnimation(0);
									setFrame(this.frameIndex);
								}
							}
						}
						// Animation 1 from the ball step drops back to 0 once it finishes.
						if (animIndex == 1 && finished)
						{
							setAnimation(0);
						}
						checkCollisions(p);
						return;
				}
			// State 7: every 3000 ms fires and plays animation 1, then idles. Its death removes
			// the unit after 20 finished animations and leaves the boss object alone.
			case 7:
				switch (this.subState)
				{
					case 0:
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - this.stateStartTime > 3000L)
						{
							this.subState = 2;
							setAnimation(1);
							screen.spawnEnemyShots(p);
							setFrame(this.frameIndex);
							this.stateStartTime = 0L;
							this.tickCount = 0;
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 1:
					default:
						return;
					case 2:
						if (finished)
						{
							this.subState = 0;
							setAnimation(0);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 3:
						countDeathAnims(p, 20);
						return;
				}
			case 8:
				// Thresholds at 30 and 70 percent of `maxHealth`. For example, maxHealth 100 gives
				// level 2 at health 30 or less and level 1 at 70 or less.
				if (this.health <= 30 * this.maxHealth / 100)
				{
					this.healthLevel = 2;
				} else
				{
					if (this.health <= 70 * this.maxHealth / 100)
					{
						this.healthLevel = 1;
					} else
					{
						this.healthLevel = 0;
					}
				}
				switch (this.subState)
				{
					// Waits 2000 ms, then fires and picks its pattern by level as in state 6. The
					// cases here end with `break`, so the animation check after the switch runs.
					case 0:
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - this.stateStartTime > 2000L)
						{
							this.tickCount = 0;
							this.stateStartTime = 0L;
							this.subState =
								this.healthLevel == 0 ? 2 : this.healthLevel == 1 ? 7
								: 8;
							screen.spawnEnemyShots(p);
							setAnimation(2);
							setFrame(this.frameIndex);
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						break;
					// While shots remain, the boss fires again whenever `tickCount` passes 20, for
					// at most 3 extra volleys. Example: at tickCount 21 a volley fires, hitCount
					// becomes 1 and tickCount restarts at 0.
					case 2:
						if (this.tickCount > 20 && hitCount < 3)
						{
							screen.spawnEnemyShots(p);
							this.hitCount += 1;
							this.tickCount = 0;
						}
						if (GameScreen.enemyList.size() == 0)
						{
							this.subState = 0;
							this.hitCount = 0;
							this.tickCount = 0;
							setAnimation(2);
							setFrame(this.frameIndex);
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						break;
					case 3:
						countDeathAnims(p, 20);
						if (this.deathAnimCount == 20)
						{
							this.deathAnimCount = 0;
							// The effect is placed 90 px right of and 20 px above the unit, then
							// the boss object is released.
							GameScreen.addEffect(p.posX + 90, p.posY - 20, screen.yanSprite);
							screen.bossEnemy.release();
							screen.bossEnemy = null;
						}
						break;
					// Same repeat volleys. When the list first empties the boss fires
					// `fireLowVolley`, and on the next empty list it goes back to waiting.
					case 7:
						if (this.tickCount > 20 && hitCount < 3)
						{
							screen.spawnEnemyShots(p);
							this.hitCount += 1;
							this.tickCount = 0;
						}
						if (GameScreen.enemyList.size() == 0)
						{
							if (this.phase == 0)
							{
								setAnimation(0);
								setFrame(this.frameIndex);
								screen.fireLowVolley();
								this.phase = 1;
								return;
							}
							if (this.phase == 1)
							{
								this.phase = 0;
								this.hitCount = 0;
								this.subState = 0;
								setAnimation(2);
								setFrame(this.frameIndex);
							}
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						break;
					// Three steps, each taken when the list is empty: the low volley, then
					// `fireAtHeroSide` with animation 1, then back to waiting.
					case 8:
						if (this.tickCount > 20 && hitCount < 3)
						{
							screen.spawnEnemyShots(p);
							this.hitCount += 1;
							this.tickCount = 0;
						}
						if (GameScreen.enemyList.size() == 0)
						{
							if (this.phase == 0)
							{
								setAnimation(0);
								setFrame(this.frameIndex);
								screen.fireLowVolley();
								this.phase = 1;
								return;
							}
							if (this.phase == 1)
							{
								this.phase = 2;
								this.hitCount = 0;
								selectAnimation(1);
								setFrame(this.frameIndex);
								screen.fireAtHeroSide();
								return;
							}
							this.phase = 0;
							this.subState = 0;
							selectAnimation(2);
							selectFrame(this.frameIndex);
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						break;
					default:
						break;
				}
				// Ends animation 1 by switching to animation 2 once it finishes. Branches that
				// return early skip this check.
				if (getAnimation() == 1 && isFinished())
				{
					selectAnimation(2);
				}
				return;
			case 9:
				// State 9: levels change at 40 and 70 percent of `maxHealth`.
				if (this.health <= 40 * this.maxHealth / 100)
				{
					this.healthLevel = 2;
				} else
				{
					if (this.health <= 70 * this.maxHealth / 100)
					{
						this.healthLevel = 1;
					} else
					{
						this.healthLevel = 0;
					}
				}
				switch (this.subState)
				{
					case 0:
						// The hero's screen x picks the attack: under 80 gives animation 3, over
						// 160 gives 4, and anything between gives 2.
						boolean heroHit = (hero.posX - TileMap.offsetX < 80);
						boolean lateHit = (hero.posX - TileMap.offsetX > 160);
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						// Level 1 waits 4500 ms; levels 0 and 2 wait 3500 ms.
						int spawnTime =
							this.healthLevel == 0 ? 3500
							: (this.healthLevel == 1 ? 4500 : 3500);
						if (System.currentTimeMillis() - this.stateStartTime > spawnTime)
						{
							this.subState = 2;
							if (heroHit)
							{
								setAnimation(3);
							} else if (lateHit)
							{
								setAnimation(4);
							} else
							{
								setAnimation(2);
							}
							setFrame(this.frameIndex);
							this.stateStartTime = 0L;
							this.tickCount = 0;
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 1:
						return;
					case 2:
						// On finish the boss fires. Level 0 goes back to waiting with animation 0.
						// Levels 1 and 2 go to subState 7 with animation 2 or 1.
						if (finished)
						{
							this.tickCount = 0;
							screen.spawnEnemyShots(p);
							this.subState = this.healthLevel == 0 ? 0 : 7;
							int anim =
								this.healthLevel == 0 ? 0 : (this.healthLevel == 1 ? 2 : 1);
							setAnimation(anim);
							setFrame(this.frameIndex);
							return;
						}
						return;
					case 3:
						countDeathAnims(p, 10);
						// After the release, this case runs on into the shared return below it.
						if (this.deathAnimCount == 10)
						{
							this.deathAnimCount = 0;
							screen.bossEnemy.release();
							screen.bossEnemy = null;
						}
					case 4:
					case 5:
					case 6:
					default:
						return;
					case 7:
						// Counts the ticks on which the animation reports finished. The third such
						// tick fires `fireSpreadVolley`; then level 2 moves on to subState 8 and
						// the other levels wait.
						if (finished)
						{
							this.hitCount += 1;
							if (this.hitCount == 3)
							{
								this.hitCount = 0;
								this.tickCount = 0;
								screen.fireSpreadVolley();
								this.subState = this.healthLevel == 2 ? 8 : 0;
								setAnimation(0);
								setFrame(this.frameIndex);
								return;
							}
						}
						return;
					case 8:
						// Reached only at level 2: fires `fireSlotPair` when the animation
						// finishes, then waits.
						if (finished)
						{
							this.tickCount = 0;
							screen.fireSlotPair();
							this.subState = 0;
							setAnimation(0);
							setFrame(this.frameIndex);
							return;
						}
						return;
				}
			case 10:
				// State 10: the same 40 and 70 percent levels, a fixed 5000 ms wait, and a hero
				// screen x over 70 picks animation 1 instead of 2.
				if (this.health <= 40 * this.maxHealth / 100)
				{
					this.healthLevel = 2;
				} else
				{
					if (this.health <= 70 * this.maxHealth / 100)
					{
						this.healthLevel = 1;
					} else
					{
						this.healthLevel = 0;
					}
				}
				switch (this.subState)
				{
					case 0:
						boolean lateHit = (hero.posX - TileMap.offsetX > 70);
						if (this.tickCount == 0)
						{
							this.stateStartTime = System.currentTimeMillis();
						}
						int spawnTime = 5000;
						if (System.currentTimeMillis() - this.stateStartTime > spawnTime)
						{
							this.subState = 2;
							if (lateHit)
							{
								setAnimation(1);
							} else
							{
								setAnimation(2);
							}
							setFrame(this.frameIndex);
							this.stateStartTime = 0L;
							this.tickCount = 0;
							return;
						}
						this.tickCount += 1;
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 1:
						return;
					case 2:
						// On finish the boss fires. Level 0 goes back to waiting; levels 1 and 2
						// move to subState 7 with animation 3.
						if (finished)
						{
							this.tickCount = 0;
							screen.spawnEnemyShots(p);
							this.subState = this.healthLevel == 0 ? 0 : 7;
							int id = this.healthLevel == 0 ? 0 : 3;
							setAnimation(id);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 3:
						countDeathAnims(p, 20);
						// Adds an effect 50 px above the unit, releases the boss object, then runs
						// on into the shared return.
						if (this.deathAnimCount == 20)
						{
							this.deathAnimCount = 0;
							GameScreen.addEffect(p.posX, p.posY - 50, screen.yanSprite);
							screen.bossEnemy.release();
							screen.bossEnemy = null;
						}
					case 4:
					case 5:
					case 6:
					default:
						return;
					case 7:
						// On finish the boss fires `fireScreenPair`; then level 2 goes to subState
						// 8 and the other levels wait.
						if (finished)
						{
							this.tickCount = 0;
							screen.fireScreenPair();
							this.subState =
								this.healthLevel == 2 ? 8 : 0;
							setAnimation(0);
							setFrame(this.frameIndex);
						}
						if (animIndex == 3 && finished)
						{
							setAnimation(0);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
					case 8:
						// Reached only at level 2: waits for one more animation to finish, then
						// goes back to waiting.
						if (finished)
						{
							this.tickCount = 0;
							this.subState = 0;
							setAnimation(0);
							setFrame(this.frameIndex);
						}
						checkCollisions(p);
						applyHit(hero, p);
						return;
				}
		}
	}

	/**
	 * Tests `hitter`'s hit box against `victim`'s hurt box and applies damage. It
	 * returns true on any overlap, even when the victim is already at 0 health. A zero-width or
	 * zero-height hit box never hits. `healthLevel` is changed on this soldier, not on `victim`.
	 */
	private boolean applyHit(AnimatedSprite hitter, Soldier victim)
	{
		boolean hit = false;
		GameScreen screen = GameMidlet.gameScreen;
		if (hitter != null && victim != null)
		{
			// Each box is an array read as x, y, width, height, and it is fetched again for every
			// element.
			int ax = hitter.getHitBox(hitter)[0];
			int ay = hitter.getHitBox(hitter)[1];
			int aw = hitter.getHitBox(hitter)[2];
			int ah = hitter.getHitBox(hitter)[3];
			int vx = victim.getHurtBox(victim)[0];
			int vy = victim.getHurtBox(victim)[1];
			int vw = victim.getHurtBox(victim)[2];
			int vh = victim.getHurtBox(victim)[3];
			if (aw != 0 && ah != 0)
			{
				if (GameScreen.rectsOverlap(ax, ay, aw, ah, vx, vy, vw, vh))
				{
					hit = true;
					// An overlap with a dead victim still returns true without dealing damage, so
					// `checkCollisions` still removes the bullet.
					if (victim.health > 0)
					{
						// A type 4 unit in state 3 is knocked into its subState 1 charge, facing
						// the hero, with one of two randomly chosen charge animations.
						if (victim.state == 3 && victim.unitType == 4)
						{
							victim.subState = 1;
							this.healthLevel = GraphicsUtil.randomRange(0, 1);
							if (GameScreen.isPlayerLeftOf(victim))
							{
								victim.facingLeft = true;
								victim.setAnimation(GraphicsUtil.randomRange(0, 1) == 0 ? 9
											   : 13);
							} else
							{
								victim.facingLeft = false;
								victim.setAnimation(GraphicsUtil.randomRange(0, 1) == 0 ? 1
											   : 5);
							}
							victim.setFrame(victim.frameIndex);
						}
						// Damage is the player's `attack` plus `currentLevel2` when the hitter
						// is enabled, otherwise 3. The shield takes it first. The hit that drops
						// the shield to 0 or below also comes off health, and the shield is then
						// pinned at 0. For example, shield 1 and damage 3 give shield 0 and health
						// minus 3.
						victim.shield -= hitter.enabled ? GameScreen.player.attack
										   + GameScreen.currentLevel2 : 3;
						if (victim.shield <= 0)
						{
							victim.health -= hitter.enabled ? GameScreen.player.attack
											   + GameScreen.currentLevel2 : 3;
							victim.shield = 0;
						}
						// Health is clamped to 0 and the unit enters its death subState 3.
						// `countDeathAnims` then removes it.
						if (victim.health <= 0)
						{
							victim.health = 0;
							victim.subState = 3;
							// Death animation by type. Types 5 and 6 share one pair. Types 4, 8,
							// 100 and 500, and the group 3, 10 and 11, each have their own. All
							// other types use 7 or 3.
							if (victim.unitType != 5 && victim.unitType != 6)
							{
								if (victim.unitType == 4)
								{
									victim.setAnimation(victim.facingLeft ? 11 : 3);
								} else if (victim.unitType == 8)
								{
									victim.setAnimation(2);
								} else if (victim.unitType == 500)
								{
									victim.setAnimation(7);
								} else if (victim.unitType == 3 || victim.unitType == 10
										   || victim.unitType == 11)
								{
									victim.setAnimation(victim.facingLeft ? 22 : 7);
								} else if (victim.unitType == 100)
								{
									victim.setAnimation(victim.facingLeft ? 11 : 5);
								} else
								{
									victim.setAnimation(victim.facingLeft ? 7 : 3);
								}
							} else
							{
								victim.setAnimation(victim.facingLeft ? 8 : 3);
							}
							victim.setFrame(victim.frameIndex);
							Effect fx;
							// Types 100 to 500 give fixed-value popups of kind 2 and never drop an
							// item. Types 1 to 11 give computed points of kind 0 and may drop one.
							if (victim.unitType == 100)
							{
								(fx = new Effect(1000, victim.posX, victim.posY)).kind = 2;
								GameScreen.scorePopups.add(fx);
							} else if (victim.unitType == 500)
							{
								(fx = new Effect(2000, victim.posX, victim.posY)).kind = 2;
								GameScreen.scorePopups.add(fx);
							} else if (victim.unitType == 300)
							{
								(fx = new Effect(5000, victim.posX, victim.posY)).kind = 2;
								GameScreen.scorePopups.add(fx);
							} else if (victim.unitType == 200)
							{
								(fx = new Effect(20000, victim.posX, victim.posY)).kind = 2;
								GameScreen.scorePopups.add(fx);
							} else if (victim.unitType == 400)
							{
								(fx = new Effect(10000, victim.posX, victim.posY)).kind = 2;
								GameScreen.scorePopups.add(fx);
							} else
							{
								int score;
								// Points are tripled when not flipped, doubled when flipped on
								// weapon index 0, and otherwise the base value.
								if (!GameScreen.flipped)
								{
									// Example: type 4 (base 15) scores 45 when not flipped, 30
									// when flipped with weapon 0, and 15 when flipped with any
									// other weapon.
									score = scoreValues[victim.unitType - 1] * 3;
								} else
								{
									if (GameScreen.weaponIndex == 0)
									{
										score = scoreValues[victim.unitType - 1] << 1;
									} else
									{
										score = scoreValues[victim.unitType - 1];
									}
								}
								(fx = new Effect(score, victim.posX, victim.posY)).kind = 0;
								GameScreen.scorePopups.add(fx);
								if (GraphicsUtil.randomRange(0, 100) < dropChances[victim.unitType
									- 1])
								{
									// The kind of item dropped comes from `randomRange(0, 8)` and
									// is placed at the victim's position.
									int drop = GraphicsUtil.randomRange(0, 8);
									screen.dropItem(victim.posX, victim.posY,
													drop);
								}
							}
						}
					}
				}
				return hit;
			}
			return false;
		}
		return false;
	}

	/**
	 * Valid for `unitType` 1 to 11; any other value indexes outside the table and throws
	 * ArrayIndexOutOfBoundsException. For example, type 8 gives 2.
	 */
	public static int getStartShield(Soldier attacker)
	{
		return startShields[attacker.unitType - 1];
	}

	/**
	 * Same index rule as `getStartShield`. For example, type 8 gives 8 and type 10 gives 20.
	 */
	public static int getStartHealth(Soldier attacker)
	{
		return startHealths[attacker.unitType - 1];
	}

	/**
	 * Reverses `p`'s facing and puts it into the subState 9 wander. Only type 2 gets a new walk
	 * animation, chosen from this unit's facing.
	 */
	private void turnAround(Soldier p)
	{
		p.facingLeft = !p.facingLeft;
		p.subState = 9;
		if (this.unitType == 2)
		{
			setAnimation(this.facingLeft ? 5 : 1);
		}
		setFrame(this.frameIndex);
	}

	/**
	 * When `GameScreen.isPassable` returns true for the unit's position, pushes it `step` px
	 * against its facing (a left-facing unit moves right) and turns it with `turnAround`. Returns
	 * whether that happened; state 0's flee removes the unit on true. Callers have already stepped
	 * by the same amount, so the push cancels their step.
	 */
	private boolean tryMove(Soldier attacker, int step)
	{
		if (attacker.facingLeft)
		{
			if (GameScreen.isPassable(GameScreen.stage.collisionMap, attacker.posX, attacker
				.posY))
			{
				attacker.posX += step;
				turnAround(attacker);
				return true;
			}
		} else if (GameScreen.isPassable(GameScreen.stage.collisionMap, attacker.posX, attacker
			.posY))
		{
			attacker.posX -= step;
			turnAround(attacker);
			return true;
		}
		return false;
	}

	/**
	 * Keeps x inside the visible area. A screen x at or below 0 snaps to 15, and one at or beyond
	 * `screenWidth - 15` snaps to that value. Example: offsetX 100 and posX 95 give posX 115.
	 */
	private static void clampToBounds(Soldier victim)
	{
		if (victim != null)
		{
			if (victim.posX - TileMap.offsetX <= 0)
			{
				victim.posX = 15 + TileMap.offsetX;
			} else if (victim.posX - TileMap.offsetX >= GameConfig.screenWidth - 15)
			{
				victim.posX = GameConfig.screenWidth - 15 + TileMap.offsetX;
			}
		}
	}

	/**
	 * Checks player bullets, then active `thrownList` movers, then items that hurt enemies. It stops at the
	 * first hit.
	 */
	public final boolean checkCollisions(Soldier p)
	{
		// A bullet that hits is removed and leaves an impact effect of its `mode`. Returning right
		// after the removal keeps the index loop from skipping an element.
		for (int i = 0; i < GameScreen.bulletList.size(); ++i)
		{
			Mover mover = (Mover)GameScreen.bulletList.get(i);
			if (applyHit(mover, p))
			{
				GameMidlet.gameScreen.spawnImpact(mover.posX, mover.posY, mover.mode);
				GameScreen.bulletList.remove(mover);
				return true;
			}
		}
		// Only friendly thrown movers hurt enemies, and they stay in the list after a hit.
		for (int i = 0; i < GameScreen.thrownList.size(); ++i)
		{
			Mover mover = (Mover)GameScreen.thrownList.get(i);
			if (mover.friendly)
			{
				if (applyHit(mover, p))
				{
					return true;
				}
			}
		}
		// Only items flagged `hurtsEnemies` are tested, and they also stay in their list.
		for (int i = 0; i < GameScreen.itemList.size(); ++i)
		{
			AnimatedSprite item = (AnimatedSprite)GameScreen.itemList.get(i);
			if (item.hurtsEnemies)
			{
				if (applyHit(item, p))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts finished animations of this soldier and removes `attacker` from the stage once the
	 * count equals `maxCount`. Callers reset `deathAnimCount` themselves.
	 */
	private void countDeathAnims(Soldier attacker, int maxCount)
	{
		// Counts every tick on which this unit's animation reports finished.
		if (this.finished)
		{
			this.deathAnimCount += 1;
		}
		// The test is for equality, so removal happens on the tick the count reaches `maxCount`.
		// The boss states reset the count to 0 right after that tick.
		if (this.deathAnimCount == maxCount)
		{
			StageLoader.enemies.remove(attacker);
		}
	}

	/**
	 * Converts a world point to a tile column and to the row below the point's own row, then reads
	 * the collision map. Tile values 0 and 1 count as open; any other value blocks. Callers pass
	 * `posY - 4`.
	 */
	private static boolean isBlocked(int worldX, int worldY)
	{
		int col = worldX / TileMap.TILE_SIZE;
		int row = worldY / TileMap.TILE_SIZE + 1;
		int cell = GameScreen.stage.collisionMap.tileValue(col, row);
		return cell != 0 && cell != 1;
	}
}
