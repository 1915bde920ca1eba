/*
 * Plays one emulated game through scene choice, doors between barriers, the reward count and
 * victory, checking BattleScene's static counters and SaveManager's records. enterScene,
 * walkRightUntil, clearScene and grunt combine Play's presses and waits. The tests run in name
 * order on the same game, so each starts where the previous one stopped: b expects barrier 0 of
 * the scene that a entered, and c clears that same scene. restart runs Restart in a child JVM,
 * which starts the emulator, reads SaveManager.activated through the MIDlet's class loader and, in
 * mode activate, runs Player.activate inside that game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Saves, door, reward, victory and their rules: one game, methods in name order, each going on from the last. */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneFlowTest {

    static void waitFor(String what, Play.Cond c) {
        Play.waitFor(what, c, 30);
    }

    /** Confirms the scene selected on the list and accepts its task intro. */
    static void enterScene() {
        // The first confirm opens the task intro, the second moves to state 25, and the third
        // starts the fight in state 13.
        Play.press('g');
        waitFor("task intro", new Play.Cond() { public boolean ok() { return Play.scene().taskStarted; } });
        Play.press('g');
        Play.sceneState(25);
        Play.press('g');
        Play.sceneState(13);
    }

    /** Walks right, talking through dialogues, until cond holds. */
    static void walkRightUntil(String what, Play.Cond cond) {
        // Each round holds 'g' for 3 frames while a dialogue (state 26) is shown, and right for 3
        // frames otherwise. The walk fails after 40 s.
        for (long end = System.currentTimeMillis() + 40000; !cond.ok(); ) {
            assertTrue("walking to " + what, System.currentTimeMillis() < end);
            Play.hold(Play.scene().gameState == 26 ? 'g' : 'h', 3);
        }
    }

    /** Lets the door load the scene's last barrier (skipping those between), walks there, fights to the reward. */
    static void clearScene() {
        // barrierIndex is set to the scene's last barrier before the door opens, so the door loads
        // that barrier next. A scene with 7 barriers gives index 6.
        BattleScene.barrierIndex = (byte) (BattleScene.barrierCounts[BattleScene.sceneSlot] - 1);
        walkRightUntil("the door", new Play.Cond() { public boolean ok() { return DoorSprite.doorOpened; } });
        waitFor("the last barrier", new Play.Cond() {
            public boolean ok() { return BattleScene.currentBarrier == BattleScene.barrierIndex && !BattleScene.hero.entering; }
        });
        // The loop runs until the reward state 18, for at most 60 s. The failure message reports
        // kills, state, hp and the grunt's position.
        for (long end = System.currentTimeMillis() + 60000; Play.scene().gameState != 18; ) {
            assertTrue("reward: " + BattleScene.killCount + " of " + BattleScene.enemyCount + " counted, state " + Play.scene().gameState
                    + ", hero hp " + BattleScene.hero.hp + (grunt() == null ? "" : ", grunt at " + grunt().posX), System.currentTimeMillis() < end);
            Actor h = BattleScene.hero;
            Enemy t = grunt();
            // Dialogue is confirmed first. Outside the fight, or while the hero is neither
            // standing nor walking, the loop only waits 20 ms. With no grunt the hero walks right.
            // Then rows are matched one frame at a time, the hero steps toward a grunt farther
            // than 60 px or behind him, and otherwise fires.
            if (Play.scene().gameState == 26) {
                Play.press('g');
            } else if (Play.scene().gameState != 13 || h.actionState != 1 && h.actionState != 2) {
                Play.sleep(20);
            } else if (t == null) {
                Play.hold('h', 3);
            } else if (Math.abs(t.posY - h.posY) > 8) {
                Play.hold(t.posY < h.posY ? 't' : 'b', 1);
            } else if (Math.abs(t.posX - h.posX) > 60 || (t.posX > h.posX) != (h.facing == 1)) {
                Play.hold(t.posX > h.posX ? 'h' : 'f', 1);
            } else {
                Play.press('g');
            }
        }
    }

    /** The nearest active foot soldier, or null. */
    static Enemy grunt() {
        Enemy best = null;
        int x = BattleScene.hero.posX;
        for (int i = 0; i < BattleScene.enemies.length; i++) {
            Enemy e = BattleScene.enemies[i];
            // Only active enemies of type 24 count, whether or not they can act. The nearest is
            // chosen by horizontal distance, and ties keep the lower index.
            if (e != null && e.isActive() && e.type == 24 && (best == null || Math.abs(e.posX - x) < Math.abs(best.posX - x))) {
                best = e;
            }
        }
        return best;
    }

    @Test
    public void a_enteringABarrierOpensTheSlotStoreAndTheActivationSurvivesARestart() throws Exception {
        Play.mainMenu();
        // The store "2game" must be absent after activation and present once a scene is entered.
        billing.Payment.paid = true;
        Play.press('g');
        Play.sceneState(7);
        Play.press('g');
        assertTrue(SaveManager.activated);
        assertFalse(SaveManager.hasRecord("2game"));
        enterScene();
        assertTrue("the store <slot>game", SaveManager.hasRecord("2game"));

        // The timestamp gives each run a new home directory, so the first child always starts
        // without record files.
        File home = new File("target/rms-home-" + System.currentTimeMillis()); // throwaway
        // Both restarts share home: the first reads false from fresh files and then activates, and
        // the second must read true from the files the first wrote.
        assertEquals("a fresh file RMS", "activated=false", restart(home, "activate"));
        assertEquals("the first run's record is read", "activated=true", restart(home, "check"));
    }

    /** Runs the game again in a child JVM with its RMS files under home; returns its activated= line. */
    static String restart(File home, String mode) throws Exception {
        // the emulator rewrites System.getProperty to the MIDlet's properties
        java.util.Properties sys = System.getProperties();
        // surefire.test.class.path is used when it is set, so the child gets the same test
        // classpath. Its first argument, the game's classpath, is target/classes plus
        // target/test-classes.
        String cp = sys.getProperty("surefire.test.class.path", sys.getProperty("java.class.path"));
        Process p = new ProcessBuilder(sys.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home.getAbsolutePath(), "-cp", cp, Restart.class.getName(),
                new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath(), mode)
                .redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        String found = null;
        // Keeps the last activated= line. The result is null if none was printed, as when the
        // child exits with code 2 after waiting too long.
        while ((line = in.readLine()) != null) {
            found = line.startsWith("activated=") ? line : found;
        }
        // The output is read to its end before waitFor, so the child cannot block on a full output
        // pipe while the parent waits for it.
        p.waitFor();
        return found;
    }

    /** The child: the game under Headless with --rms file; prints SaveManager.activated. */
    public static class Restart {
        public static void main(String[] args) throws Exception {
            final String[] emu = {"--resizableDevice", "320", "240", "--rms", "file", "--appclasspath", args[0],
                    EmulatorRunner.MIDLET};
            // The emulator runs on a daemon thread, so that thread cannot keep the JVM alive after
            // main ends.
            Thread host = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(emu);
                }
            });
            host.setDaemon(true);
            host.start();
            MIDlet m;
            // Polls every 50 ms until a MIDlet has a current displayable. After 600 tries, about
            // 30 s, the child exits with code 2.
            for (int i = 0; (m = MIDletBridge.getCurrentMIDlet()) == null || Display.getDisplay(m).getCurrent() == null; i++) {
                Thread.sleep(50);
                if (i == 600) {
                    System.exit(2);
                }
            }
            // SaveManager is loaded through the MIDlet's class loader, so the field read belongs
            // to the running game's class. That class has a different type from this loader's, so
            // only reflection can read it.
            Class<?> saves = m.getClass().getClassLoader().loadClass("unnamed.SaveManager");
            Field activated = saves.getDeclaredField("activated");
            activated.setAccessible(true);
            System.out.println("activated=" + activated.getBoolean(null));
            if (args[1].equals("activate")) {
                // Player is loaded the same way, so its code runs against the game's classes,
                // which are the ones the emulator is running.
                m.getClass().getClassLoader().loadClass(Player.class.getName()).getMethod("activate").invoke(null);
            }
            System.exit(0);
        }
    }

    /** Runs in the child's game: the test sets billing paid, then confirms as a player does until activated. */
    public static class Player {
        public static void activate() throws Exception {
            // The game's copy of Payment is set, then fire is pressed and released for 200 ms
            // each, up to 50 times, until activated turns true.
            billing.Payment.paid = true;
            while (MainCanvas.gameState != MainCanvas.STATE_MENU) {
                Thread.sleep(50);
            }
            MainCanvas canvas = (MainCanvas) FightMidlet.display.getCurrent();
            for (int i = 0; !SaveManager.activated && i < 50; i++) {
                canvas.keyPressed('g');
                Thread.sleep(200);
                canvas.keyReleased('g');
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void b_theDoorStopsTheHeroFadesAndLoadsTheNextBarrier() {
        assertEquals(0, BattleScene.currentBarrier);
        final Actor hero = BattleScene.hero;
        walkRightUntil("the door", new Play.Cond() { public boolean ok() { return DoorSprite.doorOpened; } });
        // The hero must stop within 40 px of the door position for the current stageType.
        assertTrue("at the door", Math.abs(hero.posX - DoorSprite.doorPositions[BattleScene.stageType][0]) <= 40);
        // x is sampled once the hero has stopped, and it must stay unchanged while the fade
        // reaches 150.
        waitFor("the hero stops", new Play.Cond() { public boolean ok() { return Play.scene().cameraInit && hero.speedX == 0; } });
        final int x = hero.posX;
        waitFor("fading to black", new Play.Cond() { public boolean ok() { return Play.scene().fadeInAlpha >= 150; } });
        assertEquals(x, hero.posX);
        // Barrier 1 must load map 1 with 3 enemies and start the hero entering again from the left
        // edge, facing right.
        waitFor("barrier 1 with its enemies", new Play.Cond() {
            public boolean ok() { return BattleScene.currentBarrier == 1 && BattleScene.enemies.length == 3 && hero.entering; }
        });
        assertEquals(1, MapRenderer.currentMap);
        assertEquals(3, BattleScene.enemyCount);
        assertTrue("entering from the left edge", hero.posX < 0 && hero.facing == 1);
        waitFor("in play", new Play.Cond() { public boolean ok() { return !hero.entering && hero.posX >= 0; } });
    }

    @Test
    public void c_clearingASceneShowsTheRewardAndUnlocksTheNext() {
        final Actor hero = BattleScene.hero;
        final int steps = BattleScene.stepsDone;
        clearScene();
        assertEquals("completion counts the barrier entered", steps + 1, BattleScene.stepsDone);
        // Exp is set 20 short of the rank threshold so that the reward crosses it. The test then
        // expects one rank up, 80 exp left, gold up by 1000, and hp refilled to a larger maxHp.
        hero.exp = hero.levelThresholds[hero.grade] - 20;
        int grade = hero.grade;
        int gold = hero.gold;
        int maxHp = hero.maxHp;
        Play.press('g');
        // rewardTicks counts up frame by frame. While counting it lies between 1 and 24, and it
        // stops at 25.
        waitFor("the count starts", new Play.Cond() { public boolean ok() { return Play.scene().rewardTicks > 0; } });
        assertTrue("counting up", Play.scene().rewardTicks < 25);
        waitFor("25 frames counted", new Play.Cond() { public boolean ok() { return Play.scene().rewardTicks == 25; } });
        assertEquals(gold + 1000, hero.gold);
        assertEquals("the rank rose at its threshold", grade + 1, hero.grade);
        assertEquals(80, hero.exp);
        assertTrue("stats re-read", hero.maxHp > maxHp && hero.hp == hero.maxHp);
        // Confirming returns to the scene list with stageCleared[1] set and the next scene
        // selected.
        Play.press('g');
        Play.sceneState(7);
        assertEquals(1, BattleScene.stageCleared[1]);
        assertEquals(1, Play.scene().selectIndex);
    }

    @Test
    public void d_clearingTheSeventhSceneShowsVictory() {
        // After scene 6 is unlocked, five 'b' presses move the selection from 1 to 6.
        Play.scene().unlockStage(6);
        for (int i = 1; i < 6; i++) {
            Play.press('b');
        }
        assertEquals(6, Play.scene().selectIndex);
        enterScene();
        assertEquals(6, BattleScene.currentScene);
        clearScene();
        // After the count, confirming must reach the victory state 16, and -7 then returns to the
        // scene list.
        Play.press('g');
        waitFor("25 frames counted", new Play.Cond() { public boolean ok() { return Play.scene().rewardTicks == 25; } });
        Play.press('g');
        Play.sceneState(16);
        Play.press(-7);
        Play.sceneState(7);
    }

    @Test
    public void e_barrierRules() {
        BattleScene s = Play.scene();
        // totalSteps must equal the sum of barrierCounts: 7 + 5 + 7 + 5 + 7 + 3 + 6 = 40.
        s.countTotalSteps();
        assertEquals(40, BattleScene.totalSteps);
        assertArrayEquals(new int[] {7, 5, 7, 5, 7, 3, 6}, BattleScene.barrierCounts);

        // Scene 0 has barriers 0 to 6. Barrier 5 has a next stage and barrier 6 has none. The boss
        // is ready only on the last barrier with killCount equal to enemyCount, and with
        // stageTimer 0 a frameCount of 5 passes while 4 fails.
        BattleScene.stageTimer = 0;
        BattleScene.frameCount = 5;
        BattleScene.currentScene = 0;
        BattleScene.currentBarrier = 5;
        BattleScene.killCount = 3;
        BattleScene.enemyCount = 3;
        assertTrue(BattleScene.hasNextStage() && !BattleScene.isBossReady());
        BattleScene.currentBarrier = 6;
        assertTrue("last barrier, all counted", !BattleScene.hasNextStage() && BattleScene.isBossReady());
        BattleScene.killCount = 2;
        assertFalse("an entry left", BattleScene.isBossReady());
        BattleScene.killCount = 3;
        BattleScene.frameCount = 4;
        assertFalse("within 5 frames of entering", BattleScene.isBossReady());
        // With frameCount 4, barrier 5 also reports no next stage.
        BattleScene.currentBarrier = 5;
        assertFalse(BattleScene.hasNextStage());

        int steps = BattleScene.stepsDone;
        // Slot 5 must map to chapterIndex 3 and its barriers to barrierMapIndices[3][0]. Starting
        // 3 below the total, three calls step through barriers 0 to 2, and a fourth call stays on
        // 2 with stepsDone capped. stepsDone is restored afterwards.
        BattleScene.sceneSlot = 5;
        BattleScene.barrierIndex = 0;
        BattleScene.stepsDone = (byte) (BattleScene.totalSteps - 3);
        for (int b = 0; b < 3; b++) {
            BattleScene.setSceneAndBarrier();
            assertEquals(b, BattleScene.currentBarrier);
            assertEquals(BattleScene.barrierMapIndices[3][0][b], BattleScene.mapIndex);
        }
        assertEquals(3, BattleScene.chapterIndex);
        BattleScene.setSceneAndBarrier();
        assertEquals("the last barrier repeats", 2, BattleScene.currentBarrier);
        assertEquals("capped at the total", BattleScene.totalSteps, BattleScene.stepsDone);
        BattleScene.stepsDone = (byte) steps;

        BattleScene.sceneSlot = 3;
        // The reward state is set with its count already finished. Confirming must mark
        // stageCleared[4], one past sceneSlot 3, and select scene 4.
        s.rewardReady = true;
        s.rewardTicks = 25; // counted up
        s.gameState = 18;
        Play.press('g');
        Play.sceneState(7);
        assertEquals(1, BattleScene.stageCleared[4]);
        assertEquals("the next scene is selected", 4, s.selectIndex);
        BattleScene.sceneSlot = 6;
        s.advanceScene();
        assertEquals("no scene after the last", 6, BattleScene.sceneSlot);
    }
}
