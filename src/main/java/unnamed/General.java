/*
 * Holds the combat data and attack logic for Actor2 subclasses. loadAllData reads two binary
 * resources into the static tables, and those tables must be loaded before any attack lookup runs.
 * getAttackArea and getAttackProperty follow the same chain, personIndex and actionState into
 * frameIndexTable, then attackFrameMap with the current frameIndex, then attackRects or
 * attackProps. fireBullet maps type through bulletTypes and places the shot in the first free slot
 * of BattleScene.effects. Each of these three methods catches any exception, prints how far it
 * got, and then returns, giving null where a result is expected.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Per-actor state is personIndex, attackTable and the countdowns; all the loaded data is static
 * and shared by every instance.
 */
public class General extends Actor2 {
    /**
     * Eleven ascending thresholds, the last one far larger than the rest.
     */
    protected int[] levelThresholds = {
            200, 400, 600, 800, 1000,
            1500, 2000, 2500, 3000, 4000, 99999999
    };
    /**
     * First index into frameIndexTable, attackFrameMap, attackRects and attackProps, so it must be
     * below the row count loaded for each of them.
     */
    byte personIndex;
    /**
     * Seven rows of two ints, reached only through setGridCell and getGridCell, so rows run from 0
     * to 6 and columns from 0 to 1.
     */
    int[][] attackTable = new int[7][2];

    /**
     * Seven values, the same count as the attackTable rows and the outer entries of attackFrames.
     */
    static final int[] cooldownTimes = {
            150, 150, 150, 100, 100, 100, 100
    };
    int attackCountdown;
    int skillCountdown;
    int jumpCountdown;

    /**
     * Thirty-five codes from 0 to 34, the same count as the entries in generalNames and
     * bulletTypes.
     */
    static final byte ACTION_0 = 0;
    static final byte ACTION_1 = 1;
    static final byte ACTION_2 = 2;
    static final byte ACTION_3 = 3;
    static final byte ACTION_4 = 4;
    static final byte ACTION_5 = 5;
    static final byte ACTION_6 = 6;
    static final byte ACTION_7 = 7;
    static final byte ACTION_8 = 8;
    static final byte ACTION_9 = 9;
    static final byte ACTION_10 = 10;
    static final byte ACTION_11 = 11;
    static final byte ACTION_12 = 12;
    static final byte ACTION_13 = 13;
    static final byte ACTION_14 = 14;
    static final byte ACTION_15 = 15;
    static final byte ACTION_16 = 16;
    static final byte ACTION_17 = 17;
    static final byte ACTION_18 = 18;
    static final byte ACTION_19 = 19;
    static final byte ACTION_20 = 20;
    static final byte ACTION_21 = 21;
    static final byte ACTION_22 = 22;
    static final byte ACTION_23 = 23;
    static final byte ACTION_24 = 24;
    static final byte ACTION_25 = 25;
    static final byte ACTION_26 = 26;
    static final byte ACTION_27 = 27;
    static final byte ACTION_28 = 28;
    static final byte ACTION_29 = 29;
    static final byte ACTION_30 = 30;
    static final byte ACTION_31 = 31;
    static final byte ACTION_32 = 32;
    static final byte ACTION_33 = 33;
    static final byte ACTION_34 = 34;

    /**
     * Seven outer entries, each holding one list of step arrays. The first step of each list is
     * empty and the later steps hold 24, 3, or both in either order. The lists have 7, 5, 5, 3, 6,
     * 7 and 7 steps.
     */
    static int[][][][] attackFrames;
    static {
        attackFrames = (new int[][][][] {
                {
                    {
                        new int[0], {
                                3, 24
                        }, {
                                3, 24
                        }, {
                                24
                        }, {
                                3, 24
                        }, {
                                3, 24
                        }, {
                                3, 24
                        }
                    }
                }, {
                    {
                        new int[0], {
                                24, 3
                        }, {
                                24
                        }, {
                                24, 3
                        }, {
                                24, 3
                        }
                    }
                }, {
                    {
                        new int[0], {
                                24
                        }, {
                                24
                        }, {
                                24
                        }, {
                                24, 3
                        }
                    }
                }, {
                    {
                        new int[0], {
                                24, 3
                        }, {
                                24, 3
                        }
                    }
                }, {
                    {
                        new int[0], {
                                24
                        }, {
                                24
                        }, {
                                24, 3
                        }, {
                                24, 3
                        }, {
                                24, 3
                        }
                    }
                }, {
                    {
                        new int[0], {
                                24, 3
                        }, {
                                24
                        }, {
                                24
                        }, {
                                24, 3
                        }, {
                                24, 3
                        }, {
                                24, 3
                        }
                    }
                }, {
                    {
                        new int[0], {
                                24
                        }, {
                                24
                        }, {
                                24
                        }, {
                                24
                        }, {
                                24
                        }, {
                                24, 3
                        }
                    }
                }
        });
    }

    /**
     * Thirty-five display strings, some repeated, in the same order as bulletTypes, so a role
     * index selects both a name here and a bullet type there.
     */
    static final String[] generalNames = {
            "\u5f20\u8fbd", "\u9a6c\u8d85", "\u5b59\u5c1a\u9999", "\u5f20\u89d2", "\u5f20\u6881",
            "\u5f20\u5b9d", "\u8463\u5353", "\u53f8\u9a6c\u61ff", "\u8bf8\u845b\u4eae", "\u5218\u5907",
            "\u9646\u900a", "\u5468\u745c", "\u59dc\u7ef4", "\u5b59\u6743", "\u66f9\u64cd", "\u5173\u7fbd",
            "\u5b5f\u83b7", "\u5415\u5e03", "\u989c\u826f", "\u6587\u4e11", "\u534e\u96c4", "\u9ec4\u76d6",
            "\u8881\u7ecd", "\u5200\u5175", "\u5200\u5175", "\u5200\u5175", "\u5200\u5175",
            "\u67aa\u5175", "\u67aa\u5175", "\u67aa\u5175", "\u67aa\u5175", "\u5f13\u7bad\u5175",
            "\u5f13\u7bad\u5175", "\u5f13\u7bad\u5175", "\u5f13\u7bad\u5175"
    };
    // bullet type per role, -1 when the role fires nothing
    static final int[] bulletTypes = {
            0, -1, 4, -1, -1, -1, -1, 2, 3, -1,
            -1, -1, -1, -1, 5, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, 1, 1, 1, 1
        };
    /**
     * maxRank is 5, while rankNames holds ten strings.
     */
    static final int maxRank = 5;
    static final int defaultDuration = 60;
    /**
     * Fourteen rows. The first eleven hold three values each and the last three hold a single
     * value.
     */
    static final int[][] skillCosts = {
            {
                    90, 100, 150
            }, {
                100, 110, 120
            }, {
                80, 90, 320
            }, {
                70, 90, 120
            }, {
                80, 90, 320
            }, {
                80, 90, 100
            }, {
                80, 90, 100
            }, {
                80, 90, 320
            }, {
                80, 90, 100
            }, {
                80, 90, 100
            }, {
                80, 90, 100
            }, {
                60
            }, {
                70
            }, {
                120
            }
        };
    /**
     * Twenty-eight byte counts, each no greater than 63, which fits within the byte range.
     */
    static final byte[] frameCounts = {
            50, 63, 32, 63, 30, 62, 32, 63, 41, 63,
            41, 63, 41, 63, 41, 63, 41, 63, 41, 63,
            41, 63, 32, 50, 32, 50, 32, 50
        };
    /**
     * Matches skillCosts row for row: the eleven three-value rows are set to 1 and the three
     * single-value rows to 0. It is per instance, so each actor can change its own copy.
     */
    byte[] enabledFlags = {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 0, 0, 0
        };
    /**
     * Fourteen rows of four, one per skillCosts row. Rows 0 and 1 are equal, row 2 is larger, and
     * every later row is 3, 2, 10, 2.
     */
    static final int[][] statBonuses = {
            {
                5, 4, 8, 4
            }, {
                5, 4, 8, 4
            }, {
                6, 5, 10, 5
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }, {
                3, 2, 10, 2
            }
        };
    /**
     * Ten strings, the same count as hpThresholds.
     */
    static String[] rankNames = {
            "\u864e\u8d32\u4e2d\u90ce\u5c06", "\u5e73\u4e1c\u5c06\u519b", "\u5b89\u4e1c\u5c06\u519b", "\u9547\u4e1c\u5c06\u519b", "\u5f81\u4e1c\u5c06\u519b",
            "\u524d\u5c06\u519b", "\u536b\u5c06\u519b", "\u8f66\u9a91\u5c06\u519b", "\u9aa0\u9a91\u5c06\u519b", "\u5927\u5c06\u519b"
    };
    /**
     * Sixteen offsets from -50 to 50; the four zeros give some shots no offset.
     */
    int[] shotSpread = { 5, -5, 10, -10, 0, 20, -20, 0, 0, 35, -35, 0, 45, -45, 50, -50 };
    /**
     * Ten ascending values, static and therefore shared by every instance.
     */
    protected static int[] hpThresholds = {
            10, 20, 150, 200, 250, 300, 350, 400, 450, 500
    };
    /**
     * This field and the five below it are filled only by loadOthersData, in the order that method
     * reads them rather than the order declared here.
     */
    static byte[] extraBytes;
    static byte[] othersBytes;
    static byte[] trailingBytes;
    static byte[][] byteRows;
    static byte[][] byteGrid;
    static int[][] intData;
    /**
     * The three person tables are filled only by loadPersonData and remain null until it succeeds.
     */
    static short[][][] personTableA;
    static short[][][] personTableB;
    static short[][][] personTableC;
    /**
     * These five attack tables come from loadOthersData. getAttackArea and getAttackProperty index
     * every one of them, so calling those methods before loading throws, logs and returns null.
     */
    static short[][][] attackRects;
    static short[][][] attackProps;
    static byte[][][] attackFrameMap;
    static byte[][] frameTable;
    static byte[][] frameIndexTable;

    void init() {}

    /**
     * There is no bounds check, so a row outside 0 to 6 or a column outside 0 to 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    void setGridCell(int row, int col, int value) {
        attackTable[row][col] = value;
    }

    int getGridCell(int row, int col) {
        return attackTable[row][col];
    }

    /**
     * Replaces the array with a new zero-filled one instead of clearing the old one, so any other
     * reference to the old array keeps its values.
     */
    void resetGrid() {
        attackTable = new int[7][2];
    }

    /**
     * Spawns at most one bullet from this actor's position along its facing; side is 0 for the
     * hero, 1 for an enemy. stage records how far it got, for the catch below.
     */
    void fireBullet(int shotLevel, int side) {
        // The catch prints stage. 0 means the bulletTypes lookup threw, 1 means reading
        // BattleScene.effects threw, 2 means the slot check threw, and 3 means spawn threw.
        int stage = 0;
        try {
            System.out.println(
                new StringBuffer().append(" type ===").append(type).toString());
            // Indexes by type, so type must be 0 to 34; anything else throws and is only
            // logged.
            int bulletType = bulletTypes[type];
            stage = 1;
            System.out.println(
                new StringBuffer().append("bulletType = ").append(bulletType).toString());
            // With -1 the try block ends and nothing spawns. From the table, roles 0, 2, 7, 8, 14
            // and 31 to 34 fire shots, and roles 31 to 34 share bullet type 1.
            if (bulletType != -1) {
                // use the first free effect slot
                for (int slot = 0; slot < BattleScene.effects.length; slot++) {
                    stage = 2;
                    // A slot counts as free when isEnemyAlive reports its effect as not alive, and
                    // that effect object is reused by spawn.
                    if (!BattleScene.isEnemyAlive(BattleScene.effects[slot])) {
                        stage = 3;
                        // Only type 4, which is role 2 in the table, adds a random spread to posY.
                        // For example, a random index of 5 gives posY + 20 and an index of 4 gives
                        // posY unchanged.
                        if (bulletType == 4) {
                            BattleScene.effects[slot].spawn(slot,
                                         bulletType, posX, airHeight,
                                         posY + shotSpread[GameUtil.randomInt(shotSpread.length)],
                                         facing, shotLevel, side);
                        } else {
                            BattleScene.effects[slot].spawn(slot,
                                         bulletType, posX, airHeight,
                                         posY, facing, shotLevel, side);
                        }
                        // Returning after the first spawn limits each call to at most one bullet.
                        return;
                    }
                }
                // When every slot is in use, the shot is dropped without any message.
                return;
            }
        } catch (Exception e) {
            System.out.println(
                new StringBuffer().append("creatBullet = ").append(e).append(
                                              "  bug==").append(stage).toString());
        }
    }

    /**
     * Returns left, top, width, height, posY and a fifth rect value, or null when the current
     * action or frame has no attack.
     */
    protected int[] getAttackArea() {
        int step = 0;
        try {
            step = 1;
            // A negative entry marks an action with no attack area, and the method returns null
            // for it.
            byte actionIndex = frameIndexTable[
                personIndex][actionState];
            step = 2;
            if (actionIndex < 0) {
                return
                                   null;
            }
            step = 6;
            // The local frameIndex hides the field, which is why the field is read through this. A
            // negative result marks a frame of the action that does not hit.
            byte frameIndex = attackFrameMap[
                personIndex][actionIndex][this.frameIndex];
            if (frameIndex < 0) {
                return
                                   null;
            }
            step = 7;
            // rect is read as an x offset, a y offset, a width, a height and a fifth value that is
            // passed through, so each row needs at least five shorts.
            short[] rect = attackRects[
                personIndex][frameIndex];
            // Top is posY + airHeight + rect[1] whichever way the actor faces, and only the left
            // edge depends on facing.
            if (facing == 1) {
                step = 8;
                return
                    new int[] {
                                       posX + rect[0],
                                       posY + airHeight + rect[1],
                                       rect[2],
                                       rect[3],
                                       posY,
                                       rect[4]
                                   };
            }
            // For example, with posX 100, rect[0] 10 and width 30, facing 1 covers 110 to 140,
            // while this branch gives left = 100 - 30 - 10 = 60 and so covers 60 to 90.
            step = 4;
            // facing the other way: mirror the rectangle around posX
            return
                         new int[] {
                    posX - rect[2] - rect[0],
                    posY + airHeight + rect[1], rect[2],
                    rect[3],
                    posY,
                    rect[4]
                 };
        } catch (Exception e) {
            // Missing tables and out-of-range indexes land here. step records the last point
            // reached, and the method returns null.
            System.out.println(
                new StringBuffer().append(
                "getAttackArea  = ").append(e).append(" debug =  ").append(step).
                toString());
        }
        return
                            null;
    }

    /**
     * Returns six ints: damage, two values copied from attackProps, hit type, posX and facing.
     * Returns null on any exception.
     */
    protected int[] getAttackProperty() {
        int step = 0;
        try {
            int[] props = new int[6];
            step = 1;
            // Unlike getAttackArea there is no check for negative indexes, so a non-attacking
            // action or frame throws, is logged, and gives null.
            byte actionIndex = frameIndexTable[
                personIndex][actionState];
            step = 2;
            byte frameIndex = attackFrameMap[
                personIndex][actionIndex][this.frameIndex];
            step = 33;
            props[1] = attackProps[
                personIndex][frameIndex][1];
            step = 23;
            props[2] = attackProps[
                personIndex][frameIndex][2];
            step = 4;
            // Column 0 of the attackProps row is added to the damage chosen below.
            short bonus = attackProps[
                personIndex][frameIndex][0];
            // The roll is taken against two thresholds. Below critChance gives hit type 2,
            // otherwise below strongChance gives 1, and anything else gives 0. For example, with
            // critChance 10 and strongChance 30, rolls 10 to 29 give type 1, so it occurs at 20
            // percent and not 30.
            int roll = GameUtil.randomInt(100);
            if (roll < critChance) {
                // hitType is static on Actor2, so every actor shares it and the next call
                // overwrites it. critical and heavyHit are only set to true here and never
                // cleared.
                Actor2.hitType = 2;
                critical = true;
            } else if (roll < this.strongChance) {
                Actor2.hitType = 1;
                heavyHit = true;
            } else {
                Actor2.hitType = 0;
            }
            // Damage is attack, minDamage or maxDamage for hit type 0, 1 or 2 respectively, plus
            // bonus.
            switch (Actor2.hitType) {
            case 0:
                props[0] = attack +
                    bonus;
                break;
            case 1:
                props[0] = minDamage +
                    bonus;
                break;
            case 2:
                props[0] = maxDamage +
                    bonus;
                break;
            }
            props[3] = Actor2.hitType;
            props[4] = posX;
            props[5] = facing;
            return
                props;
        } catch (Exception e) {
            System.out.println(
                new StringBuffer().append("getAttackProperty error =  ").append(
                                              e).append(" debug = ").append(step).toString());
        }
        return
                                       null;
    }

    /**
     * Loads the person tables first and the others tables second. Each comes from its own
     * resource, and a failure in one does not stop the other from loading.
     */
    public static void loadAllData() {
        loadPersonData("/res/data/person");
        loadOthersData("/res/data/others");
    }

    /**
     * Reads three tables of the same shape one after another. Each starts with an int row count,
     * each row has an int count of arrays, and each array is an int length followed by that many
     * shorts. For example, the ints 1, 1, 2 and the shorts 5, -3 give {{{5, -3}}}.
     */
    static void loadPersonData(String path) {
        try {
            // The resource is looked up on the classpath through the runtime's class, so path is
            // absolute from the classpath root.
            DataInputStream stream = new DataInputStream(
                Runtime.getRuntime().getClass().getResourceAsStream(path));
            personTableA =
                new short[stream.readInt()][][];
            for (int i = 0; i < personTableA.length; i++) {
                personTableA[i] =
                    new short[stream.readInt()][];
                for (int j = 0; j < personTableA[i].length; j++) {
                    personTableA[i][j] =
                        new short[stream.readInt()];
                    for (int k = 0; k < personTableA[i][j].length; k++) {
                        personTableA[i][j][k] =
                            stream.readShort();
                    }
                }
            }
            // personTableB begins right after the last short of personTableA, so the file has no
            // separators and the order of reads is the file format.
            personTableB =
                new short[stream.readInt()][][];
            for (int i = 0; i < personTableB.length; i++) {
                personTableB[i] =
                    new short[stream.readInt()][];
                for (int j = 0; j < personTableB[i].length; j++) {
                    personTableB[i][j] =
                        new short[stream.readInt()];
                    for (int k = 0; k < personTableB[i][j].length; k++) {
                        personTableB[i][j][k] =
                            stream.readShort();
                    }
                }
            }
            personTableC =
                new short[stream.readInt()][][];
            for (int i = 0; i < personTableC.length; i++) {
                personTableC[i] =
                    new short[stream.readInt()][];
                for (int j = 0; j < personTableC[i].length; j++) {
                    personTableC[i][j] =
                        new short[stream.readInt()];
                    for (int k = 0; k < personTableC[i][j].length; k++) {
                        personTableC[i][j][k] =
                            stream.readShort();
                    }
                }
            }
            System.out.println("loadPersonData succeed");
            stream.close();
        } catch (IOException
                 e) {
            // Only IOException is caught. A file that ends early throws EOFException, which leaves
            // any table already assigned in place, possibly partly filled.
            System.out.println("loadPersonData = " + e);
        }
    }

    /**
     * The order of reads must match the resource exactly. It is attackFrameMap, then attackRects
     * and attackProps, then frameTable and frameIndexTable, then othersBytes, extraBytes,
     * byteRows, byteGrid, intData and trailingBytes.
     */
    public static void loadOthersData(String path) {
        try {
            DataInputStream stream = new DataInputStream(
                Runtime.getRuntime().getClass().getResourceAsStream(path));
            // A three-level byte table with an int count before every level, read the same way as
            // the person tables but with bytes.
            attackFrameMap =
                new byte[stream.readInt()][][];
            for (int i = 0; i < attackFrameMap.length; i++) {
                attackFrameMap[i] =
                    new byte[stream.readInt()][];
                for (int j = 0; j < attackFrameMap[i].length; j++) {
                    attackFrameMap[i][j] =
                        new byte[stream.readInt()];
                    for (int k = 0; k < attackFrameMap[i][j].length; k++) {
                        attackFrameMap[i][j][k] =
                            stream.readByte();
                    }
                }
            }
            // attackRects and attackProps are three-level short tables, indexed by personIndex and
            // then by the attack frame number taken from attackFrameMap.
            attackRects =
                new short[stream.readInt()][][];
            for (int i = 0; i < attackRects.length; i++) {
                attackRects[i] =
                    new short[stream.readInt()][];
                for (int j = 0; j < attackRects[i].length; j++) {
                    attackRects[i][j] =
                        new short[stream.readInt()];
                    for (int k = 0; k < attackRects[i][j].length; k++) {
                        attackRects[i][j][k] =
                            stream.readShort();
                    }
                }
            }
            attackProps =
                new short[stream.readInt()][][];
            for (int i = 0; i < attackProps.length; i++) {
                attackProps[i] =
                    new short[stream.readInt()][];
                for (int j = 0; j < attackProps[i].length; j++) {
                    attackProps[i][j] =
                        new short[stream.readInt()];
                    for (int k = 0; k < attackProps[i][j].length; k++) {
                        attackProps[i][j][k] =
                            stream.readShort();
                    }
                }
            }
            // A two-level byte table consists of an int row count, then for each row an int length
            // and that many bytes. frameIndexTable below has the same layout.
            frameTable =
                new byte[stream.readInt()][];
            for (int i = 0; i < frameTable.length; i++) {
                frameTable[i] =
                    new byte[stream.readInt()];
                for (int j = 0; j < frameTable[i].length; j++) {
                    frameTable[i][j] =
                        stream.readByte();
                }
            }
            frameIndexTable =
                new byte[stream.readInt()][];
            for (int i = 0; i < frameIndexTable.length; i++) {
                frameIndexTable[i] =
                    new byte[stream.readInt()];
                for (int j = 0; j < frameIndexTable[i].length; j++) {
                    frameIndexTable[i][j] =
                        stream.readByte();
                }
            }
            // A flat byte array consists of an int length followed by that many bytes. extraBytes
            // and trailingBytes have the same layout.
            othersBytes =
                new byte[stream.readInt()];
            for (int i = 0; i < othersBytes.length; i++) {
                othersBytes[i] =
                    stream.readByte();
            }
            extraBytes =
                new byte[stream.readInt()];
            for (int i = 0; i < extraBytes.length; i++) {
                extraBytes[i] =
                    stream.readByte();
            }
            // byteRows and byteGrid are two more two-level byte tables in the same layout as
            // frameTable.
            byteRows =
                new byte[stream.readInt()][];
            for (int i = 0; i < byteRows.length; i++) {
                byteRows[i] =
                    new byte[stream.readInt()];
                for (int j = 0; j < byteRows[i].length; j++) {
                    byteRows[i][j] =
                        stream.readByte();
                }
            }
            byteGrid =
                new byte[stream.readInt()][];
            for (int i = 0; i < byteGrid.length; i++) {
                byteGrid[i] =
                    new byte[stream.readInt()];
                for (int j = 0; j < byteGrid[i].length; j++) {
                    byteGrid[i][j] =
                        stream.readByte();
                }
            }
            // The same two-level layout, except that each element is a four-byte int.
            intData =
                new int[stream.readInt()][];
            for (int i = 0; i < intData.length; i++) {
                intData[i] =
                    new int[stream.readInt()];
                for (int j = 0; j < intData[i].length; j++) {
                    intData[i][j] =
                        stream.readInt();
                }
            }
            trailingBytes =
                new byte[stream.readInt()];
            for (int i = 0; i < trailingBytes.length; i++) {
                trailingBytes[i] =
                    stream.readByte();
            }
            System.out.println("loadOthersData succeed");
            stream.close();
        } catch (IOException
                 e) {
            // A failure here is only printed, so getAttackArea and getAttackProperty later log
            // errors and return null.
            System.out.println("loadOthersData = " + e);
        }
    }

}
