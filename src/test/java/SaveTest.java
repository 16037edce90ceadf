/*
 * Exercises saving and loading with records kept in files under a temporary home directory. The
 * tests cover play time rolling over into minutes, a save written by a craft roll that survives a
 * restart and is restored through the load menu, and a record edited so that loading resumes in
 * the war screen. The load helper walks main-menu item 1 to a slot and confirms it. The record
 * layout the tests rely on is a long play time at offset 0, the player level at byte 19, a byte at
 * 20 that selects the screen to resume in, and an int kill count at 21.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving after a craft roll, and resuming from the load menu, with records kept in files.
 */
public class SaveTest extends GameTestBase {

    @BeforeClass
    public static void recordsInFiles() throws Exception {
        // createTempFile reserves a unique name, which is then replaced by a directory of that
        // name and set as user.home, so the file-based records start empty.
        File home = File.createTempFile("emulator", "home");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        records = "file";
    }

    @Test
    public void playTimeCountsInMinutes() throws Exception {
        GameWorld world = newGame();
        long minutes = GameConfig.playTime;
        java.lang.reflect.Field played = GameWorld.class.getDeclaredField("playMillis");
        played.setAccessible(true);
        // 59900 ms is 100 ms short of a minute, so the two ticks are expected to carry the counter
        // past 60000 and add exactly one minute.
        played.setLong(world, 59900L);
        ticks(2);
        assertEquals(minutes + 1, GameConfig.playTime);
    }

    @Test
    public void aCraftRollIsSavedKeptOverARestartAndResumed() throws Exception {
        StoreScreen store = StoreTest.openStore(12, 12);
        StoreTest.give(2, 14, 1);
        StoreTest.give(3, 10, 5);
        GameConfig.playTime = 135;
        GameConfig.killCount = 7;
        press(-5);
        StoreTest.craft(store);
        assertEquals(3, store.option);
        int money = GameConfig.money;
        int x = GameConfig.tileX;

        restartGame();
        byte[] record = GameUtil.readBytes("game_data1_0");
        // The restart shows the record outlived the MIDlet. Byte 19 is the level, 1, with 135
        // minutes of play at offset 0 and 7 kills at offset 21.
        assertEquals(1, record[19]);
        assertEquals(135L, GameUtil.readLong(record, 0));
        assertEquals(7, GameUtil.readInt(record, 21));

        // Money and level are overwritten and the game data reset, so the asserts below pass only
        // if the load restores them from the record.
        GameConfig.money = 0;
        GameConfig.playerLevel = 9;
        game.resetGameData();
        load(0);
        waitForScreen(GameWorld.class);
        assertEquals(4, game.currentState);
        assertEquals(1, GameWorld.gameState);
        assertEquals(1, GameConfig.playerLevel);
        assertEquals(money, GameConfig.money);
        assertEquals(x, GameConfig.tileX);
        assertEquals(14, GameConfig.inventory[2][1]);
        assertEquals(1, GameConfig.inventory[2][3]);
        // Id 13 is the equipped sword, which StoreTest also expects in the row that equip slot 0
        // points at.
        assertEquals(13, GameConfig.inventory[GameConfig.equipSlots[0]][1]);
    }

    @Test
    public void aRecordAtTheWarResumesInTheWarScreen() throws Exception {
        newGame();
        game.saveSlot = 1;
        game.saveGame();
        byte[] record = GameUtil.readBytes("game_data1_1");
        // Byte 20 is zeroed and written back as record 1; with that value the load opens WarScreen
        // in state 3 instead of the world.
        record[20] = 0;
        RecordStore store = RecordStore.openRecordStore("game_data1_1", false);
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        load(1);
        waitForScreen(WarScreen.class);
        assertEquals(3, game.currentState);
    }

    /**
     * Loads the slot from the main menu's item 1.
     */
    static void load(int slot) throws Exception {
        MainMenu menu = toMainMenu();
        select(menu, 1);
        // Presses -4 until the menu's option equals the slot; a slot the cursor never reaches
        // would keep this loop running.
        while (getInt(menu, "option") != slot) {
            press(-4);
        }
        press(-5);
    }
}
