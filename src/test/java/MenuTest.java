/*
 * Tests of the main menu reach its list with toMainMenu, work an item by keys and read the menu's
 * private fields by reflection, with subState 0 as the list. The settings test also builds a new
 * MenuController to read the stored record back, as the next start would.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The start, the intro and the main menu's items that stay in the menu.
 */
public class MenuTest extends GameTestBase {

    @Test
    public void upAndDownWrapOverTheSevenItems() throws Exception {
        MainMenu menu = toMainMenu();
        while (getInt(menu, "cursor") != 0) {
            press(-1);
        }
        // At cursor 0 this press wraps to 6 and the next press wraps back to 0, which shows seven
        // items.
        press(-1);
        assertEquals(6, getInt(menu, "cursor"));
        press(-2);
        assertEquals(0, getInt(menu, "cursor"));
    }

    @Test
    public void settingsToggleTheSoundAndKeepItForTheNextStart() throws Exception {
        MainMenu menu = toMainMenu();
        select(menu, 3);
        assertEquals(2, getInt(menu, "subState"));
        byte before = GameConfig.soundLevel;
        // Sound toggles between 0 and 2; the next press puts it back, and press(-3) changes it
        // again before leaving.
        press(-4);
        assertEquals(before == 0 ? 2 : 0, GameConfig.soundLevel);
        press(-5);
        assertEquals(before, GameConfig.soundLevel);
        press(-3);
        byte stored = GameConfig.soundLevel;
        press(-8);
        assertEquals(0, getInt(menu, "subState"));

        // The next start reads the stored settings back.
        GameConfig.soundLevel = (byte) (stored == 0 ? 2 : 0);
        new MenuController(game);
        assertEquals(stored, GameConfig.soundLevel);
    }

    @Test
    public void helpShowsFiveTitlesAndTurnsPages() throws Exception {
        MainMenu menu = toMainMenu();
        select(menu, 4);
        // From the first title this press wraps to option 4 and the next back to 0, which gives
        // five titles.
        press(-1);
        assertEquals(4, getInt(menu, "option"));
        press(-2);
        press(-5);
        assertEquals(1, getInt(menu, "dialogState"));
        assertTrue(game.infoPanel.pageCount > 1);
        press(-4);
        assertEquals(1, game.infoPanel.pageIndex);
        press(-3);
        assertEquals(0, game.infoPanel.pageIndex);
        // The first press closes the page dialog back to subState 3; the second leaves help.
        press(-8);
        assertEquals(0, getInt(menu, "dialogState"));
        assertEquals(3, getInt(menu, "subState"));
        press(-8);
    }

    @Test
    public void publisherHasTwoPages() throws Exception {
        MainMenu menu = toMainMenu();
        select(menu, 5);
        assertEquals(4, getInt(menu, "subState"));
        // Two presses bring option 1 and then 0 again, so there are two pages.
        press(-4);
        assertEquals(1, getInt(menu, "option"));
        press(-4);
        assertEquals(0, getInt(menu, "option"));
        press(-8);
        assertEquals(0, getInt(menu, "subState"));
    }

    @Test
    public void quitConfirmSelectReturnsToTheMenu() throws Exception {
        MainMenu menu = toMainMenu();
        select(menu, 6);
        assertEquals(6, getInt(menu, "subState"));
        // Selecting here returns to the list rather than ending the MIDlet.
        press(-5);
        assertEquals(0, getInt(menu, "subState"));
    }

    @Test
    public void pauseWaitsForTheRightSoftKey() throws Exception {
        MainMenu menu = toMainMenu();
        game.hideNotify();
        // Neither of these presses resumes the paused game; only press(-7) does.
        press(-5);
        press(-8);
        assertFalse(((Boolean) get(game, "active")).booleanValue());
        press(-7);
        assertTrue(((Boolean) get(game, "active")).booleanValue());

        // 80 seconds without a key pause the game the same way.
        java.lang.reflect.Field last = GameCanvas.class.getDeclaredField("lastInputTime");
        last.setAccessible(true);
        // 81 seconds back is past the 80-second limit, so three ticks are enough for the game to
        // pause itself.
        last.setLong(game, System.currentTimeMillis() - 81000L);
        ticks(3);
        assertFalse(((Boolean) get(game, "active")).booleanValue());
        press(-7);
        assertTrue(((Boolean) get(game, "active")).booleanValue());
        assertEquals(0, getInt(menu, "subState"));
    }
}
