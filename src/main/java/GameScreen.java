import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameCanvas runs update() once per tick, paints the screen and hands it
 * key presses and releases.
 */
public abstract class GameScreen {

    abstract void update();

    abstract void paint(Graphics g);

    abstract void handleKey(int keyCode);

    abstract void onKeyRelease(int keyCode);

    abstract void releaseResources();
}
