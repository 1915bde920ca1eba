/*
 * Runs one fighter in a battle: it builds stats from the grade table plus BattleScene bonus rows,
 * turns MainCanvas key input into action states, moves, jumps and falls, trades hits with enemies
 * and effects, and draws itself from part tables. updateByState reads keys and calls
 * setActionState, which resets the frame, picks the animation and sets a motion mode. update then
 * runs one tick in order: collisions, any pending hit, combo and label timers, buffs, per-state
 * motion in updateActionState, and animation. Combo counters, the flashing freeze and slot data
 * live in BattleScene and are shared with it. loadActorImages must fill images before drawFrames
 * can find any part image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fighter driven by key input. Position, speed, hp, rage, attackTable, hitInfo and the animation
 * and motion helpers used below come from the superclass or the Constants interface.
 */
class Actor extends General implements Constants {

    int elapsedTicks;
    int spareValue;
    int spareCount;
    int spareIndex;
    /**
     * Ticks spent in states 7 and 6. stunTimer is compared before it is incremented, so state 6
     * returns to idle on its 7th tick (compare at 0..6) and state 7 on its 16th.
     */
    static byte heavyHitStunFrames = 15;
    static byte hitStunFrames = 6;
    /**
     * Set by setActionState for the attack and skill states 13 to 18, and cleared by every other
     * state change.
     */
    boolean attacking;
    byte id;
    /**
     * Rank 0..9: picks the levelStats row and the name in General.rankNames.
     */
    int grade;
    int gold;
    /**
     * Percent to land: hitEnemies hits only when the roll is below it. An incoming hit is taken
     * only when its roll is above dodgeRate, so a higher dodgeRate means more dodges.
     */
    int hitRate;
    int dodgeRate;
    // rates at grade 0, before the grade bonus; a swing lands below hitRate out of 100
    int baseHitRate = 80;
    /**
     * Same scheme as baseHitRate: loadLevelStats adds grade + 1, so grade 0 gives dodgeRate 11,
     * critChance 6 and strongChance 21, and grade 9 gives 20, 15 and 30.
     */
    int baseDodgeRate = 10;
    int baseExtraRate = 5;
    int baseBonusRate = 20;
    /**
     * Set by hitEnemies in the tick a swing connects. update then turns it into comboReady, which
     * openComboWindow uses to start a combo chain. setActionState clears comboReady on every
     * change.
     */
    boolean hitLanded;
    boolean comboReady;
    /**
     * True while width and height hold the swapped lying shape. States 9 and 1 check it so the
     * swap happens only once each way.
     */
    boolean lying;
    int swapTemp;
    /**
     * Counts grounded ticks in state 9 for a living actor; the old value is compared, so motion
     * mode 1 is set on the 12th tick.
     */
    int lyingTicks;
    int stunTimer;
    /**
     * Death blink countdown, starting at 3. Traced from 3, the grounded ticks in state 9 show
     * hidden, shown, hidden, and then state 10.
     */
    int blinkCount;
    /**
     * Counts down in update. updateLying resets it to invincibleTime (5) on each grounded lying
     * tick, and canInterrupt reports false while it is nonzero.
     */
    int invincibleTimer;
    int invincibleTime;
    /**
     * Each label flag shows its text for 20 ticks. The matching timer also lifts the text by that
     * many pixels in drawActor.
     */
    boolean showMiss;
    int missTimer;
    boolean showDodge;
    int dodgeTimer;
    /**
     * Ticks left in which holding a direction from the standing state dashes instead of walking.
     * It counts down in update.
     */
    private int dashWindow;
    /**
     * Holding key 16 for this many ticks in a row, while standing or guarding, enters state 21.
     * Any tick without the key resets the count.
     */
    private static final int TICK_LIMIT = 10;
    private int holdTicks;
    /**
     * comboStage picks which attack state the next press of key 16 enters. comboTimer is the
     * window for that press; when it runs out, update resets the stage to 0.
     */
    private int comboStage;
    private int comboTimer;
    /**
     * While true, updateByState ignores input and update does not resolve hits. It is cleared only
     * in the state 2 and 3 branch of updateActionState, so initActor must start the actor in state
     * 2 or 3 for it ever to end.
     */
    boolean entering;
    // per stageType: target x, unused, unused, initial speed x/y/z
    int[][] entryData = {
            {750, 0, 220, 5, 0, 0}, {750, 0, 220, 5, 0, 0},
            {50, 0, 220, 5, 0, 0}, {50, 0, 220, 5, 0, 0},
    };
    // per grade: max hp, max rage, attack, defense
    short[][] levelStats = {
            {500, 100, 10, 5}, {1000, 200, 20, 10},
            {1500, 300, 30, 15}, {2000, 400, 40, 20},
            {2500, 500, 50, 25}, {3000, 600, 60, 30},
            {3500, 700, 70, 35}, {4000, 800, 80, 40},
            {4500, 900, 90, 45}, {5000, 1000, 100, 50},
    };

    /**
     * Static, so the first actor initialised after a flag is set uses it and clears it. Flag 0
     * wins over flag 1. Flag 0 rebuilds stats, refills hp and adds both statTableB rows. Flag 1
     * rebuilds without refilling hp or adding statTableB. With neither set, the previous stats
     * carry over.
     */
    static boolean[] statInitFlags = new boolean[3];

    /**
     * Length of dashWindow after a direction press.
     */
    private static final int DASH_TICKS = 5;
    /**
     * Bonus per stat for slots 2 and 3, indexed as in applyDeltaToStat: hitRate, dodgeRate,
     * critChance, strongChance.
     */
    int[] slotDeltas = new int[4];
    /**
     * The stat that each of slots 2 and 3 currently boosts, or -1 when none has been applied.
     */
    int[] slotStatIndex = {-1, -1};
    static boolean globalFlag;
    /**
     * Damage summed from reaction-0 hits. When it reaches 200 the actor is knocked down and it
     * resets to 0.
     */
    int stunDamage;
    /**
     * Parallel arrays: images[i] was loaded for id imageIds[i], and drawFrames finds a part's
     * image by looking up its id in imageIds.
     */
    static Image[] images;
    static byte[] imageIds;
    static int[] indexTable = {0, 1, 2};
    // pairs of (image id, image index) per chapter and stage
    static final byte[][][] imageTable = {new byte[][]{new byte[]{4, -1, 5, -1, 6, -1}, new byte[]{4, 0, 5, 1, 6, -1}, new byte[]{4, 2, 5, 3, 6, -1}, new byte[]{4, 4, 5, 5, 6, -1}, new byte[]{4, 6, 5, 7, 6, -1}}, new byte[][]{new byte[]{0, -1, 1, -1, 2, -1, 3, -1}, new byte[]{0, 0, 1, 1, 2, 2, 3, -1}, new byte[]{0, 3, 1, 4, 2, 5, 3, -1}, new byte[]{0, 6, 1, 7, 2, 8, 3, -1}, new byte[]{0, 9, 1, 10, 2, 11, 3, -1}}, new byte[][]{new byte[]{38, -1, 39, -1}, new byte[]{38, 0, 39, 1}, new byte[]{38, 3, 39, 4}, new byte[]{38, 6, 39, 7}, new byte[]{38, 9, 39, 10}}};

    /**
     * lifeState stays -1 until initActor sets it to 0.
     */
    public Actor() {
        lifeState = -1;
    }

    /**
     * The y argument is stored as airHeight and z as posY. The actor starts entering at the
     * entry speed for BattleScene.stageType (0..3). setActionState runs last, once type is set.
     * Errors are caught and logged, which can leave the actor partly set up.
     */
    public void initActor(int level, int type, int action, int x, int y, int z, byte face, byte id) {
        try {
            this.level = level;
            this.type = type;
            this.frameIndex = 0;
            this.id = id;
            this.elapsedTicks = 0;
            this.actionState = action;
            // personIndex picks the statBonuses row used for walk, z, dash and dash-steer speeds
            // in the input handlers.
            this.personIndex = General.othersBytes[this.type];
            setFacing(face, true);
            this.posX = x;
            this.airHeight = y;
            this.posY = z;
            visible = true;
            this.entering = true;
            this.lying = false;
            this.showDodge = false;
            // Per-life values are reset here so a reused actor starts with three blinks, no stun
            // build-up and a 5-tick invincibility length.
            this.blinkCount = 3;
            this.stunDamage = 0;
            this.invincibleTime = 5;
            this.lifeState = 0;
            // frameCounts holds width and height per type in pairs: entries type*2 and type*2 + 1.
            this.width = General.frameCounts[this.type << 1];
            this.height = General.frameCounts[(this.type << 1) + 1];
            // Entry speed for the stage; updateActionState walks the actor in with it until posX
            // passes the stage's target x.
            setSpeed(this.entryData[BattleScene.stageType][3], this.entryData[BattleScene.stageType][4], this.entryData[BattleScene.stageType][5]);
            // loadLevelStats must come first in both branches because it overwrites every stat
            // that the later bonus steps add to.
            if (statInitFlags[0]) {
                initStats();
                applyStatBonus(0);
                applyStatBonus(1);
                statInitFlags[0] = false;
            } else if (statInitFlags[1]) {
                loadLevelStats();
                applyEquipStats();
                reapplySlotDeltas();
                statInitFlags[1] = false;
            }
            setActionState(this.actionState);
        } catch (Exception e) {
            System.out.println("acotr init ==" + e);
        }
    }

    /**
     * Slots 2 and 3 each boost one stat, chosen by slotFlags[slot][1] minus 8. The result must be
     * 0..3: hitRate, dodgeRate, critChance or strongChance. Work is done only when that choice
     * changes: the old delta is negated and applied to take it off, then the new value is stored
     * and applied.
     */
    void updateSlotDeltas() {
        for (int p = 0; p < 2; p++) {
            // An inactive slot is skipped and keeps its slotStatIndex, so a bonus it applied
            // earlier stays on the stat.
            if (BattleScene.isSlotActive(p + 2)) {
                // v is the bonus amount. It is stored in slotDeltas only when the slot switches to
                // a different stat, so a change of amount on the same stat is not picked up here.
                int v = BattleScene.getSlotY(BattleScene.getSlotType(p + 2));
                int idx = BattleScene.slotFlags[p + 2][1] - 8;
                if (this.slotStatIndex[p] != idx) {
                    if (this.slotStatIndex[p] != -1) {
                        // undo the previous slot's bonus before switching
                        this.slotDeltas[this.slotStatIndex[p]] = -this.slotDeltas[this.slotStatIndex[p]];
                        this.applyDeltaToStat(this.slotStatIndex[p]);
                    }
                    this.slotDeltas[idx] = v;
                    this.slotStatIndex[p] = idx;
                    this.applyDeltaToStat(this.slotStatIndex[p]);
                }
            }
        }
    }

    /**
     * Adds each active slot's stored delta again. Callers run it after loadLevelStats has reset
     * the stats, so nothing is counted twice. A slot still at -1 adds nothing.
     */
    void reapplySlotDeltas() {
        for (int p = 0; p < 2; p++) {
            if (BattleScene.isSlotActive(p + 2)) {
                applyDeltaToStat(this.slotStatIndex[p]);
            }
        }
    }

    /**
     * The switch runs before slotDeltas is read, so any idx outside 0..3, including -1, returns
     * without indexing the array.
     */
    void applyDeltaToStat(int idx) {
        switch (idx) {
            case 0:
                this.hitRate += this.slotDeltas[idx];
                return;
            case 1:
                this.dodgeRate += this.slotDeltas[idx];
                return;
            case 2:
                this.critChance += this.slotDeltas[idx];
                return;
            case 3:
                this.strongChance += this.slotDeltas[idx];
                return;
            default:
                return;
        }
    }

    /**
     * The damage range is computed after row 0 has raised attack but before row 1 adds its attack
     * bonus, so that bonus is left out. At grade 2 with attack 30: minDamage = (90 >> 1) + 30 = 75
     * and maxDamage = 90 + 30 = 120, each plus its statTableA column.
     */
    void applyEquipStats() {
        // Row 0 columns 1 to 3 raise attack, hitRate and dodgeRate; columns 4 and 5 are flat
        // extras on the damage range. Row 1 raises defense (columns 1 and 4), maxHp, maxRage and
        // attack.
        this.attack += BattleScene.statTableA[0][1];
        this.hitRate += BattleScene.statTableA[0][2];
        this.dodgeRate += BattleScene.statTableA[0][3];
        this.minDamage = ((this.grade + 1) * this.attack >> 1) + this.attack + BattleScene.statTableA[0][4];
        this.maxDamage = ((this.grade + 1) * this.attack) + this.attack + BattleScene.statTableA[0][5];
        this.defense += BattleScene.statTableA[1][1];
        this.maxHp += BattleScene.statTableA[1][2];
        this.maxRage += BattleScene.statTableA[1][3];
        this.defense += BattleScene.statTableA[1][4];
        this.attack += BattleScene.statTableA[1][5];
    }

    /**
     * Same pattern from statTableB. idx 0 applies row 0 and recomputes the damage range; any other
     * idx applies row 1.
     */
    void applyStatBonus(int idx) {
        if (idx == 0) {
            this.attack += BattleScene.statTableB[0][1];
            this.hitRate += BattleScene.statTableB[0][2];
            this.dodgeRate += BattleScene.statTableB[0][3];
            this.minDamage = ((this.grade + 1) * this.attack >> 1) + this.attack + BattleScene.statTableB[0][4];
            this.maxDamage = ((this.grade + 1) * this.attack) + this.attack + BattleScene.statTableB[0][5];
            return;
        }
        this.defense += BattleScene.statTableB[1][1];
        this.maxHp += BattleScene.statTableB[1][2];
        this.maxRage += BattleScene.statTableB[1][3];
        this.defense += BattleScene.statTableB[1][4];
        this.attack += BattleScene.statTableB[1][5];
    }

    /**
     * Overwrites every stat from the grade row, dropping any bonus added earlier. At grade 3:
     * maxHp 2000, maxRage 400, attack 40, defense 20, hitRate 84, dodgeRate 14.
     */
    void loadLevelStats() {
        this.maxHp = this.levelStats[this.grade][0];
        this.maxRage = this.levelStats[this.grade][1];
        this.attack = this.levelStats[this.grade][2];
        this.defense = this.levelStats[this.grade][3];
        this.hitRate = this.baseHitRate + this.grade + 1;
        this.dodgeRate = this.baseDodgeRate + this.grade + 1;
        this.critChance = this.baseExtraRate + this.grade + 1;
        this.strongChance = this.baseBonusRate + this.grade + 1;
    }

    void refillHp() {
        this.hp = this.maxHp;
    }

    /**
     * Order matters: the stats are reset, then the equipment bonus is added so the damage range
     * uses the new attack. hp is refilled after row 1's maxHp bonus, so it starts full, and slot
     * deltas go on last.
     */
    void initStats() {
        loadLevelStats();
        applyEquipStats();
        refillHp();
        reapplySlotDeltas();
    }

    /**
     * Only states 1, 2, 3, 4, 19 and 21 read input. In state 4 a press of key 16 switches to 12.
     * In state 21, releasing key 16 switches to 22. Hit, knockdown and attack states ignore keys
     * until they return to idle.
     */
    public void updateByState() {
        if (!this.entering) {
            switch (this.actionState) {
                case 1:
                    handleStandInput();
                    return;
                case 2:
                    handleWalkInput();
                    return;
                case 3:
                    handleDashInput();
                    return;
                case 4:
                    if (MainCanvas.wasKeyPressed(16)) {
                        setActionState(12);
                        return;
                    }
                    return;
                case 19:
                    handleGuardInput();
                    return;
                case 21:
                    if (!MainCanvas.isKeyHeld(16)) {
                        setActionState(22);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The checks run in sequence and each may call setActionState, so the last one in a tick wins.
     * Holding key 4 while pressing key 16 first enters walk state 2, then attack state 13.
     */
    private void handleStandInput() {
        if (MainCanvas.isKeyHeld(1)) {
            setSpeed(0, 0, -General.statBonuses[this.personIndex][1]);
            setActionState(2);
        } else if (MainCanvas.isKeyHeld(2)) {
            setSpeed(0, 0, General.statBonuses[this.personIndex][1]);
            setActionState(2);
        } else if (MainCanvas.isKeyHeld(4)) {
            // Pressing key 4 or 8 (handled at the end of this method) opens a 5-tick dashWindow if
            // the actor faces that way by then. Holding the key again while the window is open
            // dashes at statBonuses[..][2] instead of walking.
            if (this.dashWindow > 0) {
                setSpeed(General.statBonuses[this.personIndex][2], 0, 0);
                setActionState(3);
            } else {
                setSpeed(General.statBonuses[this.personIndex][0], 0, 0);
                setActionState(2);
            }
            setFacing(0, true);
        } else if (MainCanvas.isKeyHeld(8)) {
            if (this.dashWindow > 0) {
                setSpeed(General.statBonuses[this.personIndex][2], 0, 0);
                setActionState(3);
            } else {
                setSpeed(General.statBonuses[this.personIndex][0], 0, 0);
                setActionState(2);
            }
            setFacing(1, true);
        }
        // The hold count runs alongside the press check below. The first tick of a hold can start
        // attack 13, and ten held ticks switch to state 21.
        if (MainCanvas.isKeyHeld(16)) {
            this.holdTicks++;
            if (this.holdTicks >= TICK_LIMIT) {
                this.holdTicks = 0;
                setActionState(21);
            }
        } else {
            this.holdTicks = 0;
        }
        if (MainCanvas.isKeyHeld(32)) {
            setActionState(19);
        } else if (MainCanvas.wasKeyPressed(16)) {
            // Stage 0 always starts state 13. A hit in 13 opens a 10-tick window at stage 1, so a
            // press within it goes to 14, then 15, then 16. After the window closes, presses at a
            // later stage are ignored until update resets the stage.
            switch (this.comboStage) {
                case 0:
                    setActionState(13);
                    return;
                case 1:
                    if (this.comboTimer > 0) {
                        setActionState(14);
                        return;
                    }
                    return;
                case 2:
                    if (this.comboTimer > 0) {
                        setActionState(15);
                        return;
                    }
                    return;
                case 3:
                    if (this.comboTimer > 0) {
                        setActionState(16);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (MainCanvas.wasKeyPressed(256)) {
            // A skill needs a third of maxRage, or hp at or below the grade's hpThresholds. With
            // maxRage 300 that is 100 rage. A low-hp actor may cast with less, since reduceRage
            // stops at 0.
            if (this.hp <= General.hpThresholds[this.grade] || this.rage >= this.maxRage / 3) {
                // The skill costs rage through reduceRage. Type 0 starts with speedX 1; other
                // types keep the speed they had, plus the buff that setActionState adds.
                BattleScene.flashing = true;
                reduceRage();
                this.comboStage = 0;
                this.comboTimer = 0;
                setFacing(this.facing, true);
                switch (this.type) {
                    case 0:
                        setSpeed(1, 0, 0);
                        break;
                }
                setActionState(17);
            }
        } else if (MainCanvas.wasKeyPressed(512)) {
            if (this.hp <= General.hpThresholds[this.grade] || this.rage >= this.maxRage / 3) {
                reduceRage();
                setActionState(18);
                this.comboStage = 0;
                this.comboTimer = 0;
                setFacing(this.facing, true);
                switch (this.type) {
                    case 0:
                        setSpeed(0, 0, 0);
                        break;
                    case 1:
                        setSpeed(3, 0, 0);
                        break;
                }
            }
        } else if (MainCanvas.isKeyHeld(64)) {
            setActionState(4);
            setFacing(0, true);
            this.gravity = 4;
            // Jump: gravity 4 is stored and passed to calcJumpSpeed with 36. State 4 then falls
            // through updateFall until it lands in state 5.
            setSpeed(5, calcJumpSpeed(this.gravity, 36), 0);
        } else if (MainCanvas.isKeyHeld(128)) {
            setActionState(4);
            setFacing(1, true);
            this.gravity = 4;
            setSpeed(5, calcJumpSpeed(this.gravity, 36), 0);
        } else if (MainCanvas.wasKeyPressed(4)) {
            if (this.facing == 1) {
                this.dashWindow = 0;
            } else {
                this.dashWindow = DASH_TICKS;
            }
        } else if (MainCanvas.wasKeyPressed(8)) {
            if (this.facing == 0) {
                this.dashWindow = 0;
            } else {
                this.dashWindow = DASH_TICKS;
            }
        }
    }

    /**
     * The actor can turn only while not moving in z. The guard ends in updateActionState when key
     * 32 is released. Skills here give type 0 more speed than from standing (2 instead of 1, 3
     * instead of 0).
     */
    private void handleGuardInput() {
        if (!MainCanvas.isKeyHeld(1) && !MainCanvas.isKeyHeld(2)) {
            if (MainCanvas.isKeyHeld(4)) {
                setFacing(0, true);
            } else if (MainCanvas.isKeyHeld(8)) {
                setFacing(1, true);
            }
        }
        if (MainCanvas.isKeyHeld(16)) {
            this.holdTicks++;
            if (this.holdTicks >= TICK_LIMIT) {
                this.holdTicks = 0;
                setActionState(21);
            }
        } else {
            this.holdTicks = 0;
        }
        if (MainCanvas.wasKeyPressed(16)) {
            switch (this.comboStage) {
                case 0:
                    setActionState(13);
                    return;
                case 1:
                    if (this.comboTimer > 0) {
                        setActionState(14);
                        return;
                    }
                    return;
                case 2:
                    if (this.comboTimer > 0) {
                        setActionState(15);
                        return;
                    }
                    return;
                case 3:
                    if (this.comboTimer > 0) {
                        setActionState(16);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (MainCanvas.wasKeyPressed(256)) {
            if (this.hp <= General.hpThresholds[this.grade] || this.rage >= this.maxRage / 3) {
                reduceRage();
                this.comboStage = 0;
                this.comboTimer = 0;
                setFacing(this.facing, true);
                switch (this.type) {
                    case 0:
                        setSpeed(2, 0, 0);
                        break;
                }
                setActionState(17);
            }
        } else if (MainCanvas.wasKeyPressed(512)) {
            if (this.hp <= General.hpThresholds[this.grade] || this.rage >= this.maxRage / 3) {
                reduceRage();
                setActionState(18);
                this.comboStage = 0;
                this.comboTimer = 0;
                setFacing(this.facing, true);
                switch (this.type) {
                    case 0:
                        setSpeed(3, 0, 0);
                        break;
                    case 1:
                        setSpeed(3, 0, 0);
                        break;
                }
            }
        } else if (MainCanvas.wasKeyPressed(64)) {
            setActionState(4);
            setFacing(0, true);
            this.gravity = 4;
            setSpeed(5, calcJumpSpeed(this.gravity, 45), 0);
        } else if (MainCanvas.wasKeyPressed(128)) {
            setActionState(4);
            setFacing(1, true);
            this.gravity = 4;
            setSpeed(5, calcJumpSpeed(this.gravity, 45), 0);
        } else if (MainCanvas.wasKeyPressed(4)) {
            if (this.facing == 1) {
                this.dashWindow = 0;
            } else {
                this.dashWindow = DASH_TICKS;
            }
        } else if (MainCanvas.wasKeyPressed(8)) {
            if (this.facing == 0) {
                this.dashWindow = 0;
            } else {
                this.dashWindow = DASH_TICKS;
            }
        }
    }

    /**
     * Input for state 2. Horizontal movement adds the speed buff attackTable[2][0] on top of the
     * table speed.
     */
    private void handleWalkInput() {
        if (MainCanvas.isKeyHeld(32)) {
            setActionState(19);
        } else if (MainCanvas.isKeyHeld(1)) {
            setSpeed(0, 0, -General.statBonuses[this.personIndex][1]);
            setSpeed(this.speedX, this.speedY, this.speedZ);
        } else if (MainCanvas.isKeyHeld(2)) {
            setSpeed(0, 0, General.statBonuses[this.personIndex][1]);
            setSpeed(this.speedX, this.speedY, this.speedZ);
        } else if (MainCanvas.isKeyHeld(4)) {
            setSpeed(General.statBonuses[this.personIndex][0], 0, 0);
            setSpeed(this.speedX += this.attackTable[2][0], this.speedY, this.speedZ);
            setFacing(0, true);
        } else if (MainCanvas.isKeyHeld(8)) {
            setSpeed(General.statBonuses[this.personIndex][0], 0, 0);
            setSpeed(this.speedX += this.attackTable[2][0], this.speedY, this.speedZ);
            setFacing(1, true);
        }
        // The key mask passed is MainCanvas.pressedKeys; when isKeyHeld reports it not held,
        // walking stops and the actor stands.
        if (!MainCanvas.isKeyHeld(MainCanvas.pressedKeys)) {
            setActionState(1);
        }
        // Checked last, so an attack press overrides the stand or guard switch above. Walking
        // always starts the chain at state 13, whatever comboStage is.
        if (MainCanvas.wasKeyPressed(16)) {
            setActionState(13);
        }
    }

    /**
     * Integer division: with maxRage 300 a cast costs 100, so rage 80 drops to -20 and is floored
     * to 0. With maxRage 100 the cost is 33.
     */
    void reduceRage() {
        this.rage -= this.maxRage / 3;
        if (this.rage <= 0) {
            this.rage = 0;
        }
    }

    /**
     * Input for dash state 3. Keys 1 and 2 steer in z at statBonuses[..][3] while keeping the dash
     * speedX. Jumps carry that speedX and use 48.
     */
    private void handleDashInput() {
        if (MainCanvas.isKeyHeld(1)) {
            setSpeed(this.speedX, 0, -General.statBonuses[this.personIndex][3]);
        } else if (MainCanvas.isKeyHeld(2)) {
            setSpeed(this.speedX, 0, General.statBonuses[this.personIndex][3]);
        } else if (MainCanvas.wasKeyPressed(16)) {
            setSpeed(General.statBonuses[this.personIndex][0], 0, 0);
            setActionState(11);
        } else if (MainCanvas.wasKeyPressed(64)) {
            setActionState(4);
            setFacing(0, true);
            this.gravity = 4;
            setSpeed(this.speedX, calcJumpSpeed(this.gravity, 48), 0);
        } else if (MainCanvas.wasKeyPressed(128)) {
            setActionState(4);
            setFacing(1, true);
            this.gravity = 4;
            setSpeed(this.speedX, calcJumpSpeed(this.gravity, 48), 0);
        } else if (MainCanvas.wasKeyPressed(256)) {
            if (this.hp <= General.hpThresholds[this.grade] || this.rage >= this.maxRage / 3) {
                reduceRage();
                setActionState(17);
                setFacing(this.facing, true);
                switch (this.type) {
                    case 0:
                        setSpeed(1, 0, 0);
                        break;
                }
            }
        } else if (MainCanvas.wasKeyPressed(512)) {
            if (this.hp <= General.hpThresholds[this.grade] || this.rage >= this.maxRage / 3) {
                reduceRage();
                setActionState(18);
                setFacing(this.facing, true);
                switch (this.type) {
                    case 0:
                        setSpeed(0, 0, 0);
                        break;
                    case 1:
                        setSpeed(3, 0, 0);
                        break;
                }
            }
        } else if (MainCanvas.isKeyHeld(32)) {
            setActionState(19);
        } else if (MainCanvas.key != 0) {
            setActionState(1);
        } else {
            setSpeed(this.speedX, 0, 0);
        }
    }

    /**
     * Enemies are hit before effects. Both use the same getAttackArea rectangle, so one swing can
     * strike both in the same tick.
     */
    void checkCollisions() {
        hitEnemies();
        checkItemCollisions();
    }

    /**
     * Marks every active effect the hit box overlaps; when getAttackArea returns null nothing is
     * checked.
     */
    void checkItemCollisions() {
        int[] hotRect = getAttackArea();
        if (hotRect != null) {
            for (int i = 0; i < BattleScene.effects.length; i++) {
                if (BattleScene.effects[i].isActive() && rectsOverlap(hotRect, BattleScene.effects[i].getBodyRect())) {
                    BattleScene.effects[i].beingHit = true;
                }
            }
        }
    }

    /**
     * attackTable[k] holds {amount, ticks left} for defense (0), attack (1) and speed (2). Once a
     * countdown is at 0 the amount is subtracted and cleared, so the removal happens only once.
     */
    void updateBuffs() {
        if (this.attackTable[0][1] != 0) {
            this.attackTable[0][1]--;
        } else {
            this.defense -= this.attackTable[0][0];
            this.attackTable[0][0] = 0;
        }
        if (this.attackTable[1][1] != 0) {
            this.attackTable[1][1]--;
        } else {
            this.attack -= this.attackTable[1][0];
            this.attackTable[1][0] = 0;
        }
        if (this.attackTable[2][1] != 0) {
            this.attackTable[2][1]--;
        } else {
            // Removal changes speedX directly. setActionState adds attackTable[2][0] again on
            // every state change, so the amount is folded in once per change while the buff lasts.
            setSpeed(this.speedX -= this.attackTable[2][0], this.speedY, this.speedZ);
            this.attackTable[2][0] = 0;
        }
    }

    public void update() {
        int bug = 0;
        try {
            // While a skill flash is on, the whole tick is skipped, including timers and
            // animation, so the scene stays frozen.
            if (!BattleScene.flashing) {
                checkCollisions();
                bug = 1;
                bug = 2;
                // A hit that arrives while entering is not cleared, so it stays pending and is
                // resolved on the first tick after entering ends.
                if (this.beingHit && !this.entering) {
                    if (GameUtil.randomInt(100) > this.dodgeRate) {
                        bug = 3;
                        reactToHit();
                        this.beingHit = false;
                    } else {
                        this.showDodge = true;
                        this.beingHit = false;
                    }
                }
                // Combo count is shared in BattleScene. Each tick with a landed hit adds one and
                // resets the countdown to comboTimeout. Each tick without one counts down, and at
                // 0 the count is recorded in maxCombo if it is higher, then cleared.
                if (this.hitLanded) {
                    this.comboReady = true;
                    this.hitLanded = false;
                    BattleScene.comboState = 0;
                    BattleScene.comboTimeLeft = BattleScene.comboTimeout;
                    BattleScene.comboCount++;
                } else {
                    BattleScene.comboState = 1;
                    BattleScene.comboTimeLeft--;
                    if (BattleScene.comboTimeLeft <= 0) {
                        BattleScene.comboTimeLeft = 0;
                        if (BattleScene.maxCombo < BattleScene.comboCount) {
                            BattleScene.maxCombo = BattleScene.comboCount;
                        }
                        BattleScene.comboCount = 0;
                    }
                }
                if (this.invincibleTimer > 0) {
                    this.invincibleTimer--;
                    if (this.invincibleTimer <= 0) {
                        this.invincibleTimer = 0;
                    }
                }
                if (this.showMiss) {
                    this.missTimer++;
                    if (this.missTimer >= 20) {
                        this.missTimer = 0;
                        this.showMiss = false;
                    }
                }
                if (this.showDodge) {
                    this.dodgeTimer++;
                    if (this.dodgeTimer >= 20) {
                        this.dodgeTimer = 0;
                        this.showDodge = false;
                    }
                }
                if (this.heavyHit) {
                    this.heavyTimer++;
                    if (this.heavyTimer >= 20) {
                        this.heavyTimer = 0;
                        this.heavyHit = false;
                    }
                }
                if (this.critical) {
                    this.criticalTimer++;
                    if (this.criticalTimer >= 20) {
                        this.criticalTimer = 0;
                        this.critical = false;
                    }
                }
                // An expired window drops comboStage to 0, so the next press starts the chain
                // again at state 13.
                if (this.comboTimer > 0) {
                    this.comboTimer--;
                    if (this.comboTimer <= 0) {
                        this.comboTimer = 0;
                        this.comboStage = 0;
                    }
                }
                if (this.dashWindow > 0) {
                    this.dashWindow--;
                    if (this.dashWindow <= 0) {
                        this.dashWindow = 0;
                    }
                }
                bug = 4;
                // Buffs are updated before updateActionState so that this tick's movement already
                // uses the reduced speed.
                updateBuffs();
                bug = 5;
                updateActionState();
                bug = 6;
                updateAnimation();
                bug = 7;
                // Only when the current animation has returned to idle and returnToIdle is set
                // does the actor go back to standing.
                if (isAnimationEnd() && this.returnToIdle) {
                    setActionState(1);
                }
            }
        } catch (Exception e) {
            System.out.println("actor update = " + e + " actionState = " + this.actionState + "  bug==" + bug + " cartoonList==" + this.cartoonList.length);
        }
    }

    /**
     * Adds each running buff's amount. Only updateBuffs removes it, so calling this twice for
     * the same buff adds it twice.
     */
    void applyCartoonOffsets() {
        if (this.attackTable[0][1] != 0) {
            this.defense += this.attackTable[0][0];
        }
        if (this.attackTable[1][1] != 0) {
            this.attack += this.attackTable[1][0];
        }
        if (this.attackTable[2][1] != 0) {
            setSpeed(this.speedX += this.attackTable[2][0], this.speedY, this.speedZ);
        }
    }

    /**
     * hitInfo holds damage (0), reaction (1), strong flag (3), attacker x (4) and attacker facing
     * (5). Reaction 0 flinches (state 6, or 7 when strong). Reactions 1, 2, 3 and 5 knock down
     * along different arcs. Reaction 4 knocks up only when canKnockUp allows it.
     */
    public void reactToHit() {
        int damage = this.hitInfo[0];
        int reaction = this.hitInfo[1];
        int strong = this.hitInfo[3];
        int attackerX = this.hitInfo[4];
        int attackerFacing = this.hitInfo[5];
        // In state 19 the hit only counts when facing equals hitInfo[5]; in any other state it
        // always counts. The actor is pushed toward direction 0, still looking the same way, when
        // hitInfo[4] is not less than posX.
        if (this.actionState != 19 || this.facing == attackerFacing) {
            if (this.posX <= attackerX) {
                setFacing(0, false);
            } else {
                setFacing(1, false);
            }
            takeDamage(damage);
            this.stunTimer = 0;
            int nextState = 6;
            switch (strong) {
                case 1:
                    nextState = 7;
                    break;
            }
            switch (reaction) {
                case 0:
                    // stunDamage grows only while hp is above 0 because of short-circuit
                    // evaluation. Hits of 80, 80 and 50 reach 80, 160 and 210, so the third one
                    // knocks down and resets the count.
                    if (this.hp > 0 && (this.stunDamage += damage) < 200) {
                        setActionState(nextState);
                    } else {
                        setActionState(8);
                        this.gravity = 1;
                        setSpeed(2, calcJumpSpeed(this.gravity, 5), 0);
                        this.stunDamage = 0;
                    }
                    // An airborne actor (airHeight below 0) is always knocked down by a reaction-0
                    // hit, at speed 10 instead of 2, whatever was chosen above.
                    if (this.airHeight < 0) {
                        setActionState(8);
                        this.gravity = 1;
                        setSpeed(10, calcJumpSpeed(this.gravity, 5), 0);
                        return;
                    }
                    return;
                case 1:
                    setActionState(8);
                    this.gravity = 1;
                    setSpeed(2, calcJumpSpeed(this.gravity, 5), 0);
                    return;
                case 2:
                    setActionState(8);
                    this.gravity = 2;
                    setSpeed(3, calcJumpSpeed(this.gravity, 40), 0);
                    return;
                case 3:
                    setActionState(8);
                    if (this.airHeight >= 0) {
                        this.gravity = 2;
                        setSpeed(0, calcJumpSpeed(this.gravity, 40), 0);
                        return;
                    }
                    this.gravity = 1;
                    setSpeed(1, calcJumpSpeed(this.gravity, 40), 0);
                    return;
                case 4:
                    if (canKnockUp()) {
                        this.gravity = 2;
                        setActionState(8);
                        setSpeed(30, calcJumpSpeed(this.gravity, 10), 0);
                        setMotionMode(2);
                        return;
                    }
                    // When knock-up is refused, only hitInfo[5] is changed and the state is left
                    // as it was.
                    this.hitInfo[5] = 1;
                    return;
                case 5:
                    setActionState(8);
                    setSpeed(15, 30, 0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Negative airHeight means above the ground. Each tick raises it by one until it reaches 0,
     * and only then does the lying logic run. Dead actors blink and go to state 10; living ones
     * stay invincible until they get up.
     */
    private void updateLying() {
        this.airHeight++;
        if (this.airHeight >= 0) {
            if (this.hp <= 0) {
                if (this.blinkCount-- <= 0) {
                    this.blinkCount = 0;
                    setActionState(10);
                } else if (this.blinkCount % 2 == 0) {
                    visible = false;
                } else {
                    visible = true;
                }
            } else {
                this.invincibleTimer = this.invincibleTime;
                if (this.lyingTicks++ > 10) {
                    this.lyingTicks = 0;
                    setMotionMode(1);
                }
            }
            this.airHeight = 0;
        }
    }

    public void updateActionState() {
        try {
            switch (this.actionState) {
                case 2:
                case 3:
                    // While entering, the actor walks itself in. Input and incoming hits are
                    // ignored until posX passes entryData[BattleScene.stageType][0]. Modes 0 and 1
                    // stop at or below the target; modes 2 and 3 stop at or above it.
                    if (this.entering) {
                        autoMove();
                        switch (BattleScene.stageType) {
                            case 0:
                            case 1:
                                if (this.posX <= this.entryData[BattleScene.stageType][0]) {
                                    this.entering = false;
                                    setMotionMode(1);
                                    return;
                                }
                                return;
                            case 2:
                            case 3:
                                if (this.posX >= this.entryData[BattleScene.stageType][0]) {
                                    this.entering = false;
                                    setMotionMode(1);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    // Once entering is over, states 2 and 3 just move at the speed set by the
                    // input handlers.
                    move();
                    return;
                case 4:
                    updateFall();
                    return;
                case 5:
                case 10:
                default:
                    return;
                case 6:
                    // stunTimer is reset by reactToHit, so a new hit during the stun restarts the
                    // count.
                    if (this.stunTimer++ >= hitStunFrames) {
                        this.stunTimer = 0;
                        setMotionMode(1);
                        return;
                    }
                    return;
                case 7:
                    if (this.stunTimer++ >= heavyHitStunFrames) {
                        this.stunTimer = 0;
                        setMotionMode(1);
                        return;
                    }
                    return;
                case 8:
                    updateKnockdown();
                    return;
                case 9:
                    updateLying();
                    return;
                case 11:
                    move();
                    return;
                case 12:
                    updateFall();
                    return;
                // Type 2 lunges on the first frame of its opening attack with speed 5, then holds
                // still for the rest of it.
                case 13:
                    openComboWindow();
                    switch (this.type) {
                        case 2:
                            if (this.frameIndex == 0) {
                                setFacing(this.facing, true);
                                setSpeed(5, 0, 0);
                                move();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                case 14:
                    advanceCombo(2);
                    return;
                case 15:
                    advanceCombo(3);
                    return;
                case 16:
                    // The last combo state clears the chain if the window is still open. The next
                    // press then starts at state 13.
                    if (this.comboTimer > 0) {
                        this.comboStage = 0;
                        this.comboTimer = 0;
                        return;
                    }
                    return;
                case 17:
                    switch (this.type) {
                        case 0:
                            // At frame 31, type 0 launches upward. From then on updateFall applies
                            // gravity until landing switches to state 5. Before frame 31 the actor
                            // keeps moving at its set speed.
                            if (this.frameIndex == 31) {
                                this.gravity = 4;
                                setSpeed(this.speedX, calcJumpSpeed(this.gravity, 45), 0);
                                setMotionMode(2);
                            }
                            if (this.frameIndex >= 31) {
                                updateFall();
                                return;
                            } else {
                                move();
                                return;
                            }
                        case 1:
                        default:
                            return;
                        // Type 2's first skill stays in place until frame 10, then slides at speed
                        // 3.
                        case 2:
                            System.out.println("speedX = " + this.speedX);
                            if (this.frameIndex >= 10) {
                                setSpeed(3, 0, 0);
                                move();
                                return;
                            }
                            return;
                    }
                case 18:
                    switch (this.type) {
                        case 0:
                            // Type 0's second skill launches and fires bullet 0 once at frame 16,
                            // then falls until landing.
                            if (this.frameIndex == 16) {
                                this.gravity = 4;
                                setSpeed(this.speedX, calcJumpSpeed(this.gravity, 45), 0);
                                setMotionMode(2);
                                fireBullet(0, 0);
                            }
                            if (this.frameIndex >= 16) {
                                updateFall();
                                return;
                            } else {
                                move();
                                return;
                            }
                        case 1:
                            move();
                            return;
                        case 2:
                            // Type 2 fires bullet 4 on every even frame after frame 1 (frames 2,
                            // 4, 6 and so on) while the state lasts.
                            if (this.frameIndex > 1 && this.frameIndex % 2 == 0) {
                                fireBullet(4, 0);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                // State 19 is also handled in updateByState. This check ends the guard once key 32
                // is released.
                case 19:
                    if (!MainCanvas.isKeyHeld(32)) {
                        setMotionMode(1);
                        return;
                    }
                    return;
            }
        } catch (Exception e) {
            System.out.println("actor actionUpdate = " + e);
        }
    }

    private void finishIfLong() {
        if (this.frameIndex >= 4) {
            updateFall();
        }
    }

    /**
     * Same fall as updateFall, used by knockdown state 8, but landing goes to state 9, where the
     * actor lies or dies.
     */
    private void updateKnockdown() {
        move();
        setSpeed(this.speedX, this.speedY + this.gravity, this.speedZ);
        if (this.airHeight >= 0) {
            this.airHeight = 0;
            this.speedY = 0;
            setActionState(9);
        }
    }

    /**
     * Moves first, then adds gravity to speedY. With speedY -12 and gravity 4 the following ticks
     * use -8, -4, 0, 4, so the arc rises, peaks and falls until airHeight reaches 0 and state 5
     * lands it.
     */
    private void updateFall() {
        move();
        setSpeed(this.speedX, this.speedY + this.gravity, this.speedZ);
        if (this.airHeight >= 0) {
            this.airHeight = 0;
            this.speedY = 0;
            setActionState(5);
        }
    }

    /**
     * A combo window opens only after a hit from state 13 has landed; a swing that misses leaves
     * comboStage at 0.
     */
    void openComboWindow() {
        if (this.comboReady) {
            this.comboStage = 1;
            this.comboTimer = 10;
            this.comboReady = false;
        }
    }

    /**
     * Advances the chain and refreshes the 10-tick window only if it is still open. Once it has
     * expired, the stage was already reset to 0 by update.
     */
    void advanceCombo(int stage) {
        if (this.comboTimer > 0) {
            this.comboStage = stage;
            this.comboTimer = 10;
        }
    }

    /**
     * Draws the shadow, then the body, then any rising label. The clip is reset to the whole 320
     * by 240 screen around each step. Colours are 0xFFFFFF, 0xFF0000, 0x00FF00 and 0xFFF800, and
     * anchor 17 is HCENTER plus TOP, so each label is centred above the actor's head.
     */
    public void drawActor(Graphics g) {
        g.setClip(0, 0, 320, 240);
        try {
            if (visible) {
                g.setClip(0, 0, 320, 240);
                g.setColor(16777215);
                drawShadow(g, this.width);
                drawFrames(g);
                g.setClip(0, 0, 320, 240);
                if (this.showMiss) {
                    g.setColor(16711680);
                    g.drawString("丢失", this.posX - BattleScene.cameraX, (((this.airHeight + this.posY) - this.height) - this.missTimer) - BattleScene.cameraY, 17);
                }
                if (this.showDodge) {
                    g.setColor(65280);
                    g.drawString("闪避", this.posX - BattleScene.cameraX, (((this.airHeight + this.posY) - this.height) - this.dodgeTimer) - BattleScene.cameraY, 17);
                }
                if (this.heavyHit) {
                    g.setColor(16777215);
                    g.drawString("重击", this.posX - BattleScene.cameraX, (((this.airHeight + this.posY) - this.height) - this.heavyTimer) - BattleScene.cameraY, 17);
                }
                if (this.critical) {
                    g.setColor(16775168);
                    g.drawString("暴击", this.posX - BattleScene.cameraX, (((this.airHeight + this.posY) - this.height) - this.criticalTimer) - BattleScene.cameraY, 17);
                }
                if (this.actionState == 1 & BattleScene.isSlotActive(0)) {
                    int[] slotKeys = {5, 6, 7, 8};
                }
            }
        } catch (Exception e) {
            System.out.println("actor draw " + e);
        }
    }

    /**
     * Every state change restarts the animation at frame 0, clears the combo-ready and attacking
     * flags and the skill flag, and picks this state's animation from the person's tables before
     * the state-specific setup below.
     */
    public void setActionState(int value) {
        this.frameIndex = 0;
        this.actionState = value;
        this.comboReady = false;
        this.attacking = false;
        BattleScene.skillActive = false;
        // Each state change folds attackTable[2][0] into speedX again before the state sets its own
        // speed.
        setSpeed(this.speedX += this.attackTable[2][0], this.speedY, this.speedZ);
        byte dice = General.othersBytes[this.type];
        setCartoon(General.personTableC[dice], this.actionState, General.frameTable[dice]);
        switch (this.actionState) {
            // Coming back from lying swaps width and height back before standing still.
            case 1:
                if (this.lying) {
                    this.swapTemp = this.width;
                    this.width = this.height;
                    this.height = this.swapTemp;
                    this.lying = false;
                }
                setSpeed(0, 0, 0);
                setMotionMode(1);
                return;
            // Walk prints a trace line and then falls through to share motion mode 0 with dash and
            // state 21.
            case 2:
                System.out.println(" actor walk !!!!!!!!!!");
            case 3:
            case 21:
                setMotionMode(0);
                return;
            case 4:
                setMotionMode(2);
                return;
            case 5:
            case 11:
            case 22:
                setMotionMode(1);
                return;
            case 6:
            case 7:
                setMotionMode(0);
                return;
            case 8:
                setMotionMode(2);
                return;
            case 9:
                // lying down: swap width and height
                if (!this.lying) {
                    this.swapTemp = this.width;
                    this.width = this.height;
                    this.height = this.swapTemp;
                    this.lying = true;
                }
                setSpeed(0, 0, 0);
                return;
            case 10:
                // State 10 is death: the actor is hidden, the death handling runs and it is
                // removed from the scene.
                visible = false;
                onDeath();
                removeFromScene();
                return;
            case 13:
            case 14:
            case 15:
            case 16:
                setMotionMode(1);
                this.attacking = true;
                return;
            case 17:
            case 18:
                // Skills freeze the scene, and update() skips all work while flashing is set.
                // The combo chain is cleared, so the next attack press starts at state 13.
                BattleScene.flashing = true;
                BattleScene.skillActive = true;
                BattleScene.skillTimer = 0;
                this.comboTimer = 0;
                this.comboStage = 0;
                setMotionMode(1);
                this.attacking = true;
                return;
            case 19:
                setMotionMode(0);
                return;
            default:
                return;
        }
    }

    /**
     * False while lying, knocked down, using a skill, invincible, or while the scene is frozen by
     * a flash; true otherwise.
     */
    public boolean canInterrupt() {
        if (this.actionState == 9 || this.invincibleTimer != 0 || this.actionState == 17 || this.actionState == 18 || this.actionState == 8 || BattleScene.flashing) {
            return false;
        }
        return true;
    }

    /**
     * Each overlapping enemy that can be hit gets its own roll against hitRate. A hit deals
     * getAttackProperty, marks the enemy and adds one rage, capped at maxRage. A miss shows the
     * miss label.
     */
    private void hitEnemies() {
        try {
            int[] hitRect = getAttackArea();
            if (hitRect != null) {
                for (int i = 0; i < BattleScene.enemies.length; i++) {
                    if (BattleScene.enemies[i].isActive() && BattleScene.enemies[i].canAct() && rectsOverlap(hitRect, BattleScene.enemies[i].getBodyRect())) {
                        // Rage rises by one per enemy hit. With maxRage 300 and rage 299, hitting
                        // two enemies in one swing caps it at 300.
                        if (GameUtil.randomInt(100) < this.hitRate) {
                            this.hitLanded = true;
                            BattleScene.enemies[i].hurt(getAttackProperty());
                            BattleScene.enemies[i].beingHit = true;
                            this.rage++;
                            if (this.rage >= this.maxRage) {
                                this.rage = this.maxRage;
                            }
                        } else {
                            this.showMiss = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(" actor collideWithEnemy " + e);
        }
    }

    /**
     * The row is chosen by saveSlot and chapterIndex / 2 and read as (id, index) pairs, so half
     * its length gives the image count. Only the ids are loaded, as dir + id. With saveSlot 0 and
     * chapterIndex 2 the row is {4, 0, 5, 1, 6, -1}, which loads "/game/actor/A4", "A5" and "A6".
     */
    static final void loadActorImages(String dir) {
        try {
            images = new Image[imageTable[BattleScene.saveSlot][BattleScene.chapterIndex / 2].length / 2];
            imageIds = new byte[images.length];
            for (int i = 0; i < images.length; i++) {
                byte id = imageTable[BattleScene.saveSlot][BattleScene.chapterIndex / 2][i << 1];
                byte id2 = imageTable[BattleScene.saveSlot][BattleScene.chapterIndex / 2][(i << 1) + 1];
                System.out.println("imgId==" + id + "  imgIndex" + id2);
                images[i] = GameUtil.loadImage(dir + id);
                imageIds[i] = id;
            }
        } catch (RuntimeException e) {
            System.out.println("acotr loadRes = " + e);
            e.printStackTrace();
        }
    }

    /**
     * The current frame key selects a part list with four shorts per part: image id, clip number
     * plus one, x offset and y offset. A negative image id gives draw flag 2. Otherwise a negative
     * clip number gives flag 1. Only facing 0 and 1 draw anything.
     */
    protected void drawFrames(Graphics g) {
        int bug = 0;
        try {
            bug = 70;
            int key = this.cartoonList[this.frameIndex];
            bug = 61;
            short[] parts = General.personTableB[General.trailingBytes[this.type]][key];
            for (int i = 0; i < parts.length >> 2; i++) {
                bug = 60;
                short[] clip = General.personTableA[General.extraBytes[this.type]][Math.abs(parts[(i << 2) + 1]) - 1];
                bug = 50;
                int flag = 0;
                if (parts[i << 2] < 0) {
                    flag = 2;
                } else if (parts[(i << 2) + 1] < 0) {
                    flag = 1;
                }
                bug = 40;
                Image image = images[GameUtil.indexOf(imageIds, Math.abs(parts[i << 2]))];
                bug = 30;
                if (image != null) {
                    switch (this.facing) {
                        case 0:
                            // Facing 0 draws the part mirrored. The x offset is subtracted and the
                            // clip width clip[2] is taken off too, which reflects the part around
                            // posX. With posX minus cameraX at 100, offset 10 and width 30, the
                            // mirrored part spans 60 to 90; the unmirrored one starts at 110.
                            int dx = ((this.posX - BattleScene.cameraX) - parts[(i << 2) + 2]) - clip[2];
                            int dy = ((this.posY + this.airHeight) - BattleScene.cameraY) + parts[(i << 2) + 3];
                            bug = 10;
                            GameUtil.drawClipMirrored(g, clip, dx, dy, flag, image);
                            break;
                        case 1:
                            int dx2 = (this.posX - BattleScene.cameraX) + parts[(i << 2) + 2];
                            int dy2 = ((this.posY + this.airHeight) - BattleScene.cameraY) + parts[(i << 2) + 3];
                            bug = 20;
                            GameUtil.drawClip(g, clip, dx2, dy2, flag, image);
                            break;
                    }
                } else {
                    System.out.println("drawFrame  acotr NOT EXIST ERROR = " + parts[i << 2]);
                }
            }
        } catch (Exception e) {
            System.out.println("drawFrame acotr= " + e + " bug = " + bug);
        }
    }

    /**
     * Loads the actor images for the current saveSlot and chapter from the "/game/actor/A" prefix,
     * so drawFrames can find them.
     */
    static void preloadImages() {
        loadActorImages("/game/actor/A");
    }
}
