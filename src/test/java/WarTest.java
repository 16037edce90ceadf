/*
 * Checks territory wars. Flags hold each territory's side: 2 is the enemy, and 1 or 3 are the
 * player's side. Retreating with alerts pending makes the game choose an attack, which the war
 * screen fights at once. fight sets up territory 4 attacking 5 directly, and the tests check how a
 * wiped-out attacker or defender is written back into flags, unitKinds and unitStats. A last test
 * covers the case where no target can be chosen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WarTest extends GameTestBase {

    @Test
    public void retreatWithAlertFightsTheChosenAttack() throws Exception {
        newGame();
        toField();
        assertEquals(2, GameWorld.gameState);
        // Three alerts make the retreat start an attack, and all of them are spent once it is
        // fought.
        GameConfig.alertCount = 3;
        // One enemy territory that borders the player's side is left as the only one that can
        // attack, so the attack surely comes from it.
        int from = -1;
        // from becomes the first enemy territory, other than 23 and the locked slot, with a
        // neighbour in linkTable columns 2 to 5 held by side 1 or 3.
        for (int i = 0; i < GameConfig.flags.length; i++) {
            if (GameConfig.flags[i] != 2 || i == 23 || i == GameConfig.lockedSlot) {
                continue;
            }
            for (int j = 2; j < 6; j++) {
                byte next = GameConfig.flags[GameConfig.linkTable[i][j]];
                if (from < 0 && (next == 1 || next == 3)) {
                    from = i;
                }
            }
        }
        assertTrue(from >= 0);
        // Every other enemy territory is set to 0, so from is the only one able to attack.
        for (int i = 0; i < GameConfig.flags.length; i++) {
            if (GameConfig.flags[i] == 2 && i != from) {
                GameConfig.flags[i] = 0;
            }
        }
        byte[] flagsBefore = (byte[]) GameConfig.flags.clone();
        byte attackerKind = GameConfig.unitKinds[from];

        // Key 42 (*) retreats, and with alerts pending it picks the attack and records the
        // attacking and defending territories.
        press(42);
        byte attacker = game.attackerTerritory;
        byte defender = game.defenderTerritory;
        assertEquals(from, attacker);
        assertTrue(flagsBefore[defender] == 1 || flagsBefore[defender] == 3);

        WarScreen war = (WarScreen) waitForScreen(WarScreen.class);
        assertTrue(war.fought);
        assertEquals(attacker, war.attacker);
        assertEquals(defender, war.defender);
        assertFalse(game.pendingAction);
        assertEquals(0, GameConfig.alertCount);
        // The outcome depends on the fight. If the defender fell, the territory turns to 2 and
        // takes the attacker's unit kind; otherwise its flag is unchanged.
        if (war.fell == 1) {
            assertEquals(2, GameConfig.flags[defender]);
            assertEquals(attackerKind, GameConfig.unitKinds[defender]);
        } else {
            assertEquals(flagsBefore[defender], GameConfig.flags[defender]);
        }

        // After two ticks a key leaves the war screen and returns to the world in state 1.
        ticks(2);
        press(-5);
        waitForScreen(GameWorld.class);
        assertEquals(1, GameWorld.gameState);
    }

    /**
     * Sets up territory 4 (the enemy's) attacking territory 5 (the player's) and fights it.
     */
    static WarScreen fight(byte[] attackerRow, byte[] defenderRow) throws Exception {
        startGame();
        GameConfig.flags[4] = 2;
        GameConfig.flags[5] = 1;
        GameConfig.unitKinds[4] = 3;
        GameConfig.unitKinds[5] = 1;
        GameConfig.unitStats[4] = attackerRow;
        GameConfig.unitStats[5] = defenderRow;
        // pendingAction and both territories are set by hand, and the tests read the results
        // straight after construction, so the WarScreen constructor fights the war.
        game.pendingAction = true;
        game.attackerTerritory = 4;
        game.defenderTerritory = 5;
        return new WarScreen(game);
    }

    @Test
    public void wipedOutAttackerLeavesTheDefendersLines() throws Exception {
        // Unit rows hold lines in tens, so 30 stands for 300. A defenderAfter[0] below 300 shows
        // the defender lost lines while keeping territory 5.
        WarScreen war = fight(new byte[] {1, 1, 0, 0}, new byte[] {30, 10, 10, 10});
        assertEquals(0, war.attackerAfter[0]);
        assertEquals(0, war.fell);
        assertEquals(1, GameConfig.flags[5]);
        assertEquals(1, GameConfig.unitKinds[5]);
        // The lines the defender has left are stored back, in tens.
        assertTrue(war.defenderAfter[0] < 300);
        for (int i = 1; i < 4; i++) {
            assertEquals(war.defenderAfter[i] / 10, GameConfig.unitStats[5][i]);
        }
    }

    @Test
    public void wipedOutDefenderLosesTheTerritoryToTheAttackersKind() throws Exception {
        // With the rows swapped, the defender is wiped out. Territory 5 turns to 2 with the
        // attacker's kind 3 and takes the attacker's first stat, 30.
        WarScreen war = fight(new byte[] {30, 10, 10, 10}, new byte[] {1, 1, 0, 0});
        assertEquals(0, war.defenderAfter[0]);
        assertEquals(1, war.fell);
        assertEquals(2, GameConfig.flags[5]);
        assertEquals(3, GameConfig.unitKinds[5]);
        assertEquals(30, GameConfig.unitStats[5][0]);
    }

    @Test
    public void noTargetResetsReputationAndLeavesNothingPending() throws Exception {
        startGame();
        // With no alerts and alert level 0, chooseAttackTarget finds nothing. It returns false,
        // resets reputation from 5 to 0 and leaves nothing pending.
        GameConfig.alertCount = 0;
        GameConfig.alertLevel = 0;
        GameConfig.reputation = 5;
        game.pendingAction = false;
        assertFalse(game.chooseAttackTarget());
        assertEquals(0, GameConfig.reputation);
        assertFalse(game.pendingAction);
    }
}
