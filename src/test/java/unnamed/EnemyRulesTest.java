/*
 * Drives the enemy AI, hit checks, damage rolls, status effects and the spawn and kill bookkeeping
 * directly on the game's static objects. Before each test, stage rebuilds the same arena, because
 * all tests of the class share one running game. enemy builds a fighter at an offset from the
 * hero, and thinks samples a random choice 300 times and collects every action state it reaches.
 * Most rules are checked by pinning a chance to 100, 0 or -1, so that each random roll comes out
 * one known way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules enemies rest on, called on the game's own objects while the game idles on its main
 * menu, where nothing else touches them. The stage is scene 0's barrier 1: walk band 173-236, a
 * 320 px view at x 0, the hero (30 px wide) at x 160 on line 200, facing right.
 */
@RunWith(EmulatorRunner.class)
public class EnemyRulesTest {
    /**
     * Type ids passed to initEnemy; the tests expect type 24 to be tier 0, thinking through
     * normalThink, and type 3 to be tier 1, thinking through bossThink.
     */
    static final int SOLDIER = 24, GENERAL = 3;
    static Actor hero;

    /**
     * Runs before every test: statics left over from an earlier test of the same class would
     * otherwise carry into the next.
     */
    @Before
    public void stage() {
        Play.mainMenu();
        BattleScene.chapterIndex = BattleScene.stageIndex = 0;
        BattleScene.currentBarrier = 1;
        // The chapter, stage and barrier indices must be set first, because they choose which
        // tables this load reads.
        BattleScene.loadAllData();
        // The walk band and camera limits that move clamps positions to and that the range checks
        // measure against.
        BattleScene.spawnYTop = 173;
        BattleScene.spawnYBottom = 236;
        BattleScene.cameraX = BattleScene.viewLeft = BattleScene.cameraMinX = 0;
        BattleScene.viewRight = 320;
        BattleScene.cameraMaxX = 800;
        hero = BattleScene.hero;
        hero.lifeState = 0;
        hero.setActionState(1);
        hero.posX = 160;
        hero.posY = 200;
        hero.width = 30;
        hero.height = 62;
        hero.facing = 1;
        // Clears what an earlier test may have left: a pending hit, earned exp, the timeUp flag
        // and the boss count.
        hero.beingHit = false;
        hero.exp = 0;
        Enemy.timeUp = false;
        Enemy.bossesLeft = 0;
    }

    static Enemy enemy(int type, int dx, int dy) {
        Enemy e = new Enemy();
        e.initEnemy(0, type, 0, hero.posX + dx, 0, hero.posY + dy, 0, (byte) 1);
        // Cleared after initEnemy, so a test that checks the flag sees only what happens after the
        // enemy is built.
        Actor.globalFlag = false; // a general asks for its dialogue
        return e;
    }

    /** The action states that thinking in state 1 leads to over many tries, e.g. "2 13". */
    static String thinks(Enemy e, int dx, int dy) {
        // Indexed by action state, so every state the AI can choose must be below 26.
        boolean[] seen = new boolean[26];
        for (int i = 0; i < 300; i++) {
            // Thinking can move and turn the enemy, so each try starts again from the same spot;
            // dx < 0 puts it left of the hero, facing 1, toward larger x.
            e.posX = hero.posX + dx;
            e.posY = hero.posY + dy;
            e.setFacing(dx < 0 ? 1 : 0, true);
            e.setAction(1);
            if (e.tier == 1) {
                e.bossThink();
            } else {
                e.normalThink();
            }
            seen[e.actionState] = true;
            if (e.actionState != 1 && e.actionState != 3) { // backing off still looks at the hero
                assertEquals("looks at the hero", dx < 0 ? 1 : 0, e.facing);
            }
        }
        // Lists the states in ascending order, e.g. seen[2] and seen[13] give "2 13".
        String s = "";
        for (int i = 0; i < seen.length; i++) {
            s += seen[i] ? (s.length() == 0 ? "" : " ") + i : "";
        }
        return s;
    }

    @Test
    public void rangeBands() {
        // soldier: reach 60 (skillCosts), contact 31 (half widths), same line within 5 px
        Enemy s = enemy(SOLDIER, 150, 0);
        assertEquals("far: closes in", "2", thinks(s, 150, 0));
        assertEquals("far, off the line: walks or leaps in", "2 3", thinks(s, 150, 30));
        assertEquals("in reach: attacks, leaps past, steps", "1 2 3 13", thinks(s, 45, 0));
        assertEquals("in reach, other line: lines up", "2", thinks(s, -45, 12));
        assertEquals("too close: backs off or steps", "2", thinks(s, 10, 0));
        // x 500 is past viewRight 320; actionFacing 0 means toward smaller x, toward the hero at
        // 160.
        s.posX = 500;
        s.setAction(1);
        s.normalThink();
        assertEquals("out of view: walks to the hero", 2, s.actionState);
        assertEquals(0, s.actionFacing);
        // 164 is 9 px above the band top of 173; a single think is expected to move it 3 px, to
        // 167.
        s.posY = BattleScene.spawnYTop - 9;
        s.normalThink();
        assertEquals("off the walk band: nudged back", BattleScene.spawnYTop - 6, s.posY);
        // the general: melee 70, jump 90, skill 120
        Enemy g = enemy(GENERAL, 50, 0);
        assertEquals("melee: skill 17 or a hidden leap", "1 3 17", thinks(g, 50, 0));
        assertEquals("jump band", "1 2 4", thinks(g, -80, 0));
        assertEquals("skill band", "1 2 18", thinks(g, 110, 0));
        assertEquals("far", "2", thinks(g, 200, 3));
        // With the hero swinging and the general facing it, guarding (19) becomes the only choice
        // over all 300 tries.
        hero.attacking = true;
        assertEquals("guards a swing it faces", "19", thinks(g, 50, 0));
    }

    @Test
    public void generalFleesAtHalfHp() {
        // phaseTypes names type 4 for scene 0 barrier 1; the data never spawns that type
        Enemy g = enemy(4, 50, 0);
        // Losing maxHp / 2 - 1 leaves it just above half; the single point taken next crosses the
        // line.
        g.takeDamage(g.maxHp / 2 - 1);
        g.setAction(1);
        g.bossThink();
        assertFalse("fights on above half hp", g.phaseTwo);
        g.takeDamage(1);
        g.setAction(1);
        g.bossThink();
        assertTrue(g.phaseTwo);
        assertTrue("the barrier's dialogue goes on", Actor.globalFlag);
        // Reset here, because the flag is static and the next test would otherwise start with it
        // set.
        Actor.globalFlag = false;
        assertEquals(3, g.actionState);
        assertEquals("turns away", 1, g.facing);
        assertFalse("can't be hit while leaving", g.canAct());
    }

    @Test
    public void blowNeedsTheBoxTheLineAndTheRoll() {
        Enemy s = enemy(SOLDIER, 40, 0);
        s.setAction(13);
        // Only frame 3 of action 13 yields an attack box; frame 2 gives null.
        s.frameIndex = 2;
        assertNull("no box off the hit frame", s.getAttackArea());
        s.frameIndex = 3;
        s.hitChance = 100;
        // 16 px apart in depth is one past the reach of 15, so the boxes miss even with a sure
        // roll.
        s.posY = hero.posY + 16;
        s.checkHit();
        assertFalse("beyond the depth reach 15", hero.beingHit);
        s.posY = hero.posY;
        s.hitChance = 0;
        s.checkHit();
        assertTrue("a failed roll shows 丢失", s.lostHit);
        assertFalse(hero.beingHit);
        s.hitChance = 100;
        s.critChance = s.strongChance = 0;
        s.checkHit();
        assertTrue(hero.beingHit);
        // With crit and strong chances at 0 the roll stays plain, and the damage equals attack.
        assertEquals("plain blow: attack + bonus 0", s.attack, hero.hitInfo[0]);
        int dodgeRate = hero.dodgeRate;
        hero.hp = 100;
        // Dodge 100 makes the pending blow miss; -1 then makes sure nothing is rolled again, and
        // the hero's rate is restored because the hero is shared with the other tests.
        hero.dodgeRate = 100;
        hero.update();
        assertTrue("闪避", hero.showDodge);
        hero.dodgeRate = -1;
        hero.update();
        hero.dodgeRate = dodgeRate;
        assertEquals("a dodged blow does not land later", 100, hero.hp);
        // Twenty updates use up the label's 20 frames, so lostHit clears.
        for (int i = 0; i < 20; i++) {
            s.updateEnemy();
        }
        assertFalse("labels last 20 frames", s.lostHit);
    }

    @Test
    public void damageTiersAndCritStrongRoll() {
        Enemy s = enemy(SOLDIER, 40, 0);
        Enemy g = enemy(GENERAL, 40, 0);
        assertEquals("tier 0 hp x barrier", 100, s.maxHp);
        assertEquals("tier 1 hp x barrier", 1000, g.maxHp);
        assertEquals("strong +5%", 21, g.minDamage);
        assertEquals("critical +10%", 22, g.maxDamage);
        g.setAction(17);
        g.frameIndex = 20; // skill 17 hits here with bonus 20
        g.critChance = 100;
        // p[3] carries the roll as hitType does: 2 critical, 1 strong, 0 plain.
        int[] p = g.getAttackProperty();
        assertEquals(42, p[0]);
        assertEquals(2, p[3]);
        assertTrue("暴击", g.critical);
        g.critChance = 0;
        g.strongChance = 100;
        p = g.getAttackProperty();
        assertEquals(41, p[0]);
        assertEquals(1, p[3]);
        assertTrue("重击", g.heavyHit);
        g.strongChance = 0;
        assertEquals(40, g.getAttackProperty()[0]);
        // struck: a plain blow flinches, a strong one stuns longer, a heavy reaction knocks down
        s.hurt(new int[] {30, 0, 0, 0, hero.posX, 1});
        s.reactToHit();
        assertEquals(70, s.hp);
        assertEquals(6, s.actionState);
        // The strong flag (index 3) gives state 7, and reaction 1 (index 1) gives state 8.
        s.hurt(new int[] {10, 0, 0, 1, hero.posX, 1});
        s.reactToHit();
        assertEquals(7, s.actionState);
        s.hurt(new int[] {10, 1, 0, 0, hero.posX, 1});
        s.reactToHit();
        assertEquals(8, s.actionState);
        s.setAction(1);
        s.beingHit = true;
        s.dodgeChance = 100;
        s.updateEnemy();
        assertTrue("闪避", s.evading);
        // 100 - 30 - 10 - 10 = 50: the dodged hit at beingHit takes nothing.
        assertEquals(50, s.hp);
        s.dodgeChance = -1;
        s.updateEnemy();
        assertEquals("a dodged hit does not land later", 50, s.hp);
    }

    @Test
    public void statusEffectsFromAttackTable() {
        Enemy s = enemy(SOLDIER, 40, 0);
        int defense = s.defense;
        int attack = s.attack;
        // Each status row gets its amount in column 0 and its duration from General.cooldownTimes
        // in column 1.
        int[] amounts = {0, 0, 0, 4, 5, 0, 3}; // rows 3 defense, 4 burn, 6 attack
        for (int row = 3; row < 7; row++) {
            s.setGridCell(row, 0, amounts[row]);
            s.setGridCell(row, 1, General.cooldownTimes[row]);
        }
        s.updateStatusEffects();
        assertEquals("lowered once", defense - 4, s.defense);
        assertEquals(attack - 3, s.attack);
        // One call plus 11 more makes 12 frames, the first burn: 100 - 5 = 95.
        for (int i = 1; i < 12; i++) {
            s.updateStatusEffects();
        }
        assertEquals("burn: 5 every 12 frames", 95, s.hp);
        // 90 more calls, 102 in all: 100 - 8 × 5 = 60, and defense and attack are restored once
        // when the rows expire.
        for (int i = 12; i <= 101; i++) {
            s.updateStatusEffects();
        }
        assertEquals("restored once", defense, s.defense);
        assertEquals(attack, s.attack);
        assertEquals("8 burns in 100 frames", 60, s.hp);
    }

    @Test
    public void respawnBudget() {
        BattleScene scene = Play.canvas().scene;
        scene.initStage();
        scene.spawnEnemy(0); // entry 0: mode 1, 2 spawns
        scene.updateEnemy(0);
        Enemy e = BattleScene.enemies[0];
        assertTrue(e.isActive());
        assertEquals("side 1: at the right view edge", BattleScene.cameraX + 320, e.posX);
        scene.updateEnemy(0);
        assertEquals("no second copy while it lives", 1, scene.enemySlots[0][2]);
        // Action 10 is the state in which an enemy counts as fallen (killCount relies on it too).
        e.setAction(10);
        scene.updateEnemy(0);
        assertTrue("respawns", e.isActive());
        scene.updateEnemy(0);
        assertEquals("spent: slot freed", -1, scene.enemySlots[0][0]);
        assertEquals("and counted", 1, BattleScene.killCount);
        // mode 2 (scene 0 barrier 3, entry 0) comes back for as long as the barrier lasts
        BattleScene.currentBarrier = 3;
        // Rebuilt for barrier 3 so its entry 0 uses mode 2, which keeps respawning for as long as
        // the barrier lasts.
        scene.initStage();
        scene.spawnEnemy(0);
        for (int i = 0; i < 5; i++) {
            scene.updateEnemy(0);
            assertTrue(BattleScene.enemies[0].isActive());
            BattleScene.enemies[0].setAction(10);
        }
        assertEquals(0, BattleScene.killCount);
    }

    @Test
    public void killCount() {
        // a general left standing in one barrier must not hold back timeUp in the next
        enemy(GENERAL, 40, 0);
        Play.canvas().scene.initStage();
        Enemy g = enemy(GENERAL, 40, 0);
        Enemy g2 = enemy(GENERAL, 60, 0);
        g.setAction(10);
        assertFalse("one general still stands", Enemy.timeUp);
        g2.setAction(10);
        assertTrue("the last general fell", Enemy.timeUp);
        // Two generals fall after exp was reset to 0 in stage, for 100 exp in all.
        assertEquals(100, hero.exp);
        Enemy s = enemy(SOLDIER, 40, 0);
        // Set by hand, because this soldier is created after the last general has already fallen.
        Enemy.timeUp = true; // as it stands after the last general fell
        s.setAction(1);
        s.normalThink();
        assertTrue("the rest flee", s.phaseTwo);
        assertEquals(3, s.actionState);
        assertEquals("away from the hero", 1, s.actionFacing);
    }
}
