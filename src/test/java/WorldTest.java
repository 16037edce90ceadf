/*
 * Drives the game world through key presses and direct state changes. The tests cover walking in
 * the village and out to the field, the attack combo, skills and their MP and rage costs,
 * projectiles, skills cut short, weapon switching, retreat and death. inField brings a running
 * game into the field with nothing in motion, and runSkill presses a skill key and waits for the
 * skill to start and then end. Tests read CharacterController's fields to see frames, skill ids
 * and the projectile's tile.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The village, the field and the player's fight.
 */
public class WorldTest extends GameTestBase {

    @Test
    public void arrowsWalkWallsStopAndTheExitLeadsToTheField() throws Exception {
        final GameWorld world = newGame();
        assertEquals(1, GameWorld.gameState);
        // A new game starts at column 7 in state 1, and -3 steps one column left, to 6.
        assertEquals(7, GameConfig.tileX);
        press(-3);
        assertEquals(6, GameConfig.tileX);
        // Nine presses are more than needed, and movement stops at row 2.
        for (int i = 0; i < 9; i++) {
            press(-1);
        }
        // Row 1 is wall but for the stores.
        assertEquals(2, GameConfig.tileY);
        press(-4);
        toField();
        assertEquals(2, GameWorld.gameState);
        assertEquals(1, GameConfig.areaType);
        // Entering the field sets areaType 1 and adds one alert.
        assertEquals(1, GameConfig.alertCount);
    }

    @Test
    public void selectRunsTheComboAndSkillsChargeTheirMp() throws Exception {
        GameWorld world = inField();
        final CharacterController c = world.characterController;
        // The combo counts as over once neither attacking nor attackQueued is set, and its frame
        // counter attF must be back at 0 by then.
        press(-5);
        assertTrue(c.attacking);
        waitUntil(new Condition() {
            public boolean holds() {
                return !c.attacking && !c.attackQueued;
            }
        }, 5);
        assertEquals(0, c.attF);

        // Keys 49, 51 and 55 (1, 3 and 7) start skills that cost 10, 20 and 25 MP. Each skill runs
        // to its end before its charge is checked.
        int[] keys = {49, 51, 55};
        int[] costs = {10, 20, 25};
        for (int i = 0; i < keys.length; i++) {
            int mp = GameConfig.mp;
            runSkill(c, keys[i]);
            assertEquals(mp - costs[i], GameConfig.mp);
        }
        // Too little MP: the skill is refused and nothing is charged.
        GameConfig.mp = 9;
        press(49);
        assertEquals(0, c.skillId);
        assertEquals(9, GameConfig.mp);
    }

    @Test
    public void skillSixNeedsFullRageAndEmptiesIt() throws Exception {
        GameWorld world = inField();
        CharacterController c = world.characterController;
        world.rageFull = 0;
        // Key 57 (9) is refused while rageFull is 0. With rageFull 1 and rage 100 it starts skill
        // 6, empties both rage and rageFull, and costs no MP.
        press(57);
        assertEquals(0, c.skillId);
        world.rageFull = 1;
        GameConfig.rage = 100;
        int mp = GameConfig.mp;
        game.keyPressed(57);
        ticks(2);
        assertEquals(6, c.skillId);
        assertEquals(0, GameConfig.rage);
        assertEquals(0, world.rageFull);
        assertEquals(mp, GameConfig.mp);
    }

    @Test
    public void skillThreesProjectileStopsAtAnObstacleAndHits() throws Exception {
        final GameWorld world = inField();
        final CharacterController c = world.characterController;
        // The field has a rock at (2, 9); the player starts at (6, 9).
        press(-3);
        // From column 5, key 49 fires a projectile that stops at (3, 9), the tile beside the rock,
        // and the skill's timer sl_Time is back at 0.
        assertEquals(5, GameConfig.tileX);
        game.keyPressed(49);
        waitUntil(new Condition() {
            public boolean holds() {
                return c.bh_part != 0;
            }
        }, 5);
        assertEquals(3, c.bh_X);
        assertEquals(9, c.bh_Y);
        assertEquals(0, c.sl_Time);
    }

    @Test
    public void aSkillCutShortLeavesNoFramesShakeOrProjectileBehind() throws Exception {
        final GameWorld world = inField();
        final CharacterController c = world.characterController;
        // Key 48 toggles the weapon, so it is pressed only when the weapon is not already type 0.
        if (GameConfig.weaponType != 0) {
            press(48);
        }
        // A refused skill brings back the idle frames, not those of the skill it cut short.
        game.keyPressed(55);
        waitUntil(new Condition() {
            public boolean holds() {
                return c.skillId == 5 && c.attF > 2;
            }
        }, 2);
        GameConfig.mp = 0;
        game.keyPressed(49);
        ticks(2);
        assertEquals(0, c.skillId);
        assertSame(c.idleSequence, c.attackHoldF);

        // A skill started while the screen shakes leaves it still.
        GameConfig.mp = GameConfig.maxMp;
        // Key 51 starts a skill that shakes the screen, and running key 49's skill once the
        // shaking has begun must set shakeX and shakeY back to 0.
        game.keyPressed(51);
        waitUntil(new Condition() {
            public boolean holds() {
                return world.shakeX != 0;
            }
        }, 3);
        runSkill(c, 49);
        assertEquals(0, world.shakeX);
        assertEquals(0, world.shakeY);

        // Skill 3's projectile strikes five tiles out though skill 4 has cut skill 3 short.
        waitUntil(new Condition() {
            public boolean holds() {
                return c.sl_Time == 0 && c.bh_part == 0;
            }
        }, 3);
        GameConfig.mp = GameConfig.maxMp;
        // The player is placed at (3, 9) and steps right to column 4. Key 49 fires, key 51 cuts
        // that skill short once sl_Time is set, and the projectile still lands at column 9, five
        // tiles out.
        GameConfig.tileX = 3;
        GameConfig.tileY = 9;
        press(-4);
        assertEquals(4, GameConfig.tileX);
        game.keyPressed(49);
        waitUntil(new Condition() {
            public boolean holds() {
                return c.sl_Time != 0;
            }
        }, 3);
        game.keyPressed(51);
        waitUntil(new Condition() {
            public boolean holds() {
                return c.bh_part != 0;
            }
        }, 5);
        assertEquals(9, c.bh_X);
    }

    @Test
    public void weaponSwitchLoadsTheOtherWeapon() throws Exception {
        GameWorld world = inField();
        CharacterController c = world.characterController;
        byte before = GameConfig.weaponType;
        press(48);
        assertEquals(before == 0 ? 1 : 0, GameConfig.weaponType);
        // After a switch the walk frames are walkSequenceB for weapon 1 and walkSequenceA
        // otherwise. Attack frame 77 is loaded in both cases, and frame 78 only for weapon 0.
        assertSame(GameConfig.weaponType == 1 ? c.walkSequenceB : c.walkSequenceA, c.walkHoldF);
        assertNotNull(c.attackImages[77]);
        assertEquals(GameConfig.weaponType == 1, c.attackImages[78] == null);
        // Switches back, since the weapon type is kept in static GameConfig and would carry into
        // later tests.
        press(48);
    }

    @Test
    public void retreatReturnsToTheVillageAndBanksTheMoney() throws Exception {
        final GameWorld world = inField();
        // Money won in the field waits in pendingMoney. Key 42 starts runRetreat, and back in
        // state 1 the 250 is added to the money and cleared, in area 0 at column 7.
        world.pendingMoney = 250;
        int money = GameConfig.money;
        press(42);
        assertTrue(world.characterController.runRetreat);
        waitUntil(new Condition() {
            public boolean holds() {
                return GameWorld.gameState == 1;
            }
        }, 5);
        ticks(2);
        assertEquals(0, GameConfig.areaType);
        assertEquals(money + 250, GameConfig.money);
        assertEquals(0, world.pendingMoney);
        assertEquals(7, GameConfig.tileX);
    }

    @Test
    public void deathRevivesOnceThenLosesToTheVillage() throws Exception {
        final GameWorld world = inField();
        final CharacterController c = world.characterController;
        // With one revive left and MP at 0, damage one above hp kills the player. The revive
        // refills hp, MP and rage to their maxima and keeps the player in the field.
        GameConfig.reviveCount = 1;
        GameConfig.mp = 0;
        c.applyDamage((short) (GameConfig.hp + 1), 0, 0);
        assertTrue(world.dead);
        waitUntil(new Condition() {
            public boolean holds() {
                return GameConfig.reviveCount == 0 && !c.warWinning;
            }
        }, 8);
        assertEquals(GameConfig.maxHp, GameConfig.hp);
        assertEquals(GameConfig.maxMp, GameConfig.mp);
        assertEquals(GameConfig.maxRage, GameConfig.rage);
        assertEquals(2, GameWorld.gameState);

        // A second death, with no revive left, returns the player to the village in area 0.
        c.applyDamage((short) (GameConfig.hp + 1), 0, 0);
        waitUntil(new Condition() {
            public boolean holds() {
                return GameWorld.gameState == 1;
            }
        }, 8);
        assertEquals(0, GameConfig.areaType);
    }

    /**
     * The field with the player on its start tile and nothing running.
     */
    GameWorld inField() throws Exception {
        startGame();
        // Reuses the world when one is showing and otherwise starts a new game, then waits until
        // it is not busy and neither a skill timer nor a projectile is running.
        final GameWorld world = currentScreen() instanceof GameWorld ? (GameWorld) currentScreen() : newGame();
        waitUntil(new Condition() {
            public boolean holds() {
                return !world.busy() && world.characterController.sl_Time == 0
                        && world.characterController.bh_part == 0;
            }
        }, 10);
        // Outside the field, the village is forced by setting area 0 and map 0 and marking the
        // world for refresh, then two ticks pass before walking out, so each test starts from the
        // field's start tile.
        if (GameWorld.gameState != 2) {
            GameConfig.areaType = 0;
            GameConfig.mapId = 0;
            world.refresh = true;
            ticks(2);
            toField();
        }
        // encounter is set to 99, and MP is filled so that any skill can be paid for.
        world.encounter = 99;
        GameConfig.mp = GameConfig.maxMp;
        return world;
    }

    /**
     * Waits up to 2 for skillId to become non-zero and then up to 10 for it to return to 0, so a
     * skill that is refused never meets the first wait.
     */
    static void runSkill(final CharacterController c, int key) throws Exception {
        game.keyPressed(key);
        waitUntil(new Condition() {
            public boolean holds() {
                return c.skillId != 0;
            }
        }, 2);
        waitUntil(new Condition() {
            public boolean holds() {
                return c.skillId == 0;
            }
        }, 10);
    }
}
