import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void introOpensMainMenu() throws Exception {
        startGame();
        IntroScreen intro = (IntroScreen) waitForScreen(IntroScreen.class);
        ticks(4);
        press(-5);
        waitForScreen(MainMenu.class);
    }
}
