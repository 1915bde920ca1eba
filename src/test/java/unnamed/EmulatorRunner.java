package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the game: {@code @RunWith(EmulatorRunner.class)}.
 * It starts FightMidlet under MicroEmulator's Headless host (320x240, RMS in memory) and loads the
 * test class again through the MIDlet's class loader, so test code and game code share one loader
 * and the game's statics (only that loader also serves the game's "/res/..." resources).
 * Surefire runs each test class in a fresh JVM, which gives each class a fresh game.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    static final String MIDLET = "unnamed.FightMidlet";
    static final int START_SECONDS = 20;

    public EmulatorRunner(Class<?> testClass) throws InitializationError {
        super(loadInGame(testClass));
    }

    static synchronized Class<?> loadInGame(Class<?> testClass) throws InitializationError {
        try {
            MIDlet midlet = currentGame();
            if (midlet == null) {
                midlet = startGame(testClass);
            }
            ClassLoader loader = midlet.getClass().getClassLoader();
            shareHostClasses(loader);
            Class<?> c = loader.loadClass(testClass.getName());
            if (c.getClassLoader() != loader) {
                throw new IllegalStateException(testClass.getName() + " was not loaded by the MIDlet class loader");
            }
            return c;
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /**
     * The MIDlet loader would load its own copies of JUnit (then no @Test is seen) and of the
     * emulator (MIDletBridge with no MIDlet): its private set of names left to the parent loader
     * gets these prefixes too.
     */
    @SuppressWarnings("unchecked")
    static void shareHostClasses(ClassLoader loader) throws Exception {
        Field f = MIDletClassLoader.class.getDeclaredField("noPreporcessingNames");
        f.setAccessible(true);
        if (f.get(loader) instanceof HostNames) {
            return;
        }
        f.set(loader, new HostNames((Set<Object>) f.get(loader)));
    }

    static class HostNames extends HashSet<Object> {
        HostNames(Set<Object> names) {
            super(names);
        }

        @Override
        public boolean contains(Object name) {
            String n = String.valueOf(name);
            return super.contains(name) || n.startsWith("org.junit.") || n.startsWith("junit.")
                    || n.startsWith("org.hamcrest.") || n.startsWith("org.microemu.");
        }
    }

    static MIDlet currentGame() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().equals(MIDLET) ? m : null;
    }

    static MIDlet startGame(Class<?> testClass) throws Exception {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        String testDir = dirOf(testClass.getProtectionDomain().getCodeSource().getLocation());
        URL midletClass = testClass.getClassLoader().getResource(MIDLET.replace('.', '/') + ".class");
        if (midletClass == null) {
            throw new IllegalStateException(MIDLET + " is not on the test class path");
        }
        String gameDir = new File(midletClass.toURI()).getParentFile().getParent(); // <dir>/unnamed/X.class
        final String[] args = {"--resizableDevice", "320", "240", "--rms", "memory",
                "--appclasspath", gameDir + File.pathSeparator + testDir, MIDLET};
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        }, "microemu-headless");
        host.setDaemon(true);
        host.start();

        long end = System.currentTimeMillis() + START_SECONDS * 1000L;
        MIDlet midlet = null;
        while ((midlet = currentGame()) == null || Display.getDisplay(midlet).getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException(MIDLET + " did not start and show a screen within "
                        + START_SECONDS + " s (args " + java.util.Arrays.asList(args) + ")");
            }
            Thread.sleep(50);
        }
        // Common calls System.exit(0) on notifyDestroyed unless this is off: a quit test must not end the JVM.
        Field instance = org.microemu.app.Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field exit = org.microemu.app.Common.class.getDeclaredField("exitOnMIDletDestroy");
        exit.setAccessible(true);
        exit.setBoolean(instance.get(null), false);
        return midlet;
    }

    static String dirOf(URL url) throws Exception {
        return new File(url.toURI()).getAbsolutePath();
    }
}
