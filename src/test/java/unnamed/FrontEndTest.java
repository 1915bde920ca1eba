/*
 * Checks the front end through key presses in the emulator. It reads both the game's state
 * (MainCanvas statics and the scene) and the frames the emulator actually paints. A static
 * initializer attaches a repaint listener to the emulator's display through reflection; each frame
 * is stored in screen and its centre colour is added to centres. shows, awaitShows and awaitText
 * search a rectangle of the last frame for a colour within a tolerance. All tests share one
 * running game and run in name order, each starting from the main menu and returning to it; f
 * leaves the game activated for g, and z comes last because it destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Form;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;

/**
 * The front end as a player meets it: splash, main menu, help, about, scene list, activation,
 * pause on hide, quit. One game for the whole class, so the methods run in name order (quit last).
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    static final int CONFIRM = 'g', BACK = -7, UP = 't', DOWN = 'b', NEXT = 'f', PREV = 'h';

    static void await(String what, Play.Cond c) {
        // Every front-end wait uses a poll limit of 10 in Play.waitFor's units.
        Play.waitFor(what, c, 10);
    }

    static void awaitMenu(final int menuState) {
        await("menu state " + menuState, new Play.Cond() {
            public boolean ok() {
                // Requires both the menu game state and the submenu, since menuState alone can
                // hold a stale value while another game state runs.
                return MainCanvas.gameState == MainCanvas.STATE_MENU && MainCanvas.menuState == menuState;
            }
        });
    }

    static void awaitMenuIndex(final int index) {
        await("menu item " + index, new Play.Cond() {
            public boolean ok() {
                return MainCanvas.menuIndex == index;
            }
        });
    }

    static void awaitScene(final int state) {
        await("scene state " + state, new Play.Cond() {
            public boolean ok() {
                // Reads the scene through Play.canvas() on each poll.
                return MainCanvas.gameState == MainCanvas.STATE_GAME && Play.canvas().scene.gameState == state;
            }
        });
    }

    /** Steps the main menu to item index with the "next" key, as a player would. */
    static void selectMenuItem(int index) {
        while (MainCanvas.menuIndex != index) {
            // Only the "next" key is used, wrapping modulo 4: from item 3 to item 1 it presses
            // twice, going 3 → 0 → 1. Each press waits for its index, so a missed press fails the
            // wait instead of overshooting.
            int next = (MainCanvas.menuIndex + 1) % 4;
            Play.press(NEXT);
            awaitMenuIndex(next);
        }
    }

    /**
     * Compared exactly with the centre pixel in test a and, with a tolerance, with the frame in
     * awaitShows.
     */
    static final int LOGO0 = 0x5A3C32, LOGO1 = 0x32465A, TITLE = 0x463228; // make_res.py colours

    /** What the emulator's screen showed: the last frame, and the centre colour frame by frame. */
    static volatile int[] screen;
    static final List<Integer> centres = new ArrayList<Integer>();

    static {
        try {
            // The emulator context is read from a non-public field of the running emulator through
            // reflection.
            Field f = Common.class.getDeclaredField("emulatorContext");
            f.setAccessible(true);
            EmulatorContext ec = (EmulatorContext) f.get(MIDletBridge.getMicroEmulator());
            ec.getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
                public void repaintInvoked(MutableImage frame) {
                    // Each repaint fills a new array before publishing it, so a reader of screen
                    // never sees a frame that is only partly copied.
                    int[] px = new int[320 * 240];
                    frame.getRGB(px, 0, 320, 0, 0, 320, 240);
                    screen = px;
                    synchronized (centres) {
                        // Offset 120 * 320 + 160 is the pixel at x 160, y 120, the centre of the
                        // 320×240 screen; the mask drops the alpha byte.
                        centres.add(Integer.valueOf(px[120 * 320 + 160] & 0xFFFFFF));
                    }
                }
            });
        } catch (Exception e) {
            // Rethrown unchecked, so a failed hookup fails class initialisation instead of leaving
            // screen null.
            throw new RuntimeException(e);
        }
    }

    /**
     * Whether the last frame has a pixel less than tolerance from colour rgb (Play.colourDistance)
     * in rows y0 to y1, columns x0 to x1.
     */
    static boolean shows(int rgb, int tolerance, int x0, int x1, int y0, int y1) {
        // Taking a local copy keeps the whole search on one frame, even if a repaint replaces
        // screen meanwhile.
        int[] px = screen;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                // All bounds are inclusive, and the first pixel within the tolerance ends the
                // search.
                if (Play.colourDistance(px[y * 320 + x], rgb) < tolerance) {
                    return true;
                }
            }
        }
        return false;
    }

    static void awaitShows(String what, final int rgb, final int tolerance, final int x0, final int x1, final int y0,
            final int y1) {
        await(what, new Play.Cond() {
            public boolean ok() {
                // screen stays null until the first repaint, so the null check keeps an early poll
                // from failing.
                return screen != null && shows(rgb, tolerance, x0, x1, y0, y1);
            }
        });
    }

    /** Text drawn with top y in colour rgb: a pixel of it (Play.TEXT) within the font's height from y. */
    static void awaitText(String what, int rgb, int x0, int x1, int y) {
        // The search covers the rows from y through y + font height - 1.
        awaitShows(what, rgb, Play.TEXT, x0, x1, y, y + MainCanvas.fontLocal.getHeight() - 1);
    }

    @Test
    public void a_splashShowsLogo0ThenLogo1ThenTheMenu() {
        assertEquals("the game opens on the splash", MainCanvas.STATE_INTRO, MainCanvas.gameState);
        awaitMenu(MainCanvas.MENU_MAIN);
        // A one-pixel rectangle at the screen centre, matched with a tolerance of 40.
        awaitShows("the title", TITLE, 40, 160, 160, 120, 120);
        assertEquals("the menu comes after 50 splash frames", 50, Play.canvas().wfrm);
        // centre colours frame by frame: logo0 for a while, then logo1 for the last 24 frames
        int logo0 = 0, logo1 = 0, title = 0;
        // Walks the recorded centre colours in order. A logo0 frame after any logo1 or title frame
        // fails, and so does a logo1 frame after the title; other colours are ignored.
        synchronized (centres) {
            for (int i = 0; i < centres.size(); i++) {
                int c = centres.get(i).intValue();
                if (c == LOGO0) {
                    assertEquals("logo0 after logo1 or the title", 0, logo1 + title);
                    logo0++;
                } else if (c == LOGO1) {
                    assertEquals("logo1 after the title", 0, title);
                    logo1++;
                } else if (c == TITLE) {
                    title++;
                }
            }
        }
        assertTrue("logo0 shown", logo0 > 0);
        assertEquals("logo1 frames", 24, logo1);
    }

    @Test
    public void b_mainMenuStepsThroughTheFourItemsWithWrap() {
        awaitMenu(MainCanvas.MENU_MAIN);
        MainCanvas c = Play.canvas();
        String[] items = {"\u521d\u51fa\u8305\u5e90", "\u6218\u6597\u5e2e\u52a9", "\u6218\u6597\u5173\u4e8e", "\u5378\u7532\u5f52\u7530"};
        // Pairs of key and expected index: four NEXT presses wrap from 3 to 0, then four PREV
        // presses wrap back to 3 and step down to 0.
        int[][] moves = {{NEXT, 1}, {NEXT, 2}, {NEXT, 3}, {NEXT, 0}, {PREV, 3}, {PREV, 2}, {PREV, 1}, {PREV, 0}};
        for (int i = 0; i < moves.length; i++) {
            Play.press(moves[i][0]);
            awaitMenuIndex(moves[i][1]);
            // The label at the reached index must match the expected label.
            assertEquals(items[moves[i][1]], c.menuItems[MainCanvas.menuIndex]);
        }
        assertEquals(MainCanvas.MENU_MAIN, MainCanvas.menuState);
    }

    /**
     * With the emulator's font (no CJK glyphs here, 6 px each) the game's help fits one page of
     * 10 lines; the same text twice over gives the paging that a phone's wider font would.
     */
    @Test
    public void c_helpPagesAndBack() {
        awaitMenu(MainCanvas.MENU_MAIN);
        selectMenuItem(1);
        final MainCanvas c = Play.canvas();
        // The original text is restored in finally, so later tests see the real help even when
        // this one fails.
        String text = MainCanvas.helpText;
        try {
            MainCanvas.helpText = text + "\n" + text;
            Play.press(CONFIRM);
            awaitMenu(2);
            assertEquals(2, c.pageCnt);
            // Pressing DOWN on the last page and UP on the first are no-ops, so textCursorCol
            // stays at 1 and 0.
            int[][] moves = {{DOWN, 1}, {DOWN, 1}, {UP, 0}, {UP, 0}, {DOWN, 1}};
            for (int i = 0; i < moves.length; i++) {
                final int page = moves[i][1];
                Play.press(moves[i][0]);
                await("help page " + page, new Play.Cond() {
                    public boolean ok() {
                        return c.textCursorCol == page;
                    }
                });
            }
            Play.press(BACK);
            awaitMenu(MainCanvas.MENU_MAIN);
        } finally {
            MainCanvas.helpText = text;
        }
    }

    @Test
    public void d_aboutShowsTheCompanyLinesAndBack() {
        awaitMenu(MainCanvas.MENU_MAIN);
        selectMenuItem(2);
        Play.press(CONFIRM);
        awaitMenu(3);
        for (int i = 0; i < MainCanvas.sInfoLegalRoll.length; i++) {
            awaitText("about line " + i, 0xFFFFFF, 0, 319, 65 + i * 20);
        }
        Play.press(BACK);
        awaitMenu(MainCanvas.MENU_MAIN);
    }

    @Test
    public void e_startOpensTheSceneListAndBackReturns() {
        awaitMenu(MainCanvas.MENU_MAIN);
        selectMenuItem(0);
        // Clearing the output log makes the pictureDraw count below cover only this visit.
        Play.out.clear();
        Play.press(CONFIRM);
        awaitScene(BattleScene.STATE_SELECT_BARRIER);
        final BattleScene s = Play.canvas().scene;
        // Only scene 0 starts unlocked, at 1; scenes 1 to 6 read 0.
        assertEquals(1, BattleScene.stageCleared[0]);
        for (int i = 1; i < 7; i++) {
            assertEquals("scene " + i + " locked", 0, BattleScene.stageCleared[i]);
        }
        // the completion percentage, green under the red 完成度
        awaitText("the completion", 0x00FF00, 20, 100, 180);
        // Triples of key, selectIndex and selectOffset. The offset follows the cursor down to 2
        // and then holds while the index climbs to 6, and going up it drops to 1 and then holds at
        // 0. A press beyond index 6 or 0 changes nothing.
        int[][] moves = {{DOWN, 1, 1}, {DOWN, 2, 2}, {DOWN, 3, 2}, {DOWN, 4, 2}, {DOWN, 5, 2}, {DOWN, 6, 2},
            {DOWN, 6, 2}, {UP, 5, 1}, {UP, 4, 0}, {UP, 3, 0}, {UP, 2, 0}, {UP, 1, 0}, {UP, 0, 0}, {UP, 0, 0}};
        for (int i = 0; i < moves.length; i++) {
            final int index = moves[i][1], offset = moves[i][2];
            Play.press(moves[i][0]);
            await("cursor " + index + "/" + offset, new Play.Cond() {
                public boolean ok() {
                    return s.selectIndex == index && s.selectOffset == offset;
                }
            });
        }
        // Play.lines counts logged lines containing the text, so any logged pictureDraw line means
        // the list drawing failed.
        assertEquals("drawLevelSelect failed", 0, Play.lines("pictureDraw"));
        Play.press(BACK);
        awaitMenu(MainCanvas.MENU_MAIN);
        assertFalse(s.pendingInput);
    }

    @Test
    public void f_activationUnpaidStaysLockedAlsoAfterRestartPaidIsStored() {
        awaitMenu(MainCanvas.MENU_MAIN);
        selectMenuItem(0);
        Play.press(CONFIRM);
        awaitScene(BattleScene.STATE_SELECT_BARRIER);
        // Cleared here so the billing-request line is counted for this press alone.
        Play.out.clear();
        assertFalse(SaveManager.activated);
        Play.press(CONFIRM);
        await("the billing request", new Play.Cond() {
            public boolean ok() {
                return Play.lines("Payment.request 4") == 1;
            }
        });
        Play.frames(3);
        // Three frames after an unpaid request the list must still be showing.
        assertEquals("unpaid: nothing starts", BattleScene.STATE_SELECT_BARRIER, Play.canvas().scene.gameState);
        assertFalse(SaveManager.activated);
        // Re-running SaveManager.init stands for a restart reading the stored activation state.
        SaveManager.init("xunyang");
        assertFalse("unpaid: still locked after a restart", SaveManager.activated);

        billing.Payment.paid = true;
        Play.press(CONFIRM);
        await("activated", new Play.Cond() {
            public boolean ok() {
                return SaveManager.activated;
            }
        });
        // Payment is turned off again so that the restart checked below can only get its
        // activation from the stored record.
        billing.Payment.paid = false;
        Play.frames(3);
        assertEquals("the activating press starts nothing", BattleScene.STATE_SELECT_BARRIER, Play.canvas().scene.gameState);
        // The in-memory flag is cleared first, so true after init must come from the record.
        SaveManager.activated = false;
        SaveManager.init("xunyang");
        assertTrue("paid: the record makes a restart activated", SaveManager.activated);
        Play.press(BACK);
        awaitMenu(MainCanvas.MENU_MAIN);
    }

    /** In a fight (the game is activated by the test before), hiding the canvas freezes it. */
    @Test
    public void g_hidingPausesAnyKeyResumes() {
        awaitMenu(MainCanvas.MENU_MAIN);
        selectMenuItem(0);
        Play.press(CONFIRM);
        awaitScene(BattleScene.STATE_SELECT_BARRIER);
        assertTrue(SaveManager.activated);
        Play.press(CONFIRM);
        Play.waitFor("the fight", new Play.Cond() {
            public boolean ok() {
                // A frameCount above 0 shows the fight has started ticking; this wait allows 20.
                return Play.canvas().scene.gameState == BattleScene.STATE_GAME && BattleScene.frameCount > 0;
            }
        }, 20);
        final MainCanvas c = Play.canvas();
        // Showing another Displayable hides the canvas, which must move the game to STATE_PAUSED.
        FightMidlet.display.setCurrent(new Form("other"));
        await("paused", new Play.Cond() {
            public boolean ok() {
                return MainCanvas.gameState == MainCanvas.STATE_PAUSED;
            }
        });
        FightMidlet.display.setCurrent(c);
        // The paused text is searched in 0xFFFC00 at top row 120.
        awaitText("暂停中", 0xFFFC00, 0, 319, 120);
        c.hideNotify(); // hidden again while paused: the state to go back to is kept
        // Four frames with no frameCount change show that the paused game doesn't update.
        int frozen = BattleScene.frameCount;
        Play.frames(4);
        assertEquals("the fight stands still", frozen, BattleScene.frameCount);
        assertEquals(MainCanvas.STATE_PAUSED, MainCanvas.gameState);
        // Any key, DOWN here, resumes, and the fight must then advance past 4 frames.
        Play.press(DOWN);
        await("the fight goes on", new Play.Cond() {
            public boolean ok() {
                return MainCanvas.gameState == MainCanvas.STATE_GAME && BattleScene.frameCount > 4;
            }
        });
        // back to the main menu: close the task intro, pause menu, 退出游戏, then back
        Play.press(CONFIRM);
        awaitScene(BattleScene.STATE_DIALOG);
        Play.press(CONFIRM);
        awaitScene(BattleScene.STATE_GAME);
        // Key code -6 opens the STATE_TEXT menu, where UP then CONFIRM picks the item that leads
        // back to the scene list.
        Play.press(-6);
        awaitScene(BattleScene.STATE_TEXT);
        Play.press(UP);
        Play.press(CONFIRM);
        awaitScene(BattleScene.STATE_SELECT_BARRIER);
        Play.press(BACK);
        awaitMenu(MainCanvas.MENU_MAIN);
    }

    @Test
    public void z_quitEndsTheMidlet() {
        awaitMenu(MainCanvas.MENU_MAIN);
        final FightMidlet game = FightMidlet.instance;
        // Makes sure the bridge's current MIDlet is this game before quitting, so the change seen
        // in the wait below comes from the quit.
        assertSame(game, MIDletBridge.getCurrentMIDlet());
        selectMenuItem(3);
        Play.press(CONFIRM);
        await("the MIDlet destroyed", new Play.Cond() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() != game;
            }
        });
        // Quitting must also stop the canvas's running flag.
        assertFalse(MainCanvas.running);
    }
}
