/*
 * Drives the save-slot list of main-menu item 1. The first test writes a save directly, checks the
 * fields the slot preview reads, then uses key 35 (#) to ask for deletion, declines once and
 * confirms the second time. The second test shows that an empty slot reports no record and then
 * starts a new game with that slot chosen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The save slots of main-menu item 1.
 */
public class SlotTest extends GameTestBase {

    @Test
    public void usedSlotAsksBeforeDeleting() throws Exception {
        startGame();
        GameConfig.playerLevel = 3;
        GameConfig.playTime = 135;
        GameConfig.killCount = 7;
        game.saveSlot = 0;
        game.saveGame();
        // What the slot preview draws.
        byte[] record = GameUtil.readBytes("game_data1_0");
        assertEquals(3, record[19]);
        assertEquals(135L, GameUtil.readLong(record, 0));
        assertEquals(7, GameUtil.readInt(record, 21));

        MainMenu menu = toMainMenu();
        select(menu, 1);
        // On a used slot, # opens dialog 1 with the cursor on 1. Confirming from there keeps the
        // record; after a -3 press the same confirm deletes it and closes the dialog.
        press(35);
        assertEquals(1, getInt(menu, "dialogState"));
        assertEquals(1, getInt(menu, "cursor"));
        press(-5);
        assertTrue(GameUtil.recordExists("game_data1_0"));
        press(35);
        press(-3);
        press(-5);
        assertFalse(GameUtil.recordExists("game_data1_0"));
        assertEquals(0, getInt(menu, "dialogState"));
        press(-8);
    }

    @Test
    public void emptySlotSaysNoRecordAndStartsANewGame() throws Exception {
        MainMenu menu = toMainMenu();
        select(menu, 1);
        // One -4 press moves to slot 1, which is expected to be empty here, so # opens dialog 2.
        // Two confirms then start a new game that keeps saveSlot 1.
        press(-4);
        press(35);
        assertEquals(2, getInt(menu, "dialogState"));
        press(-5);
        press(-5);
        waitForScreen(GameWorld.class);
        assertEquals(2, game.currentState);
        assertEquals(1, game.saveSlot);
    }
}
