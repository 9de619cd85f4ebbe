/*
 * MIDlet entry point that creates one shared GameScreen and Display on first construction and
 * shows the screen when started. On destroy it drops the screen, requests garbage collection,
 * clears the display and reports itself destroyed. Pausing does nothing.
 */
package game.logic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static GameScreen gameScreen;
    private static Display display;

    public GameMidlet() {
        instance = this;
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
        }

        if (display == null) {
            display = Display.getDisplay(this);
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (gameScreen != null) {
            gameScreen = null;
        }
        System.gc();
        display.setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        display.setCurrent(gameScreen);
    }
}
