/*
 * Starts the MIDlet and expects the intro screen with track 3 playing. A key press after a few
 * ticks then leads to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void startShowsIntroWithItsTrackThenTheMenu() throws Exception {
        startGame();
        waitForScreen(IntroScreen.class);
        assertEquals(3, getInt(MusicPlayer.class, "currentTrack"));
        ticks(4);
        press(-5);
        waitForScreen(MainMenu.class);
    }
}
