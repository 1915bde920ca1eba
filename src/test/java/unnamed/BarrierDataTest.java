package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Behind the activation, enters every barrier of every scene the way the game goes there (the
 * scene list, then the door of each barrier) and checks that the data and art load cleanly.
 */
@RunWith(EmulatorRunner.class)
public class BarrierDataTest {
    static final String[] FAULTS = {"initScene =", "map loadRes", "loadMap=", "drawGround =", "drawMidLayer =",
        "acotr loadRes", "enemy loadRes", "NOT EXIST", "createEnemy =",
        // a missing image is printed by GameUtil (no exception reaches the callers above); a
        // missing ground image then fails in drawMap itself
        "loadImage", "map draw"};

    /** Closes the task intro and any general's dialogue with fire, as a player does. */
    static void closeTexts() {
        final BattleScene s = Play.scene();
        Play.waitFor("the fight", new Play.Cond() {
            public boolean ok() {
                if (s.gameState == BattleScene.STATE_DIALOGUE || s.gameState == BattleScene.STATE_DIALOG
                        || s.gameState == BattleScene.STATE_GAME && s.taskStarted) {
                    Play.press('g');
                }
                return s.gameState == BattleScene.STATE_GAME && !s.taskStarted;
            }
        }, 15);
    }

    @Test
    public void everyBarrierOfEverySceneLoadsCleanly() {
        // The start-up load (MainCanvas -> BattleScene.createHero -> General.loadAllData) printed
        // before Play's appender: its last tables are there; the same loaders run again print succeed.
        assertNotNull(General.personTableC);
        assertNotNull(General.trailingBytes);
        Play.mainMenu();
        billing.Payment.paid = true;
        Play.press('g');
        Play.sceneState(BattleScene.STATE_SELECT_BARRIER);
        General.loadAllData();
        assertEquals(1, Play.lines("loadPersonData succeed"));
        assertEquals(1, Play.lines("loadOthersData succeed"));
        Play.press('g');
        assertTrue(SaveManager.activated);

        int barriers = 0;
        for (int s = 0; s < BattleScene.chapterOrder.length; s++) {
            Play.scene().unlockStage(s);
            while (Play.scene().selectIndex < s) {
                Play.press('b');
            }
            Play.press('g');
            for (int b = 0; b < BattleScene.barrierCounts[s]; b++) {
                final int scn = s, barrier = b;
                Play.waitFor("scene " + s + " barrier " + b + " painting", new Play.Cond() {
                    public boolean ok() {
                        return Play.scene().gameState == BattleScene.STATE_GAME && BattleScene.currentScene == scn
                                && BattleScene.currentBarrier == barrier && BattleScene.frameCount >= 5;
                    }
                }, 15);
                barriers++;
                if (b == BattleScene.barrierCounts[s] - 1) {
                    break;
                }
                // The hero stands in the door, which opens and fades to the next barrier.
                final BattleScene bs = Play.scene();
                Play.waitFor("the door of scene " + s + " barrier " + b, new Play.Cond() {
                    public boolean ok() {
                        if (bs.gameState == BattleScene.STATE_DIALOGUE) {
                            Play.press('g');
                        } else {
                            BattleScene.hero.posX = bs.doors.posX;
                            BattleScene.hero.posY = 200;
                        }
                        return DoorSprite.doorOpened;
                    }
                }, 15);
            }
            // back to the scene list: pause menu, up to its last entry 退出游戏, confirm
            closeTexts();
            Play.press(-6);
            Play.sceneState(BattleScene.STATE_TEXT);
            Play.press('t');
            Play.press('g');
            Play.sceneState(BattleScene.STATE_SELECT_BARRIER);
        }
        assertEquals(40, barriers);
        assertEquals("initScene ran once a barrier", 40, Play.lines("screenX = "));
        synchronized (Play.out) {
            for (int i = 0; i < Play.out.size(); i++) {
                for (int j = 0; j < FAULTS.length; j++) {
                    assertFalse(Play.out.get(i), Play.out.get(i).contains(FAULTS[j]));
                }
            }
        }
    }
}
