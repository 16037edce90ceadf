/*
 * Covers the village stores through key presses on a StoreScreen that openStore reaches: it starts
 * a new game, pins the random roll and walks to the store above a given column. Helpers write
 * inventory rows directly, with the count in column 0 and the item id in column 1. craft and the
 * assistant helpers take the equipment from row 2, the powder from row 3 and the assistant from
 * row 4. Tests read the store's state, popup, option and choice fields to tell which branch a key
 * took, and waitForRoll waits for option to leave 2.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * The village stores: buy, sell, craft, disassemble and the paid items.
 */
public class StoreTest extends GameTestBase {

    @After
    public void leave() throws Exception {
        // The fixed random value and Billing.paid are static, so they are reset after each test to
        // keep the next one from inheriting a pinned roll or a paid purchase.
        fixRandom(0);
        Billing.paid = false;
    }

    @Test
    public void buyTakesTheMoneyAndAddsTheItem() throws Exception {
        StoreScreen store = openStore(9, 2);
        press(-5);
        assertEquals(store.listMode, store.state);
        // This store's list starts at item 13, and one -4 press moves itemBase on to 25.
        assertEquals(13, store.itemBase);
        press(-4);
        assertEquals(25, store.itemBase);
        press(-3);
        press(-5);
        press(-5);
        assertEquals(0, store.popup);
        // 900 is the starting 1000 less the price. Item 13 lands in row 2, the first row after the
        // equipped ones, with count 1 and column 2 at 0.
        assertEquals(900, GameConfig.money);
        assertEquals(13, GameConfig.inventory[2][1]);
        assertEquals(1, GameConfig.inventory[2][0]);
        assertEquals(0, GameConfig.inventory[2][2]);
    }

    @Test
    public void storeElevenAsksForAQuantity() throws Exception {
        StoreScreen store = openStore(11, 9);
        press(-5);
        // Store 11 lists five items starting at id 0. Buying one opens the quantity popup 3, two
        // -4 presses raise the amount to 3, and 3 times 50 is taken from the 1000.
        assertEquals(0, store.itemBase);
        assertEquals(5, store.itemCount);
        press(-5);
        assertEquals(3, store.popup);
        press(-4);
        press(-4);
        press(-5);
        press(-5);
        assertEquals(3, GameConfig.inventory[2][0]);
        assertEquals(0, GameConfig.inventory[2][1]);
        assertEquals(1000 - 3 * 50, GameConfig.money);
    }

    @Test
    public void buyingRefusesWithoutMoneyRoomOrStackSpace() throws Exception {
        StoreScreen store = openStore(11, 9);
        press(-5);
        GameConfig.money = 0;
        // Each refusal shows popup 2, and choice gives the reason: 3 for too little money, 1 when
        // the row already holding the item is full at 99, and 2 when no row from 2 to 27 is free.
        // Money is never taken.
        buyOne(store);
        assertEquals(2, store.popup);
        assertEquals(3, store.choice);

        GameConfig.money = 100000;
        press(-5);
        // Row 2 holds 99 of item 0, the id being bought, so that stack has no room.
        GameConfig.inventory[2][0] = 99;
        GameConfig.inventory[2][1] = 0;
        buyOne(store);
        assertEquals(1, store.choice);

        press(-5);
        // Every row from 2 to 27 gets one of item 40, leaving no free row for a new item.
        for (int i = 2; i < 28; i++) {
            GameConfig.inventory[i][0] = 1;
            GameConfig.inventory[i][1] = 40;
        }
        press(-2);
        buyOne(store);
        assertEquals(2, store.choice);
        assertEquals(100000, GameConfig.money);
    }

    @Test
    public void sellPaysHalfSortsAndShowsTheDetail() throws Exception {
        StoreScreen store = openStore(9, 2);
        give(2, 50, 1);
        give(3, 40, 1);
        give(4, 0, 5);
        press(-2);
        press(-5);
        assertEquals(store.sellMode, store.state);
        // The equipped sword in slot 0 cannot be sold.
        press(-5);
        // Option 0 shows the sword was refused. Two moves reach row 2, whose item 50 sells for
        // half of itemData column 7, and the rows below move up one, so row 2 now holds item 40
        // and row 3 item 0.
        assertEquals(0, store.option);
        press(-4);
        press(-4);
        press(-5);
        assertEquals(1, store.option);
        press(-5);
        assertEquals(1000 + GameConfig.itemData[50][7] / 2, GameConfig.money);
        assertEquals(40, GameConfig.inventory[2][1]);
        assertEquals(0, GameConfig.inventory[3][1]);

        // * sorts by id; the equipped rows follow their items.
        press(42);
        // After sorting, row 0 holds id 0, and equipSlots[0] is updated so it still points at the
        // sword, id 13.
        assertEquals(0, GameConfig.inventory[0][1]);
        assertEquals(GameConfig.inventory[GameConfig.equipSlots[0]][1], 13);
        // # opens the detail view in resultMode, and -8 returns to the sell list.
        press(35);
        assertEquals(store.resultMode, store.state);
        press(-8);
        assertEquals(store.sellMode, store.state);
    }

    @Test
    public void craftRaisesTheLevelOrDestroysAndIsSaved() throws Exception {
        StoreScreen store = openStore(12, 12);
        give(2, 14, 1);
        give(3, 10, 5);
        press(-5);
        assertEquals(store.craftMode, store.state);
        // The equipped sword cannot be crafted.
        press(-5);
        assertEquals(0, store.option);
        // Success leaves option 3. Row 2's level column 3 rises to 1 and column 4 becomes 3, one
        // of the five powders is used, and 90 is paid.
        craft(store);
        assertEquals(3, store.option);
        assertEquals(1, GameConfig.inventory[2][3]);
        assertEquals(3, GameConfig.inventory[2][4]);
        assertEquals(4, GameConfig.inventory[3][0]);
        assertEquals(1000 - 90, GameConfig.money);
        // The save record for the current slot already carries level 1 at byte 19, which shows the
        // craft saved the game.
        assertEquals(1, GameUtil.readBytes("game_data1_" + game.saveSlot)[19]);

        press(-5);
        // A roll pinned at 99 makes the craft fail with option 4. The equipment is destroyed, and
        // row 2 now holds the powder, item 10, with 2 left.
        fixRandom(99);
        craft(store);
        assertEquals(4, store.option);
        assertEquals(10, GameConfig.inventory[2][1]);
        assertEquals(2, GameConfig.inventory[2][0]);
    }

    @Test
    public void theAssistantUsedUpIsTheOnePicked() throws Exception {
        StoreScreen store = openStore(12, 12);
        give(2, 14, 1);
        give(3, 10, 1);
        give(4, 9, 2);
        give(5, 0, 3);
        press(-5);
        // An assistant picked before going back to the store's menu is not used by the next craft.
        pickAssistant(store);
        press(-8);
        assertEquals(store.mainMode, store.state);
        press(-5);
        // The single powder in row 3 is used up and the rows below move up one, while item 9 keeps
        // its count of 2 and item 0 keeps 3, so the assistant picked before leaving was not
        // applied.
        craft(store);
        assertEquals(3, store.option);
        assertEquals(9, GameConfig.inventory[3][1]);
        assertEquals(2, GameConfig.inventory[3][0]);
        assertEquals(3, GameConfig.inventory[4][0]);

        // The powder stack before the assistant empties on success.
        press(-5);
        give(3, 10, 2);
        craftWithAssistant(store);
        assertEquals(3, store.option);
        // Row 3 ends with count 1 because the powder row emptied and item 9, down one after
        // serving as the assistant, moved up into it, while item 0's three moved to row 4.
        assertEquals(1, GameConfig.inventory[3][0]);
        assertEquals(3, GameConfig.inventory[4][0]);

        // The equipment before the assistant is destroyed on failure.
        press(-5);
        give(3, 10, 5);
        fixRandom(99);
        craftWithAssistant(store);
        assertEquals(4, store.option);
        // Losing row 2 shifts every row up one. Item 9, down to 1 after serving as the assistant,
        // lands in row 3, and item 0's three land in row 4.
        assertEquals(9, GameConfig.inventory[3][1]);
        assertEquals(1, GameConfig.inventory[3][0]);
        assertEquals(3, GameConfig.inventory[4][0]);
    }

    @Test
    public void disassemblyGivesPowderForTheFee() throws Exception {
        StoreScreen store = openStore(12, 12);
        give(2, 35, 1);
        press(-2);
        press(-5);
        assertEquals(store.disassembleMode, store.state);
        press(-4);
        press(-4);
        press(-5);
        press(-5);
        assertEquals(store.progressMode, store.state);
        press(-5);
        waitForRoll(store);
        // Disassembly shows option 5 and costs 50. Item 35 in row 2 is replaced in place by one of
        // item 11.
        assertEquals(5, store.option);
        assertEquals(1000 - 50, GameConfig.money);
        assertEquals(11, GameConfig.inventory[2][1]);
        assertEquals(1, GameConfig.inventory[2][0]);
    }

    @Test
    public void paidItemsGoThroughTheOperator() throws Exception {
        StoreScreen store = openStore(11, 9);
        press(-5);
        press(-4);
        assertEquals(1, store.option);
        press(-5);
        assertEquals(4, store.popup);
        press(-5);
        ticks(2);
        // With Billing.paid false the operator purchase fails with popup 9; nothing is added and
        // no game money is taken.
        assertEquals(9, store.popup);
        assertEquals(0, GameConfig.inventory[2][0]);
        assertEquals(1000, GameConfig.money);

        press(-5);
        // With Billing.paid true the same purchase succeeds with popup 6 and adds five of item 4
        // to row 2, still leaving the game's money untouched.
        Billing.paid = true;
        press(-5);
        press(-5);
        ticks(2);
        assertEquals(6, store.popup);
        assertEquals(4, GameConfig.inventory[2][1]);
        assertEquals(5, GameConfig.inventory[2][0]);
        assertEquals(1000, GameConfig.money);
    }

    @Test
    public void leavingShowsTheFarewellUntilAKey() throws Exception {
        openStore(10, 5);
        press(-8);
        // Leaving the store puts the world in state 4 with the info panel showing. One key then
        // returns to state 1 and drops the store reference.
        assertEquals(4, GameWorld.gameState);
        assertTrue(game.infoPanel.visible);
        press(-5);
        assertEquals(1, GameWorld.gameState);
        assertNull(((GameWorld) currentScreen()).store);
    }

    @Test
    public void theCurrentStancesWeaponCountsInTheFormulas() throws Exception {
        GameWorld world = newGame();
        GameConfig.weaponType = 0;
        // The current weapon type selects the stats fed to calcDamage and calcHitRate. Type 0
        // gives 54+1+5 = 60; after key 48 (0) switches to type 1 it gives 54+1+6 = 61, and the hit
        // rate rises by 2.
        assertEquals(54 + 1 + 5, game.calcDamage(0));
        int hit = game.calcHitRate();
        press(48);
        assertEquals(1, GameConfig.weaponType);
        assertEquals(54 + 1 + 6, game.calcDamage(0));
        assertEquals(hit + 2, game.calcHitRate());
    }

    /**
     * A new game in the village, standing under the store at column x and facing it.
     */
    static StoreScreen openStore(int type, int x) throws Exception {
        GameWorld world = newGame();
        // The roll is pinned before anything else, and the player is placed at (x, 2), just below
        // row 1, where only stores stand. The first key steps toward the store and the second
        // opens it, whose type must match.
        fixRandom(0);
        GameConfig.tileX = x;
        GameConfig.tileY = 2;
        press(-1);
        press(-5);
        assertNotNull(world.store);
        assertEquals(type, world.store.storeType);
        return world.store;
    }

    /**
     * The values are cast to byte, so counts or ids above 127 would be stored as negatives.
     */
    static void give(int row, int id, int count) {
        GameConfig.inventory[row][0] = (byte) count;
        GameConfig.inventory[row][1] = (byte) id;
    }

    /**
     * Three confirm presses carry one listed item through to either its purchase or its refusal
     * popup.
     */
    static void buyOne(StoreScreen store) throws Exception {
        press(-5);
        press(-5);
        press(-5);
    }

    /**
     * The equipment in slot 2 with the powder in slot 3.
     */
    static void craft(StoreScreen store) throws Exception {
        // The column cursor is moved to 2 first, because an earlier craft may have left it
        // elsewhere. Two confirms pick row 2, then one move and a confirm take the powder and open
        // the progress screen, where a last confirm starts the roll.
        while (store.col != 2) {
            press(-4);
        }
        press(-5);
        press(-5);
        assertEquals(2, store.selected);
        press(-4);
        press(-5);
        assertEquals(store.progressMode, store.state);
        press(-5);
        waitForRoll(store);
    }

    /**
     * Picks the equipment in slot 2, then the item 9 in slot 4 as the assistant.
     */
    static void pickAssistant(StoreScreen store) throws Exception {
        // Starts the same way as craft, but two moves instead of one reach row 4, which becomes
        // the assistant.
        while (store.col != 2) {
            press(-4);
        }
        press(-5);
        press(-5);
        press(-4);
        press(-4);
        press(-5);
        assertEquals(4, store.assistant);
    }

    /**
     * The equipment in slot 2, the assistant in slot 4 and the powder in slot 3, with item 0
     * after them.
     */
    static void craftWithAssistant(StoreScreen store) throws Exception {
        give(4, 9, 2);
        give(5, 0, 3);
        pickAssistant(store);
        press(-3);
        press(-5);
        assertEquals(store.progressMode, store.state);
        press(-5);
        waitForRoll(store);
    }

    /**
     * Waits until option no longer reads 2, the value it keeps while the roll runs; 10 is the
     * limit passed to waitUntil.
     */
    static void waitForRoll(final StoreScreen store) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return store.option != 2;
            }
        }, 10);
    }
}
