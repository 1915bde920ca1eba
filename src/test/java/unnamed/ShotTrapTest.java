/*
 * Drives one running game to check enemy and hero shots, the first barrier's trap, how shots take
 * effect slots, and the distance at which the trap is placed. Each test starts with onBarrier1,
 * which walks the menus only while map 1 is not current, so later tests continue from the state
 * earlier ones leave behind; the name order of the methods is therefore part of the contract.
 * Helpers wait on conditions through Play.waitFor with a limit of 30, build archers beside the
 * hero, and scan the ten effect slots for the first active one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Shots and traps on barrier 1 of the first scene (map 1: a trap at x 300). One game, methods in name order. */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShotTrapTest {

    static void waitFor(String what, Play.Cond c) {
        Play.waitFor(what, c, 30);
    }

    static void onBarrier1() {
        // Returns at once once map 1 is loaded, so only the first test in the run walks the menus
        // and scenes.
        if (MapRenderer.currentMap == 1) {
            return;
        }
        Play.mainMenu();
        // Payment.request returns this flag, so setting it before the menus go on makes every
        // purchase request on the way answer true.
        billing.Payment.paid = true;
        Play.press('g');
        Play.sceneState(7);
        Play.press('g');
        Play.press('g');
        waitFor("task intro", new Play.Cond() { public boolean ok() { return Play.scene().taskStarted; } });
        Play.press('g');
        Play.sceneState(25);
        Play.press('g');
        // The key is held rather than pressed, keeping the hero walking across frames until map 1
        // loads, and is released only after that.
        Play.canvas().keyPressed('h');
        waitFor("barrier 1", new Play.Cond() { public boolean ok() { return MapRenderer.currentMap == 1; } });
        Play.canvas().keyReleased('h');
    }

    static void idle() {
        waitFor("hero idle", new Play.Cond() {
            public boolean ok() {
                Actor h = BattleScene.hero;
                // Every test waits for this state before sending input or measuring hp.
                return Play.scene().gameState == 13 && !h.entering && h.actionState == 1 && h.canInterrupt();
            }
        });
    }

    /** An archer (type 31: bullet type 1) dx px from the hero on its ground line, facing it. */
    static Enemy archer(int dx) {
        Enemy e = new Enemy();
        e.type = 31;
        e.posX = BattleScene.hero.posX + dx;
        e.posY = BattleScene.hero.posY;
        // An archer to the right (dx > 0) gets facing 0 and one to the left gets 1, so with the
        // test's facing 1 meaning rightward, archer(150) faces back toward the hero.
        e.facing = dx > 0 ? 0 : 1;
        return e;
    }

    static Effect activeShot() {
        // Returns the lowest-index active slot among the first ten, or null when none is active.
        for (int i = 0; i < 10; i++) {
            if (BattleScene.effects[i].isActive()) {
                return BattleScene.effects[i];
            }
        }
        return null;
    }

    @Test
    public void a_enemyShotHurtsTheHeroAndTheHerosAttackDestroysIt() {
        onBarrier1();
        idle();
        final Actor hero = BattleScene.hero;
        final int hp = hero.hp;
        hero.dodgeRate = -1; // a dodged hit is lost: these hits must land
        archer(150).fireBullet(1, 1);
        Effect shot = activeShot();
        // Side 1 marks an enemy shot; test d checks that a hero shot gets side 0.
        assertEquals(1, shot.side);
        waitFor("the shot hits", new Play.Cond() { public boolean ok() { return hero.hp < hp; } });
        // The loss must equal the DAMAGES entry indexed by the bullet type, 1, passed to
        // fireBullet.
        assertEquals(Effect.DAMAGES[1], hp - hero.hp);
        assertFalse("freed after its hit", shot.isActive());

        idle();
        int hp2 = hero.hp;
        Play.canvas().keyPressed('g');
        waitFor("the attack", new Play.Cond() { public boolean ok() { return hero.actionState == 13; } });
        archer(70).fireBullet(1, 1); // inside the reach of the coming swing
        Play.canvas().keyReleased('g');
        final Effect shot2 = activeShot();
        waitFor("the shot is struck", new Play.Cond() { public boolean ok() { return !shot2.isActive(); } });
        // The extra 8 frames give a shot that slipped past the swing time to reach the hero before
        // hp is compared.
        Play.frames(8);
        assertEquals("the struck shot never reached the hero", hp2, hero.hp);
    }

    @Test
    public void b_trapShowsInRangeHurtsOnContactAndIsPlacedAgain() {
        onBarrier1();
        final Monster trap = BattleScene.monsters[0];
        waitFor("the trap shown", new Play.Cond() { public boolean ok() { return trap.isActive() && trap.visible; } });
        assertEquals(300, trap.posX);
        final Actor hero = BattleScene.hero;
        hero.dodgeRate = -1;
        MainCanvas c = Play.canvas();
        idle();
        c.keyPressed('t');
        // Holding 't' lowers posY, so the hero climbs to y 183 or above before walking right with
        // 'h' into the trap.
        waitFor("the trap's ground line", new Play.Cond() { public boolean ok() { return hero.posY <= 183; } });
        c.keyReleased('t');
        idle();
        final int hp = hero.hp;
        c.keyPressed('h');
        waitFor("the trap hits", new Play.Cond() { public boolean ok() { return hero.hp < hp; } });
        c.keyReleased('h');
        // hitInfo[4] holds the x the hit came from, so 300 ties the damage to the trap.
        assertEquals("hit from x 300", 300, hero.hitInfo[4]);
        assertEquals(BattleScene.trapInfo[0][0][2], hp - hero.hp);
        waitFor("knocked down", new Play.Cond() { public boolean ok() { return hero.actionState == 8; } });
        waitFor("placed again", new Play.Cond() { public boolean ok() { return trap.isActive(); } });
    }

    @Test
    public void c_skillShotsFlyAlongTheFacingAndHitTheFirstEnemy() {
        onBarrier1();
        final Actor hero = BattleScene.hero;
        if (nearest() == null) {
            Play.canvas().keyPressed('h');
            waitFor("an enemy in view", new Play.Cond() { public boolean ok() { return nearest() != null; } });
            Play.canvas().keyReleased('h');
        }
        boolean vanished = false;
        boolean struck = false;
        // At most four casts; the loop stops early once both a vanished shot and a shot-sized hp
        // drop have been seen.
        for (int cast = 0; cast < 4 && !(vanished && struck); cast++) { // the spread is random
            idle();
            Enemy enemy = nearest();
            // Up to six short holds of 't' or 'b' bring the hero within 5 px of the target's
            // ground line.
            for (int k = 0; enemy != null && k < 6 && Math.abs(enemy.posY - hero.posY) > 5; k++) {
                Play.hold(enemy.posY < hero.posY ? 't' : 'b', 1);
                idle();
            }
            // Facing 1 is rightward, so the hero turns only when the enemy is on the side it does
            // not face.
            if (enemy != null && (enemy.posX > hero.posX) != (hero.facing == 1)) {
                Play.hold(enemy.posX > hero.posX ? 'h' : 'f', 1);
                idle();
            }
            // Rage is refilled before every cast, so all casts start from maxRage.
            hero.rage = hero.maxRage;
            Play.press('n');
            waitFor("skill 18", new Play.Cond() { public boolean ok() { return hero.actionState == 18; } });
            // Direction is +1 when facing 1 and -1 otherwise; it is used to check that shots only
            // move forward.
            int dir = hero.facing == 1 ? 1 : -1;
            // A 0 entry means the slot is not being tracked yet.
            int[] lastX = new int[10];
            int[] hp = new int[BattleScene.enemies.length];
            int seen = 0;
            long end = System.currentTimeMillis() + 20000;
            while ((hero.actionState == 18 || activeShot() != null) && System.currentTimeMillis() < end) {
                for (int i = 0; i < 10; i++) {
                    Effect e = BattleScene.effects[i];
                    if (e.isActive()) {
                        assertEquals("along the hero's facing", hero.facing, e.facing);
                        // A tracked shot may not move backward along dir unless it is within 40 px
                        // of the hero; with dir 1 and lastX 200, a new x of 195 fails unless the
                        // hero is that close.
                        assertTrue(lastX[i] == 0 || (e.posX - lastX[i]) * dir >= 0 || Math.abs(e.posX - hero.posX) <= 40);
                        seen += lastX[i] == 0 ? 1 : 0;
                        lastX[i] = e.posX;
                    } else if (lastX[i] != 0) { // freed short of the screen's margin: it hit
                        // The view's centre is cameraX + 160, so with MARGIN m a shot counts as
                        // vanished when it was freed less than 145 + m from the centre, at least
                        // 15 px short of the line where misses are freed.
                        vanished |= Math.abs(lastX[i] - BattleScene.cameraX - 160) < 160 + Effect.MARGIN - 15;
                        lastX[i] = 0;
                    }
                }
                for (int k = 0; k < hp.length; k++) { // a shot's damage, unlike the skill's swing
                    int drop = hp[k] - BattleScene.enemies[k].hp;
                    // hp[k] is 0 on the first pass, so that pass only records a baseline;
                    // afterwards a drop from 1 up to DAMAGES[4] counts as a shot hit.
                    struck |= drop > 0 && drop <= Effect.DAMAGES[4] && hp[k] != 0;
                    hp[k] = BattleScene.enemies[k].hp;
                }
                Play.sleep(10);
            }
            // Every cast must fire at least one shot and leave no slot active once it ends.
            assertTrue("shots fired, the misses left the screen", seen > 0 && activeShot() == null);
        }
        assertTrue("a shot hit an enemy and vanished", vanished && struck);
    }

    /** The active enemy in view nearest the hero, or null. */
    static Enemy nearest() {
        Enemy best = null;
        int x = BattleScene.hero.posX;
        for (int i = 0; i < BattleScene.enemies.length; i++) {
            Enemy e = BattleScene.enemies[i];
            // The enemy must lie strictly between cameraX and cameraX + 320; on equal distance the
            // lower index wins.
            if (e != null && e.isActive() && e.posX > BattleScene.cameraX && e.posX < BattleScene.cameraX + 320
                    && (best == null || Math.abs(e.posX - x) < Math.abs(best.posX - x))) {
                best = e;
            }
        }
        return best;
    }

    @Test
    public void d_fireBulletSlotsShotsLeavingTheScreenAndTheTrapRange() {
        onBarrier1();
        Play.press(-6);
        Play.sceneState(14); // the pause menu: nothing moves
        Effect[] fx = BattleScene.effects;
        for (int i = 0; i < 10; i++) {
            // Freeing all ten slots makes the slot each later shot takes predictable.
            fx[i].removeFromScene();
        }
        Enemy archer = archer(100);
        archer.fireBullet(1, 1);
        archer.fireBullet(1, 1);
        assertTrue(fx[0].isActive() && fx[1].isActive() && !fx[2].isActive());
        fx[0].removeFromScene();
        archer.posX += 5;
        archer.fireBullet(1, 1);
        // After slot 0 is freed, the next shot takes it rather than slot 2, so the lowest free
        // slot is chosen.
        assertEquals("the first free slot", archer.posX, fx[0].posX);
        // Eight of these nine shots fill slots 2 to 9, and the ninth finds no free slot, so slot 9
        // keeps the x of the eighth, 5 less than the archer's final posX.
        for (int i = 0; i < 9; i++) {
            archer.posX += 5;
            archer.fireBullet(1, 1);
        }
        assertTrue("all busy: nothing spawned", fx[9].posX == archer.posX - 5);
        fx[3].removeFromScene();
        archer.type = 24;
        archer.fireBullet(1, 1);
        // Slot 3 was the only free slot, so it staying inactive shows the type 24 call spawned
        // nothing.
        assertFalse("type 24 has no bullet", fx[3].isActive());
        Actor hero = BattleScene.hero;
        hero.fireBullet(4, 0);
        assertTrue(fx[3].bulletType == 4 && fx[3].side == 0 && fx[3].facing == hero.facing);
        boolean listed = false;
        for (int i = 0; i < hero.shotSpread.length; i++) {
            // The shot's vertical offset from the hero must equal one of the shotSpread entries.
            listed |= hero.shotSpread[i] == fx[3].posY - hero.posY;
        }
        assertTrue("offset from shotSpread", listed);

        int left = BattleScene.cameraX - Effect.MARGIN;
        // fx[0] starts 5 px inside the left bound, fx[1] 5 px inside the right bound (left + 320 +
        // 2 × MARGIN) and fx[2] 25 px inside the left, so one update must free just the first two.
        fx[0].spawn(0, 1, left + 5, 0, 200, 0, 1, 1);
        fx[1].spawn(1, 1, left + 320 + 2 * Effect.MARGIN - 5, 0, 200, 1, 1, 0);
        fx[2].spawn(2, 1, left + 25, 0, 200, 0, 1, 1);
        for (int i = 0; i < 3; i++) {
            fx[i].updateEffect();
        }
        assertTrue("freed past the left and right edges only", !fx[0].isActive() && !fx[1].isActive() && fx[2].isActive());
        for (int i = 0; i < 10; i++) {
            fx[i].removeFromScene();
        }

        Monster trap = BattleScene.monsters[0];
        int camera = BattleScene.cameraX;
        trap.removeFromScene();
        // At cameraX −121 the view's right edge is at 199, 101 px short of the trap at 300; at
        // −120 it is 100 px short, and the trap must be placed then.
        BattleScene.cameraX = 300 - 320 - 101;
        Play.scene().updateMonsters();
        assertFalse("101 px past the view: not placed", trap.isActive());
        BattleScene.cameraX = 300 - 320 - 100;
        Play.scene().updateMonsters();
        assertTrue("100 px past the view: placed", trap.isActive());
        // The camera is restored so that play after the test uses the same camera as before.
        BattleScene.cameraX = camera;
        Play.press(-7);
    }
}
