/*
 * Checks that main-menu item 0 starts a new game: gold and flag 0 are set away from their start
 * values first, so the asserts show the world screen opening in state 2 with gold back at 0, flag
 * 0 at 1 and flag 9 at 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameTestBase {

    @Test
    public void newGameResetsLoadsTheTablesAndOpensTheWorld() throws Exception {
        MainMenu menu = toMainMenu();
        GameConfig.gold = 7;
        GameConfig.flags[0] = 0;
        select(menu, 0);
        waitForScreen(GameWorld.class);
        assertEquals(2, game.currentState);
        assertEquals(0, GameConfig.gold);
        assertEquals(1, GameConfig.flags[0]);
        assertEquals(2, GameConfig.flags[9]);
    }
}
