import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start the emulator calls. Resources are read through Midlet.midlet's class.
 */
public final class Midlet extends MIDlet {

    public static Midlet midlet;

    private GameState canvas = null;

    public Midlet() {
        Midlet.midlet = this;
    }

    /**
     * Starts the game once: a later call after pauseApp keeps the running canvas.
     */
    protected void startApp() {
        if (canvas == null) {
            canvas = new GameState();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
