package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Ends the game from the main menu: the canvas's frame loop stops and then quits the MIDlet.
 */
public class AppControl {
    static AppControl handler = new AppControl();

    void quit(MIDlet midlet) {
        MainCanvas.setRunning(false);
    }
}
