/*
 * Drives one computer-controlled hero in a tile battle against the character at
 * GameConfig.tileX/tileY. finishBattle is the per-tick entry: while the hero is active it runs
 * update, a state machine that walks the hero in half-tile steps, starts plain or skill attacks
 * when the target is in reach, and plays the knockback after a hit. attack receives the
 * character's blows: it tests the hero's footprint with isInRange, rolls damage through calcDamage
 * and switches to the hit or held state. update later subtracts that damage and, at zero hp,
 * deactivates the hero and awards experience. draw renders the current animation step from
 * frameTable and detailData, plus hit, damage-number and status effects, and paints only on the
 * call whose row matches the hero's tile row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HeroController {

	/**
	 * Supplies images, resource bytes, sounds and the character's hit, crit and damage figures
	 * used by calcDamage.
	 */
	GameCanvas engine;

	GameWorld world;

	/**
	 * Cleared when hp reaches 0 at the end of the hit reaction; update, draw, findAt and attack
	 * all do nothing once it is false.
	 */
	boolean active;

	/**
	 * The constructor always sets 3, so only the type-3 branches run. Types 0 to 2 share the same
	 * assets but use different hit steps.
	 */
	byte heroType;

	String name;

	/**
	 * Tile column; together with offsetX it gives a half-tile position, 2 * tileX + offsetX.
	 */
	int tileX;

	int tileY;

	/**
	 * 0 approach, 1 plain attack, 2 skill, 3 hit reaction with knockback, 4 held after a
	 * difficulty-0 attack of type 3 or 6.
	 */
	byte state;

	/**
	 * As moveDir shows: 0 is +y, 1 is -y, 2 is -x and 3 is +x. It also selects the row of
	 * detailData that draw reads.
	 */
	byte facing;

	/**
	 * Set by attack to the direction whose range test matched; state 3 pushes the hero along it.
	 */
	byte attackDir;

	/**
	 * Either 0 or -1. -1 places the hero half a tile toward lower y from tileY, drawn as -8
	 * pixels.
	 */
	byte offsetY;

	byte offsetX;

	/**
	 * Index into frameTable for draw, and the tick counter that decides on which steps attacks
	 * deal damage.
	 */
	byte step;

	/**
	 * Flips on each moving tick in state 0, so the hero advances only on every second one.
	 */
	byte toggle;

	/**
	 * Cooldown after an attack. While it is nonzero, each attempt to attack increments it and
	 * falls back to state 0. From 1, the seventh attempt passes 7 and resets it to 0, so the
	 * eighth attempt runs.
	 */
	byte pauseTimer;

	/**
	 * Ticks spent in state 3 or 4. draw uses values 1 to 3 to pick the effect triples.
	 */
	byte attackTimer;

	byte level;

	int maxHp;

	int hp;

	/**
	 * Damage waiting to be applied; update subtracts it when attackTimer reaches 1. A value of 0
	 * marks a miss for the sound and the drawn effect.
	 */
	short damage;

	boolean critical;

	/**
	 * The hp, power and defense parameters feed calcMaxHp, calcPower and calcDefense.
	 */
	short hpScale;

	short hpBase;

	short powerScale;

	short powerDivisor;

	short defenseBase;

	short defenseDivisor;

	/**
	 * 0 outside a skill; state 2 sets it to 1 or 2, and loadSkillData picks the matching frame
	 * table.
	 */
	int skill;

	Image[] frames;

	/**
	 * Entry n is the last part index drawn at step n. The parts for step n start just after entry
	 * n-1.
	 */
	byte[] frameTable;

	// per facing: four bytes per part (image index, x offset, y offset, image source)
	byte[][] detailData = new byte[4][];

	byte[] walkFrames = new byte[]{1, 3, 4, 6, 7, 9, 10, 11};

	byte[] hitFrames = new byte[]{
		1, 2, 3, 5, 6, 8, 9, 11, 12, 14,
		15, 16, 17
	};

	byte[] moveFrames = new byte[]{
		0, 1, 3, 5, 7, 8, 9, 10, 11, 12,
		13, 14, 15
	};

	byte[] guardFrames = new byte[]{1, 3, 4, 5, 7, 9, 10};

	byte[] dodgeFrames = new byte[]{
		0, 1, 3, 5, 6, 8, 9, 10, 11, 13, 15, 16, 17
	};

	byte[] jumpFrames = new byte[]{
		0, 1, 2, 4, 6, 8, 10, 12, 14, 15, 16
	};

	byte[] spinFrames = new byte[]{
		1, 3, 4, 5, 7, 9, 10, 11, 12
	};

	byte[] cast1Frames = new byte[]{
		0, 1, 3, 5, 6, 7, 9, 12, 14, 17, 19, 21, 22, 23, 24
	};

	byte[] cast2Frames = new byte[]{
		0, 1, 2, 4, 8, 10, 11, 12, 13, 14
	};

	/**
	 * Default table that loadData and the end of a skill restore. With 7 entries, a plain attack
	 * ends when step reaches 7.
	 */
	byte[] idleFrames = new byte[]{1, 3, 4, 5, 7, 8, 9};

	byte[] skill1Frames = new byte[]{
		0, 1, 3, 7, 11, 15, 17, 19, 20, 21};

	/**
	 * Repeated values give empty steps. At step 4, firstPart is 3 + 1 = 4 but the last part is 3,
	 * so draw paints no part for steps 4 to 6.
	 */
	byte[] skill2Frames = {
		0, 1, 2, 3, 3, 3, 3, 4, 9, 17, 25, 30, 32, 33, 34, 35
	};

	/**
	 * Places the hero at tile (14, 9) with level five above the selected hero's level, then loads
	 * assets, which also fills hp.
	 */
	public HeroController(GameWorld gameWorld, GameCanvas gameCanvas, int index, String heroName) {
		world = gameWorld;
		engine = gameCanvas;
		tileX = 14;
		tileY = 9;
		active = true;
		heroType = 3;
		name = heroName;
		level = (byte) (GameConfig.heroLevels[GameConfig.selectedHero] + 5);
		hpScale = 80;
		hpBase = 55;
		powerScale = 7;
		powerDivisor = 5;
		defenseBase = 15;
		defenseDivisor = 1;
		loadData();
	}

	/**
	 * Types 0 to 3 share one sprite set: 34 images, the default frame table and one detail file
	 * per facing. The hp reset runs for every type, so this also serves as a full heal.
	 */
	public void loadData() {
		switch(heroType) {
			case 0:
			case 1:
			case 2:
			case 3:
				frames = new Image[34];
				engine.loadImageRange(frames, "hero/hero_4", 0, 33, null);
				frameTable = idleFrames;
				for(int i = 0; i < detailData.length; i++)
					detailData[i] = engine.readResourceBytes("/act_data/hero4_detail_" + i + ".dat");

				break;
			default:
				break;
		}
		// With level 10: 10 * 10 + 10 * 80 + 55 = 955 hp.
		maxHp = hp = calcMaxHp();
	}

	/**
	 * Swaps in the frame table and per-facing part data for skill 1 or 2. Any other skill value
	 * leaves the current tables unchanged.
	 */
	void loadSkillData() {
		switch(heroType) {
			case 0:
			case 1:
			case 2:
			case 3:
				if(skill == 1) {
					frameTable = skill1Frames;
					for(int i = 0; i < detailData.length; i++)
						detailData[i] = engine.readResourceBytes("/act_data/hero4_skill1_detail_" + i + ".dat");

					break;
				}
				if(skill == 2) {
					frameTable = skill2Frames;
					for(int j = 0; j < detailData.length; j++)
						detailData[j] = engine.readResourceBytes("/act_data/hero4_skill2_detail_" + j + ".dat");

				}
				break;

			default:
				return;
		}
	}

	/**
	 * Hands the images back to the engine; frames is null afterwards, so draw must not run on this
	 * hero again.
	 */
	void releaseFrames() {
		engine.releaseImages(frames);
		frames = null;
	}

	/**
	 * Runs the hero's AI while it is active. Once it is defeated, ends the battle on the first
	 * tick when the battle is not over, the character has not lost and no character skill is
	 * running. Until then each call does nothing.
	 */
	public void finishBattle() {
		if(active)
			this.update();
		else if(!world.battleOver && !world.characterController.warLose && world.characterController.skillId == 0) {
			// Clears the character's attack flags and releases the opponent's images before
			// handing control back to the map state.
			world.battleActive = false;
			world.characterController.attF = 0;
			world.characterController.attacking = false;
			world.characterController.attackQueued = false;
			if(world.opponent != null) {
				world.opponent.releaseFrames();
				world.opponent = null;
			}
			world.nextState = 2;
			GameWorld.gameState = 3;
			engine.soundManager.playTrack("war_back1", true);
		}
	}

	public void update() {
		if(state == 0) {
			boolean moving = false;
			// faceTowards also turns the hero toward the target when it is adjacent in any
			// direction; a plain attack or a skill is then chosen on one GameUtil.random(2) draw.
			if(faceTowards(GameConfig.tileX, GameConfig.tileY)) {
				step = 0;
				if(GameUtil.random(2) == 0) {
					state = 2;
				} else {
					state = 1;
				}
			} else if((Math.abs(GameConfig.tileX - tileX) < 3 && Math.abs(GameConfig.tileY - tileY) < 3) && GameUtil.random(2) == 0) {
				step = 0;
				state = 2;
			} else {
				moving = true;
				// A random draw decides which axis is closed first. If the hero is already level
				// on that axis, it moves along the other one.
				if(GameUtil.random(2) == 0) {
					if(tileY != GameConfig.tileY) {
						if(tileY > GameConfig.tileY)
							facing = 1;
						else
							facing = 0;
					} else if(tileX > GameConfig.tileX)
						facing = 2;
					else
						facing = 3;
				} else if(tileX != GameConfig.tileX) {
					if(tileX > GameConfig.tileX)
						facing = 2;
					else
						facing = 3;
				} else if(tileY > GameConfig.tileY)
					facing = 1;
				else
					facing = 0;
			}
			if(moving) {
				// only move on every second tick
				toggle = toggle != 0 ? (byte) 0 : (byte) 1;
				if(toggle == 1)
					return;
				byte dx = 0;
				byte dy = 0;
				switch(facing) {
					case 0:
						dx = 0;
						dy = 1;
						break;

					case 1:
						dx = 0;
						dy = -1;
						break;

					case 2:
						dx = -1;
						dy = 0;
						break;

					case 3:
						dx = 1;
						dy = 0;
						break;
				}
				// isNextTo is false for the tile ahead only while the hero sits between two tiles
				// on that axis, so the walkability test applies only when leaving an aligned tile.
				// A half step already begun always completes.
				if(world.isWalkable(tileX, tileY, dx, dy) || !isNextTo(facing, tileX + dx, tileY + dy)) {
					// Alternating step between 0 and 1 swaps the two walking poses.
					step = step != 0 ? (byte) 0 : (byte) 1;
					moveDir(facing);
				}
			}
		} else if(state == 1) {
			boolean hitFrame = false;
			if(pauseTimer == 0) {
				if(step == 0) {
					// The first tick jumps straight to step 2. Later ticks advance one step and
					// deal damage only on the type's strike steps, and only if the target is still
					// adjacent.
					step = 2;
				} else {
					hitFrame = false;
					step++;
					if(heroType == 0) {
						if(step == 4 || step == 6)
							hitFrame = true;
					} else if((heroType == 1 || heroType == 2 || heroType == 3) && step == 5)
						hitFrame = true;
					if(hitFrame && isNextTo(facing, GameConfig.tileX, GameConfig.tileY))
						world.characterController.applyDamage(world.rollDamage(calcPower(), 0), facing, 0);
					// The attack ends when step runs past the current frame table. pauseTimer = 1
					// starts the cooldown that blocks the next attempt.
					if(frameTable.length <= step) {
						step = 0;
						state = 0;
						pauseTimer = 1;
					}
				}
			} else {
				pauseTimer++;
				if(pauseTimer > 7)
					pauseTimer = 0;
				state = 0;
			}
		} else if(state == 2) {
			if(pauseTimer == 0) {
				if(step == 0) {
					// The skill is chosen once, on the first tick, and its tables are loaded
					// before step advances to 1.
					skill = 1 + GameUtil.random(2);
					loadSkillData();
				}
				step++;
				// Besides the adjacent tile, the target also counts as in reach one tile further
				// along facing. For facing 0, the check asks whether the hero would be next to a
				// target standing at tileY - 1, which means the real target is two tiles away.
				boolean inReach = isNextTo(facing, GameConfig.tileX, GameConfig.tileY);
				if(!inReach) {
					switch(facing) {
						case 0:
							if(isNextTo(0, GameConfig.tileX, GameConfig.tileY - 1))
								inReach = true;
							break;

						case 1:
							if(isNextTo(1, GameConfig.tileX, GameConfig.tileY + 1))
								inReach = true;
							break;

						case 2:
							if(isNextTo(2, GameConfig.tileX + 1, GameConfig.tileY))
								inReach = true;
							break;

						case 3:
							if(isNextTo(3, GameConfig.tileX - 1, GameConfig.tileY))
								inReach = true;
							break;
					}
				}
				switch(heroType) {
					case 0:
						if(skill == 1) {
							if((step == 4 || step == 6 || step == 8 || step == 10) && inReach)
								world.characterController.applyDamage(world.rollDamage(calcPower(), 1), facing, 0);
						} else if(skill == 2 && (step == 7 || step == 9 || step == 11 || step == 12)) {
							if(step != 11 && step != 12 && inReach)
								world.characterController.applyDamage(world.rollDamage(calcPower(), 0), facing, 0);
							// During these steps the hero slides with moveDir(facing). isWalkable
							// is tested with the offset derived from attackDir.
							byte dx = 0;
							byte dy = 0;
							switch(attackDir) {
								case 0:
									dx = 0;
									dy = 1;
									break;

								case 1:
									dx = 0;
									dy = -1;
									break;

								case 2:
									dx = -1;
									dy = 0;
									break;

								case 3:
									dx = 1;
									dy = 0;
									break;
							}
							if(world.isWalkable(tileX, tileY, dx, dy))
								moveDir(facing);
						}
						break;

					case 1:
						if(skill == 1) {
							if((step == 3 || step == 10) && inReach)
								world.characterController.applyDamage(world.rollDamage(calcPower(), 0), facing, 0);
						} else if(skill == 2 && (step == 6 || step == 8) && inReach)
							world.characterController.applyDamage(world.rollDamage(calcPower(), 2), facing, 1);
						break;

					case 2:
						if(skill == 1) {
							if((step == 3 || step == 7 || step == 9 || step == 11) && inReach)
								world.characterController.applyDamage(world.rollDamage(calcPower(), 1), facing, 0);
						} else if(skill == 2 && (step >= 3 && step <= 7)) {
							if(inReach)
								world.characterController.applyDamage(world.rollDamage(calcPower(), 1), facing, 1);
							byte dx = 0;
							byte dy = 0;
							switch(attackDir) {
								case 0:
									dx = 0;
									dy = 1;
									break;

								case 1:
									dx = 0;
									dy = -1;
									break;

								case 2:
									dx = -1;
									dy = 0;
									break;

								case 3:
									dx = 1;
									dy = 0;
									break;
							}
							if(world.isWalkable(tileX, tileY, dx, dy))
								moveDir(facing);
						}
						break;

					case 3:
						// For type 3, skill 1 strikes on steps 3, 5 and 7, and skill 2 on every
						// step from 8 to 11. All of these strikes pass 2 to rollDamage and 1 as
						// the last argument of applyDamage.
						if(skill == 1) {
							if((step == 3 || step == 5 || step == 7) && inReach)
								world.characterController.applyDamage(world.rollDamage(calcPower(), 2), facing, 1);
						} else if(skill == 2 && step >= 8 && step <= 11 && inReach)
							world.characterController.applyDamage(world.rollDamage(calcPower(), 2), facing, 1);
						break;
				}
				// When the skill animation is exhausted, the default tables are reloaded, so draw
				// never indexes the shorter or longer skill table with a stale step.
				if(frameTable.length <= step) {
					switch(heroType) {
						case 0:
						case 1:
						case 2:
						case 3:
							frameTable = idleFrames;
							for(int i = 0; i < detailData.length; i++)
								detailData[i] = engine.readResourceBytes("/act_data/hero4_detail_" + i + ".dat");

							break;
					}
					skill = 0;
					step = 0;
					state = 0;
					pauseTimer = 1;
				}
			} else {
				pauseTimer++;
				if(pauseTimer > 7)
					pauseTimer = 0;
				state = 0;
			}
		} else if(state == 3) {
			step = 0;
			attackTimer++;
			// Knockback covers two half-tile moves along attackDir, using the same rule as
			// walking: walkability is tested only when starting from an aligned tile.
			if(attackTimer == 1 || attackTimer == 2) {
				// knocked back along the attack direction
				byte dx = 0;
				byte dy = 0;
				switch(attackDir) {
					case 0:
						dx = 0;
						dy = 1;
						break;

					case 1:
						dx = 0;
						dy = -1;
						break;

					case 2:
						dx = -1;
						dy = 0;
						break;

					case 3:
						dx = 1;
						dy = 0;
						break;
				}
				if(world.isWalkable(tileX, tileY, dx, dy) || !isNextTo(attackDir, tileX + dx, tileY + dy))
					moveDir(attackDir);
				if(attackTimer == 1) {
					// Damage is taken once, on the first reaction tick, and hp is clamped at 0,
					// which is the value the defeat check tests.
					hp -= damage;
					if(hp < 0)
						hp = 0;
				}
			} else if(attackTimer > 3) {
				critical = false;
				damage = 0;
				attackTimer = 0;
				if(hp == 0) {
					if(GameUtil.random(100) < 50)
						world.encounter = world.nextEncounter(GameConfig.heroLevels[GameConfig.selectedHero]);
					active = false;
					world.turnCount++;
					// The reward is doubled while buffs[0] is positive. For example, level 10
					// gives 210, or 420 with the buff.
					GameConfig.experience += calcReward() * (GameConfig.buffs[0] <= 0 ? 1 : 2);
					// Crossing the threshold keeps the overflow and sets battleOver, which holds
					// finishBattle's exit branch back.
					if(GameConfig.experience >= GameConfig.experienceToNext) {
						GameConfig.experience -= GameConfig.experienceToNext;
						world.battleOver = true;
					}
					if(world.battleFlag == 0)
						world.battleFlag = 1;
				} else {
					state = 0;
				}
			}
		} else if(state == 4) {
			step = 0;
			attackTimer++;
			// The hold lasts until attackTimer passes 10 + 15 * skillLevels[11]. For example,
			// level 2 gives 40, so the hero is freed on tick 41.
			if(attackTimer > 10 + GameConfig.skillLevels[11] * 15) {
				attackTimer = 0;
				state = 0;
			}
		}
	}

	/**
	 * Tests whether the hero's half-tile footprint sits just past (x, y) in dir. For dir 0 and
	 * target (5, 5), this is true at tile (5, 6), and also at tileX 6 with offsetX -1, which is
	 * the hero straddling columns 5 and 6.
	 */
	public boolean isInRange(int dir, int x, int y) {
		boolean inRange = false;
		switch(dir) {
			case 0:
				if(tileX == x && tileY == y + 1 || tileX == x + 1 && offsetX != 0 && tileY == y + 1 || tileX == x && tileY == y + 2 && offsetY != 0 || tileX == x + 1 && offsetX != 0 && tileY == y + 2 && offsetY != 0)
					inRange = true;
				break;

			case 1:
				if(tileX == x && tileY == y || tileX == x && tileY == y - 1 || tileX == x + 1 && offsetX != 0 && tileY == y - 1)
					inRange = true;
				break;

			case 2:
				if(tileX == x && tileY == y || tileX == x - 1 && tileY == y || tileX == x - 1 && tileY == y + 1 && offsetY != 0)
					inRange = true;
				break;

			case 3:
				if(tileX == x + 1 && tileY == y || tileX == x + 1 && tileY == y + 1 && offsetY != 0 || tileX == x + 2 && offsetX != 0 && tileY == y || tileX == x + 2 && offsetX != 0 && tileY == y + 1 && offsetY != 0)
					inRange = true;
				break;
		}
		return inRange;
	}

	/**
	 * The hero when a projectile at (x, y) flying in dir meets it, else null.
	 */
	public HeroController findAt(int dir, int x, int y) {
		return active && isInRange(dir, x, y) ? this : null;
	}

	/**
	 * Checks all four directions; if several match, the last one found wins for facing.
	 */
	boolean faceTowards(int x, int y) {
		boolean found = false;
		for(int dir = 0; dir < 4; dir++)
			if(isNextTo(dir, x, y)) {
				facing = (byte) dir;
				found = true;
			}

		return found;
	}

	/**
	 * True when (x, y) is the tile directly ahead in dir and the hero is aligned on that axis. A
	 * hero straddling two tiles on the other axis also counts the second tile.
	 */
	public boolean isNextTo(int dir, int x, int y) {
		boolean result = false;
		switch(dir) {
			case 0:
				if(tileX == x && tileY + 1 == y && offsetY == 0 || tileX - 1 == x && offsetX == -1 && tileY + 1 == y && offsetY == 0)
					result = true;
				break;

			case 1:
				if(tileX == x && tileY - 1 == y && offsetY == 0 || tileX - 1 == x && offsetX == -1 && tileY - 1 == y && offsetY == 0)
					result = true;
				break;

			case 2:
				if(tileX - 1 == x && offsetX == 0 && tileY == y || tileX - 1 == x && offsetX == 0 && tileY - 1 == y && offsetY == -1)
					result = true;
				break;

			case 3:
				if(tileX + 1 == x && offsetX == 0 && tileY == y || tileX + 1 == x && offsetX == 0 && tileY - 1 == y && offsetY == -1)
					result = true;
				break;
		}
		return result;
	}

	// moves half a tile; the offsets hold the half step (0 or -1)
	void moveDir(int dir) {
		switch(dir) {
			case 0:
				if(offsetY == -1)
					offsetY = 0;
				else {
					offsetY = -1;
					tileY++;
				}
				break;

			case 1:
				if(offsetY == -1) {
					offsetY = 0;
					tileY--;
				} else {
					offsetY = -1;
				}
				break;

			case 2:
				if(offsetX == -1) {
					offsetX = 0;
					tileX--;
				} else {
					offsetX = -1;
				}
				break;

			case 3:
				if(offsetX == -1)
					offsetX = 0;
				else {
					offsetX = -1;
					tileX++;
				}
				break;
		}
	}

	/**
	 * Mode 0 tests only the given direction, at the target and one tile beyond it. Mode 1 adds the
	 * two perpendicular directions at the target tile only. Mode 2 ignores direction and tries all
	 * four. The first match sets attackDir, which is the knockback direction.
	 */
	public void attack(int attackMode, int attackType, int direction, int targetX, int targetY) {
		if(active) {
			int soundType = 0;
			boolean hit = false;
			if(attackMode == 0) {
				switch(direction) {
					case 0:
						if(isInRange(0, targetX, targetY) || isInRange(0, targetX, targetY + 1)) {
							attackDir = 0;
							hit = true;
						}
						break;

					case 1:
						if(isInRange(1, targetX, targetY) || isInRange(1, targetX, targetY - 1)) {
							attackDir = 1;
							hit = true;
						}
						break;

					case 2:
						if(isInRange(2, targetX, targetY) || isInRange(2, targetX - 1, targetY)) {
							attackDir = 2;
							hit = true;
						}
						break;

					case 3:
						if(isInRange(3, targetX, targetY) || isInRange(3, targetX + 1, targetY)) {
							attackDir = 3;
							hit = true;
						}
						break;
				}
			} else if(attackMode == 1) {
				switch(direction) {
					case 0:
						if(isInRange(0, targetX, targetY) || isInRange(0, targetX, targetY + 1)) {
							attackDir = 0;
							hit = true;
						} else if(isInRange(2, targetX, targetY)) {
							attackDir = 2;
							hit = true;
						} else if(isInRange(3, targetX, targetY)) {
							attackDir = 3;
							hit = true;
						}
						break;

					case 1:
						if(isInRange(1, targetX, targetY) || isInRange(1, targetX, targetY - 1)) {
							attackDir = 1;
							hit = true;
						} else if(isInRange(2, targetX, targetY)) {
							attackDir = 2;
							hit = true;
						} else if(isInRange(3, targetX, targetY)) {
							attackDir = 3;
							hit = true;
						}
						break;

					case 2:
						if(isInRange(2, targetX, targetY) || isInRange(2, targetX - 1, targetY)) {
							attackDir = 2;
							hit = true;
						} else if(isInRange(0, targetX, targetY)) {
							attackDir = 0;
							hit = true;
						} else if(isInRange(1, targetX, targetY)) {
							attackDir = 1;
							hit = true;
						}
						break;

					case 3:
						if(isInRange(3, targetX, targetY) || isInRange(3, targetX + 1, targetY)) {
							attackDir = 3;
							hit = true;
						} else if(isInRange(0, targetX, targetY)) {
							attackDir = 0;
							hit = true;
						} else if(isInRange(1, targetX, targetY)) {
							attackDir = 1;
							hit = true;
						}
						break;
				}
			} else if(attackMode == 2)
				if(isInRange(0, targetX, targetY) || isInRange(0, targetX, targetY + 1)) {
					attackDir = 0;
					hit = true;
				} else if(isInRange(1, targetX, targetY) || isInRange(1, targetX, targetY - 1)) {
					attackDir = 1;
					hit = true;
				} else if(isInRange(2, targetX, targetY) || isInRange(2, targetX - 1, targetY)) {
					attackDir = 2;
					hit = true;
				} else if(isInRange(3, targetX, targetY) || isInRange(3, targetX + 1, targetY)) {
					attackDir = 3;
					hit = true;
				}
			if(hit)
				if(GameConfig.difficulty == 0 && (attackType == 3 || attackType == 6)) {
					attackTimer = 0;
					state = 4;
				} else {
					// A new hit restarts the reaction: attackTimer goes back to 0, so this damage
					// is subtracted on the next reaction tick even if an earlier hit was
					// mid-knockback.
					damage = (short) calcDamage(attackType);
					attackTimer = 0;
					state = 3;
					if(damage == 0)
						soundType = 2;
					else
						soundType = 1;
				}
			if(soundType == 1)
				engine.soundManager.playTrack("hit" + GameUtil.random(3), false);
			else if(soundType == 2)
				engine.soundManager.playTrack("a_miss", false);
		}
	}

	/**
	 * Returns 0 only for a missed hit roll; any hit deals at least 1.
	 */
	int calcDamage(int attackType) {
		// While buffs[1] is positive, the hit roll is skipped and every hit is critical.
		if(GameConfig.buffs[1] == 0) {
			int hitRoll = GameUtil.random(100);
			if(hitRoll > engine.calcHitRate())
				return 0;
		}
		int critRate = engine.calcCritRate();
		int minDamage = engine.calcMinDamage(attackType);
		// Damage runs from the engine's minimum damage up by a random share of the gap to
		// engine.calcDamage.
		int baseDamage = minDamage + GameUtil.random(engine.calcDamage(attackType) - minDamage);
		boolean isCritical = false;
		if(GameConfig.buffs[1] > 0)
			isCritical = true;
		else {
			int critRoll = GameUtil.random(100);
			if(critRoll <= critRate)
				isCritical = true;
		}
		int result;
		// A critical multiplies by 1.8 before defense is subtracted. For a base of 50 against
		// defense 25: a normal hit deals 25 and a critical deals 90 - 25 = 65. A base of 10 would
		// give -15, which is raised to 1.
		if(isCritical) {
			critical = true;
			result = (baseDamage * 180) / 100 - calcDefense();
		} else {
			result = baseDamage - calcDefense();
		}
		if(result < 1)
			result = 1;
		return result;
	}

	int calcMaxHp() {
		return level * level + level * hpScale + hpBase;
	}

	int calcPower() {
		// With powerScale 7 and powerDivisor 5, level 10 gives 10 + 70 + 7 + 2 = 89.
		return level + level * powerScale + powerScale + level / powerDivisor;
	}

	int calcDefense() {
		// With defenseBase 15 and divisor 1, level 10 gives 25.
		return defenseBase + level / defenseDivisor;
	}

	int calcReward() {
		// Level 10 gives 210 experience before any buff.
		return level * 3 * 7;
	}

	/**
	 * row is a screen row. The hero is drawn only on the call where row plus cameraY equals tileY,
	 * and the column loop finds the screen column for tileX.
	 */
	public void draw(Graphics g, int row) {
		if(active)
			if(tileY == row + world.cameraY) {
				// One row per facing, holding three (image index, x, y) triples for attackTimer 1
				// to 3.
				short[][] hitEffect = {
					{
						0, 9, 13, 1, 15, 19, 2, 31, 34
					}, {
						0, 11, 42, 1, 16, 45, 2, 30, 57
					}, {
						0, 17, 25, 1, 24, 28, 2, 39, 44
					}, {
						0, -2, 26, 1, 5, 28, 2, 21, 45
					}
				};
				for(int col = 0; col < world.viewWidth; col++)
					if(tileX == col + world.cameraX) {
						// Parts run from just after the previous step's last part to this step's
						// last part. For the default table at step 2, this draws part 4 only; at
						// step 0 it draws parts 0 and 1.
						int firstPart = 0;
						if(step != 0)
							firstPart = frameTable[step - 1] + 1;
						for(int part = firstPart; part <= frameTable[step]; part++)
							// parts with source 2 come from the shared world images
							if(detailData[facing][part * 4 + 3] == 2)
								GameUtil.drawImage(g, world.effectImages[detailData[facing][part * 4]], GameConfig.originX - detailData[facing][part * 4 + 1] - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8, world.originY - detailData[facing][part * 4 + 2] - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8, 0);
							else
								GameUtil.drawImage(g, frames[detailData[facing][part * 4]], GameConfig.originX - detailData[facing][part * 4 + 1] - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8, world.originY - detailData[facing][part * 4 + 2] - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8, 0);

						// Hit effects show only during the three reaction ticks. When the
						// character's skillId is 6, an extra effect from skillEffect is drawn
						// first.
						if(state == 3 && attackTimer != 0) {
							if(world.characterController.skillId == 6) {
								short[][] skillEffect = {
									{
										5, 19, 30, 6, 11, 23, 11, 9, 23
									}, {
										5, 11, 42, 6, 16, 45, 11, 30, 57
									}, {
										5, 17, 25, 6, 24, 28, 11, 39, 44
									}, {
										5, -2, 26, 6, 5, 28, 11, 21, 45
									}
								};
								GameUtil.drawImage(g, world.effectImages[skillEffect[facing][(attackTimer - 1) * 3]], GameConfig.originX - skillEffect[facing][(attackTimer - 1) * 3 + 1] - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8, world.originY - skillEffect[facing][(attackTimer - 1) * 3 + 2] - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8, 0);
							}
							GameUtil.drawImage(g, world.effectImages[hitEffect[facing][(attackTimer - 1) * 3]], GameConfig.originX - hitEffect[facing][(attackTimer - 1) * 3 + 1] - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8, world.originY - hitEffect[facing][(attackTimer - 1) * 3 + 2] - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8, 0);

							// Popups rise 5 pixels per tick. A miss shows image 14. A critical
							// shows a burst that changes after the first tick, then large digits.
							// A normal hit uses the smaller digit set.
							if(damage == 0)
								GameUtil.drawImage(g, world.effectImages[14], GameConfig.originX - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8, world.originY - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8 - 30 - attackTimer * 5, 2);
							else if(critical) {
								if(attackTimer == 1)
									GameUtil.drawImage(g, world.effectImages[17], GameConfig.originX - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8 - 47, world.originY - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8 - 73, 0);
								else if(attackTimer == 2 || attackTimer == 3)
									GameUtil.drawImage(g, world.effectImages[16], GameConfig.originX - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8 - 51, world.originY - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8 - 39, 0);
								GameUtil.drawNumber(g, world.itemManager.digitImages[6], damage, GameConfig.originX - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8 + 13, world.originY - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8 - 48 - attackTimer * 5, 14, 16, 0, -1);
								GameUtil.drawImage(g, world.effectImages[15], GameConfig.originX - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8, world.originY - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8 - 30 - attackTimer * 5, 2);
							} else {
								GameUtil.drawNumber(g, world.itemManager.digitImages[5], damage, GameConfig.originX - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8 + 13, world.originY - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8 - 30 - attackTimer * 5, 10, 12, 0, -1);
							}
						} else if(state == 4 && attackTimer != 0)
							GameUtil.drawImage(g, world.effectImages[18 + attackTimer % 2], GameConfig.originX + world.effectOffsetX - 16 * world.scrollTileX + col * 16 + world.mapHalfX * 8 + offsetX * 8, world.originY + world.effectOffsetY - 16 * world.scrollTileY + row * 16 + world.mapHalfY * 8 + offsetY * 8 + 8 - 46, 2);
					}

			}
	}
}
