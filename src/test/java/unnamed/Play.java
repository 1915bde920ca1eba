package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Assert;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Helpers for tests run by {@link EmulatorRunner}: keys go straight to the game's canvas, whose
 * frame loop reads them (a frame lasts at least 80 ms). No lambdas: the emulator's class loader
 * rewrites every class it loads with an old ASM that does not know invokedynamic.
 */
public class Play {
    public static final int FRAME_MS = 80;

    /** A condition for {@link #waitFor}; write it as an anonymous subclass. */
    public abstract static class Cond {
        public abstract boolean ok();
    }

    /** The game's console output since Play was first used. */
    public static final List<String> out = Collections.synchronizedList(new ArrayList<String>());

    static {
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent e) {
                out.add(String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * A pixel closer than this (colourDistance) to a colour counts as text of that colour: the
     * glyphs of a Chinese font are antialiased, and a 10 px glyph reaches only about 88 % of it.
     */
    public static final int TEXT = 150;

    /** How far pixel p is from colour rgb: the differences of the three channels added up. */
    public static int colourDistance(int p, int rgb) {
        return Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) + Math.abs((p >> 8 & 255) - (rgb >> 8 & 255))
                + Math.abs((p & 255) - (rgb & 255));
    }

    public static MainCanvas canvas() {
        return (MainCanvas) FightMidlet.display.getCurrent();
    }

    public static BattleScene scene() {
        return canvas().scene;
    }

    /** Waits up to 30 s for the main menu. */
    public static void mainMenu() {
        waitFor("the main menu", new Cond() {
            public boolean ok() {
                return MainCanvas.gameState == MainCanvas.STATE_MENU;
            }
        }, 30);
    }

    /** Waits up to 30 s for the BattleScene state. */
    public static void sceneState(final int state) {
        waitFor("scene state " + state, new Cond() {
            public boolean ok() {
                return scene().gameState == state;
            }
        }, 30);
    }

    /** How many lines of out hold part. */
    public static int lines(String part) {
        int n = 0;
        synchronized (out) {
            for (int i = 0; i < out.size(); i++) {
                n += out.get(i).contains(part) ? 1 : 0;
            }
        }
        return n;
    }

    /** Presses a key (see MainCanvas.keyCodeToFlag), keeps it down about 2 frames, releases it. */
    public static void press(int keyCode) {
        hold(keyCode, 2);
    }

    public static void hold(int keyCode, int frames) {
        MainCanvas c = canvas();
        c.keyPressed(keyCode);
        frames(frames);
        c.keyReleased(keyCode);
    }

    /** Waits until cond holds, checking every 20 ms; fails the test naming what after seconds. */
    public static void waitFor(String what, Cond cond, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out after " + seconds + " s waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void frames(int n) {
        sleep(n * (long) FRAME_MS);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
}
