/*
 * Drives each enemy fighter in a battle scene: initEnemy fills its stats from the level table,
 * updateEnemy runs once per frame, and drawStatusTexts paints it with floating combat labels. Each
 * frame resolves the enemy's own attack and any pending hit on it, ticks label timers and the
 * timed effects in attackTable, then runs the actionState machine, where state 1 calls bossThink
 * or normalThink to choose the next move through chooseMove or setAction. Incoming hits are read
 * from hitInfo by reactToHit, which picks a stun, knockdown or launch state. Static fields are
 * shared by all enemies: bossesLeft and timeUp link bosses to normal enemies, and images must be
 * filled by loadImages before any frame is drawn. Entering state 10 runs onRemoved, which settles
 * rewards and counters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends General
{
    /**
     * Set when a phase boss drops to half HP or when timeUp reaches a normal enemy. The enemy then
     * runs off under autoMove, canAct returns false, it is removed once outside the stage's x
     * range, and onRemoved gives no exp or gold for it.
     */
    boolean phaseTwo;
    /**
     * Cleared by the constructor and set by updateEnemy each time a hit is not dodged; initEnemy
     * leaves it as it was.
     */
    boolean retreated;
    /**
     * Shared by all enemies. onRemoved sets it when bossesLeft reaches 0, and normalThink then
     * sends every non-boss into phaseTwo. Each initEnemy call clears it again, so spawning any
     * enemy cancels a pending retreat.
     */
    static boolean timeUp;
    /**
     * Frames of stun for state 7 (strong hits) and state 6; see the waitCounter checks in
     * updateAction.
     */
    static byte waitFramesLong;
    static byte waitFramesShort;
    /**
     * attackTable row picked in reactToHit from the active slot type, always 3 to 6.
     */
    int dropSlot;
    int[][] randomActions;
    /**
     * Indexed [chapterIndex][stageIndex][currentBarrier]; bossThink compares the entry with type
     * to decide which boss enters phaseTwo at half HP. Each chapter holds a single row, so
     * stageIndex must be 0 and currentBarrier must stay below that row's length, or the lookup
     * throws and bossThink's catch only logs it.
     */
    static byte[][][] phaseTypes;
    short[][] levelStats;
    /**
     * Bosses still alive, shared by all enemies; initEnemy adds one per boss and onRemoved takes
     * one off.
     */
    static int bossesLeft;
    boolean active;
    /**
     * Read from enabledFlags[personIndex]. 1 marks a boss, which picks bossThink, columns 4 to 7
     * of levelStats and the larger reward; any other value runs normalThink. levelStats has
     * columns only for tiers 0 and 1.
     */
    byte tier;
    /**
     * Running total of the burn amount in attackTable[4][0]. Damage lands whenever the total is a
     * multiple of 60: with amount 20 that is every 3rd frame, with amount 7 only every 60th frame
     * (totals 420, 840, ...). It is never reset, so a later burn starts from the old total.
     */
    int burnElapsed;
    /**
     * Mode last passed to chooseMove. In state 3 updateAction runs updateJumpLeap for mode 2 and
     * updateJumpAir for mode 3; the other modes only move.
     */
    int attackMode;
    static final int STATE_IDLE = 0;
    static final int STATE_WALK = 1;
    static final int STATE_CHASE = 2;
    static final int STATE_ATTACK = 3;
    /**
     * Start point and hero x of the current leap or approach, recorded by chooseMove modes 2 and
     * 3. jumpDistSq is the squared distance to cover, in 16 px units.
     */
    int jumpStartX;
    int jumpStartY;
    int jumpDistSq;
    int lastTargetX;
    int tick;
    /**
     * Frame images per type; drawFrame reads row type, loadImages fills them.
     */
    static Image[][] images;
    /**
     * Enemies removed through state 10 in this barrier.
     */
    static int defeatedCount;
    /**
     * Set when one of this enemy's hits lands on the hero.
     */
    boolean attacking;
    /**
     * Passed to initEnemy. In state 0 a value of 2 selects motion mode 2, anything else mode 1.
     */
    byte attackLevel;
    // chances at level 0, out of 100; each rises one point per level
    int baseHitChance = 40;
    int baseDodge = 10;
    int baseCrit = 5;
    int baseHeavy = 15;
    /**
     * Percent chances derived in initEnemy from the base values plus level. A hit lands in
     * tryAttackPlayer when a roll out of 100 is below hitChance; an incoming hit is dodged in
     * updateEnemy when the roll is not above dodgeChance.
     */
    int hitChance;
    int dodgeChance;
    /**
     * True while width and height are swapped for state 9; it keeps repeated entries to state 9 or
     * state 1 from swapping twice.
     */
    boolean swapped;
    int tempSwap;
    /**
     * Frames spent lying in state 9 before motion mode 1 resumes; see updateIdleTimer.
     */
    int idleCounter;
    /**
     * Frames elapsed in a hit stun, zeroed by reactToHit so each new hit restarts the stun.
     */
    int waitCounter;
    /**
     * Blink steps left before a dead enemy in state 9 is removed; initEnemy sets 3.
     */
    int blinkLeft;
    /**
     * Frames of invulnTimer granted on each frame spent alive in state 9.
     */
    int blinkDelay;
    /**
     * Counts down in updateEnemy; while above 0 canAct returns false.
     */
    int invulnTimer;
    /**
     * Miss label flag and its age in frames. The age also lifts the label one pixel per frame;
     * updateEnemy clears both after 20 frames.
     */
    boolean lostHit;
    int lostTimer;
    /**
     * Same pair as lostHit and lostTimer, for a dodged hit.
     */
    boolean evading;
    int evadeTimer;
    /**
     * Depth below spawnYBottom at which side-4 entries appear.
     */
    int spawnOffset = 10;

    public Enemy()
    {
        retreated = false;
        // Indexed by personIndex. Each row lists the action states picked at random for a melee
        // attack. Rows must not be empty, because the pick uses randomInt of the row length.
        randomActions = (new int[][] {
            new int[] {
                13, 14, 15, 16
            }, new int[] {
                13, 14, 15, 16
            }, new int[] {
                13, 14, 15, 16
            }, new int[] {
                17, 18
            }, new int[] {
                17, 18
            }, new int[] {
                13, 14, 15
            }, new int[] {
                13, 14, 15
            }, new int[] {
                17, 18
            }, new int[] {
                13, 14, 15
            }, new int[] {
                13, 14, 15
            }, new int[] {
                13, 14, 15
            }, new int[] {
                13
            }, new int[] {
                13
            }, new int[] {
                13, 14
            }
        });
        // Row is the level, used as levelStats[level], so level must be 0 to 9. Each tier has four
        // columns starting at tier << 2: base HP, max rage, attack, defense. Tier 0 reads columns
        // 0 to 3, tier 1 columns 4 to 7.
        levelStats = (new short[][] {
            new short[] {
                100, 100, 10, 5, 1000, 1000, 20, 10
            }, new short[] {
                200, 100, 20, 10, 2000, 1000, 40, 20
            }, new short[] {
                300, 100, 30, 15, 3000, 1000, 60, 30
            }, new short[] {
                400, 100, 40, 20, 4000, 1000, 80, 40
            }, new short[] {
                500, 100, 50, 25, 5000, 1000, 100, 50
            }, new short[] {
                600, 100, 60, 30, 6000, 1000, 120, 60
            }, new short[] {
                700, 100, 70, 35, 7000, 1000, 140, 70
            }, new short[] {
                800, 100, 80, 40, 8000, 1000, 160, 80
            }, new short[] {
                900, 100, 90, 45, 9000, 1000, 180, 90
            }, new short[] {
                1000, 100, 100, 50, 10000, 1000, 200, 100
            }
        });
        init();
    }

    /**
     * Order matters. type fixes personIndex, which fixes size and tier. tier and level select the
     * stats. setAction(typeB) comes last because it reads type and attackLevel. An exception part
     * way leaves the enemy partly set up; it is only logged.
     */
    public void initEnemy(int actorId, int typeA, int typeB, int posX, int posZ, int posY, int facing, byte attackLevel)
    {
        try
        {
            lifeState = 0;
            this.attackLevel = attackLevel;
            drawIndex = actorId;
            type = typeA;
            frameIndex = 0;
            level = BattleScene.startLevel;
            waitCounter = 0;
            // Blink steps run by updateIdleTimer once the enemy lies dead.
            blinkLeft = 3;
            // Clears the shared retreat flag for every enemy, not only this one.
            timeUp = false;
            // personIndex selects this enemy's rows in frameCounts, enabledFlags, randomActions,
            // statBonuses and skillCosts.
            personIndex = othersBytes[type];
            // Seven rows of {amount, frames left}. Rows 3 to 6 are the timed effects read by
            // updateStatusEffects and set in reactToHit; a fresh table means no effect carries
            // over when an Enemy object is reused.
            attackTable = new int[7][2];
            blinkDelay = 5;
            // Zero countdowns make the first melee attack, skill and jump checks in the think
            // methods fire at once.
            attackCountdown = 0;
            skillCountdown = 0;
            jumpCountdown = 0;
            swapped = false;
            visible = true;
            evading = false;
            critical = false;
            heavyHit = false;
            setFacing(facing, true);
            // Paired with the floored decrement in onRemoved.
            BattleScene.fadeCounter++;
            BattleScene.frameCount = 0;
            exp = 10;
            this.posX = posX;
            airHeight = posZ;
            this.posY = posY;
            // frameCounts holds a width, height pair per personIndex: personIndex 3 reads entries
            // 6 and 7.
            width = frameCounts[personIndex << 1];
            height = frameCounts[(personIndex << 1) + 1];
            tier = enabledFlags[personIndex];
            // bossesLeft is static and shared by all bosses. Each boss adds 1 here and onRemoved
            // takes 1 per boss reaching state 10. When the last one goes, timeUp is set for every
            // enemy.
            boolean isBoss = tier == 1;
            if(isBoss)
                bossesLeft += tier;
            if(type <= 22)
                Actor.globalFlag = true;
            // Example: level 2, tier 1 and currentBarrier 2 give maxHp 3000 * 2 = 6000, maxRage
            // 1000, attack 60 and defense 30; type 17 would double the HP to 12000.
            maxHp = levelStats[level][tier << 2] * BattleScene.currentBarrier;
            if(type == 17)
                maxHp <<= 1;
            hp = maxHp;
            maxRage = levelStats[level][(tier << 2) + 1];
            attack = levelStats[level][(tier << 2) + 2];
            defense = levelStats[level][(tier << 2) + 3];
            // Damage range is attack plus 5% to plus 10%, rounded down: attack 60 gives 63 to 66,
            // attack 10 gives 10 to 11.
            minDamage = attack + (attack * 5) / 100;
            maxDamage = attack + (attack * 10) / 100;
            // Each chance rises one point per level: at level 3 they are 43, 13, 8 and 18.
            hitChance = baseHitChance + level;
            dodgeChance = baseDodge + level;
            critChance = baseCrit + level;
            strongChance = baseHeavy + level;
            // Must follow the stat setup; it reads type and attackLevel, and for states 1 and 9 it
            // swaps width and height.
            setAction(typeB);
        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append("init = ").append(_ex).toString());
        }
    }

    /**
     * Runs on entry to state 10, when the enemy is removed. Enemies that were beaten award exp and
     * gold: 50 for a boss, 5 otherwise. Enemies that left in phaseTwo only add to killCount.
     */
    void onRemoved()
    {
        // Floored at 0 so an extra removal cannot drive the counter negative.
        if(BattleScene.fadeCounter > 0)
            BattleScene.fadeCounter--;
        // Counts every removal, including enemies that left in phaseTwo.
        defeatedCount++;
        int step = 0;
        try
        {
            // Only tier 1 enemies touch bossesLeft; the last boss to go sets timeUp, which
            // normalThink turns into a retreat for the rest.
            if(tier == 1)
                if(--bossesLeft <= 0)
                    timeUp = true;
            // lifeState -1 marks the enemy as gone; initEnemy sets it back to 0 when the object is
            // reused.
            lifeState = -1;
            if(!phaseTwo)
            {
                int land = -1;
                int gold = -1;
                // step is only reported in the log line of the catch below.
                step = 1;
                if(tier == 1)
                {
                    if(GameUtil.randomInt(100) < 40 && gold != -1);
                    BattleScene.hero.exp += 50;
                    BattleScene.hero.gold += 50;
                } else
                {
                    BattleScene.hero.exp += 5;
                    BattleScene.hero.gold += 5;
                    step = 8;
                    if(land != -1 && gold != -1)
                        step = 9;
                }
                // Level-up check: once exp reaches levelThresholds[grade], exp restarts at 0 and
                // grade rises by one, up to 9, with initStats refreshing the hero. At grade 9 exp
                // still resets but grade stays, so levelThresholds needs entries for grades 0 to
                // 9.
                if(BattleScene.hero.exp >= BattleScene.hero.levelThresholds[BattleScene.hero.grade])
                {
                    BattleScene.hero.exp = 0;
                    if(BattleScene.hero.grade < 9)
                    {
                        BattleScene.hero.grade++;
                        BattleScene.hero.initStats();
                    }
                }
            } else
            {
                // A retreat that reached the stage edge only counts toward killCount.
                BattleScene.killCount++;
            }
        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append("changeAction dead error = ").append(_ex).append(" debug = ").append(step).toString());
        }
    }

    /**
     * Restarts the animation at frame 0, then applies the pose and velocity for the new state.
     * Every call with state 10 runs onRemoved again.
     */
    public void setAction(int state)
    {
        try
        {
            // Resetting frameIndex before setCartoon restarts the new animation from its first
            // frame; the per-frame triggers in updateAction compare against this index.
            frameIndex = 0;
            actionState = state;
            byte id = othersBytes[type];
            // othersBytes[type] is the same value initEnemy stored in personIndex, so animation,
            // frame table and stats follow one row.
            setCartoon(personTableC[id], actionState, frameTable[id]);
            switch(actionState)
            {
            default:
                break;

            case 0:
                // attackLevel 2 picks motion mode 2 for the starting pose.
                switch(attackLevel)
                {
                case 2:
                    setMotionMode(2);
                    break;

                default:
                    setMotionMode(1);
                    break;
                }
                break;

            case 3:
                setMotionMode(0);
                break;

            case 10:
                onRemoved();
                break;

            case 11:
                setMotionMode(1);
                break;

            case 12:
                setMotionMode(2);
                break;

            case 6:
            case 7:
            case 19:
                setMotionMode(0);
                break;

            case 17:
            case 18:
                setMotionMode(1);
                break;

            case 13:
            case 14:
            case 15:
            case 16:
                setMotionMode(1);
                break;

            case 2:
                setMotionMode(1);
                break;

            case 5:
                setMotionMode(1);
                break;

            case 1:
                // Getting back up undoes the swap made for state 9 and stops the enemy.
                if(swapped)
                {
                    tempSwap = width;
                    width = height;
                    height = tempSwap;
                    swapped = false;
                }
                setMotionMode(1);
                setSpeed(0, 0, 0);
                break;

            case 8:
                setMotionMode(2);
                break;

            case 9:
                // Only swaps on the first entry, so a second call does not swap width and height
                // back.
                if(!swapped)
                {
                    tempSwap = width;
                    width = height;
                    height = tempSwap;
                    swapped = true;
                }
                setSpeed(0, 0, 0);
                break;

            case 4:
                // Jump: gravity 4 and a vertical speed from calcJumpSpeed(4, 55); updateRiseState
                // then runs each frame until state 12 takes over.
                gravity = 4;
                setSpeed(5, calcJumpSpeed(gravity, 55), 0);
                setFacing(facing, true);
                setMotionMode(2);
                break;

            case 25:
                // State 25 runs at statBonuses[personIndex][2], the same speed retreats use.
                setSpeed(statBonuses[personIndex][2], 0, 0);
                break;
            }
        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append("changeAction = ").append(_ex).append("  action =  ").append(actionState).append(" type = ").append(type).toString());
        }
    }

    /**
     * Draws the shadow, the body frame and any active combat labels, each label centred on posX
     * above the sprite's top.
     */
    public void drawStatusTexts(Graphics g)
    {
        int step = 0;
        try
        {
            step = 2;
            if(visible)
            {
                g.setColor(0xff0000);
                step = 3;
                // Shadow goes first so the body frame is drawn over it.
                drawShadow(g, width);
                step = 4;
                drawFrame(g);
                // The full 320 by 240 clip is set after drawFrame so the labels use the whole
                // screen whatever clip the parts left.
                g.setClip(0, 0, 320, 240);
                if(lostHit)
                {
                    g.setColor(0xff0000);
                    // Label y is the sprite top minus the label's timer, so it rises one pixel per
                    // frame. Example: posY 200, airHeight 0, height 60, lostTimer 10 and cameraY 0
                    // give y 130.
                    g.drawString("丢失", (posX - BattleScene.cameraX), (posY + airHeight - height - lostTimer - BattleScene.cameraY), Graphics.TOP | Graphics.HCENTER);
                }
                if(heavyHit)
                {
                    g.setColor(0xffffff);
                    g.drawString("重击", (posX - BattleScene.cameraX), (posY + airHeight - height - heavyTimer - BattleScene.cameraY), Graphics.TOP | Graphics.HCENTER);
                }
                if(critical)
                {
                    g.setColor(0xfff800);
                    g.drawString("暴击", (posX - BattleScene.cameraX), (posY + airHeight - height - criticalTimer - BattleScene.cameraY), Graphics.TOP | Graphics.HCENTER);
                }
                if(evading)
                {
                    g.setColor(0xff00);
                    g.drawString("闪避", (posX - BattleScene.cameraX), (posY + airHeight - height - evadeTimer - BattleScene.cameraY), Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append("enmy draw = ").append(_ex).append(" bug = ").append(step).append("  actionState ====").append(actionState).append(" type =====").append(type).toString());
        }
    }

    private void tryAttackPlayer()
    {
        // Any exception in the hit test is swallowed without a log, so that frame's attack is
        // skipped.
        try
        {
            int area[] = getAttackArea();
            // A null area means the current frame has no attack box. Otherwise the hero must be
            // active, interruptible and overlapping the box before the hit roll is made.
            if(area != null)
                if(BattleScene.hero.isActive() && BattleScene.hero.canInterrupt() && rectsOverlap(area, BattleScene.hero.getBodyRect()))
                    if(GameUtil.randomInt(100) < hitChance)
                    {
                        attacking = true;
                        BattleScene.hero.hurt(getAttackProperty());
                        BattleScene.hero.beingHit = true;
                        // Each landed hit adds a fifth of hpThresholds[level] to rage, capped at
                        // maxRage; decreaseRage takes a full threshold, so five hits pay for one
                        // decrease.
                        rage += hpThresholds[level] / 5;
                        if(rage > maxRage)
                            rage = maxRage;
                    } else
                    {
                        // A failed roll only starts the miss label; the hero is unaffected.
                        lostHit = true;
                    }
        }
        catch(Exception _ex) { }
    }

    void checkHit()
    {
        tryAttackPlayer();
    }

    /**
     * Ticks the timed effects in attackTable rows 3 to 6, each {amount, frames left}. reactToHit
     * starts a row with frames left equal to cooldownTimes[row], so the first tick sees that value
     * and applies the change once; the row then counts down, and at 0 the amount is added back and
     * zeroed, so later ticks add 0. Example: row 3 with amount 10 and cooldown 60 lowers defense
     * by 10, and defense returns on the tick after the count reaches 0.
     */
    void updateStatusEffects()
    {
        if(attackTable[3][1] != 0)
        {
            if(attackTable[3][1] == cooldownTimes[3])
                defense -= attackTable[3][0];
            attackTable[3][1]--;
        } else
        {
            defense += attackTable[3][0];
            attackTable[3][0] = 0;
        }
        // Burn has no one-off change; it deals its amount as damage whenever burnElapsed hits a
        // multiple of 60, and lethal burn damage starts knockdown state 8.
        if(attackTable[4][1] != 0)
        {
            burnElapsed += attackTable[4][0];
            if(burnElapsed % 60 == 0)
            {
                hp -= attackTable[4][0];
                if(hp <= 0)
                {
                    hp = 0;
                    setAction(8);
                }
            }
            attackTable[4][1]--;
        } else
        {
            attackTable[4][0] = 0;
        }
        // Row 5 changes speedX. The compound assignment inside the call updates speedX before
        // setSpeed reads it.
        if(attackTable[5][1] != 0)
        {
            if(attackTable[5][1] == cooldownTimes[5])
                setSpeed(speedX -= attackTable[5][0], speedY, speedZ);
            attackTable[5][1]--;
        } else
        {
            setSpeed(speedX += attackTable[5][0], speedY, speedZ);
            attackTable[5][0] = 0;
        }
        // Row 6 lowers attack for its duration the same way row 3 lowers defense.
        if(attackTable[6][1] != 0)
        {
            if(attackTable[6][1] == cooldownTimes[6])
                attack -= attackTable[6][0];
            attackTable[6][1]--;
        } else
        {
            attack += attackTable[6][0];
            attackTable[6][0] = 0;
        }
    }

    /**
     * Per-frame update; does nothing while BattleScene.flashing is set. The order is own attack,
     * incoming hit, timers, timed effects, state logic, animation.
     */
    public void updateEnemy()
    {
        try
        {
            if(!BattleScene.flashing)
            {
                checkHit();
                if(beingHit)
                {
                    // The hit is taken when the roll is above dodgeChance: with dodgeChance 13,
                    // rolls of 14 or more take it. A dodge only starts the evade label and drops
                    // the hit.
                    if(GameUtil.randomInt(100) > dodgeChance)
                    {
                        visible = true;
                        reactToHit();
                        beingHit = false;
                        retreated = true;
                    } else
                    {
                        evading = true;
                        beingHit = false;
                    }
                }
                // Counts down the invulnerability set in state 9, flooring at 0.
                if(invulnTimer > 0)
                {
                    invulnTimer--;
                    if(invulnTimer <= 0)
                        invulnTimer = 0;
                }
                // Each combat label lasts 20 frames; its timer also raises its text in
                // drawStatusTexts.
                if(lostHit)
                {
                    lostTimer++;
                    if(lostTimer >= 20)
                    {
                        lostTimer = 0;
                        lostHit = false;
                    }
                }
                if(evading)
                {
                    evadeTimer++;
                    if(evadeTimer >= 20)
                    {
                        evadeTimer = 0;
                        evading = false;
                    }
                }
                if(heavyHit)
                {
                    heavyTimer++;
                    if(heavyTimer >= 20)
                    {
                        heavyTimer = 0;
                        heavyHit = false;
                    }
                }
                if(critical)
                {
                    criticalTimer++;
                    if(criticalTimer >= 20)
                    {
                        criticalTimer = 0;
                        critical = false;
                    }
                }
                // Timed effects run before updateAction, so changed speed, attack and defense are
                // in place when this frame's state logic runs.
                updateStatusEffects();
                updateAction();
                updateAnimation();
                // When the animation ends and returnToIdle is set, state 1 resumes and the think
                // methods choose again next frame.
                if(isAnimationEnd() && returnToIdle)
                {
                    setAction(1);
                }
            }
        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append("enemy update ").append(_ex).toString());
        }
    }

    /**
     * Starts a move in one of four modes, stored in attackMode. vx and vy are the horizontal and
     * depth speeds; modes 0 and 1 enter walk state 2, modes 2 and 3 enter state 3, where
     * updateAction hands control to updateJumpLeap or updateJumpAir.
     */
    void chooseMove(int state, int vx, int vy)
    {
        // distX and distY hold the hero's position, not a distance.
        int distX = getPlayerX();
        int distY = getPlayerY();
        attackMode = state;
        // Mode 0 faces the player. It moves diagonally 29% of the time, only vertically 35%, and
        // only horizontally 36%. Mode 1 backs away without turning.
        switch(attackMode)
        {
        case 0:
            if(posX < distX)
                setFacing(1, true);
            else
                setFacing(0, true);
            int temp = GameUtil.randomInt(100);
            if(temp > 70)
            {
                if(posY < distY)
                    setSpeed(vx, 0, vy);
                else
                    setSpeed(vx, 0, -vy);
            } else
            if(temp > 35)
            {
                if(posY < distY)
                    setSpeed(0, 0, vy);
                else
                    setSpeed(0, 0, -vy);
            } else
            {
                setSpeed(vx, 0, 0);
            }
            setAction(2);
            break;

        case 1:
            if(posX < distX)
                setFacing(0, false);
            else
                setFacing(1, false);
            // Mode 1 picks its depth direction at random instead of toward the hero.
            temp = GameUtil.randomInt(100);
            if(temp > 70)
                setSpeed(vx, 0, vy);
            else
            if(temp > 35)
                setSpeed(vx, 0, -vy);
            else
                setSpeed(vx, 0, 0);
            setAction(2);
            break;

        case 2:
            // Mode 2 records its start and the hero's x and sets no speed; updateJumpLeap drives
            // it from the next frame.
            jumpStartX = posX;
            jumpStartY = posY;
            lastTargetX = getPlayerX();
            if(posX < distX)
                setFacing(1, true);
            else
                setFacing(0, true);
            setAction(3);
            break;

        case 3:
            jumpStartX = posX;
            jumpStartY = posY;
            lastTargetX = getPlayerX();
            // Gap between body edges and depth gap, both in 16 px units. Example: posX 0, hero at
            // 200, both widths 40: i = (200 - 40) >> 4 = 10; a depth gap of 80 gives k = 5,
            // jumpDistSq = 125 and horizontal speed i = vy * 10 / 5 = 2 * vy.
            int i = Math.abs(posX - distX) - ((width >> 1) + (BattleScene.hero.width >> 1));
            i >>= 4;
            int k = Math.abs(posY - distY);
            k >>= 4;
            // jumpDistSq is what updateJumpAir compares the distance travelled against. The next
            // division uses k, which is 0 when the depth gap is under 16; both think methods pick
            // mode 3 only when the depth gap exceeds a third of spawnYBottom minus spawnYTop.
            jumpDistSq = i * i + k * k;
            // horizontal speed scaled so both axes arrive together
            i = (vy * i) / k;
            if(posX < distX)
                setFacing(1, true);
            else
                setFacing(0, true);
            if(posY < distY)
                setSpeed(i, 0, vy);
            else
                setSpeed(i, 0, -vy);
            setAction(3);
            break;
        }
    }

    /**
     * True when any part of the body lies within the view plus margin horizontally and posY is
     * inside the walk band.
     */
    private boolean isOnScreen(int margin)
    {
        if(posX + (width >> 1) >= BattleScene.viewLeft - margin && posX - (width >> 1) <= BattleScene.viewRight + margin && posY >= BattleScene.spawnYTop && posY <= BattleScene.spawnYBottom)
            return true;
        else
            return false;
    }

    /**
     * True while any part of the body is inside the stage's camera limits; updateAction removes a
     * paused or retreating enemy once this fails.
     */
    private boolean isInHorizontalRange()
    {
        if(posX + (width >> 1) >= BattleScene.cameraMinX && posX - (width >> 1) <= BattleScene.cameraMaxX)
            return true;
        else
            return false;
    }

    /**
     * Used when the enemy is off view: first pushes it back into the walk band 3 px per frame with
     * speed zeroed, then, if the hero is within 480 px horizontally, walks toward it at
     * statBonuses[personIndex][0]. Farther away it keeps its current speed and state.
     */
    private void patrol(int distX, int distY)
    {
        if(posY < BattleScene.spawnYTop)
        {
            setSpeed(0, 0, 0);
            posY += 3;
            return;
        }
        if(posY > BattleScene.spawnYBottom)
        {
            posY -= 3;
            setSpeed(0, 0, 0);
            return;
        }
        if(Math.abs(posX - distX) < 480)
        {
            setAction(2);
            if(posX < distX)
                setFacing(1, true);
            else
                setFacing(0, true);
            setSpeed(statBonuses[personIndex][0], 0, 0);
            return;
        }
        
    }

    int getDistanceToPlayerX()
    {
        return Math.abs(posX - BattleScene.hero.posX);
    }

    int getPlayerSize()
    {
        return BattleScene.hero.width;
    }

    int getDistanceToPlayerY()
    {
        return Math.abs(posY - BattleScene.hero.posY);
    }

    int getPlayerY()
    {
        return BattleScene.hero.posY;
    }

    int getPlayerX()
    {
        return BattleScene.hero.posX;
    }

    /**
     * Takes a full hpThresholds[level] from rage, floored at 0.
     */
    void decreaseRage()
    {
        rage -= hpThresholds[level];
        if(rage <= 0)
            rage = 0;
    }

    /**
     * AI for tier 1 enemies, run from state 1 each frame. It first checks the half-HP phase
     * change, then, when on view, picks by range bands: skillCosts[personIndex][0] for melee, [1]
     * for the jump and [2] for the state 18 skill, the last two needing the depth gap within 5 px
     * and the hero beyond touch distance; off view it patrols.
     */
    void bossThink()
    {
        int step = 0;
        try
        {
            int distX = getPlayerX();
            int distY = getPlayerY();
            int distAbsX = getDistanceToPlayerX();
            int distAbsY = getDistanceToPlayerY();
            step = 1;
            // minRange is the melee reach; maxRange is the touch distance where the two bodies'
            // half widths meet, so melee waits until the gap lies between them.
            int minRange = skillCosts[personIndex][0];
            int maxRange = (getPlayerSize() >> 1) + (width >> 1);
            step = 2;
            // Only the boss whose type matches phaseTypes for this barrier changes phase, once hp
            // is at or below half of maxHp.
            if(phaseTypes[BattleScene.chapterIndex][BattleScene.stageIndex][BattleScene.currentBarrier] == type && hp <= maxHp / 2)
            {
                step = 99;
                if(!phaseTwo)
                    Actor.globalFlag = true;
                // phaseTwo makes updateAction move without bounds and canAct return false. Once the
                // enemy leaves camera range, it is removed through state 10.
                phaseTwo = true;
                // Facing is the reverse of the chase case, so the boss turns away from the hero
                // before running.
                if(posX < distX)
                    setFacing(0, true);
                else
                    setFacing(1, true);
                setSpeed(statBonuses[personIndex][2], 0, 0);
                // Under phaseTwo, state 3 runs autoMove in updateAction, so the previous
                // attackMode has no effect.
                setAction(3);
            } else
            {
                step = 98;
                if(isOnScreen(60))
                {
                    if(distAbsX <= minRange)
                    {
                        if(distAbsY <= 5)
                        {
                            step = 3;
                            // A hero attacking while facing a different way from this enemy
                            // triggers guard state 19, during which reactToHit ignores hits.
                            if(BattleScene.hero.attacking && facing != BattleScene.hero.facing)
                                setAction(19);
                            else
                            if(distAbsX >= maxRange)
                            {
                                int temp = GameUtil.randomInt(100);
                                // Above 95: leap past the hero with mode 2 if the facings differ;
                                // type 3 also turns invisible until updateJumpLeap shows it again.
                                if(temp > 95)
                                {
                                    if(BattleScene.hero.facing != facing)
                                    {
                                        switch(type)
                                        {
                                        case 3:
                                            visible = false;
                                            break;
                                        }
                                        step = 5;
                                        chooseMove(2, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                                    }
                                } else
                                {
                                    if(posX < distX)
                                        setFacing(1, true);
                                    else
                                        setFacing(0, true);
                                    // attackCountdown: state 17 fires on
                                    // every third pass through this branch, then resets to 3.
                                    // initEnemy sets it to 0, so the first pass fires at once.
                                    if(--attackCountdown <= 0)
                                    {
                                        step = 6;
                                        setFacing(facing, true);
                                        setAction(17);
                                        switch(type)
                                        {
                                        case 0:
                                            setSpeed(2, 0, 0);
                                            break;
                                        }
                                        attackCountdown = 3;
                                    }
                                }
                            } else
                            if(GameUtil.randomInt(100) > 50)
                            {
                                // Inside touch distance, rolls above 50 back off with mode 1 and
                                // the rest approach with mode 0.
                                step = 7;
                                chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                            } else
                            {
                                step = 8;
                                chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                            }
                        } else
                        if(distAbsX < maxRange)
                        {
                            if(GameUtil.randomInt(100) > 50)
                            {
                                step = 9;
                                chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                            } else
                            {
                                step = 10;
                                chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                            }
                        } else
                        if(GameUtil.randomInt(100) > 50)
                        {
                            step = 11;
                            chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                        } else
                        {
                            step = 12;
                            chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                        }
                    } else
                    if(distAbsX <= skillCosts[personIndex][1] && distAbsY <= 5 && distAbsX >= maxRange)
                    {
                        // Jump band: under 33 tries the jump on the jump countdown, under 66 backs
                        // off, else approaches.
                        int temp = GameUtil.randomInt(100);
                        if(temp < 33)
                        {
                            // jumpCountdown is the same, for the jump (state 4).
                            if(--jumpCountdown <= 0)
                            {
                                step = 13;
                                setAction(4);
                                System.out.println("enemy JUMP");
                                jumpCountdown = 3;
                            }
                        } else
                        if(temp < 66)
                        {
                            step = 14;
                            chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                        } else
                        {
                            step = 15;
                            chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                        }
                    } else
                    if(distAbsX <= skillCosts[personIndex][2] && distAbsY <= 5 && distAbsX >= maxRange)
                    {
                        step = 16;
                        // Skill band: rolls under 30 guard or move; the rest fire state 18 on
                        // every third pass, since skillCountdown resets to 3.
                        if(GameUtil.randomInt(100) < 30)
                        {
                            if(BattleScene.hero.attacking && facing != BattleScene.hero.facing)
                                setAction(19);
                            else
                            {
                                step = 17;
                                if(GameUtil.randomInt(100) > 50)
                                    chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                                else
                                    chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                            }
                        } else
                        if(--skillCountdown <= 0)
                        {
                            step = 18;
                            setFacing(facing, true);
                            setAction(18);
                            switch(type)
                            {
                            case 0:
                                setSpeed(3, 0, 0);
                                break;

                            case 1:
                                setSpeed(3, 0, 0);
                                break;
                            }
                            skillCountdown = 3;
                        }
                    } else
                    if(Math.abs(posY - distY) <= ((BattleScene.spawnYBottom - BattleScene.spawnYTop) / 3))
                    {
                        // Beyond every band: within a third of the walk band's depth the boss
                        // approaches with mode 0; farther off, mode 0 on rolls above 30, else the
                        // mode 3 approach with statBonuses[personIndex][3] as depth speed.
                        chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                    } else
                    if(GameUtil.randomInt(100) > 30)
                        chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                    else
                        chooseMove(3, statBonuses[personIndex][0], statBonuses[personIndex][3]);
                } else
                {
                    patrol(distX, distY);
                }
            }
        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append("bossThinking  ==").append(_ex).append(" bug = ").append(step).toString());
        }
    }

    /**
     * AI for non-boss enemies, with the same range layout as bossThink minus the jump, skill,
     * guard and phase checks. It has no try block, so its exceptions reach updateAction's catch.
     */
    void normalThink()
    {
        int distX = getPlayerX();
        int distY = getPlayerY();
        int distAbsX = getDistanceToPlayerX();
        int distAbsY = getDistanceToPlayerY();
        int minRange = skillCosts[personIndex][0];
        int maxRange = (getPlayerSize() >> 1) + (width >> 1);
        // Once the last boss is gone, every normal enemy retreats like a phase-two boss.
        if(timeUp)
        {
            phaseTwo = true;
            if(posX < distX)
                setFacing(0, true);
            else
                setFacing(1, true);
            setSpeed(statBonuses[personIndex][2], 0, 0);
            setAction(3);
        } else
        if(isOnScreen(60))
        {
            if(distAbsX <= minRange)
            {
                if(distAbsY <= 5)
                {
                    if(distAbsX >= maxRange)
                    {
                        // Roll split: above 95 backs off, 86 to 95 leaps if facings differ, 51 to
                        // 85 faces the hero and attacks every third time with a random entry from
                        // randomActions, the rest move at random.
                        int temp = GameUtil.randomInt(100);
                        if(temp > 95)
                            chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                        else
                        if(temp > 85)
                        {
                            if(BattleScene.hero.facing != facing)
                                chooseMove(2, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                        } else
                        if(temp > 50)
                        {
                            if(posX < distX)
                                setFacing(1, true);
                            else
                                setFacing(0, true);
                            if(--attackCountdown <= 0)
                            {
                                setAction(randomActions[personIndex][GameUtil.randomInt(randomActions[personIndex].length)]);
                                attackCountdown = 3;
                            }
                        } else
                        if(GameUtil.randomInt(100) > 35)
                            chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                        else
                            chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                    } else
                    if(GameUtil.randomInt(100) > 50)
                        chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                    else
                        chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                } else
                if(distAbsX < maxRange)
                {
                    if(GameUtil.randomInt(100) > 50)
                        chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                    else
                        chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                } else
                if(GameUtil.randomInt(100) > 50)
                    chooseMove(1, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                else
                    chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
            } else
            if(Math.abs(posY - distY) <= ((BattleScene.spawnYBottom - BattleScene.spawnYTop) / 3))
                chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
            else
            if(GameUtil.randomInt(100) > 30)
                chooseMove(0, statBonuses[personIndex][0], statBonuses[personIndex][1]);
            else
                chooseMove(3, statBonuses[personIndex][0], statBonuses[personIndex][3]);
        } else
        {
            patrol(distX, distY);
        }
    }

    /**
     * The type argument plays no part; tier alone picks the AI.
     */
    private void thinkByKind(int type)
    {
        if(tier == 1)
            bossThink();
        else
            normalThink();
    }

    /**
     * airHeight is height above ground, negative while airborne. State 8 falls under gravity and
     * becomes state 9 on landing.
     */
    private void updateLandState()
    {
        move();
        // Gravity is added after the move, so the new vertical speed takes effect next frame.
        setSpeed(speedX, speedY + gravity, speedZ);
        if(airHeight >= 0)
        {
            airHeight = 0;
            speedY = 0;
            setAction(9);
        }
    }

    /**
     * State 4 rise: adds gravity each frame and hands over to falling state 12 once within 30 of
     * the ground while descending.
     */
    private void updateRiseState()
    {
        move();
        setSpeed(speedX, speedY + gravity, speedZ);
        if(airHeight >= -30 && speedY > 0)
            setAction(12);
    }

    /**
     * State 12 fall: lands in state 5 when airHeight reaches 0, clearing the vertical speed.
     */
    private void updateFallState()
    {
        move();
        setSpeed(speedX, speedY + gravity, speedZ);
        if(airHeight >= 0)
        {
            airHeight = 0;
            speedY = 0;
            setAction(5);
        }
    }

    /**
     * Mode 3 approach. Measures the distance from the start in 16 px units and, once it reaches
     * jumpDistSq, faces the hero and enters state 11. Example: after 160 px across and 80 px in
     * depth, 10 * 10 + 5 * 5 = 125 meets a jumpDistSq of 125. A step that would leave the band or
     * stage only switches to motion mode 1.
     */
    void updateJumpAir()
    {
        int i = Math.abs(posY - jumpStartY);
        i >>= 4;
        int k = Math.abs(posX - jumpStartX);
        k >>= 4;
        int l = i * i + k * k;
        int j = getPlayerX();
        if(isGrounded(speedX, speedZ))
        {
            if(l >= jumpDistSq)
            {
                if(posX < j)
                    setFacing(1, true);
                else
                    setFacing(0, true);
                setAction(11);
            }
        } else
        {
            setMotionMode(1);
        }
    }

    /**
     * Leap run for attack mode 2, in three legs. While i (vertical distance from the start line)
     * is under 20 and k (horizontal) is under l, it moves only vertically. Past 20 it runs
     * horizontally at statBonuses[personIndex][2] until k reaches l, then heads back vertically.
     * Once back within 5 px of the start line, it turns on the player and attacks. Example: a
     * start 40 px from the player's x gives l = 80, so the enemy crosses 80 px, past the player's
     * side.
     */
    void updateJumpLeap()
    {
        int i = Math.abs(posY - jumpStartY);
        int k = Math.abs(posX - jumpStartX);
        int j = getPlayerX();
        int l = Math.abs(lastTargetX - jumpStartX);
        l <<= 1;
        if(i >= 20)
        {
            setSpeed(statBonuses[personIndex][2], 0, 0);
            // Once the horizontal leg is done, turns back toward the start line: toward spawnYTop
            // when the start is at least as far from spawnYBottom, else toward spawnYBottom.
            if(isGrounded(speedX, speedZ))
            {
                if(k >= l)
                    if(Math.abs(jumpStartY - BattleScene.spawnYBottom) >= Math.abs(jumpStartY - BattleScene.spawnYTop))
                        setSpeed(0, 0, -statBonuses[personIndex][3]);
                    else
                        setSpeed(0, 0, statBonuses[personIndex][3]);
            } else
            {
                setMotionMode(1);
                visible = true;
            }
        } else
        if(k < l)
        {
            // The start line is nearer spawnYTop here, so the enemy first moves toward
            // spawnYBottom, the farther edge of the band. This keeps the detour inside the
            // walkable area.
            if(Math.abs(jumpStartY - BattleScene.spawnYBottom) >= Math.abs(jumpStartY - BattleScene.spawnYTop))
                setSpeed(0, 0, statBonuses[personIndex][3]);
            else
                setSpeed(0, 0, -statBonuses[personIndex][3]);
        } else
        if(i <= 5)
        {
            // An enemy hidden by the type 3 leap either leaps again on rolls above 80 or attacks
            // and reappears.
            if(!visible)
            {
                if(GameUtil.randomInt(100) > 80)
                    chooseMove(2, statBonuses[personIndex][0], statBonuses[personIndex][1]);
                else
                {
                    if(posX < j)
                        setFacing(1, true);
                    else
                        setFacing(0, true);
                    setAction(randomActions[personIndex][GameUtil.randomInt(randomActions[personIndex].length)]);
                    visible = true;
                }
            } else
            {
                if(posX < j)
                    setFacing(1, true);
                else
                    setFacing(0, true);
                setAction(randomActions[personIndex][GameUtil.randomInt(randomActions[personIndex].length)]);
            }
        }
    }

    /**
     * Runs the per-state logic each frame. BattleScene.paused and phaseTwo both switch walk state
     * 2 and state 3 to autoMove and stop thinking in state 1.
     */
    public void updateAction()
    {
        // Checked every frame before the switch, whatever the state, including state 10.
        if((BattleScene.paused || phaseTwo) && !isInHorizontalRange())
            setAction(10);
        int step = 0;
        try
        {
            switch(actionState)
            {
            case 0:
            default:
                break;

            case 1:
                // State 1 is where AI decisions are made; paused enemies skip thinking.
                if(!BattleScene.paused)
                    thinkByKind(type);
                step = 2;
                break;

            case 2:
                if(!BattleScene.paused && !phaseTwo)
                {
                    switch(attackMode)
                    {
                    default:
                        move();
                        break;
                    }
                } else
                {
                    autoMove();
                }
                step = 1;
                break;

            case 3:
                if(!BattleScene.paused && !phaseTwo)
                {
                    switch(attackMode)
                    {
                    case 2:
                        updateJumpLeap();
                        break;

                    case 3:
                        updateJumpAir();
                        break;
                    }
                    // move runs after the leap or approach logic, so the speed just set is used
                    // this frame.
                    move();
                } else
                {
                    autoMove();
                }
                step = 3;
                break;

            case 10:
                break;

            case 11:
                break;

            case 4:
                updateRiseState();
                step = 10;
                break;

            case 12:
                updateFallState();
                step = 11;
                break;

            case 6:
                // Hit stun from reactToHit. The post-increment means the pose changes on the
                // 11th frame for state 6 and the 21st for state 7.
                if(waitCounter++ >= waitFramesShort)
                {
                    waitCounter = 0;
                    setMotionMode(1);
                }
                step = 14;
                break;

            case 7:
                if(waitCounter++ >= waitFramesLong)
                {
                    waitCounter = 0;
                    setMotionMode(1);
                }
                step = 13;
                break;

            case 8:
                updateLandState();
                step = 4;
                break;

            case 9:
                // State 9 lies on the ground; updateIdleTimer decides between getting up and death
                // blinking.
                updateIdleTimer();
                step = 5;
                break;

            case 17:
                // Only type 0 moves during state 17; other types hold position.
                switch(type)
                {
                case 0:
                    move();
                    break;
                }
                step = 8;
                break;

            case 18:
                switch(type)
                {
                case 0:
                    // Type 0 launches itself and fires at frame 14. From then on it follows rise
                    // physics instead of plain move().
                    if(frameIndex == 14)
                    {
                        gravity = 4;
                        setSpeed(speedX, calcJumpSpeed(gravity, 60), 0);
                        setMotionMode(2);
                        fireBullet(0, 1);
                    }
                    if(frameIndex >= 14)
                    {
                        updateRiseState();
                        break;
                    }
                    move();
                    break;

                case 1:
                    move();
                    break;

                case 7:
                case 8:
                    System.out.println((new StringBuffer()).append(" frame = ").append(frameIndex).toString());
                    // Projectiles spawn on one frame index of the attack animation: frame 2 for
                    // types 7, 8 and 14.
                    if(frameIndex == 2)
                        fireBullet(3, 1);
                    break;

                case 14:
                    if(frameIndex == 2)
                        fireBullet(5, 1);
                    break;
                }
                step = 9;
                break;

            case 19:
                // Waits while the hero's attack lasts. Then 50% resume pose 1, 50% a random
                // attack.
                if(!BattleScene.hero.attacking)
                    if(GameUtil.randomInt(100) < 50)
                        setMotionMode(1);
                    else
                        setAction(randomActions[personIndex][GameUtil.randomInt(randomActions[personIndex].length)]);
                step = 12;
                break;

            case 13:
                switch(type)
                {
                // Types 31 to 34 fire on frame 2 of state 13 and frame 3 of state 14.
                case 31:
                case 32:
                case 33:
                case 34:
                    if(frameIndex == 2)
                        fireBullet(1, 1);
                    break;
                }
                step = 6;
                break;

            case 14:
                switch(type)
                {
                case 31:
                case 32:
                case 33:
                case 34:
                    if(frameIndex == 3)
                        fireBullet(2, 1);
                    break;
                }
                step = 7;
                break;
            }
        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append(" enemyUpdate ").append(_ex).append("  bug == ").append(step).append("  actionState =====").append(actionState).toString());
        }
    }

    /**
     * State 9 each frame. airHeight is 0 after landing, so the increment makes the check pass and
     * airHeight is set back to 0. Dead: blinkLeft 3 hides, shows, hides over three frames and the
     * fourth removes the enemy through state 10. Alive: invulnTimer is refreshed to blinkDelay
     * and, with idleCounter post-incremented from 0, motion mode 1 resumes on the 12th frame.
     */
    private void updateIdleTimer()
    {
        airHeight++;
        if(airHeight >= 0)
        {
            if(hp <= 0)
            {
                if(blinkLeft-- <= 0)
                {
                    blinkLeft = 0;
                    setAction(10);
                } else
                if(blinkLeft % 2 == 0)
                    visible = false;
                else
                    visible = true;
            } else
            {
                invulnTimer = blinkDelay;
                if(idleCounter++ > 10)
                {
                    idleCounter = 0;
                    setMotionMode(1);
                }
            }
            airHeight = 0;
        }
    }

    /**
     * hitInfo carry the incoming hit: [0] damage, [1] reaction, [3] stun length (1 =
     * long), and [4] the attacker's x, used for facing. [5] is written back. The hit is ignored in
     * state 19.
     */
    public void reactToHit()
    {
        int damage = hitInfo[0];
        int reaction = hitInfo[1];
        int strong = hitInfo[3];
        int attackerX = hitInfo[4];
        if(actionState == 19)
            return;
        if(posX <= attackerX)
            setFacing(0, false);
        else
            setFacing(1, false);
        // Damage is applied before the reaction, so the hp checks below see the new value.
        takeDamage(damage);
        waitCounter = 0;
        // Stun state 6 by default, long stun 7 when hitInfo[3] is 1.
        int nextAction = 6;
        switch(strong)
        {
        case 1:
            nextAction = 7;
            break;
        }
        switch(reaction)
        {
        case 0:
            if(hp <= 0)
            {
                setAction(8);
                gravity = 1;
                setSpeed(2, calcJumpSpeed(gravity, 5), 0);
            } else
            {
                setAction(nextAction);
            }
            // A hit taken in the air overrides the stun or fall above with a faster knockdown at
            // horizontal speed 10.
            if(airHeight < 0)
            {
                setAction(8);
                gravity = 1;
                setSpeed(10, calcJumpSpeed(gravity, 5), 0);
            }
            break;

        // Reactions 1 to 3 always knock down into state 8 with differing gravity and launch;
        // reaction 3 keeps some horizontal speed only if already airborne.
        case 1:
            setAction(8);
            gravity = 1;
            setSpeed(2, calcJumpSpeed(gravity, 5), 0);
            break;

        case 2:
            setAction(8);
            gravity = 2;
            setSpeed(3, calcJumpSpeed(gravity, 40), 0);
            break;

        case 3:
            setAction(8);
            if(airHeight < 0)
            {
                gravity = 1;
                setSpeed(1, calcJumpSpeed(gravity, 40), 0);
            } else
            {
                gravity = 2;
                setSpeed(0, calcJumpSpeed(gravity, 40), 0);
            }
            break;

        case 4:
            if(canKnockUp())
            {
                gravity = 2;
                setAction(8);
                setSpeed(30, calcJumpSpeed(gravity, 10), 0);
                setMotionMode(2);
            } else
            {
                // Out of range, this only sets hitInfo[5] to 1 for the caller.
                hitInfo[5] = 1;
            }
            break;

        case 5:
            // Reaction 5 pushes the enemy; if it is on the ground it shakes the screen and lies
            // down at once.
            setSpeed(15, 30, 0);
            if(airHeight >= 0)
            {
                airHeight = 0;
                BattleScene.startShake(2, 6);
                setAction(9);
            }
            break;
        }
        // Slot effect: slot types 4 to 7 map through slotIds and ints to attackTable rows 3 to 6;
        // type 5 gives slotIds[1] = 2 and ints[1] = 4, the burn row. Other slot types index
        // outside these arrays. The effect applies when randomInt(5) is at least 5 - chance, so
        // chance 2 needs 3 or more. An active row is neither refreshed nor stacked.
        if(BattleScene.isSlotActive(1))
        {
            int[] ints = {
                3, 4, 5, 6
            };
            int[] slotIds = {
                1, 2, 3, 4
            };
            byte slot = BattleScene.getSlotType(1);
            int chance = BattleScene.getSlotX(slot);
            dropSlot = ints[slotIds[slot - 4] - 1];
            if(GameUtil.randomInt(5) >= 5 - chance)
            {
                int amount = BattleScene.getSlotY(slot);
                if(attackTable[dropSlot][1] == 0)
                {
                    setGridCell(dropSlot, 0, amount);
                    setGridCell(dropSlot, 1, cooldownTimes[dropSlot]);
                }
            }
        }
    }

    /**
     * Whether a step of vx along actionFacing and vz in depth stays on the walk band and inside
     * the stage.
     */
    boolean isGrounded(int vx, int vz)
    {
        int x = posX + (actionFacing == 0 ? -vx : vx);
        int y = posY + vz;
        return x >= BattleScene.cameraMinX && x <= BattleScene.cameraMaxX && y >= BattleScene.spawnYTop && y <= BattleScene.spawnYBottom;
    }

    /**
     * False while lying in state 9, while invulnTimer runs, and during a phaseTwo retreat.
     */
    public boolean canAct()
    {
        if(actionState != 9 && invulnTimer == 0 && !phaseTwo)
            return true;
        else
            return false;
    }

    /**
     * images is replaced on each call, and only the rows in blockIds are filled; the others stay
     * null. Negative ids load a region of "/res" + prefix + |id| + ".png". The region's two
     * parameters come from intData through the next entry of byteGrid[id], in order, so byteGrid
     * must list regions in the same order as the negative ids. A RuntimeException stops the loop
     * part way.
     */
    protected static void loadImages(String prefix, int[] blockIds)
    {
        try
        {
            // Rows are sized by byteRows, so every blockIds entry must be a valid byteRows index.
            images = new Image[byteRows.length][];
            for(int j = 0; j < blockIds.length; j++)
            {
                // idx restarts for each id, since each row has its own byteGrid list.
                byte idx = 0;
                int id = blockIds[j];
                images[id] = new Image[byteRows[id].length];
                for(int i = 0; i < byteRows[id].length; i++)
                    if(byteRows[id][i] >= 0)
                    {
                        // Non-negative entries are loaded as prefix plus the number, without the
                        // /res folder or .png suffix the negative branch adds.
                        images[id][i] = GameUtil.loadImage((new StringBuffer()).append(prefix).append(byteRows[id][i]).toString());
                    } else
                    {
                        byte blockId = byteGrid[id][idx++];
                        System.out.println((new StringBuffer()).append("index = ").append(idx).toString());
                        images[id][i] = GameUtil.loadImageRegion((new StringBuffer()).append("/res").append(prefix).append(Math.abs(byteRows[id][i])).append(".png").toString(), intData[blockId << 1], intData[(blockId << 1) + 1]);
                    }

            }

        }
        catch(RuntimeException ex)
        {
            System.out.println((new StringBuffer()).append("enemy loadRes = ").append(ex).toString());
            ex.printStackTrace();
        }
    }

    /**
     * Draws the current animation frame as a list of parts. cartoonList[frameIndex] picks a frame
     * in personTableB whose entries come in fours: image number, clip id plus 1, x offset and y
     * offset. A negative image number selects transform 2, else a negative clip id selects
     * transform 1. Facing 0 draws mirrored, subtracting the x offset and settingData[2]; facing 1
     * adds the offset; other facings draw nothing.
     */
    protected void drawFrame(Graphics g)
    {
        int step = 0;
        try
        {
            step = 70;
            int id = cartoonList[frameIndex];
            step = 61;
            short frameData[] = personTableB[trailingBytes[type]][id];
            for(int i = 0; i < frameData.length >> 2; i++)
            {
                step = 60;
                int settingId = extraBytes[type];
                step = 67;
                short settingData[] = personTableA[settingId][Math.abs(frameData[(i << 2) + 1]) - 1];
                step = 50;
                int trans = 0;
                if(frameData[i << 2] < 0)
                {
                    trans = 2;
                } else
                if(frameData[(i << 2) + 1] < 0)
                    trans = 1;
                step = 40;
                // The image is found by its number's position in byteRows[type], so row type of
                // images must have been loaded; a missing image is logged and skipped.
                Image image = images[type][GameUtil.indexOf(byteRows[type], Math.abs(frameData[i << 2]))];
                step = 30;
                if(image != null)
                    switch(facing)
                    {
                    case 0:
                        {
                            int drawX = (posX - BattleScene.cameraX) - frameData[(i << 2) + 2] - settingData[2];
                            int drawY = (posY + airHeight - BattleScene.cameraY) + frameData[(i << 2) + 3];
                            step = 10;
                            GameUtil.drawClipMirrored(g, settingData, drawX, drawY, trans, image);
                            break;
                        }

                    case 1:
                        {
                            int drawX = (posX - BattleScene.cameraX) + frameData[(i << 2) + 2];
                            int drawY = (posY + airHeight - BattleScene.cameraY) + frameData[(i << 2) + 3];
                            step = 20;
                            GameUtil.drawClip(g, settingData, drawX, drawY, trans, image);
                            break;
                        }
                    }
                else
                    System.out.println((new StringBuffer()).append("drawFrame  enemy NOT EXIST ERROR = ").append(frameData[i << 2]).toString());
            }

        }
        catch(Exception _ex)
        {
            System.out.println((new StringBuffer()).append("drawFrame enemy= ").append(_ex).append(" bug = ").append(step).toString());
        }
    }

    static void loadActorImages(int[] blockIds)
    {
        // Loads enemy images under the /game/actor/A prefix.
        loadImages("/game/actor/A", blockIds);
    }

    
    /**
     * Sets the stun lengths and the phase table. Only chapter 0 has phase bosses: type 4 at
     * barrier 1 and type 5 at barrier 2.
     */
    static 
    {
        timeUp = false;
        waitFramesLong = 20;
        waitFramesShort = 10;
        phaseTypes = (new byte[][][] {
            new byte[][] {
                new byte[] {
                    -1, 4, 5, -1, -1, -1, -1
                }
            }, new byte[][] {
                new byte[] {
                    -1, -1, -1, -1, -1
                }
            }, new byte[][] {
                new byte[] {
                    -1, -1, -1, -1, -1
                }
            }, new byte[][] {
                new byte[] {
                    -1, -1, -1
                }
            }, new byte[][] {
                new byte[] {
                    -1, -1, -1, -1, -1, -1
                }
            }, new byte[][] {
                new byte[] {
                    -1, -1, -1, -1, -1, -1, -1
                }
            }, new byte[][] {
                new byte[] {
                    -1, -1, -1, -1, -1, -1, -1
                }
            }
        });
    }
}
