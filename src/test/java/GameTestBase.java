import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, with records kept in memory, and drives it
 * by keys as a player would. Each test class runs in a JVM of its own.
 */
public abstract class GameTestBase {

    static GameCanvas game;

    // Where the emulator keeps records: "memory", or "file" under user.home.
    static String records = "memory";

    static synchronized void startGame() throws Exception {
        if (game == null) {
            restartGame();
        }
    }

    /**
     * Starts the MIDlet anew, as after the previous one ended.
     */
    static void restartGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Start.instance = null;
        Headless.main(new String[] {"--rms", records, "--appclassloader", "system", "Start"});
        for (int i = 0; i < 100 && (Start.instance == null || Start.instance.canvas == null); i++) {
            Thread.sleep(100);
        }
        game = Start.instance.canvas;
    }

    /**
     * From the start or any main-menu screen back to the main menu's list.
     */
    static MainMenu toMainMenu() throws Exception {
        startGame();
        GameScreen screen = waitForScreen(GameScreen.class);
        if (!(screen instanceof IntroScreen) && !(screen instanceof MainMenu)) {
            // Paused, the game thread stands still while the menu is opened from here.
            game.hideNotify();
            Thread.sleep(400);
            game.changeState((short) 1);
            game.keyPressed(-7);
        } else if (screen instanceof IntroScreen) {
            ticks(4);
            press(-5);
        }
        MainMenu menu = (MainMenu) waitForScreen(MainMenu.class);
        while (((Integer) get(menu, "subState")).intValue() != 0) {
            press(-8);
        }
        return menu;
    }

    /**
     * Starts a new game from the main menu and waits for the village.
     */
    static GameWorld newGame() throws Exception {
        select(toMainMenu(), 0);
        GameWorld world = (GameWorld) waitForScreen(GameWorld.class);
        ticks(2);
        return world;
    }

    /**
     * Moves the cursor down to item and selects it.
     */
    static void select(MainMenu menu, int item) throws Exception {
        while (getInt(menu, "cursor") != item) {
            press(-2);
        }
        press(-5);
    }

    /**
     * From the village's start tile down through the exit to the field.
     */
    static void toField() throws Exception {
        for (int i = 0; i < 20 && GameWorld.gameState != 2; i++) {
            final int y = GameConfig.tileY;
            press(-2);
            // A press while the step onto the exit is under way would carry into the field.
            waitUntil(new Condition() {
                public boolean holds() {
                    return GameConfig.tileY != y || GameWorld.gameState == 2;
                }
            }, 2);
        }
        ticks(2);
    }

    /**
     * Makes every GameUtil.random(n) roll return value % n.
     */
    static void fixRandom(final int value) throws Exception {
        java.lang.reflect.Field f = GameUtil.class.getDeclaredField("rnd");
        f.setAccessible(true);
        f.set(null, new java.util.Random() {
            public int nextInt() {
                return value << 1;
            }
        });
    }

    /**
     * Presses and releases a key, then lets the game run and draw a few frames.
     */
    static void press(int key) throws Exception {
        game.keyPressed(key);
        game.keyReleased(key);
        ticks(2);
    }

    static void ticks(final int n) throws Exception {
        final GameScreen screen = currentScreen();
        final int start = screen instanceof GameWorld ? ((GameWorld) screen).frameCount : 0;
        Thread.sleep(n * 160L);
        // A busy machine runs fewer frames in that time; the world counts the frames it ran.
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return !(screen instanceof GameWorld) || currentScreen() != screen
                        || ((GameWorld) screen).frameCount >= start + n;
            }
        }, 5);
    }

    /**
     * Waits until the current screen is of the given class and loading is over.
     */
    static GameScreen waitForScreen(Class type) throws Exception {
        for (int i = 0; i < 150; i++) {
            GameScreen screen = currentScreen();
            if (screen != null && type.isInstance(screen) && !game.loading) {
                return screen;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getName() + " screen, state " + game.currentState);
    }

    /**
     * Waits up to the given seconds for the condition's field to reach a value.
     */
    static void waitUntil(Condition condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameScreen currentScreen() throws Exception {
        return (GameScreen) get(game, "currentScreen");
    }

    static Object get(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    static int getInt(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }
}
