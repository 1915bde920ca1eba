/*
 * Plays scene 0 with key presses in the emulator and checks how its enemies behave: how they spawn
 * as trigger points scroll into view, how they close in and attack, how they trade blows and die
 * with rewards, the general's dialogue and death, and the hero's defeat with and without payment.
 * The helpers wrap Play's polling: until waits on a Play.Cond, holdUntil keeps a key down while it
 * waits, and fight steers the hero toward one enemy until a condition holds. All checks read the
 * game's static state (BattleScene.enemies, hero, killCount, enemySlots), and that state carries
 * over from test to test. So aSpawning must run first, and every later test starts where the one
 * before it stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Enemies played with keys in scene 0. Its barrier 1 (make_res.py) holds entry 0, a soldier from
 * the right with 2 spawns (trigger x 350), entry 1, a soldier from the left (550), and entry 2,
 * the general from the right (750); the door is at x 780. The tests run in name order on one
 * game, each going on from the last.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest {
    static final int FIRE = 'g', LEFT = 'f', RIGHT = 'h', UP = 't', DOWN = 'b', BACK = -7;
    /**
     * Slack for the spawn position checks in aSpawning: 12 px covers two frames of view motion at
     * 6 px a frame.
     */
    static final int STEP = 12; // the view moves up to 6 px a frame while we look

    /**
     * Reads BattleScene.enemies on every call, so a fresh array after a scene re-init is seen and
     * no stale one is kept.
     */
    static Enemy enemy(int i) {
        return BattleScene.enemies[i];
    }

    static void until(String what, Play.Cond c) {
        // Polls the condition with a limit of 40 in Play.waitFor's units and passes what as the
        // description of the wait.
        Play.waitFor(what, c, 40);
    }

    static void holdUntil(int key, String what, Play.Cond c) {
        // The key goes down before the wait and comes up in finally, so a timed-out wait still
        // releases it and the key doesn't stay held into the next test.
        Play.canvas().keyPressed(key);
        try {
            until(what, c);
        } finally {
            Play.canvas().keyReleased(key);
        }
    }

    static Play.Cond state(final int s) {
        // Re-reads Play.scene() on each poll, so the condition follows scene changes while it
        // waits.
        return new Play.Cond() {
            public boolean ok() {
                return Play.scene().gameState == s;
            }
        };
    }

    /** From the main menu or the scene list into scene 0, past its task intro. */
    static void enterScene0() {
        // Called both from the main menu and from the scene list (state 7), as in fDefeat after
        // BACK; only the first case needs the menu step.
        if (Play.scene().gameState != 7) {
            Play.mainMenu();
            Play.press(FIRE);
            until("the scene list", state(7));
        }
        // Payment.paid is set before confirming so the activation request succeeds; FIRE is
        // pressed until SaveManager.activated turns true, and when the game is already activated
        // the loop does nothing.
        billing.Payment.paid = true;
        while (!SaveManager.activated) {
            Play.press(FIRE);
        }
        // One more press starts the scene; the wait needs both state 13 and taskStarted, because
        // state 13 alone doesn't show that the task intro is up.
        Play.press(FIRE);
        until("the task intro", new Play.Cond() {
            public boolean ok() {
                return Play.scene().gameState == 13 && Play.scene().taskStarted;
            }
        });
        // Intro, then the task info in state 25, then the fight back in state 13; each press must
        // wait for its state, or a press could be lost in a transition.
        Play.press(FIRE);
        until("the task info", state(25));
        Play.press(FIRE);
        until("the fight", state(13));
    }

    /** Whether another enemy stands where the hero's swing would reach. */
    static boolean bystander(int i) {
        Actor h = BattleScene.hero;
        for (int k = 0; k < BattleScene.enemies.length; k++) {
            // dx is measured in the direction the hero faces: facing 0 flips the sign, so a
            // positive dx lies in front. Example: hero at 200 with facing 0 and an enemy at 150
            // give (150 - 200) * -1 = 50, which lies in the reach window (-30, 120).
            int dx = (enemy(k).posX - h.posX) * (h.facing == 0 ? -1 : 1);
            // Only other enemies that are active and within 20 px vertically count.
            if (k != i && enemy(k).isActive() && dx > -30 && dx < 120 && Math.abs(enemy(k).posY - h.posY) <= 20) {
                return true;
            }
        }
        return false;
    }

    /** Lines up with enemy i and swings at it alone until done, never walking right past maxX. */
    static void fight(int i, int maxX, String what, Play.Cond done) {
        // The 40 s wall-clock limit is separate from until's poll limit, since each loop pass
        // advances the game itself.
        long end = System.currentTimeMillis() + 40000;
        while (!done.ok()) {
            assertTrue("timed out fighting until " + what, System.currentTimeMillis() < end);
            Enemy e = enemy(i);
            Actor h = BattleScene.hero;
            int dx = e.posX - h.posX;
            int dy = e.posY - h.posY;
            // The hero must walk when the enemy is behind it or more than 90 px away. Example: dx
            // = -40 with facing 1 gives true != false, so it walks left, which also turns it
            // around.
            boolean walk = (dx < 0) != (h.facing == 0) || Math.abs(dx) > 90;
            // When walking, it waits only if the enemy is to the right and the hero is already
            // past maxX; when in reach, it waits while a bystander could take the swing.
            boolean wait = walk ? dx > 0 && h.posX > maxX : bystander(i);
            if (!e.isActive() || !e.canAct() || !e.visible || wait) {
                Play.frames(1);
            } else if (Math.abs(dy) > 6) {
                Play.hold(dy < 0 ? UP : DOWN, 1);
            } else if (walk) {
                Play.press(dx < 0 ? LEFT : RIGHT);
            } else {
                Play.press(FIRE);
            }
        }
    }

    /** Keeps the enemy's x and the view's x when it first shows (initEnemy sets hp after x). */
    static Play.Cond spawned(final int i, final int[] seen) {
        return new Play.Cond() {
            public boolean ok() {
                // The x and the view's x are stored on every poll, so after the wait seen holds
                // the values from the poll that first passed.
                seen[0] = enemy(i).posX;
                seen[1] = BattleScene.cameraX;
                // The hp > 0 check keeps an entry whose x is set but whose hp isn't yet from
                // counting as spawned.
                return enemy(i).isActive() && enemy(i).hp > 0 && seen[0] == enemy(i).posX;
            }
        };
    }

    @Test
    public void aSpawning() {
        enterScene0();
        holdUntil(RIGHT, "barrier 1 set up", new Play.Cond() {
            public boolean ok() { // initScene sets currentBarrier, then the hero, then the enemies
                return BattleScene.currentBarrier == 1 && BattleScene.enemies.length == 3;
            }
        });
        // The trigger checks must wait until the hero's entry walk has ended.
        until("the hero walks in", new Play.Cond() {
            public boolean ok() {
                return !BattleScene.hero.entering;
            }
        });
        assertFalse("no trigger in view yet", enemy(0).isActive() || enemy(1).isActive());
        int[] seen = new int[2];
        holdUntil(RIGHT, "entry 0", spawned(0, seen));
        // 320 is the view width, so seen[1] + 320 is the right edge. Example: view x 31 gives edge
        // 351 >= 350, and the soldier's x must then be below 362.
        assertTrue("as x 350 comes into view", seen[1] + 320 >= 350 && seen[0] < 350 + STEP);
        assertTrue("side 1: at the right view edge", seen[0] >= seen[1] + 320 - STEP);
        holdUntil(RIGHT, "entry 1", spawned(1, seen));
        // For the left-side entry, the right edge must have reached 550 and the soldier must stand
        // at or left of the view's left edge: view x 231 gives edge 551, so the soldier's x is at
        // most 231.
        assertTrue("as x 550 comes into view", seen[1] + 320 >= 550 && seen[0] + 320 < 550 + STEP);
        assertTrue("side 0: at the left view edge", seen[0] <= seen[1]);
        // Entry 2's trigger at 750 lies past the current view, so the general must still be
        // inactive.
        assertFalse("the general waits for x 750", enemy(2).isActive());
    }

    @Test
    public void bThinking() {
        // closedIn[i] latches once soldier i is seen in action state 2 more than 60 px away, with
        // actionFacing 1 exactly when it stands left of the hero.
        final boolean[] closedIn = new boolean[2];
        until("a soldier closes in and attacks from its range band", new Play.Cond() {
            public boolean ok() {
                Actor h = BattleScene.hero;
                for (int i = 0; i < 2; i++) {
                    Enemy e = enemy(i);
                    int dx = Math.abs(e.posX - h.posX);
                    // Every poll also asserts that both soldiers stay inside the spawn band.
                    assertTrue("in the walk band", e.posY >= BattleScene.spawnYTop
                            && e.posY <= BattleScene.spawnYBottom);
                    closedIn[i] |= e.actionState == 2 && dx > 60 && (e.actionFacing == 1) == (e.posX < h.posX);
                    // A state-13 soldier only counts after it was seen closing in, and only while
                    // the hero's action state is below 8; the reach check then needs dx <= 60 and
                    // a vertical gap of no more than 5 px.
                    if (e.actionState == 13 && closedIn[i] && h.actionState < 8) {
                        assertTrue("within reach 60, same line", dx <= 60 && Math.abs(e.posY - h.posY) <= 5);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void cFighting() {
        final Actor h = BattleScene.hero;
        final int hp = h.hp;
        final boolean[] hurt = new boolean[1];
        final Play.Cond heroHurt = new Play.Cond() {
            public boolean ok() {
                // The |= latches the first hurt seen (hp below the start and action state 6 to 9),
                // so a flinch that ends before the final wait still counts.
                return hurt[0] |= h.hp < hp && h.actionState >= 6 && h.actionState <= 9;
            }
        };
        // Soldier 1 is fought with the hero kept at or left of x 560, short of entry 2's trigger
        // at 750.
        fight(1, 560, "the hero's blow lands on soldier 1", new Play.Cond() {
            public boolean ok() {
                heroHurt.ok(); // a soldier's blow may land meanwhile
                return enemy(1).hp < enemy(1).maxHp;
            }
        });
        until("it flinches or falls, and its panel shows in the status bar", new Play.Cond() {
            public boolean ok() {
                // The status-bar check is focusedEnemy == 1.
                return enemy(1).actionState >= 6 && enemy(1).actionState <= 9 && Play.scene().focusedEnemy == 1;
            }
        });
        // soldiers swing at random, and 40% of their swings land
        Play.waitFor("a soldier's blow: the hero loses hp and flinches or falls", heroHurt, 90);
    }

    /** The row of enemySlots that runs entry i. */
    static int[] slot(int i) {
        // Searches the rows for the one whose column 3 holds entry i and returns null when no row
        // matches.
        for (int s = 0; s < Play.scene().enemySlots.length; s++) {
            if (Play.scene().enemySlots[s][3] == i) {
                return Play.scene().enemySlots[s];
            }
        }
        return null;
    }

    @Test
    public void dDying() {
        final Enemy e = enemy(1);
        Actor h = BattleScene.hero;
        // exp and gold are read before the kill so the rewards can be checked as differences.
        int exp = h.exp;
        int gold = h.gold;
        fight(1, 560, "soldier 1 has no hp", new Play.Cond() {
            public boolean ok() {
                return e.hp == 0;
            }
        });
        final boolean[] seen = new boolean[3];
        until("soldier 1 falls, lies, blinks and goes", new Play.Cond() {
            public boolean ok() {
                // Each flag latches one phase the wait message names: state 8, state 9, and state
                // 9 while invisible.
                seen[0] |= e.actionState == 8;
                seen[1] |= e.actionState == 9;
                seen[2] |= e.actionState == 9 && !e.visible;
                return !e.isActive();
            }
        });
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(exp + 5, h.exp);
        assertEquals(gold + 5, h.gold);
        // Column 0 of the slot row is -1 once it is freed.
        assertEquals("entry 1's slot was freed as its one spawn went", -1, slot(1)[0]);
        // Soldier 1 is the only kill so far in this game, so the count is 1.
        assertEquals("and counted", 1, BattleScene.killCount);
        // Five more frames show that the freed slot brings no respawn.
        Play.frames(5);
        assertFalse("so it stays gone", e.isActive());
    }

    @Test
    public void eGeneral() {
        holdUntil(RIGHT, "the general's dialogue", state(26));
        final Enemy g = enemy(2);
        // Reaching the dialogue state (26) must also have activated the general with tier 1, with
        // saveSlot at 2.
        assertTrue(g.isActive() && g.tier == 1 && BattleScene.saveSlot == 2);
        String steps = "";
        // At most 12 presses. Each pass checks that the first shown line starts table entry
        // [0][1][step], and records step only when it differs from the last digit: steps 0, 0, 1,
        // 2 give "012".
        for (int n = 0; Play.scene().gameState == 26 && n < 12; n++) {
            int step = BattleScene.dialogueStep;
            assertTrue(StoryText.dialogueTable[0][1][step].startsWith(Play.scene().dialogueLines[0]));
            steps += steps.endsWith("" + step) ? "" : "" + step;
            Play.press(FIRE);
        }
        assertEquals("entries 0-2, page by page", "012", steps);
        until("the fight resumes", state(13));
        assertFalse(Actor.globalFlag);
        final Actor h = BattleScene.hero;
        int exp = h.exp;
        // Cutting the general to 1 hp means a single landed blow ends it.
        g.takeDamage(g.hp - 1); // 1000 hp would take some 25 blows
        fight(2, 700, "the general falls", new Play.Cond() {
            public boolean ok() {
                return g.hp == 0;
            }
        });
        until("the last general is removed", new Play.Cond() {
            public boolean ok() {
                return Enemy.timeUp;
            }
        });
        // Column 2 of entry 0's row counts its spawns left: it had 2 and used 1.
        assertEquals("entry 0 has a spawn left", 1, slot(0)[2]);
        assertEquals(exp + 50, h.exp);
        int kills = BattleScene.killCount;
        final boolean[] fled = new boolean[2];
        until("the soldiers flee and leave", new Play.Cond() {
            public boolean ok() {
                for (int i = 0; i < 2; i++) {
                    Enemy e = enemy(i);
                    // A soldier counts as a leaver once it is in phaseTwo, in action state 3, with
                    // facing 1 exactly when it stands right of the hero.
                    fled[i] |= e.phaseTwo && e.actionState == 3 && (e.facing == 1) == (e.posX > h.posX);
                }
                return !enemy(0).isActive() && !enemy(1).isActive();
            }
        });
        int leavers = (fled[0] ? 1 : 0) + (fled[1] ? 1 : 0);
        assertTrue(leavers > 0);
        // Each latched leaver must have added one to killCount as it left.
        assertEquals("each leaver counts", kills + leavers, BattleScene.killCount);
        Play.frames(10);
        assertFalse("no more respawn", enemy(0).isActive() || enemy(1).isActive() || g.isActive());
    }

    /** A blow the hero can't survive, dealt through its own hit path. */
    static void killHero(boolean blinks) {
        final Actor h = BattleScene.hero;
        // The first value of the hurt array is the hero's full hp, so the blow is enough to kill
        // it.
        h.hurt(new int[] {h.hp, 1, 0, 0, h.posX, 0});
        h.dodgeRate = -1; // a dodged blow is lost
        // beingHit is set by hand so the queued blow is processed on the next frames.
        h.beingHit = true;
        final boolean[] blinked = new boolean[1];
        until("任务失败", new Play.Cond() {
            public boolean ok() {
                // Latches a frame in action state 9 with the hero invisible, which is what the
                // blinks parameter asks for.
                blinked[0] |= h.actionState == 9 && !h.visible;
                return Play.scene().gameState == BattleScene.STATE_TASK_LOSE;
            }
        });
        assertTrue("blinks out", blinked[0] || !blinks);
        assertFalse(h.isActive());
    }

    @Test
    public void fDefeat() {
        killHero(true);
        Play.press(FIRE); // paid: revived where it fell
        until("the fight resumes", state(13));
        // The revive restores full hp and keeps barrier 1.
        assertTrue(BattleScene.hero.isActive() && BattleScene.hero.hp == BattleScene.hero.maxHp);
        assertEquals(1, BattleScene.currentBarrier);
        killHero(false); // the revive leaves no blinks
        // BACK on the defeat screen returns to the scene list, and enterScene0 goes back in from
        // there; the game is still activated, so its activation loop doesn't run.
        Play.press(BACK);
        until("back: the scene list", state(7));
        enterScene0();
        killHero(true);
        // With payment off, FIRE on the defeat screen returns to the scene list instead of
        // reviving.
        billing.Payment.paid = false;
        Play.press(FIRE);
        until("unpaid: the scene list", state(7));
    }
}
