import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test run in MicroEmulator without a window, with records kept in
 * memory, and drives it by keys as a player would.
 */
public abstract class GameTestBase {

    static GameCanvas game;

    static synchronized void startGame() throws Exception {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "Start"});
            for (int i = 0; i < 100 && (Start.instance == null || Start.instance.canvas == null); i++) {
                Thread.sleep(100);
            }
            game = Start.instance.canvas;
        }
    }

    /**
     * Presses and releases a key, then lets the game run a few frames.
     */
    static void press(int key) throws Exception {
        game.keyPressed(key);
        game.keyReleased(key);
        ticks(3);
    }

    static void ticks(int n) throws Exception {
        Thread.sleep(n * 160L);
    }

    /**
     * Waits until the current screen is of the given class.
     */
    static GameScreen waitForScreen(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            GameScreen screen = currentScreen();
            if (screen != null && type.isInstance(screen) && !game.loading) {
                return screen;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getName() + " screen, state " + game.currentState);
    }

    static GameScreen currentScreen() throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        return (GameScreen) f.get(game);
    }
}
