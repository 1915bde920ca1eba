package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's MainCanvas, which runs everything else.
 */
public class FightMidlet extends MIDlet {
    static FightMidlet instance;
    static Display display;

    public FightMidlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        // Coming back from a pause keeps the running canvas.
        if (display.getCurrent() == null) {
            display.setCurrent(new MainCanvas());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static void quitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
