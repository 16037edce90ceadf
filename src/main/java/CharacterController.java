/*
 * Runs the player character's combat state each tick and draws it: a basic attack combo, six
 * skills, a flying projectile with its impact effect, weapon swapping, taking damage and the timed
 * lose, win and retreat sequences. onKey only sets flags (attackQueued, skillId, with attF
 * cleared), and update turns them into progress. It advances attF and fires attacks, steps, screen
 * shake and sounds on fixed frame numbers, then steps the projectile and impact counters. The draw
 * methods read the same attF, frame-boundary table and per-direction detail rows that the update
 * code swaps when a skill starts or ends, so attF must stay below attackHoldF.length between an
 * update and a draw. Values shared with the rest of the game live in static GameConfig fields and
 * in the GameWorld passed in.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterController {
    /**
     * Supplies image and data loading, sound and state changes; loadAssets, initSkillFrames and
     * every skill-end path read frame data through it.
     */
    GameCanvas resources;

    /**
     * World object holding position, direction, camera, shake and half-step offsets; movement and
     * hits go through its checkTile, advance and attackAt.
     */
    GameWorld player;
    /**
     * Set elsewhere to ask for a weapon swap; update handles it first in its next call, before any
     * animation step.
     */
    boolean switchW;
    /**
     * The lose, win and retreat sequences run only while no skill is active, and each call
     * advances at most one of them, checked in that order.
     */
    boolean warLose;
    boolean warWinning;
    boolean runRetreat;
    /**
     * True from the first tick of a basic attack until it ends; attackQueued holds an attack press
     * not yet used.
     */
    boolean attacking;
    boolean attackQueued;
    /**
     * Frame counter of the current attack or skill, and the index into attackHoldF when drawing; 0
     * means the next update treats the action as just starting.
     */
    byte attF;
    /**
     * Tick counter shared by the lose, win and retreat sequences; each sets it back to 0 when it
     * ends.
     */
    byte comTime;
    /**
     * 0 when no skill runs, else 1 to 6; any nonzero value makes update run updateSkill instead of
     * the attack and the sequences.
     */
    byte skillId;
    /**
     * When it equals 2 as skill 1 ends, skill 2 follows at once instead of the idle pose.
     */
    byte combF;
    /**
     * Last damage taken, shown by drawHit until its timer runs out.
     */
    short damageValue;
    // MP cost of each skill, indexed by weaponType * 5 + skillId - 1
    byte[] skillMpCost = {5, 5, 10, 20, 25, 8, 5, 15, 20, 25};
    
    /**
     * Walk sprites use slots 0 to 15; attack sprites fill 80 slots for weapon 0 and 78 for weapon
     * 1.
     */
    Image[] walkImages = new Image[16];
    Image[] attackImages = new Image[80];
    /**
     * Frame boundary table: entry f is the last detail entry drawn for frame f, and frame f starts
     * one past entry f - 1 (frame 0 starts at entry 0). Each detail row holds four bytes per
     * entry: sprite index, x offset, y offset and a kind byte.
     */
    byte[] walkHoldF;
    /**
     * Indexed by player.direction, so direction must be 0 to 3.
     */
    byte[][] walkDetails = new byte[4][];
    /**
     * Points at the current weapon's idle table or at the running skill's table; the attack combo
     * also reads its length as the end frame.
     */
    byte[] attackHoldF;
    /**
     * Rows come from files, or for skill 1 from the in-memory tables, whose row arrays are then
     * shared by reference rather than copied.
     */
    byte[][] attackDetails = new byte[4][];

    // Projectile tile position, timer, direction and the skill that launched it
    int st_lx, st_ly;
    /**
     * sl_Time 0 means no projectile is flying and bh_part 0 means no impact effect; update
     * advances each only while it is nonzero.
     */
    byte sl_Time, sl_Dir, sl_Skill;
    // Position and frame of the projectile hit effect
    int bh_X, bh_Y, bh_part;

    // === Frame data ===
    // Weapon 1 data
    byte[] walkSequenceA = {1, 3, 5, 7};
    /**
     * Frame boundaries for weapon 0's idle pose and basic combo; its 22 entries make 21 the
     * combo's last drawable frame.
     */
    byte[] idleSequence = {0, 1, 3, 5, 6, 8, 10, 11, 12, 13, 14, 16, 18, 19, 20, 21, 22, 24, 26, 27, 28, 29};
    /**
     * A skill ends on the tick attF reaches its table's length, e.g. after 4 ticks for skill 1 and
     * 12 for skill 3 here.
     */
    byte[] skill1FramesA = {0, 1, 2, 3};
    /**
     * One row per direction, each repeating one four-byte entry four times, so all four frames of
     * skill 1 show the same sprite and offsets for that direction.
     */
    byte[][] skill1DetailsA = {
        {7, 16, 34, 3, 7, 16, 34, 3, 7, 16, 34, 3, 7, 16, 34, 3},
        {15, 16, 34, 3, 15, 16, 34, 3, 15, 16, 34, 3, 15, 16, 34, 3},
        {23, 15, 42, 3, 23, 15, 42, 3, 23, 15, 42, 3, 23, 15, 42, 3},
        {31, 15, 42, 3, 31, 15, 42, 3, 31, 15, 42, 3, 31, 15, 42, 3}
    };
    /**
     * onKey never starts skill 2; updateSkill moves to it when skill 1 ends with combF at 2.
     */
    byte[] skill2FramesA = {1, 3, 4, 5};
    byte[] skill3FramesA = {0, 3, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16};
    /**
     * Length 11: skill 4 strikes at attF 7, shakes through 9 and ends at 11.
     */
    byte[] skill4FramesA = {0, 1, 2, 3, 5, 7, 9, 11, 12, 13, 14};
    /**
     * Length 15: skill 5 strikes at attF 8, 9 and 10 and ends at 15.
     */
    byte[] skill5FramesA = {0, 2, 4, 5, 6, 7, 9, 11, 16, 25, 34, 40, 44, 46, 47};
    /**
     * 43 entries, the longest weapon 0 timeline; skill 6 makes its last call to attackAt at attF
     * 40 and ends at 43.
     */
    byte[] skill6FramesA = {0, 1, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 20, 22, 24, 25, 27, 29, 30, 31, 33, 35, 36, 37, 38, 40, 42, 43, 44, 45, 46, 47, 48, 49, 51, 53, 55, 62, 73, 83, 87, 88, 89};

    // Weapon 2 data
    byte[] walkSequenceB = {1, 3, 5, 7};
    /**
     * 27 entries, so the weapon 1 combo can run up to attF 26 and ends on 27, after the shake
     * frames 22 and 23.
     */
    byte[] idleSequenceB = {0, 1, 2, 4, 6, 7, 8, 9, 10, 12, 14, 15, 16, 17, 18, 20, 22, 23, 24, 25, 26, 30, 33, 36, 39, 41, 42};
    byte[] skill1FramesB = {0, 1, 2, 3};
    /**
     * Same layout as skill1DetailsA, with this weapon's sprite and offsets per direction.
     */
    byte[][] skill1DetailsB = {
        {1, 22, 38, 3, 1, 22, 38, 3, 1, 22, 38, 3, 1, 22, 38, 3},
        {7, 16, 34, 3, 7, 16, 34, 3, 7, 16, 34, 3, 7, 16, 34, 3},
        {13, 32, 42, 3, 13, 32, 42, 3, 13, 32, 42, 3, 13, 32, 42, 3},
        {19, 16, 42, 3, 19, 16, 42, 3, 19, 16, 42, 3, 19, 16, 42, 3}
    };
    byte[] skill2FramesB = {1, 5, 7, 8};
    /**
     * 20 entries: weapon 1 skill 3 lands hits between attF 2 and 16 and ends at 20.
     */
    byte[] skill3FramesB = {0, 1, 4, 7, 8, 9, 10, 13, 17, 21, 26, 30, 33, 34, 35, 38, 43, 45, 46, 47};
    byte[] skill4FramesB = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    byte[] skill5FramesB = {0, 2, 4, 5, 9, 12, 19, 27, 35, 43, 46, 50, 52, 53};
    /**
     * 34 entries: skill 6 launches projectiles at attF 14, 18 and 22, strikes from 28 to 32 and
     * ends at 34.
     */
    byte[] skill6FramesB = {0, 1, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 20, 23, 25, 26, 27, 30, 32, 33, 34, 37, 39, 40, 41, 42, 43, 44, 45, 48, 54, 58, 59, 60};

    /**
     * Buff index 0 to 3 whose icon drawGuard shows; it rotates among the buffs whose timers are
     * running.
     */
    int guard_index = 0;

    /**
     * Loads the current weapon's assets at once, so GameConfig.weaponType must already be set.
     */
    public CharacterController(GameWorld player, GameCanvas resources) {
        this.player = player;
        this.resources = resources;
        loadAssets();
    }

    /**
     * Loads sprites, the walk and idle frame tables and one detail file per direction for
     * GameConfig.weaponType, then clamps hp, mp and rage to their maxima. A weapon type other than
     * 0 or 1 loads nothing but still calls finishLoading and clamps.
     */
    public void loadAssets() {
        // A loaded first walk sprite means an earlier weapon's images are still in memory, so both
        // sets are released before the arrays are refilled.
        if (walkImages[0] != null)  {
            resources.releaseImages(walkImages);         resources.releaseImages(attackImages);
        }
        
        if (GameConfig.weaponType == 0) { 
            resources.loadImageRange(walkImages, "char/char_1", 0, 15, null);
            resources.loadImageRange(attackImages, "char/Achar_1", 0, 79, null);
            walkHoldF = walkSequenceA;
            // Direction i in 0..3 gets its own file, named by direction and by weapon number,
            // which is weaponType + 1.
            for (int i = 0; i < walkDetails.length; i++) walkDetails[i] = resources.readResourceBytes("/act_data/walk_detail_" + i + "_1.dat");
            attackHoldF = idleSequence;
            for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_1.dat");
        }
        else if (GameConfig.weaponType == 1) { 
            resources.loadImageRange(walkImages, "char/char_2", 0, 15, null);
            resources.loadImageRange(attackImages, "char/Achar_2", 0, 77, null);
            walkHoldF = walkSequenceB;
            for (int i = 0; i < walkDetails.length; i++) walkDetails[i] = resources.readResourceBytes("/act_data/walk_detail_" + i + "_2.dat");
            attackHoldF = idleSequenceB;
            for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_2.dat");
        }
        resources.finishLoading();
        // Clamp after loading, e.g. hp 250 with maxHp 200 becomes 200.
        if (GameConfig.hp > GameConfig.maxHp) GameConfig.hp = GameConfig.maxHp;
        if (GameConfig.mp > GameConfig.maxMp) GameConfig.mp = GameConfig.maxMp;
        if (GameConfig.rage > GameConfig.maxRage) GameConfig.rage =  GameConfig.maxRage;
    }

    /**
     * Releases both sprite sets and drops every frame table reference. Afterwards these fields are
     * null, so loadAssets, the draw methods and the skill code can't run on this instance again.
     */
    void unloadAssets() {
        resources.releaseImages(walkImages);
        resources.releaseImages(attackImages); 
        attackImages = null; walkImages = null;
        walkHoldF = null; walkDetails = null; attackHoldF = null; attackDetails = null;
    }

    /**
     * Charges the cost of skillId and, if it is paid, points attackHoldF and attackDetails at that
     * skill's timeline. On failure it clears attF and skillId and returns false, leaving the old
     * frame tables for the caller to replace.
     */
    private boolean initSkillFrames() {
    System.out.println("===>" + skillId);
    // Skill 6 costs no MP: it needs a full rage gauge, and starting it empties the gauge.
    if (skillId == 6) { if (player.rageFull != 1) { attF = 0; skillId = 0; return false; }
        
        GameConfig.rage = 0;    // 能量歸零
        player.rageFull = 0;    // 解除狀態
    }
    else {
        // The cost index is weaponType * 5 + skillId - 1. For weapon 1 and skill 3 that is 7, a
        // cost of 15, so with mp 14 the check 14 - 15 >= 0 fails and nothing is charged.
        if (GameConfig.mp - skillMpCost[GameConfig.weaponType * 5 + skillId - 1] >= 0)
            GameConfig.mp -= skillMpCost[GameConfig.weaponType * 5 + skillId - 1];
        else { attF = 0; skillId = 0; return false; }
    }
    
    if (GameConfig.weaponType == 0) {
        switch (skillId) {
            // The skill-end code later replaces these row references rather than writing into
            // them, so the skill 1 tables stay intact.
            case 1: attackHoldF = skill1FramesA; for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = skill1DetailsA[i]; break;
            case 2: attackHoldF = skill2FramesA;
                // Skills 2 to 6 read one detail file per direction, named by skill number,
                // direction and weapon number.
                for (int i = 0;i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill2_detail_" + i + "_1.dat"); break;
            case 3: attackHoldF = skill3FramesA;
                for (int i = 0;i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill3_detail_" + i + "_1.dat"); break;
            case 4: attackHoldF = skill4FramesA;
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill4_detail_" + i + "_1.dat"); break;
            case 5: attackHoldF = skill5FramesA;
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill5_detail_" + i + "_1.dat"); break;
            case 6: attackHoldF = skill6FramesA;
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill6_detail_" + i + "_1.dat"); break;
            default: break;
        }
    }
    else if (GameConfig.weaponType == 1) {
        switch (skillId) {
            case 1: attackHoldF = skill1FramesB; for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = skill1DetailsB[i]; break;
            case 2: attackHoldF = skill2FramesB;
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill2_detail_" + i + "_2.dat"); break;
            case 3: attackHoldF = skill3FramesB;
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill3_detail_" + i + "_2.dat"); break;
            case 4: attackHoldF = skill4FramesB;
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill4_detail_" + i + "_2.dat"); break;
            case 5: attackHoldF = skill5FramesB;
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill5_detail_" + i + "_2.dat"); break;
            case 6: attackHoldF = skill6FramesB;
                for (int i = 0;i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/skill6_detail_" + i + "_2.dat");  break;
            default: break;
        }
    }
    return true;
}

    /**
     * Advances one tick: the weapon swap first, then at most one of the lose, win or retreat
     * sequence, the basic attack or the running skill, then the projectile and impact counters.
     * While a skill runs, the sequences and the attack pause until it ends.
     */
    public void update() {
        // Handle weapon switch
        if (switchW) {
            // Toggles between 0 and 1; any other value becomes 0.
            GameConfig.weaponType = (byte)(GameConfig.weaponType == 0 ? 1 : 0);
            // No swap sound in area types 0 and 6; the same check gates the dash sound of skill 1.
            if (GameConfig.areaType != 0 && GameConfig.areaType != 6) resources.soundManager.playTrack("skill6", false);
            // Reloading points attackHoldF and attackDetails back at the new weapon's idle tables,
            // whatever attF is.
            loadAssets();
            switchW = false;
        }
        
        // Execute animations
        if (skillId == 0) {
            // Lose lasts 11 ticks; it ends on the tick comTime reaches 11 and asks the world to
            // refresh.
            if (warLose) {
                comTime++;
                if (comTime > 10) {
                    warLose = false;  comTime = 0;  player.refresh = true;
                }
            }
            else if (warWinning) {
                comTime++;
                // Each win tick adds a twentieth of maxHp with no clamp, e.g. 10 per tick for
                // maxHp 200. On the 21st tick hp, mp and rage are set to their maxima and
                // reviveCount drops by one.
                GameConfig.hp += GameConfig.maxHp / 20;
                if (comTime > 20) {
                    warWinning = false;  comTime = 0;
                    GameConfig.reviveCount--;  GameConfig.hp = GameConfig.maxHp;  GameConfig.mp = GameConfig.maxMp; GameConfig.rage = GameConfig.maxRage;
                    player.refresh = true;
                    resources.soundManager.playTrack("war_back0", true);
                }
            }
            else if (runRetreat) {
                comTime++;
                // The village sound plays on tick 4, drawCharacter hides the character from tick
                // 5, and on tick 11 the quest state resets.
                if (comTime == 4) resources.soundManager.playTrack("back_vill", false);
                else if (comTime > 10) {
                    runRetreat = false;     comTime = 0;
                    // Clears quest progress and returns to the home map, adding pendingMoney to
                    // money before zeroing it.
                    player.questId = 0;    player.questName = "";    player.questStep = 0;    GameConfig.areaType = 0;
                    GameConfig.mapId = GameConfig.homeMapId;    GameConfig.money += player.pendingMoney;    GameConfig.stageProgress = 0;    
                    player.pendingMoney = 0;    player.killCount = 0;    player.questTimer = 0;
                    
                    // pendingAction chooses between a canvas state change and setting the world
                    // back to gameState 1.
                    if (resources.pendingAction) {
                        resources.changeState((short)3);
                    } else {
                        GameWorld.gameState = 1;
                        player.refresh = true;
                    }
                    // Returning here skips the projectile and impact counters for this tick.
                    return;
                }
            }
            else if (attacking || attackQueued) {
                // Only a queued or running basic attack advances here; with neither, this branch
                // does nothing.
                updateAttack();
            }
        }
        else updateSkill();
        
        // Runs after updateSkill, so a projectile launched this tick already moves once in the
        // same tick.
        if (sl_Time != 0) updateBeHitSlow();
        // An impact sets bh_part to 1 and this increment runs in the same call, so over successive
        // updates it reads 2, 3, 4, 5 and then 0; drawSkillSlow draws on 2 to 4.
        if (bh_part != 0) {
            bh_part++;
            if (bh_part > 5) bh_part = 0;
        }
    }

    /**
     * Only records intent for the next update. The attack key is ignored while a skill runs. Keys
     * '1', '3', '7' and '9' (codes 49, 51, 55, 57) start skills 3 to 6 without a cost check;
     * resetting attF also cuts short a running skill, and the new one is charged on its first
     * tick.
     */
    public void onKey(int keyCode) {
        // Attack
        if (keyCode == -5 || keyCode == '5') {
            if (skillId == 0) {
                attackQueued = true;
            }
        }
        // Skill 3
        else if (keyCode == 49) { attF = 0;  skillId = 3; }
        // Skill 4
        else if (keyCode == 51) { attF = 0;  skillId = 4; }
        // Skill 5
        else if (keyCode == 55) { attF = 0;  skillId = 5; }
        // Skill 6
        else if (keyCode == 57) { attF = 0; skillId = 6; }
    }

    // ==================== ATTACK ANIMATION ====================
    void updateAttack() {
        // Starting the attack uses up the press that queued it, so continuing the combo needs
        // another press.
        if (attF == 0) {
            attacking = true;
            attackQueued = false;
        }       
        
        // body  frame
        byte block = player.checkTile(player.direction, GameConfig.tileX, GameConfig.tileY);
        
        attF++;
        // Weapon 0 combo: hits at attF 2, 5, 11 and 17, and check frames 4, 10 and 16 where it
        // stops unless a press is pending. A press that arrives at attF 3, for example, is still
        // set at 4, so the combo goes on to the hit at 5.
        if (GameConfig.weaponType == 0) {
            // Hits clear attackQueued, so only a press made after a hit counts toward the next
            // check frame.
            if (attF == 2 || attF == 11) {
                player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 0, 0);
                // Tile values 0 and 3 let the character step forward; on any other value the hit
                // lands in place.
                if (block == 0 || block == 3) player.advance(player.direction, 1);

                if (attackQueued) {
                    attackQueued = false;
                }
            } 
            else if (attF == 5) {
                player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 0, 0);
                if (block == 0 || block == 3) player.advance(player.direction, 0);

                // Zeroing the half-step and map-half offsets puts the body back on its tile, since
                // drawing adds halfStepX * 8 to the tile position.
                player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                if (attackQueued) {
                    attackQueued = false;
                }
            }
            else if (attF == 17) {
                // Last weapon 0 hit: shake 3, then -3, then 0 over attF 17 to 19.
                if (block == 0 || block == 3) player.advance(player.direction, 0);
                player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                player.shakeX = 3;   player.shakeY = 3;
                player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 0);
            }
            else if (attF == 18 ) {          player.shakeX = -3;   player.shakeY = -3;    }
            else if (attF == 19) {          player.shakeX = 0;   player.shakeY = 0;    }
            else if (attF == 4 || attF == 10 || attF == 16) {
                // At attF 16 the fourth hit also needs comboUnlocked[2]; at 4, 10 and 16 the combo
                // otherwise stops unless a press came after the last hit.
                if (attF == 16 && GameConfig.comboUnlocked[2] == 0) {
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;
                                attF = 0;   attacking = false;  attackQueued = false;
                }
                else if (!attackQueued) {
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    attF = 0;   attacking = false;
                }
                
            }
            else if (attackHoldF.length <= attF) {
                // First true at attF 22, the length of idleSequence, after the final shake.
                player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;
                            attF = 0;   attacking = false;  attackQueued = false;
            }
        }
        else if (GameConfig.weaponType == 1) {
            // Weapon 1 combo: hits at attF 3, 9, 15 and 21, and check frames 8, 14 and 20, the
            // last one gated by comboUnlocked[3]. It shakes from 21 to 23 and ends at 27.
            if (attF == 3) {
                player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 0, 0);
                if (block == 0 || block == 3) player.advance(player.direction, 1);
                
                if (attackQueued) {
                    attackQueued = false;
                }
            }
            else if (attF == 9) {
                // From the second hit on, weapon 1 passes 1 as attackAt's fourth argument, where
                // the first hit passes 0.
                player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 0);
                if (block == 0 || block == 3) player.advance(player.direction, 0);
                player.mapHalfX = 0;  player.mapHalfY = 0;  player.halfStepX = 0;  player.halfStepY = 0;

                if (attackQueued) {
                    attackQueued = false;
                }
            }
            else if (attF == 15) { 
                // The half step started here is closed at attF 21 by advance with 0 and zeroed
                // offsets; stopping at check frame 20 zeroes them too.
                if (block == 0 || block == 3) player.advance(player.direction, 1);
                if (attackQueued) {
                    attackQueued = false;
                }
                player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 0);
            }
            else if (attF == 21) {
                if (block == 0 || block == 3) player.advance(player.direction, 0);
                player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                player.shakeX = 3;   player.shakeY = 3;
                player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 0);
            }
            else if (attF == 22) {      player.shakeX = -3;   player.shakeY = -3;    }
            else if (attF == 23) {      player.shakeX = 0;   player.shakeY = 0;    }
            else if (attF == 8 || attF == 14 || attF == 20) {
                // Same rule as weapon 0's check frames, with comboUnlocked[3] gating the fourth
                // hit.
                if (attF == 20 && GameConfig.comboUnlocked[3] == 0) {
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;
                    attF = 0;   attacking = false;  attackQueued = false;
                }
                else if (!attackQueued) {
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    attF = 0;   attacking = false;
                }
            }
            else if (attackHoldF.length <= attF) {
                // First true at attF 27, the length of idleSequenceB.
                player.mapHalfX = 0;  player.mapHalfY = 0;  player.halfStepX = 0;  player.halfStepY = 0;

                attF = 0;  attacking = false;  attackQueued = false;
            }
        }
    }

    // ==================== SKILL ANIMATION ====================
    void updateSkill() {
        // A skill's first update cancels the basic attack, clears any screen shake left by a skill
        // it cut short, and charges the cost. If the cost can't be paid, the idle frames replace
        // those of a skill it cut short, and nothing advances this tick.
        if (attF == 0) {
            attacking = false;
            attackQueued = false;
            player.shakeX = 0;   player.shakeY = 0;
            if (!initSkillFrames()) {
                attackHoldF = GameConfig.weaponType == 0 ? idleSequence : idleSequenceB;
                // The file number is weaponType + 1, matching the names loadAssets reads.
                for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_" + (GameConfig.weaponType + 1) + ".dat");
                // Returning before attF++ keeps attF at 0, and skillId is already 0, so the next
                // update takes the basic attack path again.
                return;
            }
        }
        
        
        // The tile ahead is checked once per tick, before attF advances, and reused by every step
        // below.
        byte block = player.checkTile(player.direction, GameConfig.tileX, GameConfig.tileY);
        
        // Each skill below acts on fixed attF values and ends on the first tick attF reaches
        // attackHoldF.length, restoring the idle tables and clearing attF and skillId.
        attF++;
        if (GameConfig.weaponType == 0) {
            if (skillId == 1) {
                // Skill 1 is a 4-tick dash: a sound at 1 and calls to advance at 2, 3 and 4, with
                // the offsets zeroed after each call that passes 0.
                if (attF == 1) { if (GameConfig.areaType != 0 && GameConfig.areaType != 6) resources.soundManager.playTrack("dash", false); }
                else if (attF == 2) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                }
                else if (attF == 3) { if (block == 0 || block == 3) player.advance(player.direction, 1); }
                else if (attF >= attackHoldF.length) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    // combF 2 chains straight into skill 2. attF 0 makes the next update charge
                    // skill 2 and load its tables, so skill 1's tables stay in place until then.
                    if (combF == 2) {
                        attF = 0;   skillId = 2;  combF = 0;
                    }
                    else {
                        attackHoldF = idleSequence;
                        for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_1.dat");
                        attF = 0;   skillId = 0;
                    }
                }
            }
            else if (skillId == 2) {
                // Skill 2 steps and hits at attF 1 and 2, takes a final step at 3 and ends at 4.
                if (attF == 1) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 1);
                }
                else if (attF == 2) {
                    if (block == 0 || block == 3) player.advance(player.direction, 1);
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 1);
                }
                else if (attF == 3) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequence;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_1.dat");
                    attF = 0;   skillId = 0;
                }
            }
            else if (skillId == 3) {
                // Skill 3 plays a sound at attF 4, launches a projectile from the character's own
                // tile at 5 and ends at 12.
                if (attF == 4) resources.soundManager.playTrack("a0_skill1", false);
                else if (attF == 5) { st_lx = GameConfig.tileX;  st_ly = GameConfig.tileY;  sl_Time = 1;  sl_Dir = player.direction;  sl_Skill = skillId; }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequence;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_1.dat");
                    attF = 0;   skillId = 0;
                }
            }
            else if (skillId == 4) {
                // Skill 4 plays a sound at attF 5, strikes once at 7 with shake 3, -3 and 0 over 7
                // to 9, and ends at 11.
                if (attF == 5) resources.soundManager.playTrack("ch_ham", false);
                else if (attF == 7) {
                    player.shakeX = 3;   player.shakeY = 3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 3);
                }
                else if (attF == 8) {         player.shakeX = -3;   player.shakeY = -3;    }
                 else if (attF == 9) {       player.shakeX = 0;    player.shakeY = 0;     }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequence;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_1.dat");
                    attF = 0;   skillId = 0;
                }
            }
            else if (skillId == 5) {
                // Skill 5 plays a sound at attF 2, strikes at 8, 9 and 10 with alternating shake
                // that settles at 12, and ends at 15.
                if (attF == 2) resources.soundManager.playTrack("back_vill", false);
                else if (attF == 8) {
                    player.shakeX = 3;    player.shakeY = 3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 4);
                    resources.soundManager.playTrack("boom", false);
                }
                else if (attF == 9) {
                    player.shakeX = -3;   player.shakeY = -3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 4);
                }
                else if (attF == 10) {
                    player.shakeX = 3;    player.shakeY = 3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 4);
                    resources.soundManager.playTrack("boom", false);
                }
                else if (attF == 11) {
                    player.shakeX = -3;   player.shakeY = -3;
                }
                else if (attF == 12) {
                    player.shakeX = 0;    player.shakeY = 0;
                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequence;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_1.dat");
                    attF = 0;                skillId = 0;
                }
            }
            else if (skillId == 6) {
                // Skill 6 plays sounds at attF 2, 6 and 9, hits while stepping at 13, 16, 20 and
                // 25, and hits with shake at 36 and 37. A final attackAt with last argument 6
                // comes at 40, and the skill ends at 43. applyDamage ignores every hit while
                // skillId is 6.
                if (attF == 2 || attF == 6) { resources.soundManager.playTrack("skill6", false); }
                else if (attF == 9) resources.soundManager.playTrack("ch_ham", false);
                else if (attF == 13 || attF == 20) {
                    if (block == 0 || block == 3) player.advance(player.direction, 1);
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 5);
                }
                else if (attF == 16 || attF == 25) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 5);
                }
                else if (attF == 36) {
                    player.shakeX = -3;    player.shakeY = -3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 5);
                    resources.soundManager.playTrack("boom", false);
                }
                else if (attF == 37) {
                    player.shakeX = 3;    player.shakeY = 3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 5);
                }
                else if (attF == 38) {
                    player.shakeX = 0;    player.shakeY = 0;
                    resources.soundManager.playTrack("boom", false);
                }
                else if (attF == 40) {
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 6);
                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequence;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_1.dat");
                    attF = 0;  skillId = 0;
                }
            }
        }
        else if (GameConfig.weaponType == 1) {
            if (skillId == 1) {
                    // Same dash as weapon 0's skill 1, ending at attF 4 with skill1FramesB.
                    if (attF == 1) { if (GameConfig.areaType != 0 && GameConfig.areaType != 6) resources.soundManager.playTrack("dash", false); }
                    else if (attF == 2) {
                        if (block == 0 || block == 3) player.advance(player.direction, 0);
                        player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    }
                    else if (attF == 3) { if (block == 0 || block == 3) player.advance(player.direction, 1); }
                    else if (attF >= attackHoldF.length) {
                        if (block == 0 || block == 3) player.advance(player.direction, 0);
                        player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                        if (combF == 2) {
                            attF = 0;   skillId = 2;  combF = 0;
                        }
                        else {
                            attackHoldF = idleSequenceB;
                            for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_2.dat");
                            attF = 0;   skillId = 0;
                        }
                    }
            }
            else if (skillId == 2) {
                // Same steps and hits as weapon 0's skill 2; skill2FramesB also ends it at attF 4.
                if (attF == 1) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 1);
                }
                else if (attF == 2) {
                    if (block == 0 || block == 3) player.advance(player.direction, 1);
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 1);
                }
                else if (attF == 3) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequenceB;
                    for (int i = 0;i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_2.dat");
                    attF = 0;   skillId = 0;
                }
            }
            else if (skillId == 3) {
                // Weapon 1 skill 3 hits at attF 2, 7, 9, 11, 15 and 16 with steps, shakes from 16
                // to 18 and ends at 20.
                if (attF == 2) {
                    if (block == 0 || block == 3) player.advance(player.direction, 1);
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 0, 2);
                }
                else if (attF == 7 || attF == 15) {
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 0, 2);
                }
                else if (attF == 9 || attF == 11) {
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 0, 2);
                }
                else if (attF == 16) {
                    player.shakeX = -3;   player.shakeY = -3;
                    if (block == 0 || block == 3) player.advance(player.direction, 1);
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 0, 2);
                }
                else if (attF == 17) {
                    player.shakeX = 3;    player.shakeY = 3;
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                }
                else if (attF == 18) {
                    player.shakeX = 0;    player.shakeY = 0;
                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequenceB;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_2.dat");
                    attF = 0;  skillId = 0;
                }
            }
            else if (skillId == 4) {
                // Skill 4 strikes at attF 4 and 6, shaking -3 and 3 over 4 to 7 and settling at 8;
                // it ends at 12.
                if (attF == 4 || attF == 6) {
                    player.shakeX = -3;   player.shakeY = -3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 2, 3);
                }
                else if (attF == 5 || attF == 7) {
                    player.shakeX = 3;    player.shakeY = 3;
                }
                else if (attF == 8) {
                    player.shakeX = 0;    player.shakeY = 0;
                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequenceB;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_2.dat");
                    attF = 0;   skillId = 0;
                }
            }
            else if (skillId == 5) {
                // Skill 5 plays a sound at attF 4, strikes with a sound at 6 and 8, returns the
                // shake to 0 at 10 and ends at 14.
                if (attF == 4) resources.soundManager.playTrack("a0_skill1", false);
                else if (attF == 6 || attF == 8) {
                    player.shakeX = 3;    player.shakeY = 3;
                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 4);
                    resources.soundManager.playTrack("boom", false);
                }
                else if (attF == 7 || attF == 9) {
                    player.shakeX = -3;   player.shakeY = -3;
                }
                else if (attF == 10) {
                    player.shakeX = 0;    player.shakeY = 0;
                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequenceB;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_2.dat");
                    attF = 0;   skillId = 0;
                }
            }
            else if (skillId == 6) {
                // Launches three projectiles, at attF 14, 18 and 22. Each moves three tiles and
                // strikes three ticks after launch: one launched at 14 strikes at 17, before the
                // next launch at 18. Something in the way makes it strike sooner.
                if (attF == 2 || attF == 6) resources.soundManager.playTrack("skill6", false);
                else if (attF == 9) resources.soundManager.playTrack("ch_ham", false);
                else if (attF == 14 || attF == 18 || attF == 22) {
                    st_lx = GameConfig.tileX;   st_ly = GameConfig.tileY;    sl_Time = 1;    sl_Dir = player.direction;    sl_Skill = skillId;
                }
                else if (attF == 28 || attF == 29 || attF == 30 || attF == 31 || attF == 32) {
                    // Five ticks of stepping strikes from attF 28 to 32, with alternating shake
                    // that ends level at 32; the skill then ends at 34.
                    if (block == 0 || block == 3) player.advance(player.direction, 0);
                    player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;

                    player.attackAt(player.direction, GameConfig.tileX, GameConfig.tileY, 1, 5);
                    
                    if (attF == 28 || attF == 30) {
                        player.shakeX = -3;   player.shakeY = -3;
                        resources.soundManager.playTrack("boom", false);
                    }
                    else if (attF == 29 || attF == 31) {
                        player.shakeX = 3;    player.shakeY = 3;
                    }
                    else if (attF == 32) {
                        player.shakeX = 0;    player.shakeY = 0;
                    }
                }
                else if (attF >= attackHoldF.length) {
                    attackHoldF = idleSequenceB;
                    for (int i = 0; i < attackDetails.length; i++) attackDetails[i] = resources.readResourceBytes("/act_data/detail_" + i + "_2.dat");
                    attF = 0;  skillId = 0;
                }
            }
        }
    }
    

    // ==================== PROJECTILE ANIMATION ====================
    // Moves the projectile one tile per tick until it hits something or runs out of time
    void updateBeHitSlow() {
        // Counting first means that on the launch tick the value is already 2 here.
        sl_Time++;
        // Before each move, an obstacle or opponent found from the current tile in the flight
        // direction makes it strike at once.
        if ((player.obstacles != null && player.obstacles.isBlocked(sl_Dir, st_lx, st_ly)) || (player.opponent != null && player.opponent.findAt(sl_Dir, st_lx, st_ly) != null)) {
            // The damage arguments follow the weapon held when it strikes.
            if (GameConfig.weaponType == 0) player.attackAt(sl_Dir, st_lx, st_ly, 2, 1);
            else if (GameConfig.weaponType == 1) player.attackAt(sl_Dir, st_lx, st_ly, 0, 1);
            // Records the impact spot for drawSkillSlow. Clearing sl_Time stops update calling
            // this method, and bh_part 1 starts the impact effect.
            bh_X = st_lx;    bh_Y = st_ly;
            sl_Time = 0;
            bh_part = 1;
            return;
        }
        // sl_Time starts at 1. Launched by skill 3 the projectile moves while sl_Time is 2 to 6,
        // five tiles, and strikes where it stands at 7. Launched by skill 6 it moves three tiles and
        // strikes at 5. Another skill started meanwhile changes neither.
        if (sl_Skill == 3) {         if (sl_Time > 6) {
            if (GameConfig.weaponType == 0) player.attackAt(sl_Dir, st_lx, st_ly, 2, 1);
            else if (GameConfig.weaponType == 1) player.attackAt(sl_Dir, st_lx, st_ly, 0, 1);
            bh_X = st_lx;    bh_Y = st_ly;
            sl_Time = 0;
            bh_part = 1;
            return;
        }   }
        else if (sl_Skill == 6) {    if (sl_Time > 4) {
            if (GameConfig.weaponType == 0) player.attackAt(sl_Dir, st_lx, st_ly, 2, 1);
            else if (GameConfig.weaponType == 1) player.attackAt(sl_Dir, st_lx, st_ly, 0, 1);
            bh_X = st_lx;    bh_Y = st_ly;
            sl_Time = 0;
            bh_part = 1;
            return;
        }   }
        // Directions 0 and 1 change the row by +1 and -1, and 2 and 3 change the column by -1 and
        // +1; any other value leaves the projectile where it is.
        switch (sl_Dir) {
            case 0: st_ly++; break;
            case 1: st_ly--; break;
            case 2: st_lx--; break;
            case 3: st_lx++; break;
        }
    }

    // ==================== DAMAGE & BE-HIT ====================
    byte hitTime;
    /**
     * Hits are ignored while buff timer 2 runs, during the three sequences and during skill 6.
     * Otherwise damage is at least 1, unless damageEnabled is 0, which makes every hit 0. Type 1
     * also pushes the character one step along dir when the tile allows.
     */
    public void applyDamage(short damage, int dir, int damageType) {
        if (GameConfig.buffTimers[2] > 0 || warWinning || warLose || runRetreat || skillId == 6) return;
        if (damageType == 1) {
            byte block = player.checkTile((byte)dir, GameConfig.tileX, GameConfig.tileY);
            if (block == 0 || block == 3) {
                player.advance(dir, 0);
                player.mapHalfX = 0;   player.mapHalfY = 0;   player.halfStepX = 0;   player.halfStepY = 0;
            }
        }
        // Starts the rising damage number, which drawHit then counts on.
        hitTime = 1;
        // Raised to 1 first, so even a 0 or negative hit costs hp while damage is enabled.
        if (damage < 1) damage = 1;
        if (GameConfig.damageEnabled == 0) damage = 0;
        damageValue = damage;
        GameConfig.hp -= damage;

        // Each hit adds one rage until the gauge is full: at 99, a hit makes 100, which sets
        // rageFull and caps the gauge at 100.
        if (skillId != 6 && player.rageFull == 0) { GameConfig.rage++;      if (GameConfig.rage > 99) { player.rageFull = 1;  GameConfig.rage = 100; } }

        // Only a negative result marks death; hp landing exactly on 0 leaves dead false.
        if (GameConfig.hp < 0) {
            GameConfig.hp = 0;
            player.dead = true;
        }
        else resources.soundManager.syncMute();
    }

    // ==================== DRAW ====================
    public void drawBody(Graphics g) {
        // Draws the buff display when any of the four buff timers runs, outside gameStates 3 and
        // 4. drawGuard relies on this check, since its search needs one active buff.
        if (GameWorld.gameState != 3 && GameWorld.gameState != 4 &&
                (GameConfig.buffTimers[0] > 0 || GameConfig.buffTimers[1] > 0 || GameConfig.buffTimers[2] > 0 || GameConfig.buffTimers[3] > 0)) {
            drawGuard(g);
        }
        // Draws the detail entries that belong to walkFrame, from one past walkHoldF[walkFrame -
        // 1] up to walkHoldF[walkFrame]. With walkSequenceA and walkFrame 2 that is entries 4 and
        // 5, bytes 16 to 23 of the direction's row.
        int i = 0;
        if (player.walkFrame != 0) i = walkHoldF[player.walkFrame - 1] + 1;
        for (; i <= walkHoldF[player.walkFrame]; i++) {
            // Each entry subtracts its x and y offsets from a point built from the origin, the
            // shake, 16 px per view tile and 8 px per half step, with a fixed 8 px more on y.
            GameUtil.drawImage(g, walkImages[walkDetails[player.direction][i * 4]],
                    GameConfig.originX + player.shakeX - walkDetails[player.direction][i * 4 + 1] + player.viewTileX * 16 + player.halfStepX * 8,
                    player.originY + player.shakeY - walkDetails[player.direction][i * 4 + 2] + 8 + player.viewTileY * 16 + player.halfStepY * 8, 0);
        }
        // Drawing, not update, advances the damage number, so it moves one step per draw call.
        if (hitTime > 0) drawHit(g);
    }

    /**
     * Draws the attack, skill or idle pose for attF from attackHoldF and attackDetails, in the
     * same way drawBody draws walking.
     */
    public void drawCharacter(Graphics g) {
        // guard
        if (GameWorld.gameState != 3 && GameWorld.gameState != 4 &&            (GameConfig.buffTimers[0] > 0 || GameConfig.buffTimers[1] > 0 || GameConfig.buffTimers[2] > 0 || GameConfig.buffTimers[3] > 0)) {
            drawGuard(g);
        }
        
        int i = 0;
        // With idleSequence at attF 2, for example, entries 2 and 3 are drawn, since entry 1 ends
        // frame 1.
        if (attF != 0) i = attackHoldF[attF - 1] + 1;
        
        // The character blinks during the win sequence, drawn only on even comTime, and disappears
        // from retreat tick 5 on.
        if ((!warWinning || (warWinning && comTime % 2 == 0)) &&
                (!runRetreat || (runRetreat && comTime < 5))) {
            for (; i <= attackHoldF[attF]; i++) {
                // Kind byte 2 takes the sprite from the world's effect images; any other value
                // takes it from this weapon's attack sprites.
                if (attackDetails[player.direction][i * 4 + 3] == 2)
                    GameUtil.drawImage(g, player.effectImages[attackDetails[player.direction][i * 4]],
                            GameConfig.originX + player.shakeX - attackDetails[player.direction][i * 4 + 1] + player.viewTileX * 16 + player.halfStepX * 8,
                            player.originY + player.shakeY - attackDetails[player.direction][i * 4 + 2] + 8 + player.viewTileY * 16 + player.halfStepY * 8, 0);
                else
                    GameUtil.drawImage(g, attackImages[attackDetails[player.direction][i * 4]],
                            GameConfig.originX + player.shakeX - attackDetails[player.direction][i * 4 + 1] + player.viewTileX * 16 + player.halfStepX * 8,
                            player.originY + player.shakeY - attackDetails[player.direction][i * 4 + 2] + 8 + player.viewTileY * 16 + player.halfStepY * 8, 0);
            }
        }
        
        
        if (hitTime > 0) drawHit(g);
    }

    /**
     * Draws the flying projectile at world tile (worldX, worldY), subtracting the sprite's offsets
     * and 16 px per tile from cameraX + 5 and cameraY. With worldX equal to cameraX + 5, x becomes
     * originX + shakeX - x + mapHalfX * 8. It follows sl_Skill alone, which the code here sets to
     * 3 for weapon 0's skill 3 and to 6 for weapon 1's skill 6.
     */
    public void drawSkillEffect(Graphics g, int worldX, int worldY) {
    int i = 0, x = 0, y = 0;
    System.out.println("skill_check = " + skillId);
    if (sl_Skill == 3) {
        // Three values per direction: sprite index, x offset and y offset; sl_Dir 2 reads 54, 20
        // and 45.
        short[] v = {52, 29, 20, 53, 29, 32, 54, 20, 45, 55, 20, 45};
        i = v[sl_Dir * 3];
        x = v[sl_Dir * 3 + 1];
        y = v[sl_Dir * 3 + 2];
        GameUtil.drawImage(g, attackImages[i], GameConfig.originX + player.shakeX - x - 16 * (player.cameraX + 5) + 16 * worldX
                + player.mapHalfX * 8, player.originY + player.shakeY - y - 16 * player.cameraY + 16 * worldY + player.mapHalfY * 8 + 8, 0);
    }
    else if (sl_Skill == 6) {        switch (sl_Dir) {
            case 0:     x = 9;      y = 5;      break;
            case 1:        x = 9;     y = 46;    break;
            case 2:       x = 29;    y = 23;       break;
            case 3:        x = -12;  y = 23;     break;
            default:
                break;
        }
            // Sprite slot 51 for every direction, with only the offsets changing; a direction
            // outside 0 to 3 keeps both offsets at 0.
            GameUtil.drawImage(g, attackImages[51], GameConfig.originX + player.shakeX - x - 16 * (player.cameraX + 5) + 16 * worldX
                + player.mapHalfX * 8, player.originY + player.shakeY - y - 16 * player.cameraY + 16 * worldY + player.mapHalfY * 8 + 8, 0);
    }
}


    /**
     * Impact layout as triples of effect image index, x offset and y offset. The first three
     * triples are the main layer for bh_part 2, 3 and 4; the last two are an extra layer for parts
     * 3 and 4.
     */
    byte[] sl_xy_pos = {
            5, 19, 30, 6, 11, 23, 11, 9, 23,
            9, 35, 32, 8, 62, 48
        };
        /**
         * A third layer, one triple each for bh_part 3 and 4.
         */
        byte[] sl_xy_pos_2 = {
            12, 88, 95, 13, 97, 98
        };
    /**
     * Draws the impact at tile (bh_X, bh_Y), placed relative to the scroll and camera. bh_part 3,
     * for example, reads sl_xy_pos[3..5], sl_xy_pos[9..11] and sl_xy_pos_2[0..2]; parts 1 and 5
     * draw nothing.
     */
    void drawSkillSlow(Graphics g) {
        if (bh_part == 2 || bh_part == 3 || bh_part == 4)
            GameUtil.drawImage(g, player.effectImages[sl_xy_pos[(bh_part - 2) * 3]],
                    GameConfig.originX + player.shakeX - sl_xy_pos[(bh_part - 2) * 3 + 1] - 16 * player.cameraX + 16 * (bh_X - player.scrollTileX) + player.mapHalfX * 8,
                    player.originY + player.shakeY - sl_xy_pos[(bh_part - 2) * 3 + 2] - 16 * player.cameraY + 16 * (bh_Y - player.scrollTileY) + player.mapHalfY * 8 + 8, 0);
        if (bh_part == 3 || bh_part == 4) {
            GameUtil.drawImage(g, player.effectImages[sl_xy_pos[(bh_part - 3) * 3 + 9]],
                    GameConfig.originX + player.shakeX - sl_xy_pos[(bh_part - 3) * 3 + 10] - 16 * player.cameraX + 16 * (bh_X - player.scrollTileX) + player.mapHalfX * 8,
                    player.originY + player.shakeY - sl_xy_pos[(bh_part - 3) * 3 + 11] - 16 * player.cameraY + 16 * (bh_Y - player.scrollTileY) + player.mapHalfY * 8 + 8, 0);
            GameUtil.drawImage(g, player.effectImages[sl_xy_pos_2[(bh_part - 3) * 3]],
                    GameConfig.originX + player.shakeX - sl_xy_pos_2[(bh_part - 3) * 3 + 1] - 16 * player.cameraX + 16 * (bh_X - player.scrollTileX) + player.mapHalfX * 8,
                    player.originY + player.shakeY - sl_xy_pos_2[(bh_part - 3) * 3 + 2] - 16 * player.cameraY + 16 * (bh_Y - player.scrollTileY) + player.mapHalfY * 8 + 8, 0);
        }
    }
    /**
     * Floats damageValue up 5 px per call, starting 40 px above the base point when hitTime goes
     * from 1 to 2. After the call where hitTime reaches 6 (60 px), both values reset, so the
     * number shows on five draw calls.
     */
    void drawHit(Graphics g) {
        hitTime++;
        GameUtil.drawNumber(g, player.itemManager.digitImages[7],
                damageValue, GameConfig.originX + player.shakeX + player.viewTileX * 16 + player.halfStepX * 8 + 13,
                player.originY + player.shakeY + 8 + player.viewTileY * 16 + player.halfStepY * 8 - 30 - hitTime * 5, 10, 12, 0, -1);
        if (hitTime > 5) {
            hitTime = 0;
            damageValue = 0;
        }
    }

    /**
     * Draws buffImages[4] and, above it, the icon of one active buff, switching icons every 8
     * frames and blinking while any running timer is at 1 or 2.
     */
    void drawGuard(Graphics g) {
        // On frames where frameCount % 8 is 1, moves to the next buff index whose timer is above
        // 0, wrapping from 3 to 0. The loop needs at least one active timer, which drawBody and
        // drawCharacter check before calling. For example, guard_index 3 with only buff 1 active
        // steps to 0 and then to 1.
        if (player.frameCount % 8 == 1) {
            int currIdx = guard_index;
            do {
                currIdx++;
                if (currIdx > 3) currIdx = 0;
            } while (GameConfig.buffTimers[currIdx] <= 0);
            guard_index = currIdx;
        }
        // On every third frame, drawing is skipped if any running timer is down to 1 or 2, which
        // makes the display blink.
        if (player.frameCount % 3 == 0) {
            if ((GameConfig.buffTimers[0] > 0 && GameConfig.buffTimers[0] < 3) || (GameConfig.buffTimers[1] > 0 && GameConfig.buffTimers[1] < 3) ||
                (GameConfig.buffTimers[2] > 0 && GameConfig.buffTimers[2] < 3) || (GameConfig.buffTimers[3] > 0 && GameConfig.buffTimers[3] < 3)) return;
        }
        GameUtil.drawImage(g, player.buffImages[4],
                GameConfig.originX + player.shakeX + player.viewTileX * 16 + player.halfStepX * 8 - 14,
                player.originY + player.shakeY + 8 + player.viewTileY * 16 + player.halfStepY * 8 - 10, 0);
        GameUtil.drawImage(g, player.buffImages[guard_index],
                GameConfig.originX + player.shakeX + player.viewTileX * 16 + player.halfStepX * 8 - 6,
                player.originY + player.shakeY + 8 + player.viewTileY * 16 + player.halfStepY * 8 - 50, 0);
    }

}
