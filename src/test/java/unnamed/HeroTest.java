/*
 * Drives one emulated game through key events on its canvas and checks the hero's state fields,
 * the scene's state, frame counts and pixels drawn into off-screen images. The static helpers
 * build on Play: until and state poll scene or hero states, idle waits for the hero to stand in
 * the fight, ticks counts frames by watching BattleScene.frameCount, and swing, tap and approach
 * combine presses with those waits. The tests share the running game and run in name order, so t1
 * must bring the hero into the first barrier before the rest can pass. A logger appender collects
 * exception messages from game classes, and the @After method releases every key that down holds
 * and fails the test if any messages were collected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The hero in a barrier, played with keys behind the activation: entering, moving, skills, the
 * rules under them, attacking (the combo on the second barrier's soldiers) and the pause menu.
 * The methods run in name order on one game: each starts where the previous one left the hero.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest {
    /** Exceptions the game code (enemies, shots and traps aside) prints from its catch blocks. */
    static final Vector errors = new Vector();

    static {
        // The appender is added once, in the static initializer, so it sees messages from every
        // test in the class. It keeps only messages that mention "Exception" and come from classes
        // in package unnamed, leaving out classes whose names start with Enemy, Effect or Monster,
        // and any class ending in Test.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent e) {
                // A missing location gives the empty class name, which fails the "unnamed." prefix
                // check, so such events are never kept.
                String at = e.getLocation() == null ? "" : e.getLocation().getClassName();
                if (String.valueOf(e.getMessage()).indexOf("Exception") >= 0 && at.startsWith("unnamed.")
                        && !at.startsWith("unnamed.Enemy") && !at.startsWith("unnamed.Effect")
                        && !at.startsWith("unnamed.Monster") && !at.endsWith("Test")) {
                    errors.addElement(at + ": " + e.getMessage());
                }
            }
        });
    }

    @After
    public void releaseKeysAndCheckErrors() {
        // These are the keys that down presses in these tests. A test that fails while holding one
        // would otherwise leave it down for the next test, which runs on the same game.
        String keys = "fhtbg0";
        for (int i = 0; i < keys.length(); i++) {
            up(keys.charAt(i));
        }
        // The list is turned into a string and cleared before the assert, so one test's errors are
        // not reported again after the next test.
        String logged = errors.toString();
        errors.removeAllElements();
        assertEquals("game errors", "[]", logged);
    }

    static Actor hero() {
        return BattleScene.hero;
    }

    /**
     * Polls the scene's gameState for up to 30 s. The what text names the wait in the timeout
     * failure.
     */
    static void until(String what, final int sceneState) {
        Play.waitFor(what, new Play.Cond() {
            public boolean ok() {
                return Play.scene().gameState == sceneState;
            }
        }, 30);
    }

    /**
     * Works like until, but on the hero's actionState and with a 20 s limit.
     */
    static void state(String what, final int heroState) {
        Play.waitFor(what, new Play.Cond() {
            public boolean ok() {
                return hero().actionState == heroState;
            }
        }, 20);
    }

    /** The hero stands in the fight, no longer entering. */
    static void idle() {
        Play.waitFor("the hero idle in the fight", new Play.Cond() {
            public boolean ok() {
                return Play.scene().gameState == 13 && hero().actionState == 1 && !hero().entering;
            }
        }, 30);
    }

    /**
     * Waits n fight frames (frameCount moves in each frame's update) and returns just after one,
     * in the frame's idle time: a key pressed then is read whole by the next frame.
     */
    static void ticks(int n) {
        // The loop runs n + 1 times: the first wait only reaches the next frame boundary from
        // wherever the call started, and each further wait spans one whole frame. For example,
        // ticks(3) waits for four changes of frameCount, with 5 s allowed for each.
        for (int i = 0; i <= n; i++) {
            // The count is read before each wait, so the condition sees the change made by the
            // next frame's update.
            final int f = BattleScene.frameCount;
            Play.waitFor("a frame", new Play.Cond() {
                public boolean ok() {
                    return BattleScene.frameCount != f;
                }
            }, 5);
        }
    }

    /**
     * Unlike Play.press, down and up send a single event with no delay, so the key stays down
     * until a matching up call.
     */
    static void down(int key) {
        Play.canvas().keyPressed(key);
    }

    static void up(int key) {
        Play.canvas().keyReleased(key);
    }

    /**
     * A fire press from idle: the first state it leads to (an attack, or a hurt from a soldier).
     * landed marks the swing as one that hit.
     */
    static int swing(boolean landed) {
        // Starting from idle makes sure the state read afterwards comes from this press, not from
        // a previous attack that is still playing.
        idle();
        Play.press('g');
        long end = System.currentTimeMillis() + 3000;
        // Polls every 20 ms for up to 3 s. If the hero never leaves state 1, swing returns 1.
        while (hero().actionState == 1 && System.currentTimeMillis() < end) {
            Play.sleep(20);
        }
        int s = hero().actionState;
        // hitLanded is set once the new state is known, so the swing counts as a hit whether or
        // not anything was in reach. t5 relies on this to open the combo window.
        if (landed) {
            hero().hitLanded = true;
        }
        // Waits for the attack to finish, so the next swing or step also starts from standing.
        idle();
        return s;
    }

    /** Taps a direction: walks a step, then stands (the tap opens the dash window). */
    static void tap(int key) {
        // Releasing right after walking starts keeps the tap to a single short step.
        down(key);
        state("walk", 2);
        up(key);
        state("stand", 1);
    }

    /** How many of px are closer than tolerance to rgb (Play.colourDistance); 1 counts rgb alone. */
    static int count(int[] px, int rgb, int tolerance) {
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            n += Play.colourDistance(px[i], rgb) < tolerance ? 1 : 0;
        }
        return n;
    }

    static int[] pixels(Image img, int x, int y, int w, int h) {
        // Reads the w by h block at (x, y) row after row into one array with scan length w, so
        // index i is row i / w, column i % w. The image must contain the whole rectangle.
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        return px;
    }

    @Test
    public void t1Entering() {
        // Payment.paid is set before the first confirm, so the confirms that follow pass through
        // the activation to the scene list.
        Play.mainMenu();
        billing.Payment.paid = true;
        Play.press('g');
        until("scene list", 7);
        Play.press('g'); // activation
        Play.press('g'); // scene 0
        until("加载中... screen", 21);
        until("first barrier", 13);
        // The same Actor object is read throughout, so h sees every later change made by the game.
        final Actor h = hero();
        assertTrue("the hero starts off the stage's left edge, entering", h.entering && h.posX < 0);
        assertTrue("task intro shown", Play.scene().taskStarted);
        // The intro's scroll offset is sampled here, and the wait needs it to grow by more than 5.
        final int scroll = Play.scene().scrollOffset;
        Play.waitFor("the intro scrolls", new Play.Cond() {
            public boolean ok() {
                return Play.scene().scrollOffset > scroll + 5;
            }
        }, 10);
        Play.waitFor("the hero walks in and stands", new Play.Cond() {
            public boolean ok() {
                return !h.entering && h.actionState == 1;
            }
        }, 20);
        // Once the hero stands, posX must lie in 50..99 and stay unchanged over the next three
        // frames, which shows the entry walk stopped by itself.
        int x = h.posX;
        assertTrue("walked past the entry point " + x, x >= 50 && x < 100);
        ticks(3);
        assertEquals("stopped", x, h.posX);

        // Fire leaves the intro for state 25, where taskStarted is cleared and task lines exist.
        // The key code -7 then returns to the fight.
        Play.press('g');
        until("task and reward shown", 25);
        assertFalse(Play.scene().taskStarted);
        assertTrue(Play.scene().taskLines.length > 0);
        Play.press(-7);
        until("back in the fight", 13);

        // The status bar is drawn into a 320 by 64 image, so its pixels can be read back with
        // getRGB.
        Image img = Image.createImage(320, 64);
        Play.scene().drawStatusBar(img.getGraphics());
        int[] bars = Play.scene().barColors;
        // Each bar is a 99 px row starting at x 43, at y 8, 16 and 24. The filled length is value
        // * 99 / max with integer division, so hp 150 of 200 gives 74 pixels of exactly the bar
        // colour. Exp starts at 0, so its row has none.
        assertEquals("hp bar", h.hp * 99 / h.maxHp, count(pixels(img, 43, 8, 99, 1), bars[0], 1));
        assertEquals("rage bar", h.rage * 99 / h.maxRage, count(pixels(img, 43, 16, 99, 1), bars[1], 1));
        assertEquals("exp bar", 0, count(pixels(img, 43, 24, 99, 1), bars[2], 1));
        int rows = MainCanvas.fontLocal.getHeight();
        // The stage name is only checked for at least one pixel near the text colour, within
        // Play.TEXT, because the glyphs are antialiased.
        assertTrue("stage name", count(pixels(img, 248, 30, 72, rows), 0xfffc00, Play.TEXT) > 0);
        // The icon strip is split into 11 equal cells, and cell grade + 1 must match what the bar
        // drew at (24, 42) pixel for pixel, ignoring alpha. For example, a strip 110 px wide gives
        // cells 10 px wide, and grade 0 uses columns 10 to 19.
        Image digits = BattleScene.statusIcons[3];
        int w = digits.getWidth() / 11;
        int[] cell = pixels(digits, (h.grade + 1) * w, 0, w, digits.getHeight());
        int[] shown = pixels(img, 24, 42, w, digits.getHeight());
        for (int i = 0; i < cell.length; i++) {
            assertEquals("rank digit pixel " + i, cell[i] & 0xffffff, shown[i] & 0xffffff);
        }
    }

    @Test
    public void t2Moving() {
        idle();
        final Actor h = hero();
        int x = h.posX;
        down('h');
        // The hero's screen x, posX minus cameraX, must be at least 160 once the camera has moved,
        // so the camera starts scrolling only after the hero passes that point.
        Play.waitFor("the camera follows right", new Play.Cond() {
            public boolean ok() {
                return BattleScene.cameraX > 0;
            }
        }, 10);
        assertEquals(2, h.actionState);
        assertTrue("walked right", h.posX > x && h.facing == 1);
        assertTrue("camera scrolls once past mid-view", h.posX - BattleScene.cameraX >= 160);
        up('h');
        idle();

        down('t');
        // Up is held until posY reaches spawnYTop. Two more frames then show that posY is held
        // there while the hero is still walking.
        Play.waitFor("walked up to the band's top", new Play.Cond() {
            public boolean ok() {
                return h.posY == BattleScene.spawnYTop;
            }
        }, 10);
        ticks(2);
        assertEquals("held at the top", BattleScene.spawnYTop, h.posY);
        assertEquals(2, h.actionState);
        up('t');
        down('b');
        Play.waitFor("walked down to the band's bottom", new Play.Cond() {
            public boolean ok() {
                return h.posY == BattleScene.spawnYBottom;
            }
        }, 10);
        up('b');
        idle();

        // cameraX is sampled so that a leftward scroll shows as a drop below this value.
        final int cam = BattleScene.cameraX;
        down('f');
        Play.waitFor("the camera follows left", new Play.Cond() {
            public boolean ok() {
                return BattleScene.cameraX < cam;
            }
        }, 10);
        assertTrue(h.actionState == 2 && h.facing == 0);
        up('f');
        idle();
        ticks(6); // past the window that walk opened

        // A tap followed by a second press within the dash window must give state 3 instead of a
        // walk.
        tap('f');
        down('f'); // again within the dash window
        state("dash", 3);
        // ticks(2) spans at least two whole frames, so a dash moving statBonuses[personIndex][2]
        // to the left each frame covers at least twice that amount.
        x = h.posX;
        ticks(2);
        assertTrue("dashes at dash speed", x - h.posX >= 2 * General.statBonuses[h.personIndex][2]);
        up('f');
        ticks(3); // the dash window closed: this press is not a new dash
        Play.press('f'); // a new key ends the dash
        idle();

        x = h.posX;
        // airHeight grows more negative as the hero rises, so -30 or less means at least 30 up.
        // After landing (state 5) and idle, airHeight must be back at 0 and posX moved in the
        // jump's direction.
        Play.press('y');
        Play.waitFor("jump right, up in the air", new Play.Cond() {
            public boolean ok() {
                return h.actionState == 4 && h.airHeight <= -30;
            }
        }, 5);
        state("landing", 5);
        idle();
        assertTrue(h.posX > x && h.facing == 1 && h.airHeight == 0);
        x = h.posX;
        Play.press('r');
        state("jump left", 4);
        state("landing", 5);
        idle();
        assertTrue(h.posX < x && h.facing == 0 && h.airHeight == 0);
    }

    @Test
    public void t3Skills() {
        idle();
        final Actor h = hero();
        // Full rage lets both skills be cast one after the other. Each costs maxRage / 3 with
        // integer division, so a maxRage of 100 costs 33 per skill.
        h.rage = h.maxRage;
        int third = h.maxRage / 3;
        char[] keys = {'v', 'n'};
        // Round k = 0 presses 'v' and expects state 17. Round k = 1 presses 'n' and expects state
        // 18.
        for (int k = 0; k < 2; k++) {
            int rage = h.rage;
            Play.press(keys[k]);
            Play.waitFor("skill flash", new Play.Cond() {
                public boolean ok() {
                    return BattleScene.flashing;
                }
            }, 5);
            assertEquals(17 + k, h.actionState);
            assertEquals("rage spent", rage - third, h.rage);
            // Four frames into the flash it is still running and frameIndex is still 0, so the
            // hero's animation does not advance during the flash. Afterwards the skill must play
            // past frame 3 in the same state.
            ticks(4);
            assertTrue("the flash lasts", BattleScene.flashing);
            assertEquals("the fight is frozen", 0, h.frameIndex);
            Play.waitFor("skill plays", new Play.Cond() {
                public boolean ok() {
                    return !BattleScene.flashing && h.frameIndex > 3;
                }
            }, 5);
            assertEquals(17 + k, h.actionState);
            idle();
        }
    }

    @Test
    public void t4DashWindowBandAndJumpLanding() {
        idle();
        Actor h = hero();
        tap('f');
        ticks(6); // the window is 5 ticks
        // This press comes after the 6 frames waited above, outside the window.
        down('f');
        Play.waitFor("moving", new Play.Cond() {
            public boolean ok() {
                return hero().actionState != 1;
            }
        }, 5);
        assertEquals("a late second press only walks", 2, h.actionState);
        up('f');
        idle();

        // A separate Actor checks move's limits directly. Speed on the third axis changes posY and
        // is held to spawnYBottom and spawnYTop; 5000 on x is held to cameraMaxX.
        Actor a = new Actor();
        a.initActor(0, 2, 1, 200, 0, 200, (byte) 1, (byte) 0);
        a.setSpeed(0, 0, 1000);
        a.move();
        assertEquals(BattleScene.spawnYBottom, a.posY);
        a.setSpeed(0, 0, -1000);
        a.move();
        assertEquals(BattleScene.spawnYTop, a.posY);
        a.setSpeed(5000, 0, 0);
        a.move();
        assertEquals(BattleScene.cameraMaxX, a.posX);
        a.setFacing(0, false); // pushed back: moves left, still looks right
        a.move();
        assertEquals(BattleScene.cameraMinX, a.posX);
        assertEquals(1, a.facing);
        // autoMove applies the same 5000 to the left with no limit, ending at cameraMinX - 5000.
        a.autoMove();
        assertEquals("entering steps are not held in", BattleScene.cameraMinX - 5000, a.posX);

        // A jump with gravity 4 aims for 36 high. peak keeps the most negative airHeight reached,
        // and steps counts updates up to 100. The ++ is skipped once the state leaves 4, so steps
        // equals the number of updates run.
        a.posX = 200;
        a.setActionState(4);
        a.setFacing(1, true);
        a.gravity = 4;
        int v = a.calcJumpSpeed(4, 36);
        a.setSpeed(5, v, 0);
        int peak = 0;
        int steps = 0;
        while (a.actionState == 4 && steps++ < 100) {
            a.updateActionState();
            peak = Math.min(peak, a.airHeight);
        }
        assertEquals("lands", 5, a.actionState);
        assertEquals(0, a.airHeight);
        assertEquals(0, a.speedY);
        // v points upward, so it is negative, and the peak may overshoot 36 by less than one step
        // of size |v|. For example, v = -17 allows -peak from 36 to 52.
        assertTrue("rises the asked height, no more than one step over: " + peak, -peak >= 36 && -peak + v < 36);
        // x speed 5 is applied on every update, so posX ends at 200 + 5 * steps.
        assertEquals(200 + 5 * steps, a.posX);
        assertTrue("landing plays once, then idle", a.returnToIdle);
        // Landing must need exactly cartoonList.length - 1 updates before isAnimationEnd turns
        // true, and none before that.
        for (int i = 1; i < a.cartoonList.length; i++) {
            assertFalse(a.isAnimationEnd());
            a.updateAnimation();
        }
        assertTrue(a.isAnimationEnd());
    }

    @Test
    public void t5ComboWindow() {
        // Each swing inside the window moves the attack one step along 13, 14, 15, 16, and the
        // swing after 16 starts again at 13. Only the first swing is marked as landed, which opens
        // the window.
        assertEquals(13, swing(true));
        assertEquals("within the window", 14, swing(false));
        assertEquals(15, swing(false));
        assertEquals(16, swing(false));
        assertEquals("the chain starts over", 13, swing(false));
        // The previous swing at 13 missed, so this one is 13 again. It lands, and the 12 frames
        // waited after it let its window expire.
        assertEquals("a miss opens no window", 13, swing(true));
        ticks(12); // the window is 10 ticks
        assertEquals("the window ran out", 13, swing(false));
    }

    @Test
    public void t6RageCost() {
        idle();
        final Actor h = hero();
        int third = h.maxRage / 3;
        // One below a third is refused. For example, maxRage 100 gives third = 33, and rage 32
        // leaves the hero standing with rage unchanged and no flash.
        h.rage = third - 1;
        Play.press('v');
        ticks(3);
        assertTrue("refused below a third", h.actionState == 1 && h.rage == third - 1 && !BattleScene.flashing);
        // Exactly a third is enough: 'n' casts state 18 and rage falls to third - third = 0.
        h.rage = third;
        Play.press('n');
        state("a third is enough", 18);
        assertEquals(0, h.rage);
        idle();
        int hp = h.hp;
        // At hp equal to hpThresholds[grade], 'n' casts even with rage 0, and rage stays 0. The
        // old hp is restored afterwards.
        h.hp = General.hpThresholds[h.grade];
        Play.press('n');
        state("low hp casts with no rage", 18);
        h.hp = hp;
        assertEquals(0, h.rage);
        idle();
    }

    static Enemy nearest() {
        // Of the enemies that are active and can act, keeps the one with the smallest horizontal
        // distance to the hero. On a tie the lower index stays, and the result is null when no
        // enemy qualifies.
        Enemy best = null;
        for (int i = 0; i < BattleScene.enemies.length; i++) {
            Enemy e = BattleScene.enemies[i];
            if (e != null && e.isActive() && e.canAct() && (best == null
                    || Math.abs(e.posX - hero().posX) < Math.abs(best.posX - hero().posX))) {
                best = e;
            }
        }
        return best;
    }

    /** One step toward the nearest soldier; false once it stands in reach in front. */
    static boolean approach() {
        Actor h = hero();
        Enemy e = nearest();
        // With no soldier, approach waits a frame and returns true, so t7's loop keeps trying
        // instead of swinging at nothing.
        if (e == null) {
            ticks(1);
            return true;
        }
        int dx = e.posX - h.posX;
        int dy = e.posY - h.posY;
        // Rows are matched first. Up or down is held for min(4, |dy| / 5) frames, so dy 30 gives 4
        // frames and dy 9 gives 1.
        if (Math.abs(dy) > 8) {
            Play.hold(dy < 0 ? 't' : 'b', Math.min(4, Math.abs(dy) / 5));
        } else if (Math.abs(dx) > 70 || (dx < 0) != (h.facing == 0)) {
            Play.hold(dx < 0 ? 'f' : 'h', Math.max(1, Math.min(4, (Math.abs(dx) - 40) / 6)));
        } else {
            return false;
        }
        ticks(5); // no dash: a step closes its window first
        return true;
    }

    @Test
    public void t7Attacking() {
        idle();
        final Actor h = hero();
        // Holding fire, rather than pressing it, must reach state 21, and releasing it must reach
        // state 22. Holding '0' must keep state 19 for as long as the key is down.
        down('g');
        state("held fire charges", 21);
        up('g');
        state("release strikes", 22);
        idle();
        down('0');
        state("guard", 19);
        ticks(3);
        assertEquals("guards while held", 19, h.actionState);
        up('0');
        idle();

        // Right is held for up to 60 s, until barrier 1 is in the fight with a soldier that can
        // act.
        down('h'); // through the door, on until a soldier comes
        Play.waitFor("a soldier on the second barrier", new Play.Cond() {
            public boolean ok() {
                return BattleScene.currentBarrier == 1 && Play.scene().gameState == 13 && nearest() != null;
            }
        }, 60);
        up('h');
        // expect is the combo step the next swing should produce, and the one-minute limit is
        // checked on each round.
        long end = System.currentTimeMillis() + 60000;
        int expect = 13;
        while (expect <= 16) {
            assertTrue("combo 13-16 within a minute", System.currentTimeMillis() < end);
            idle();
            // The hero approaches only while expecting 13. Later steps must follow within the
            // window, so they swing from where the hero stands.
            if (expect == 13 && approach()) {
                continue;
            }
            int rage = h.rage;
            int s = swing(false); // 6 to 9 when a soldier hit first
            if (s == expect) {
                // A rise in rage is taken as the sign that a swing hit. A 13 with no rage gained
                // missed and opened no window, so 13 is expected again.
                expect = s == 13 && h.rage == rage ? 13 : s + 1; // 13 must land to open the window
            } else {
                // A wrong state resets the chain to 13, unless it was a 13 that gained rage: that
                // hit opened the window, so 14 comes next. For example, expecting 15 and getting a
                // landed 13 gives 14.
                expect = s == 13 && h.rage > rage ? 14 : 13;
            }
        }
    }

    @Test
    public void t8PauseMenu() {
        idle();
        final BattleScene s = Play.scene();
        final Actor h = hero();
        // Key code -6 opens the pause menu in state 14, with stageMode 26 and the first item
        // selected. Confirming that item returns to the fight.
        Play.press(-6);
        until("pause menu", 14);
        assertTrue(s.stageMode == 26 && s.menuIndex == 0);
        Play.press('g');
        until("继续游戏", 13);
        int[] screens = {22, 25, 4, 25}; // 人物属性, 具体任务, 游戏帮助, 具体任务 again after help
        // Rounds 1 to 3 open items 1 to 3. Round 4 opens item 2 again, right after the help
        // screen, and must again reach screen 25.
        for (int n = 1; n <= 4; n++) {
            final int i = n == 4 ? 2 : n;
            Play.press(-6);
            until("pause menu", 14);
            for (int k = 0; k < i; k++) {
                Play.press('b');
            }
            assertEquals(i, s.menuIndex);
            Play.press('g');
            final int screen = screens[n - 1];
            Play.waitFor("menu item " + i, new Play.Cond() {
                public boolean ok() {
                    return s.stageMode == screen;
                }
            }, 5);
            // The status screen's text slots 0, 1, 3 and 5 must match the rank name, exp over its
            // threshold, maxHp and attack.
            if (screen == 22) {
                assertEquals(General.rankNames[h.grade], s.statusText[0]);
                assertEquals(h.exp + "/" + h.levelThresholds[h.grade], s.statusText[1]);
                assertEquals(h.maxHp + "", s.statusText[3]);
                assertEquals(h.attack + "", s.statusText[5]);
            } else if (screen == 25) {
                assertTrue("task pages", s.taskLines.length > 0);
                assertEquals("task lines per page", 4, s.linesPerPage);
                // Pages are lines rounded up to whole pages of four, so 9 task lines make 3 pages.
                assertEquals("task page count", (s.taskLines.length + 3) / 4, s.pageCount);
            } else {
                assertTrue("help pages", s.helpLines.length > 0 && s.pageCount > 1);
                int page = s.pageIndex;
                // On help, 'b' must advance pageIndex by one by the time press returns.
                Play.press('b');
                assertEquals("next help page", page + 1, s.pageIndex);
            }
            // The first -7 goes back to the menu (stageMode 26), and the second returns to the
            // fight.
            Play.press(-7);
            Play.waitFor("back to the menu", new Play.Cond() {
                public boolean ok() {
                    return s.stageMode == 26;
                }
            }, 5);
            Play.press(-7);
            until("back in the fight", 13);
        }
        Play.press(-6);
        until("pause menu", 14);
        // From the first item, 't' wraps to item 4, and confirming it leaves for the scene list
        // (state 7).
        Play.press('t'); // wraps to the last item
        assertEquals(4, s.menuIndex);
        Play.press('g');
        until("退出游戏: scene list", 7);
    }
}
