import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. It creates the game canvas once and shows it; every screen is drawn on that canvas.
 */
public class Start extends MIDlet {

    static Start instance;

    // The games channel the promotion screen names.
    static final String gamesChannel = "http://wap.games.example";

    GameCanvas canvas;

    public Start() {
        instance = this;
    }

    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again after a pause, so the canvas is only created the first time.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }

    /**
     * Opens the games channel in the phone's browser before the MIDlet ends.
     */
    void cleanup() {
        try {
            platformRequest(gamesChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
