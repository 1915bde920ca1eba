/*
 * Runs the battle screens of the game as a state machine: gameState picks what paintState draws
 * and what handleInput does with keys, and in STATE_GAME each paint also calls updateFrame, so
 * drawing and game logic move forward together one frame at a time. Picking a scene goes through
 * STATE_LOADING, where a worker thread loads images. When it finishes, entering STATE_GAME runs
 * initScene, which resolves chapter, stage and barrier from the static tables, loads enemy and
 * trap data from resource files, and builds the enemy, effect and monster pools. Most state
 * (camera, hero, pools, progress) is static and shared with the other game classes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import billing.Payment;

/**
 * Implements Runnable so that run() can load images on the thread started by startThread while
 * paintState keeps drawing the loading text.
 */
public class BattleScene implements Constants, Runnable {

    public static final byte STATE_INIT = 0;
    public static final byte STATE_MAP_SELECT = 1;
    public static final byte STATE_MAIN = 2;
    public static final byte STATE_SHOP = 3;
    public static final byte STATE_HELP = 4;
    public static final byte STATE_STATUS = 5;
    public static final byte STATE_SELECT_BARRIER = 7;
    public static final byte STATE_SELECT_STAGE = 8;
    public static final byte STATE_SAVE = 9;
    public static final byte STATE_CONTINUE = 11;
    public static final byte STATE_GAME = 13;
    public static final byte STATE_DIALOG = 25;
    public static final byte STATE_TEXT = 14;
    public static final byte STATE_STORY = 15;
    public static final byte STATE_TASK_WIN = 16;
    public static final byte STATE_TASK_LOSE = 17;
    public static final byte STATE_TASK_INFO = 18;
    public static final byte STATE_LOAD_HINT = 19;
    public static final byte STATE_TALK = 20;
    public static final byte STATE_GAME_OVER = 22;
    public static final byte STATE_LOADING = 21;
    public static final byte STATE_OVERWRITE = 24;
    public static final byte STATE_DIALOGUE = 26;
    static final byte KIND_NONE = 0;
    static final byte KIND_ALT = 22;
    static final byte KIND_LAST = 25;
    static final byte KIND_END = 26;
    static final byte KIND_A = 1;
    static final byte KIND_B = 2;
    static final byte KIND_C = 3;
    static final byte KIND_D = 4;
    static final byte KIND_E = 5;
    static final byte KIND_F = 6;
    /**
     * Row of screenPresets (hero start and camera start) and the camera-bound mode in
     * updateCameraBounds; set from stageTypeTable by setSceneAndBarrier, with values 0 to 3
     * matching the four preset rows.
     */
    static byte stageType;
    /**
     * Sum of the barrier counts of all scenes for the current saveSlot, computed by
     * countTotalSteps; with the present tables it is 7+5+5+3+6+7+7 = 40, which fits in a byte.
     */
    static byte totalSteps;
    /**
     * Raised by one at every scene start in setSceneAndBarrier, replays included, and capped at
     * totalSteps; drawLevelSelect shows it as a percentage.
     */
    static byte stepsDone;
    /**
     * Twelve rows of three shorts; the shop writes rows 4 to 11 (4 + shopIndex for items 0 to 7):
     * column 0 is the owned flag, column 1 is set to 5, column 2 comes from soulValues. getSlotX
     * and getSlotY read columns 1 and 2.
     */
    static short[][] slotData = new short[12][3];
    static boolean[] itemFlags = new boolean[12];
    /**
     * Indexed [chapter][stage][barrier] to give the map index of each barrier; the length of an
     * inner array is that chapter's barrier count, which countTotalSteps adds up and
     * setSceneAndBarrier uses as the upper limit for barrierIndex.
     */
    static byte[][][] barrierMapIndices =
            new byte[][][]{
                    new byte[][]{new byte[]{0, 1, 2, 3, 4, 5, 6}},
                    new byte[][]{new byte[]{4, 1, 2, 3, 0}},
                    new byte[][]{new byte[]{4, 3, 2, 1, 0}},
                    new byte[][]{new byte[]{2, 1, 0}},
                    new byte[][]{new byte[]{0, 1, 2, 3, 4, 5}},
                    new byte[][]{new byte[]{0, 1, 2, 3, 4, 5, 6}},
                    new byte[][]{new byte[]{0, 1, 2, 3, 4, 5, 6}}};
    /**
     * One row per stageType: entries 0 to 2 are the hero's x, y and z, entries 3 and 4 are the two
     * direction values passed to initActor, and entries 5 and 6 are the starting cameraX and
     * cameraY. For example, type 0 places the hero at x 850 with the camera at x 480, and type 2
     * places him at x -50 with the camera at 0.
     */
    static final short[][] screenPresets =
            new short[][]{
                    new short[]{850, 0, 210, 0, 2, 480, 0},
                    new short[]{850, 0, 210, 0, 2, 480, 0},
                    new short[]{-50, 0, 210, 1, 2, 0, 0},
                    new short[]{-50, 0, 210, 1, 2, 0, 0}};
    static MapRenderer mapRenderer = new MapRenderer();
    public static StoryText storyText = new StoryText();
    public static Actor hero;
    /**
     * The canvas reference is kept here, but the drawing and key checks in this class go through
     * MainCanvas's static members.
     */
    MainCanvas canvas;
    public static Enemy[] enemies;
    static Monster[] monsters;
    static Effect[] effects;
    DoorSprite doors = new DoorSprite(this);
    /**
     * Barrier the next initScene will load; setSceneAndBarrier copies it to currentBarrier and
     * then moves it one step on, so it always points one barrier ahead of the one being played,
     * except on the last barrier.
     */
    static int[][][] mapData;
    static byte mapIndex;
    static byte barrierIndex;
    /**
     * Scene slot chosen in the select list or reached by advanceScene; chapterOrder turns it into
     * a chapter index. currentScene keeps the slot of the scene in play so that quitting can
     * restore sceneSlot from it.
     */
    static byte sceneSlot;
    static byte currentBarrier;
    static byte currentScene;
    static byte chapterIndex;
    static byte stageIndex;
    /**
     * Number of spawn entries in the current barrier's enemy data, set by initStage; killCount
     * counts the spawn groups that have finished, and isBossReady compares the two.
     */
    static int enemyCount;
    static int killCount;
    public static int cameraX;
    public static int cameraY;
    /**
     * Limits set by updateCameraBounds and applied by scrollCamera before the map clamp.
     */
    public static int cameraMinX;
    public static int cameraMaxX;
    public static int spawnYTop;
    public static int spawnYBottom;
    /**
     * Left and right x of the visible 320 px window, refreshed after each camera scroll.
     */
    public static int viewLeft;
    public static int viewRight;
    public static int eventFlag;
    public static int eventCount;
    static int pendingCount;
    /**
     * While true, updateFrame skips the hero and enemy updates, but effects, door, monsters and
     * shake keep running; initScene clears it.
     */
    static boolean paused;
    static int pendingTick;
    /**
     * Save slot used as the column of stageIndexTable, the index of introLines and
     * General.generalNames, and the key of the saved record. Entering STATE_SELECT_BARRIER sets it
     * to 2, and the dialogue trigger in updateFrame only fires for slot 2.
     */
    static byte saveSlot;
    /**
     * Same shape as barrierMapIndices: the stage type of each barrier, which picks the camera
     * mode, the screen preset and the side of the blinking tip.
     */
    static final byte stageTypeTable[][][] =
            new byte[][][]{
                    new byte[][]{new byte[]{2, 3, 3, 3, 3, 3, 3}},
                    new byte[][]{new byte[]{1, 0, 0, 0, 0}},
                    new byte[][]{new byte[]{1, 0, 0, 0, 0}},
                    new byte[][]{new byte[]{2, 3, 3}},
                    new byte[][]{new byte[]{2, 3, 3, 3, 3, 3}},
                    new byte[][]{new byte[]{1, 0, 0, 3, 3, 0, 0}},
                    new byte[][]{new byte[]{1, 0, 0, 0, 0, 0, 0}}};
    static byte[] chapterOrder =
            new byte[]{0, 1, 6, 2, 5, 3, 4}; //不同游戏地点的顺序
    /**
     * Indexed [chapter][saveSlot] to pick the stage inside a chapter; every entry is 0 and each
     * chapter has one stage row, so stageIndex is 0 for each of the three slots.
     */
    static final byte[][] stageIndexTable =
            new byte[][]{
                    new byte[]{0, 0, 0},
                    new byte[]{0, 0, 0},
                    new byte[]{0, 0, 0},
                    new byte[]{0, 0, 0},
                    new byte[]{0, 0, 0},
                    new byte[]{0, 0, 0},
                    new byte[]{0, 0, 0}};
    /**
     * Barrier count of each scene slot (not chapter), filled by countTotalSteps; hasNextStage,
     * isBossReady and canPlayEvent compare currentBarrier with count - 1 to tell whether the last
     * barrier is in play.
     */
    static int[] barrierCounts = new int[7];
    static int lastDrawCount;
    static int lastTick;
    static int hudY = 30;
    static int lastFrame;
    static int scrollAccum;
    /**
     * Name of the barrier in play, drawn at the right of the status bar; set by
     * setSceneAndBarrier.
     */
    static String stageName;
    /**
     * Same [chapter][stage][barrier] shape as barrierMapIndices, so each barrier has one name.
     */
    static final String stageNameTable[][][] =
            new String[][][]{
                    new String[][]{
                            new String[]{
                                    "\u6d1b\u9633",
                                    "\u5357\u9633",
                                    "\u9896\u5ddd",
                                    "\u90ba\u53bf",
                                    "\u5de8\u9e7f",
                                    "\u5e7f\u5b97",
                                    "\u4e0b\u66f2\u9633"}},
                    new String[][]{
                            new String[]{
                                    "\u5434\u6c34\u5be8",
                                    "\u796d\u98ce\u53f0",
                                    "\u6c5f\u5fc3",
                                    "\u4e4c\u6797",
                                    "\u9b4f\u6c34\u5be8"}},
                    new String[][]{
                            new String[]{
                                    "\u5937\u9053",
                                    "\u7307\u4ead",
                                    "\u5937\u9675",
                                    "\u79ed\u5f52",
                                    "\u767d\u5e1d"}},
                    new String[][]{new String[]{"\u5434\u5be8", "\u6218\u573a", "\u5408\u80a5"}},
                    new String[][]{
                            new String[]{
                                    "\u8346\u5dde",
                                    "\u6a0a\u57ce",
                                    "\u8944\u9633",
                                    "\u65b0\u91ce",
                                    "\u8bb8\u660c",
                                    "\u6d1b\u9633"}},
                    new String[][]{
                            new String[]{
                                    "\u8346\u5dde",
                                    "\u9633\u5b89\u5173",
                                    "\u6c93\u4e2d",
                                    "\u9634\u5e73",
                                    "\u5251\u9601",
                                    "\u6daa\u57ce",
                                    "\u6210\u90fd"}},
                    new String[][]{
                            new String[]{
                                    "\u5bfb\u9633",
                                    "\u516c\u5b89",
                                    "\u5357\u90e1",
                                    "\u6c5f\u9675",
                                    "\u5937\u9675",
                                    "\u79ed\u5f52",
                                    "\u9ea6\u57ce"}}};
    static int statTableLength = 4;
    static short[][] statTableA =
            new short[][]{
                    new short[]{1, 10, 1, 1, 1, 1},
                    new short[]{1, 5, 100, 50, 10, 10}};
    static short[][] statTableB =
            new short[][]{
                    new short[]{1, 5, 1, 1, 1, 1},
                    new short[]{1, 2, 20, 10, 4, 4}};
    static byte unusedByteA;
    static byte unusedByteB;
    public static final byte ITEM_TYPE_0 = 0;
    public static final byte ITEM_TYPE_1 = 1;
    public static final byte ITEM_TYPE_2 = 2;
    public static final byte ITEM_TYPE_3 = 3;
    public static final byte ITEM_TYPE_4 = 4;
    public static final byte ITEM_TYPE_5 = 5;
    public static final byte STATE_ALT_A = 12;
    public static final byte STATE_ALT_B = 13;
    static String[] soulNames =
            new String[]{
                    "\u86a9\u5c24\u9b42",
                    "\u5211\u5929\u9b42",
                    "\u795e\u519c\u9b42",
                    "\u8f69\u8f95\u9b42",
                    "\u6bd2\u7389",
                    "\u708e\u7389",
                    "\u51b0\u7389",
                    "\u96f7\u7389",
                    "\u5b9a\u5149\u6212",
                    "\u78a7\u73ba\u6212",
                    "\u73ca\u745a\u6212",
                    "\u9f99\u751f\u6212"};
    /**
     * Splits the twelve entries of soulNames into three groups of four (group 0, 1 and 2).
     */
    static byte[] soulGroups = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2};
    static byte[] soulIndices = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    static byte[][] soulLevels =
            new byte[][]{
                    new byte[]{1, 2, 1, 2, 1, 2, 1, 2, 1, 3},
                    new byte[]{1, 2, 1, 2, 1, 2, 1, 2, 1, 3},
                    new byte[]{3, 2, 1, 3, 1, 2, 3, 2, 1, 4},
                    new byte[]{3, 2, 1, 3, 1, 2, 3, 2, 1, 4},
                    new byte[]{4, 3, 2, 4, 3, 2, 4, 3, 2, 4},
                    new byte[]{4, 3, 2, 4, 3, 2, 4, 3, 2, 4},
                    new byte[]{3, 4, 3, 4, 3, 4, 3, 4, 3, 5},
                    new byte[]{3, 4, 3, 4, 3, 4, 3, 4, 3, 5}};
    /**
     * Rows 4 to 11 hold five values each; buying shop item i stores soulValues[4 + i][4], the
     * fifth value, in slotData column 2.
     */
    static short[][] soulValues =
            new short[][]{
                    new short[0],
                    new short[0],
                    new short[0],
                    new short[0],
                    new short[]{1, 2, 3, 4, 5},
                    new short[]{1, 2, 3, 4, 5},
                    new short[]{1, 2, 3, 4, 5},
                    new short[]{1, 2, 3, 4, 5},
                    new short[]{1, 2, 3, 4, 5},
                    new short[]{1, 2, 3, 4, 5},
                    new short[]{1, 2, 3, 4, 5},
                    new short[]{1, 2, 3, 4, 5}};
    /**
     * Four rows of two bytes: isSlotActive tests column 0 for non-zero and getSlotType returns
     * column 1.
     */
    static byte[][] slotFlags = new byte[4][2];
    /**
     * Shake state: startShake stores cameraY in savedCameraY, updateShake moves cameraY up and
     * down for shakeFrames frames and then puts it back.
     */
    private static boolean shaking;
    private static int shakeAmount;
    private static int shakeFrames;
    private static int savedCameraY;
    /**
     * Number of shorts in one enemy entry, read from enemyInfoSkip. Offsets inside an entry used
     * here: +0 kind, +1 side, +2 slot mode, +3 spawn count, +4 and +5 start x and y, +6 extra
     * parameter, +7 trigger x.
     */
    static int enemyEntrySize;
    /**
     * Byte offset of each chapter's block in the enemyInfo resource; loadEnemyData skips to
     * enemySkipOffsets[chapterIndex].
     */
    static int[] enemySkipOffsets;
    /**
     * Indexed [stage][barrier], each row being the entries of that barrier laid out back to back,
     * enemyEntrySize shorts each.
     */
    static short[][][] enemyData;
    static final int SLOT_KIND_NONE = 0;
    static final int SLOT_KIND_ONE = 1;
    static final int SLOT_KIND_TWO = 2;
    static final int SLOT_KIND_THREE = 3;
    static final int ENEMY_SLOT_COUNT = 25;
    static int stageTimer;
    /**
     * Spawn slots, five ints each: [0] is -1 when free and 0 when active, [1] the mode (1 counts
     * down spawns, 2 respawns without end), [2] the spawns left, [3] the entry index; [4] is only
     * set by resetEnemySlots.
     */
    int[][] enemySlots = new int[ENEMY_SLOT_COUNT][5];
    /**
     * One flag per entry; set to 1 when spawnEnemy gives the entry a slot, so handleEnemySpawns
     * starts each entry at most once per initStage.
     */
    int[] enemyAlive;
    public static final byte MODE_NONE = 0;
    public static final byte MODE_FIRST = 1;
    public static final byte MODE_SECOND = 2;
    public static final byte MODE_FOURTH = 4;
    public static final byte MODE_SIXTH = 6;
    public byte gameState;
    static int[] unusedPair = new int[]{2, 3};
    /**
     * flashStarted makes drawBackground count redTicks up to 50 and then start the red overlay
     * fade; showRedOverlay keeps drawRedFlash drawing over the play area.
     */
    static boolean flashStarted;
    static boolean showRedOverlay;
    boolean unusedFlagA;
    boolean fadeDone;
    static int unusedIntA;
    /**
     * While set, drawObjects blanks the screen and draws white lines at the hero's place in the
     * draw order, and drawBackground skips the front map layer; it clears itself after 10 frames.
     */
    static boolean flashing;
    static boolean unusedBoolA;
    static int unusedIntB;
    int redTicks;
    int unusedIntC;
    boolean cameraInit;
    /**
     * Which of the three x positions (0, 90, 200) the flash lines use this frame; it cycles 0, 1,
     * 2.
     */
    int flashColumn = 0;
    int flashTick = 0;
    /**
     * Parallel arrays of 50 entries for the per-frame draw list: object index, layer (0 hero, 1
     * enemy, 2 effect, 3 monster) and depth (posY), filled by sortDrawables.
     */
    static int[] drawOrder = new int[50];
    static int[] drawLayer = new int[50];
    static int[] drawDepth = new int[50];
    static int drawCount;
    static int drawTotal;
    static int frameCount;
    /**
     * Hits the hero lands in a row: each lands within comboTimeout frames of the last; maxCombo
     * keeps the longest run.
     */
    static int comboCount;
    static int comboState;
    static int comboTimeLeft;
    static int comboTimeout = 30;
    static int maxCombo;
    static boolean skillActive;
    static int skillTimer;
    /**
     * Enemies spawned and not yet removed.
     */
    static int fadeCounter;
    /**
     * Level of the enemies spawned.
     */
    static int startLevel;
    boolean unusedBoolB;
    boolean unusedBoolC;
    int unusedIntD;
    int unusedIntE;
    static byte unusedByteC;
    /**
     * Shared blink counter: every animTick call advances it, so drawBackground and drawLevelSelect
     * both move it when they run in the same frame.
     */
    int animTick;
    boolean pendingInput = false;
    /**
     * Saved progress rows of six strings: [0] save slot, [1] stepsDone, [2] totalSteps, the rest
     * "0"; saveProgress replaces the row whose slot matches.
     */
    static String[][] saveRecords;
    static boolean saveFound;
    static int saveIndex;
    String[] introLines =
            new String[]{
                    "\u5f20\u8fbd,\u5b57\u6587\u8fdc\u3002",
                    "\u9a6c\u8d85,\u5b57\u5b5f\u8d77\u3002",
                    "\u5b59\u592b\u4eba\uff0c\u5b59\u6743\u4e4b\u59b9\u3002"};
    /**
     * Intro line for the current slot, wrapped to 75 px when the select screen opens.
     */
    String[] selectHint;
    /**
     * selectIndex is the highlighted scene slot and selectOffset its row inside the three-row
     * window, so the top row shows slot selectIndex - selectOffset.
     */
    byte selectIndex;
    byte selectOffset;
    int visibleRows = 3;
    /**
     * One byte per scene slot; non-zero means unlocked. Only unlocked scenes can be started from
     * the select list.
     */
    static byte[] stageCleared = new byte[7];
    /**
     * Alpha of the black cover in drawFadeFromBlack: 255 minus 10 per frame, so it takes 26 frames
     * to reach 0 or below, then it is reset to 255.
     */
    int fadeOutAlpha = 255;
    /**
     * Alpha of the red overlay; once fadingOut is set it drops by 2 per frame, so from 100 it
     * takes 50 frames to reach 0.
     */
    int fadeAlpha = 100;
    boolean fadingOut;
    /**
     * Alpha of the black fade-out in drawFadeIn: up by 15 per frame, reaching 255 after 17 frames.
     */
    int fadeInAlpha = 0;
    /**
     * Index into StoryText.dialogueTable[sceneSlot][mapIndex]; reset to 0 each time STATE_GAME is
     * entered, and advanced by the dialogue key handling.
     */
    static byte dialogueStep = 0;
    int loadingTicks;
    /**
     * rewardReady starts the count-up in drawReward; rewardTicks counts its frames up to 25, and
     * handleInput only leaves the reward screen once both are done.
     */
    boolean rewardReady = false;
    /**
     * dialogPageIdx pages the story dialogue box, taskPage pages the task text; both count pages
     * of linesPerPage lines.
     */
    int dialogPageIdx = 0;
    int taskPage = 0;
    byte heroDirection;
    int unusedIntF;
    public static final String DATA_PATH = "/res/data/";
    static short[][][] trapTable;
    static short[][][] trapInfo;
    boolean loaded;
    /**
     * Enemy shown in the status bar's enemy panel, -1 for none; set when an active Enemy has its
     * retreated flag, cleared by initStage.
     */
    int focusedEnemy = -1;
    static Image[] statusIcons = new Image[5];
    static Image avatarImage;
    static Image[] statusEffectImages = new Image[3];
    /**
     * Maps Enemy.type to one of the three statusEffectImages drawn as the enemy icon in the status
     * bar.
     */
    static final byte[] enemyIconIndex =
            new byte[]{
                    0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2,
                    2, 2, 2, 2, 2, 2, 2, 2, 2
            };
    /**
     * Colors of the hero's three status bars, in the order hp, rage, experience.
     */
    int[] barColors = new int[]{47360, 3388671, 16773376};
    /**
     * Backdrops drawn at the bottom corners of the screen by drawBarrierPair.
     */
    static Image[] barrierBackdrops = new Image[3];
    static Image tipImage;
    /**
     * Image 0 is a strip of seven scene pictures stacked vertically and cut by chapter index;
     * image 1 is drawn for locked scenes.
     */
    static Image[] barrierSelectImages = new Image[2];
    int rewardTicks = 0;
    int unusedIndexA = 0;
    int unusedIntG = 9;
    int unusedIntH = 11;
    int[] posX = new int[]{64, 64, 64, 64, 64, 64, 64, 64, 147, 147, 147, 158, 158};
    int[] posY = new int[]{55, 85, 148, 168, 188, 208, 228, 248, 168, 188, 208, 228, 248};
    int[] posSize = new int[]{85, 85, 85, 55, 55, 55, 55, 55, 55, 55, 55, 44, 44};
    /**
     * Text for the status panel filled by fillStatusText, and reused for entries 0 to 2 by
     * drawReward; drawStatusPanel draws one row per statusLabels entry, so only entries 0 to 8
     * appear there.
     */
    String[] statusText = new String[11];
    String[] statusLabels =
            new String[]{
                    "\u5b98\u804c",
                    "\u7ecf\u9a8c",
                    "\u91d1\u5e01",
                    "\u751f\u547d",
                    "\u6012\u6c14",
                    "\u653b\u51fb",
                    "\u9632\u5fa1",
                    "\u547d\u4e2d",
                    "\u66b4\u51fb"};
    int textX = 32;
    int textY = 30;
    /**
     * Sub-screen of STATE_TEXT, using state constants as codes: STATE_HELP help pages,
     * STATE_GAME_OVER status panel, STATE_DIALOG task text, STATE_DIALOGUE pause menu.
     */
    public byte stageMode;
    byte selectedItem = 0;
    byte selectedRow = 0;
    boolean unusedBoolD = false;
    String[] taskLines;
    String[] dialogueLines;
    String[] nameLines;
    /**
     * textPhase and scrollOffset drive the scrolling task intro in drawTaskDialog; taskStarted
     * shows that intro over the battle until the confirm key closes it.
     */
    int textPhase = 1;
    int scrollOffset = 0;
    boolean taskStarted = false;
    int unusedIntI = 0;
    int[] startValues = new int[]{1, 1, 1500, 0, 0, 0, 1000};
    /**
     * Selected shop item (0 to 11); shopResult is the outcome of the last buy: 1 bought, 2 not
     * enough gold, 3 already owned or over the limit, 0 none.
     */
    int shopIndex = 0;
    String[] shopDescLines;
    byte shopResult = 0;
    /**
     * Items 8 to 11 can each be bought once, tracked in bought[shopIndex - 8]; extraBought lets
     * only one of items 9 to 11 be bought in all.
     */
    byte[] bought = new byte[4];
    boolean extraBought = false;
    /**
     * Price of each of the twelve shop items, indexed by shopIndex.
     */
    int[] itemPrices = new int[]{200, 200, 200, 200, 300, 300, 300, 300, 400, 400, 700, 900};
    public Random random;
    String[] menuItems =
            new String[]{
                    "\u7ee7\u7eed\u6e38\u620f",
                    "\u4eba\u7269\u5c5e\u6027",
                    "\u5177\u4f53\u4efb\u52a1",
                    "\u6e38\u620f\u5e2e\u52a9",
                    "\u9000\u51fa\u6e38\u620f"};
    int menuIndex = 0;
    /**
     * Page count of whichever text was paged last (help, task or dialogue); each paging call
     * overwrites it.
     */
    int pageCount;
    int pageIndex;
    String[] helpLines;
    int linesPerPage = 0;
    int gainPerTick = 0;
    /**
     * Experience reward of each scene slot; the gold reward is ten times it. Every value is a
     * multiple of 25, so drawReward's 25 equal steps add up to it exactly.
     */
    int[] rewardExp = new int[]{100, 200, 300, 400, 500, 600, 700, 800};
    String[] rewardLabels =
            new String[]{"\u7ecf\u9a8c", "\u91d1\u5e01", "\u5b98\u804c", "\u6700\u5927\u8fde\u51fb\u6570"};

    /**
     * Only STATE_LOADING calls this; paintState waits for loaded, which run() sets at its end.
     */
    void startThread() {
        (new Thread(this)).start();
    }

    /**
     * Resolves the scene to play from sceneSlot and barrierIndex: slot to chapter through
     * chapterOrder, chapter and saveSlot to stage, then map, type and name of the barrier.
     * Example: sceneSlot 3 gives chapter 2, whose map list is {4, 3, 2, 1, 0}; with barrierIndex 1
     * the map index is 3 and the stage type 0.
     */
    static void setSceneAndBarrier() {
        try {
            currentScene = sceneSlot;
            chapterIndex = chapterOrder[currentScene];
            stageIndex = stageIndexTable[chapterIndex][saveSlot];
            BattleScene.currentBarrier = barrierIndex;
            mapIndex = barrierMapIndices[chapterIndex][stageIndex][BattleScene.currentBarrier];
            stageType = stageTypeTable[chapterIndex][stageIndex][BattleScene.currentBarrier];
            stageName = stageNameTable[chapterIndex][stageIndex][BattleScene.currentBarrier];
            if (stepsDone < totalSteps) {
                stepsDone++;
            }
            // Moves barrierIndex on for the next initScene but stops at the last barrier, so a
            // scene restarted after its last barrier starts on that last barrier again.
            if (barrierIndex < barrierMapIndices[chapterIndex][stageIndex].length - 1) {
                barrierIndex++;
            }
        } catch (Exception e) {
            System.out.println("setSceneAndBarrier = " + e);
        }
    }

    void advanceScene() {
        // Goes to the next slot in chapterOrder with barrier 0; on the last slot nothing changes.
        if (sceneSlot < chapterOrder.length - 1) {
            sceneSlot++;
            barrierIndex = 0;
        }
    }

    /**
     * Fills barrierCounts per scene slot and adds them into totalSteps; with the present tables
     * every slot uses stage 0 and the sum is 40.
     */
    void countTotalSteps() {
        totalSteps = 0;
        int count = chapterOrder.length;
        for (int i = 0; i < count; i++) {
            byte chapter = chapterOrder[i];
            byte stage = stageIndexTable[chapter][saveSlot];
            totalSteps += barrierMapIndices[chapter][stage].length;
            barrierCounts[i] = barrierMapIndices[chapter][stage].length;
        }
    }

    /**
     * True after the first five frames of a barrier when it is not the scene's last one.
     */
    static boolean hasNextStage() {
        if (stageTimer == 0 && frameCount >= 5 && BattleScene.currentBarrier != barrierCounts[currentScene] - 1) {
            return true;
        }
        return false;
    }

    /**
     * On the last barrier, true once every spawn entry has finished (killCount reaches enemyCount)
     * and five frames have passed; updateFrame then opens the reward screen.
     */
    static boolean isBossReady() {
        if (killCount >= enemyCount && stageTimer == 0 && frameCount >= 5 && BattleScene.currentBarrier == barrierCounts[currentScene] - 1) {
            return true;
        }
        return false;
    }

    /**
     * True except on the last barrier once all entries have finished; drawBackground blinks the
     * tip image while it holds.
     */
    static boolean canPlayEvent() {
        if (stageTimer == 0 && frameCount >= 5) {
            if (BattleScene.currentBarrier == barrierCounts[currentScene] - 1) {
                if (killCount < enemyCount) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    static int getSlotX(int slot) {
        return slotData[slot][1];
    }

    static int getSlotY(int slot) {
        return slotData[slot][2];
    }

    static boolean isSlotActive(int slot) {
        if (slotFlags[slot][0] != 0) {
            return true;
        }
        return false;
    }

    static byte getSlotType(int slot) {
        return slotFlags[slot][1];
    }

    /**
     * Each frame adds shakeAmount to cameraY and flips its sign. Example with amount 3 and 4
     * frames from base B: B+3, B, B+3, B, then on the fifth frame shaking stops and cameraY is set
     * back to savedCameraY.
     */
    public static void updateShake() {
        if (shaking) {
            if (shakeFrames > 0) {
                shakeFrames--;
                cameraY += shakeAmount;
                shakeAmount = -shakeAmount;
            } else {
                shaking = false;
                cameraY = savedCameraY;
            }
        }
    }

    /**
     * Ignored while a shake is running, so shakes never stack; resetShake runs before cameraY is
     * stored in savedCameraY.
     */
    public static final void startShake(int amount, int frames) {
        if (!shaking) {
            resetShake();
            shakeAmount = amount;
            shakeFrames = frames;
            shaking = true;
            savedCameraY = cameraY;
        }
    }

    public static void resetShake() {
        shaking = false;
        cameraY = savedCameraY;
    }

    void onSceneReset() {
    }

    /**
     * The camera's right limit is MapRenderer.stageWidth; stage type 1 also keeps the left
     * edge at x 400 or beyond.
     */
    void updateCameraBounds() {
        if (stageType == 1) {
            cameraMaxX = MapRenderer.stageWidth;
            cameraMinX = 400;
        } else {
            cameraMaxX = MapRenderer.stageWidth;
            cameraMinX = 0;
        }
    }

    /**
     * While walking, the camera moves by speed when the hero comes within 160 px of the view edge
     * he faces (facing 0 subtracts, otherwise adds). While attacking, it uses actionFacing, a 200
     * px margin and a fixed step of 4. Example: cameraX 100 and hero.posX 230 facing 0 gives 130 <
     * 160, so camX becomes 100 - speed.
     */
    void scrollCamera(int speed) {
        int slowStep = 4;
        int camX = cameraX;
        try {
            if (!hero.attacking) {
                if (hero.facing == 0) {
                    if (hero.posX - BattleScene.cameraX < 160) {
                        camX -= speed;
                    }
                } else if (BattleScene.cameraX + 320 - hero.posX < 160) {
                    camX += speed;
                }
            } else if (hero.actionFacing == 0) {
                if (hero.posX - BattleScene.cameraX < 200) {
                    camX -= slowStep;
                }
            } else if (BattleScene.cameraX + 320 - hero.posX < 200) {
                camX += slowStep;
            }
            // Clamps to the stage bounds first; the map clamp below wins over it. Example:
            // stageWidth 960 and cameraMinX 400 give a range of 400 to 640.
            if (camX <= cameraMinX) {
                camX = cameraMinX;
            } else if (camX >= cameraMaxX - 320) {
                camX = cameraMaxX - 320;
            }
            BattleScene.cameraX = camX;
            // Keeps the view inside the map: never left of 0 and never past stageWidth - 320.
            if (BattleScene.cameraX < 0) {
                BattleScene.cameraX = 0;
            } else if (BattleScene.cameraX + 320 > MapRenderer.stageWidth) {
                BattleScene.cameraX = MapRenderer.stageWidth - 320;
            }
            viewLeft = BattleScene.cameraX;
            viewRight = BattleScene.cameraX + 320;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets all five columns to -1: column 0 marks the slot free, column 3 holds no entry index.
     */
    void resetEnemySlots() {
        int row = 0;
        while (row < enemySlots.length) {
            for (int col = 0; col < enemySlots[row].length; col++) {
                enemySlots[row][col] = -1;
            }
            row++;
        }
    }

    /**
     * Gives entry index the first free slot whose last entry was a different index, copying its
     * mode and spawn count and marking the entry spawned. If all 25 slots are busy nothing is
     * written and enemyAlive stays 0, so handleEnemySpawns tries again next frame.
     */
    public void spawnEnemy(int index) {
        try {
            for (int slot = 0; slot < enemySlots.length; slot++) {
                if (enemySlots[slot][0] != -1 || enemySlots[slot][3] == index) {
                    continue;
                }
                short mode = enemyData[stageIndex][BattleScene.currentBarrier][index * enemyEntrySize + 2];
                short spawns = enemyData[stageIndex][BattleScene.currentBarrier][index * enemyEntrySize + 3];
                enemyAlive[index] = 1;
                enemySlots[slot][3] = index;
                enemySlots[slot][1] = mode;
                enemySlots[slot][2] = spawns;
                enemySlots[slot][0] = 0;
                return;
            }
        } catch (Exception e) {
            System.out.println("initEG = " + e);
        }
    }

    /**
     * Barrier 0 starts no enemies. An entry starts when its trigger x lies between the hero and
     * the right edge of the view. Example: cameraX 200 and hero.posX 260 let trigger x 400 start
     * (400 <= 520 and 400 >= 260), while trigger x 240, behind the hero, does not.
     */
    void handleEnemySpawns() {
        try {
            if (currentBarrier == 0) {
                return;
            }
            for (int index = 0; index < enemyCount; index++) {
                short spawnX = enemyData[stageIndex][BattleScene.currentBarrier][index * enemyEntrySize + 7];
                if (cameraX + 320 < spawnX || spawnX < hero.posX || enemyAlive[index] != 0) {
                    continue;
                }
                spawnEnemy(index);
            }
        } catch (Exception e) {
            System.out.println("handleEG = " + e);
        }
    }

    void onSceneEnd() {
    }

    /**
     * One Enemy object per spawn entry, indexed like the entries, so respawns reuse the same
     * object. Needs enemyData and enemyEntrySize, which initScene loads through loadAllData before
     * calling this.
     */
    void initStage() {
        int count = enemyData[stageIndex][currentBarrier].length / enemyEntrySize;
        enemyCount = count;
        killCount = 0;
        stageTimer = 0;
        Enemy.defeatedCount = 0;
        focusedEnemy = -1;
        Enemy.timeUp = false;
        Enemy.bossesLeft = 0;
        enemies = new Enemy[count];
        enemyAlive = new int[count];
        resetEnemySlots();
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy();
        }
    }

    /**
     * Mode 1 creates the entry's Enemy again whenever its object is inactive and spawns are left,
     * one at a time. When the count is 0 the next call frees the slot and counts it in killCount,
     * whether or not that Enemy is still active. Mode 2 recreates without end and never frees the
     * slot; other modes do nothing.
     */
    final void updateEnemy(int slot) {
        try {
            switch (enemySlots[slot][1]) {
                case 1:
                    if (enemySlots[slot][2] > 0) {
                        if (!enemies[enemySlots[slot][3]].isActive()) {
                            createEnemy(enemySlots[slot][3]);
                            enemySlots[slot][2]--;
                        }
                        break;
                    }
                    enemySlots[slot][0] = -1;
                    killCount++;
                    break;
                case 2:
                    if (!enemies[enemySlots[slot][3]].isActive()) {
                        createEnemy(enemySlots[slot][3]);
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            System.out.println(" enemyGU = " + e);
        }
    }

    /**
     * Builds the Enemy from its entry, then replaces position data according to side. Side 2
     * spawns at a random x in the view at y 0 with the parameter just above spawnYTop; side 4 does
     * the same with spawnYBottom plus the Enemy's spawnOffset; side 6 uses y -240 and a random
     * parameter between the two. Other sides keep the entry's own values.
     */
    void createEnemy(int index) {
        try {
            int[] viewX = new int[]{cameraX, cameraX + 320};
            int[] viewY = new int[]{0, -240};
            int[] spawnY = new int[]{spawnYTop, spawnYBottom};
            int entrySize = enemyEntrySize;
            short kind = enemyData[stageIndex][currentBarrier][index * entrySize];
            byte side = (byte) enemyData[stageIndex][currentBarrier][index * entrySize + 1];
            int startX = enemyData[stageIndex][currentBarrier][index * entrySize + 4];
            int startY = enemyData[stageIndex][currentBarrier][index * entrySize + 5];
            int param = enemyData[stageIndex][currentBarrier][index * entrySize + 6];
            switch (side) {
                case 0:
                    // Sides 0 and 1 place the Enemy beyond the left or right view edge by its
                    // width.
                    startX = cameraX - enemies[index].width;
                    break;
                case 1:
                    startX = cameraX + 320 + enemies[index].width;
                    break;
                case 2:
                    param = spawnY[0] - 10;
                    startY = viewY[0];
                    startX = GameUtil.randomRange(viewX[0], viewX[1]);
                    break;
                case 4:
                    param = spawnY[1] + enemies[index].spawnOffset;
                    startY = viewY[0];
                    startX = GameUtil.randomRange(viewX[0], viewX[1]);
                    break;
                case 6:
                    startX = GameUtil.randomRange(viewX[0], viewX[1]);
                    startY = viewY[1];
                    param = GameUtil.randomRange(spawnY[0], spawnY[1]);
                    break;
                default:
            }
            // Faces 1 when spawned left of the hero and 0 otherwise.
            int facing = startX < hero.posX ? 1 : 0;
            enemies[index].initEnemy(index, kind, 0, startX, startY, param, facing, side);
        } catch (Exception e) {
            System.out.println(" createEnemy = " + e);
        }
    }

    /**
     * Entry actions run before gameState changes, so they still see the old state. Several places
     * assign gameState directly to return to STATE_GAME without entry actions, which would
     * otherwise run initScene again and restart the barrier.
     */
    public void setGameState(byte state) {
        enterGameState(state);
        gameState = state;
    }

    public void enterGameState(byte state) {
        switch (state) {
            // Opening the select screen forces slot 2, unlocks scene 0, recounts the steps and
            // sets barrierIndex to 0, so whichever scene is picked next starts at its first
            // barrier.
            case STATE_SELECT_BARRIER:
                try {
                    saveSlot = 2;
                    unlockStage(0);
                    countTotalSteps();
                    selectHint =
                            GameUtil.splitText(introLines[saveSlot], MainCanvas.fontLocal, 75, "");
                    selectIndex = 0;
                    selectOffset = 0;
                    barrierIndex = 0;
                    loadSelectImages();
                } catch (Exception e) {
                    System.out.println("init setect_barrier = " + e);
                }
                break;
            case STATE_LOADING:
                startThread();
                break;
            case STATE_TEXT:
                prepareText();
                break;
            // Each entry into STATE_GAME builds a new barrier: the dialogue restarts at step 0 and
            // initScene loads the barrier barrierIndex points at.
            case STATE_GAME:
                dialogueStep = 0;
                initScene();
                break;
            case STATE_DIALOG:
                onTick();
                break;
            case STATE_DIALOGUE:
                loadDialog(saveSlot, 280, 2);
                break;
            default:
        }
    }

    /**
     * Draw order for one battle frame: map, door, red overlay on the play area under the 64 px
     * status bar, sorted objects, front map layer, blinking tip, status bar, bottom backdrops and
     * finally the task intro. step records how far drawing got for the exception message.
     */
    void drawBackground(Graphics graphics) {
        int step = 0;
        try {
            step = 1;
            MapRenderer.drawMap(graphics);
            step = 2;
            doors.drawDoor(graphics);
            step = 3;
            if (showRedOverlay) {
                drawRedFlash(graphics, 0, 64, 320, 176);
            }
            step = 4;
            // After 50 frames of flashStarted, fadingOut is set so drawRedFlash begins fading the
            // overlay; redTicks is held at 50.
            if (flashStarted) {
                if (++redTicks >= 50) {
                    fadingOut = true;
                    redTicks = 50;
                }
                step = 6;
            }
            step = 7;
            drawObjects(graphics);
            if (!flashing) {
                MapRenderer.drawFrontLayer(graphics);
                if (paused) {
                }
            }
            step = 12;
            // animTick(10) returns 6 to 9 on four of every ten calls, so the tip blinks. Stage
            // types 0 and 1 draw it mirrored (transform 1) at the left edge; the others draw it at
            // the right edge.
            if (canPlayEvent() && animTick(10) > 5) {
                if (stageType != 0 && stageType != 1) {
                    GameUtil.drawRegion(graphics, 0, 0, tipImage.getWidth(), tipImage.getHeight(), 320 - tipImage.getWidth(), 120, 0, tipImage);
                } else {
                    GameUtil.drawRegion(graphics, 0, 0, tipImage.getWidth(), tipImage.getHeight(), 0, 120, 1, tipImage);
                }
            }
            step = 13;
            drawStatusBar(graphics);
            drawBarrierPair(graphics, 0, 2, 3);
            if (taskStarted) {
                drawTaskDialog(graphics);
            }
        } catch (Exception e) {
            System.out.println("drawStart==" + e + " bug========" + step);
        }
    }

    /**
     * Once the door opens, the hero is stopped once (guarded by cameraInit) and the screen fades
     * to black; drawFadeIn then enters STATE_GAME, which loads the next barrier. Until fadeDone,
     * each frame of a new barrier also fades in from black.
     */
    void drawCamera(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        if (DoorSprite.doorOpened) {
            if (!cameraInit) {
                hero.setActionState(2);
                hero.speedX = 0;
                hero.speedY = 0;
                hero.speedZ = 0;
                cameraInit = true;
            }
            drawFadeIn(graphics, 0, 0, 320, 240);
        }
        if (!fadeDone) {
            drawFadeFromBlack(graphics, 0, 0, 320, 240);
        }
    }

    /**
     * Draws the list built by sortDrawables, back to front, looking up each object by the stored
     * index in the array of its layer. The flash effect is drawn at the hero's turn, so the black
     * fill covers everything drawn before the hero and the hero is drawn on top of it.
     */
    void drawObjects(Graphics graphics) {
        sortDrawables();
        int color = 0;
        int bugStep = 0;
        try {
            for (int i = 0; i < drawTotal; i++) {
                switch (drawLayer[i]) {
                    case 0:
                        bugStep = 2;
                        if (flashing) {
                            graphics.setClip(0, 0, 320, 240);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 320, 240);
                            graphics.setColor(16777215);
                            int[][] flashX = new int[][]{new int[]{0, 90, 200}, new int[]{40, 60, 80}};
                            for (int row = 0; row < 12; row++) {
                                int w = GameUtil.randomInt(3);
                                // The width of each line is picked from flashX[1] by
                                // GameUtil.randomInt(3); lines sit 20 px apart down the screen.
                                graphics.fillRect(flashX[0][flashColumn], row * 20, flashX[1][w], 1);
                                graphics.fillRect(flashX[0][flashColumn], row * 20, flashX[1][w], 1);
                                graphics.fillRect(flashX[0][flashColumn], row * 20, flashX[1][w], 1);
                            }
                            flashColumn = ++flashColumn % 3;
                            if (++flashTick >= 10) {
                                flashing = false;
                                flashTick = 0;
                            }
                        }
                        hero.drawActor(graphics);
                        break;
                    case 1:
                        enemies[drawOrder[i]].drawStatusTexts(graphics);
                        break;
                    case 2:
                        bugStep = 10;
                        effects[drawOrder[i]].drawEffect(graphics);
                        break;
                    case 3:
                        bugStep = 0;
                        monsters[drawOrder[i]].drawMonster(graphics);
                        break;
                    case 4:
                        bugStep = 90;
                        break;
                    case 5:
                        bugStep = 80;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 12:
                        break;
                    case 9:
                        bugStep = 50;
                        break;
                    case 10:
                        bugStep = 40;
                        break;
                    case 11:
                        bugStep = 30;
                        break;
                    default:
                        bugStep = 20;
                }
            }
        } catch (Exception e) {
            System.out.println("objectDraw error =  " + e + "bug = " + bugStep);
            e.printStackTrace();
        }
    }

    /**
     * Adds the hero first, then each active enemy, effect and monster, with posY as depth, then
     * bubble-sorts by depth so lower objects draw later. drawObjects uses the stored drawIndex as
     * the array position, so it must match the object's place in its pool. Ties are swapped too,
     * so equal depths have no fixed order.
     */
    void sortDrawables() {
        drawCount = 0;
        addDrawable(drawCount, hero.drawIndex, 0, hero.posY);
        ++drawCount;
        int step = 0;
        try {
            step = 1;
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].isActive()) {
                    continue;
                }
                addDrawable(drawCount, enemies[i].drawIndex, 1, enemies[i].posY);
                ++drawCount;
            }
            step = 2;
            for (int i = 0; i < effects.length; i++) {
                if (!effects[i].isActive()) {
                    continue;
                }
                addDrawable(drawCount, effects[i].drawIndex, 2, effects[i].posY);
                ++drawCount;
            }
            step = 3;
            for (int i = 0; i < monsters.length; i++) {
                if (!monsters[i].isActive()) {
                    continue;
                }
                addDrawable(drawCount, monsters[i].drawIndex, 3, monsters[i].posY);
                ++drawCount;
            }
            step = 7;
        } catch (Exception e) {
            System.out.println("objectDispose " + e + " debug  = " + step);
        }
        drawTotal = drawCount;
        // bubble sort by depth so nearer objects are drawn last
        while (--drawCount != 0) {
            for (int i = 0; i < drawCount; i++) {
                if (drawDepth[i] < drawDepth[i + 1]) {
                    continue;
                }
                int tmpLayer = drawLayer[i];
                drawLayer[i] = drawLayer[i + 1];
                drawLayer[i + 1] = tmpLayer;
                int tmpOrder = drawOrder[i];
                drawOrder[i] = drawOrder[i + 1];
                drawOrder[i + 1] = tmpOrder;
                int tmpDepth = drawDepth[i];
                drawDepth[i] = drawDepth[i + 1];
                drawDepth[i + 1] = tmpDepth;
            }
        }
    }

    static void addDrawable(int index, int id, int layer, int depth) {
        drawOrder[index] = id;
        drawLayer[index] = layer;
        drawDepth[index] = depth;
    }

    /**
     * Game logic for one frame, run by paintState after drawing. Camera first, so spawn triggers
     * see the new view; then monster activation, slot spawns, hero (with the lose check), enemies,
     * effects, door and monsters. Shake comes last so its offset is on top of this frame's camera.
     * A state change made here does not stop the rest of the frame.
     */
    void updateFrame() {
        int step = 0;
        try {
            // stageTimer stays 0 in this class, so frameCount counts every frame of the barrier;
            // the end-of-barrier checks wait for 5.
            if (stageTimer == 0) {
                ++frameCount;
            }
            if (isBossReady()) {
                setGameState(STATE_TASK_INFO);
            }
            updateCameraBounds();
            step = 1;
            scrollCamera(hero.speedX);
            step = 2;
            handleEnemySpawns();
            step = 3;
            updateMonsters();
            step = 5;
            for (int i = 0; i < enemySlots.length; i++) {
                // Slots are not advanced while Enemy.timeUp is set, so no respawns happen
                // then.
                if (enemySlots[i][0] == 0 && !Enemy.timeUp) {
                    updateEnemy(i);
                }
            }
            step = 6;
            if (paused) {
                step = 7;
            } else {
                step = 18;

                hero.update();
                // An inactive hero means the battle is lost.
                if (!hero.isActive()) {
                    setGameState(STATE_TASK_LOSE);
                }
                step = 19;
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].isActive()) {
                        enemies[i].updateEnemy();
                    }
                }
            }
            step = 10;
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].isActive()) {
                    effects[i].updateEffect();
                }
            }
            step = 11;
            doors.updateDoor();
            for (int i = 0; i < monsters.length; i++) {
                if (monsters[i].isActive()) {
                    monsters[i].updateMonster();
                }
            }
            // The flag set by the hero's code opens story dialogue for slot 2; the dialogue key
            // handling clears it when the dialogue ends.
            if (Actor.globalFlag && saveSlot == 2) {
                setGameState(STATE_DIALOGUE);
            }
            updateShake();
        } catch (Exception e) {
            System.out.println("updateStart =" + e + " bug ==" + step);
        }
    }

    void onPaint(Graphics graphics) {
    }

    void drawSceneSelect(Graphics graphics) {
        MainCanvas.drawHeader(graphics, 1);
        drawLevelSelect(graphics);
        MainCanvas.drawHalfImage(graphics, 0, MainCanvas.imgisno);
    }

    /**
     * Counts up and wraps at multiples of period, returning 1 to period - 1 and then 0. Example
     * with period 10: 1, 2, ..., 9, 0, 1, ...
     */
    int animTick(int period) {
        animTick++;
        if (animTick % period == 0) {
            animTick = 0;
        }
        return animTick;
    }

    /**
     * Builds the record of the current slot and writes all rows back. A stored row with the same
     * slot key is replaced in place; otherwise the record is appended. Example: stored slots "0"
     * and "2" with saveSlot 2 replace the second row, and two rows are written.
     */
    void saveProgress() {
        Vector records = new Vector();
        String[] record = new String[6];
        record[0] = String.valueOf(saveSlot);
        record[1] = String.valueOf(stepsDone);
        record[2] = String.valueOf(totalSteps);
        record[3] = String.valueOf(0);
        record[4] = String.valueOf(0);
        record[5] = String.valueOf(0);
        saveFound = false;
        if (saveRecords != null) {
            for (int i = 0; i < saveRecords.length; i++) {
                if (saveRecords[i][0].equals(record[0])) {
                    saveRecords[i] = record;
                    saveFound = true;
                }
                records.addElement(saveRecords[i]);
            }
        }
        if (!saveFound) {
            records.addElement(record);
        }
        // The Vector is copied into a new array of the right size, which becomes the cached
        // saveRecords for the next call.
        saveRecords = new String[records.size()][6];
        records.copyInto(saveRecords);
        records.removeAllElements();
        SaveManager.writeRecords(saveRecords, "fightGame");
    }

    /**
     * Confirm (4096 or 16) first asks Payment.request until activation succeeds; that press does
     * not also start a scene. Once activated, confirm starts the highlighted scene only if it is
     * unlocked, resetting the hero's grid, stat flag and attack table before loading.
     */
    private void handleMenuInput() {
        if (MainCanvas.wasKeyPressed(4096) || MainCanvas.wasKeyPressed(16)) {
            if (!SaveManager.activated) {
                if (Payment.request(FightMidlet.instance, FightMidlet.display, 4, "\u6b63\u7248\u6fc0\u6d3b", KIND_NONE)) {
                    SaveManager.activated = true;
                    SaveManager.storeActivation("xunyang");
                }
            } else {
                sceneSlot = selectIndex;
                if (stageCleared[selectIndex] != 0) {
                    hero.resetGrid();
                    Actor.statInitFlags[0] = true;
                    hero.attackTable = new int[7][2];
                    setGameState(STATE_LOADING);
                }
            }
        }
        if (MainCanvas.wasKeyPressed(8192)) {
            pendingInput = true;
        }
        // Up moves index and row together and clamps each at 0. Example: index 4 at row 2 shows
        // slots 2 to 4; up gives index 3 at row 1, same window; from index 2 at row 0, up gives
        // index 1 at row 0, and the window moves to 1 to 3.
        if (MainCanvas.wasKeyPressed(1)) {
            byte nextIndex;
            if (selectIndex != 0) {
                selectIndex = nextIndex = (byte) (selectIndex - 1);
            } else {
                nextIndex = 0;
            }
            selectIndex = nextIndex;
            byte nextOffset;
            if (selectOffset != 0) {
                selectOffset = nextOffset = (byte) (selectOffset - 1);
            } else {
                nextOffset = 0;
            }
            selectOffset = nextOffset;
        }
        // Down clamps the index at the last slot and the row at visibleRows - 1, so the window
        // scrolls once the cursor reaches the bottom row.
        if (MainCanvas.wasKeyPressed(2)) {
            byte nextIndex;
            if (selectIndex != chapterOrder.length - 1) {
                selectIndex = nextIndex = (byte) (selectIndex + 1);
            } else {
                nextIndex = (byte) (chapterOrder.length - 1);
            }
            selectIndex = nextIndex;
            byte nextOffset;
            if (selectOffset != visibleRows - 1) {
                selectOffset = nextOffset = (byte) (selectOffset + 1);
            } else {
                nextOffset = (byte) (visibleRows - 1);
            }
            selectOffset = nextOffset;
        }
    }

    void unlockStage(int stage) {
        stageCleared[stage] = 1;
    }

    /**
     * Left side: general name, then completion as stepsDone * 100 / totalSteps in integer math (13
     * of 40 gives 32%). Right side: three rows starting at selectIndex - selectOffset; unlocked
     * scenes show the chapter's picture cut from a seven-part strip, locked ones show
     * barrierSelectImages[1].
     */
    private void drawLevelSelect(Graphics graphics) {
        int step = 0;
        try {
            int x = 26;
            int y = 30;
            graphics.setColor(16777215);
            graphics.drawString(General.generalNames[saveSlot], x + 22, y + 80, 17);
            step = 7;
            graphics.setColor(16711680);
            graphics.drawString("\u5b8c\u6210\u5ea6", x + 22, y + 120, 17);
            step = 6;
            graphics.setColor(65280);
            graphics.drawString((stepsDone * 100 / totalSteps + "%"), x + 22, y + 150, 17);
            step = 1;
            int listX = 192;
            int listY = 45;
            int rowGap = 50;
            for (int row = 0; row < 3; row++) {
                if (stageCleared[row + selectIndex - selectOffset] != 0) {
                    GameUtil.drawRegion(
                            graphics,
                            0,
                            chapterOrder[row + selectIndex - selectOffset] * barrierSelectImages[0].getHeight() / 7,
                            barrierSelectImages[0].getWidth(),
                            barrierSelectImages[0].getHeight() / 7,
                            listX + 18,
                            listY + 48 + 4 + row * rowGap,
                            0,
                            barrierSelectImages[0]);
                } else {
                    graphics.drawImage(barrierSelectImages[1], listX + 18 + 20, listY + 48 + 4 + row * rowGap, 20);
                }
            }
            graphics.setColor(47360);
            // The arrow sits beside the cursor row, 50 px per row.
            graphics.drawString("\u2190", 280, listY + 53 + selectOffset * rowGap, 20);
            // The up and down arrows blink, and only show when there are scenes above or below the
            // highlighted one.
            if (animTick(10) > 5) {
                if (selectIndex != 0) {
                    GameUtil.drawArrow(graphics, 155, 78, 0, 16777215);
                }
                if (selectIndex != chapterOrder.length - 1) {
                    GameUtil.drawArrow(graphics, 155, 225, 1, 16777215);
                }
            }
        } catch (Exception e) {
            System.out.println("pictureDraw================" + e + "debug=  " + step);
        }
    }

    /**
     * Drawing for every state. STATE_GAME also advances the game through updateFrame. STATE_TEXT
     * draws the battle and then the page chosen by stageMode. Anchor 17 centers text horizontally
     * at the top, 20 places it top-left.
     */
    public void paintState(Graphics graphics) {
        try {
            switch (gameState) {
                case STATE_SELECT_BARRIER:
                    drawSceneSelect(graphics);
                    break;
                case STATE_TEXT:
                    drawBackground(graphics);
                    switch (stageMode) {
                        case STATE_HELP:
                            drawScrollText(graphics);
                            break;
                        case STATE_GAME_OVER:
                            drawStatusPanel(graphics);
                            break;
                        case STATE_DIALOG:
                            drawTaskInfo(graphics);
                            break;
                        case STATE_DIALOGUE:
                            drawMenu(graphics);
                            break;
                    }
                    break;
                case STATE_GAME:
                    drawBackground(graphics);
                    drawCamera(graphics);
                    updateFrame();
                    break;
                case STATE_DIALOG:
                    drawBackground(graphics);
                    drawTaskInfo(graphics);
                    break;
                case STATE_STORY:
                    drawBackground(graphics);
                    break;
                case STATE_TASK_WIN:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    graphics.setColor(16777215);
                    graphics.drawString("\u4efb\u52a1\u80dc\u5229", 160, 120, 17);
                    graphics.drawString("", 0, 220, 20);
                    graphics.drawString("\u8fd4\u56de", 290, 220, 20);
                    break;
                case STATE_TASK_LOSE:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    graphics.setColor(16777215);
                    graphics.drawString("\u4efb\u52a1\u5931\u8d25", 160, 120, 17);
                    graphics.drawString("\u539f\u5730\u590d\u6d3b", 0, 220, 20);
                    graphics.drawString("\u8fd4\u56de", 280, 220, 20);
                    break;
                case STATE_TASK_INFO:
                    drawBackground(graphics);
                    drawReward(graphics);
                    break;
                case STATE_OVERWRITE:
                    graphics.setColor(16777215);
                    graphics.drawString("\u662f\u5426\u8986\u76d6\u539f\u6765\u6e38\u620f\uff1f", 160, 120, 17);
                    MainCanvas.drawHalfImage(graphics, 0, MainCanvas.imgisno);
                    break;
                case STATE_DIALOGUE:
                    drawBackground(graphics);
                    drawDialogBox(graphics);
                    break;
                case STATE_LOADING:
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setColor(16777215);
                    graphics.drawString("\u52a0\u8f7d\u4e2d...", 160, 120, 17);
                    // Waits until run() has set loaded, then 47 more frames (++loadingTicks > 46)
                    // before entering STATE_GAME.
                    if (loaded && ++loadingTicks > 46) {
                        setGameState(STATE_GAME);
                        loadingTicks = 0;
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            System.out.println(" gaming draw " + e);
        }
    }

    /**
     * Fills a w by h buffer with black at the current alpha and draws it with alpha blending; each
     * call lowers the alpha, and after 26 calls fadeDone stops drawCamera from calling it.
     */
    void drawFadeFromBlack(Graphics graphics, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = fadeOutAlpha << 24 | 0;
        }
        graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
        if ((fadeOutAlpha -= 10) <= 0) {
            fadeOutAlpha = 255;
            fadeDone = true;
        }
    }

    /**
     * Red at fadeAlpha over the given area; it only fades while fadingOut is set, and hides itself
     * at alpha 0.
     */
    void drawRedFlash(Graphics graphics, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        int i = 0;
        while (i < pixels.length) {
            pixels[i] = fadeAlpha << 24 | 0xff0000;
            i++;
        }
        graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
        if (fadingOut && (fadeAlpha -= 2) <= 0) {
            fadeAlpha = 0;
            showRedOverlay = false;
            fadingOut = false;
        }
    }

    /**
     * Darkens the screen a bit more each frame; at full black it enters STATE_GAME, whose entry
     * action builds the next barrier.
     */
    void drawFadeIn(Graphics graphics, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = fadeInAlpha << 24 | 0;
        }
        graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
        if ((fadeInAlpha += 15) >= 255) {
            fadeInAlpha = 0;
            setGameState(STATE_GAME);
        }
    }

    /**
     * Ignored while the door transition runs. With the task intro open, key 16 closes it and shows
     * the task text, paged at 170 px and four lines. Otherwise 4096 opens the pause menu at its
     * first item and any other input goes to the hero.
     */
    void handleWorldInput() {
        if (!DoorSprite.doorOpened) {
            if (taskStarted) {
                if (MainCanvas.wasKeyPressed(16)) {
                    textPhase = 1;
                    scrollOffset = 0;
                    taskStarted = false;
                    loadTask(saveSlot, 170, 4);
                    setGameState(STATE_DIALOG);
                }
            } else if (MainCanvas.wasKeyPressed(4096)) {
                menuIndex = 0;
                stageMode = STATE_DIALOGUE;
                setGameState(STATE_TEXT);
            } else {
                hero.updateByState();
            }
        }
    }

    public void handleInput() {
        try {
            switch (gameState) {
                case STATE_SELECT_BARRIER:
                    handleMenuInput();
                    break;
                case STATE_GAME:
                    handleWorldInput();
                    break;
                case STATE_TEXT:
                    handleDialogInput();
                    break;
                case STATE_TASK_WIN:
                    // The back key returns to the select screen, first restoring sceneSlot from
                    // the scene in play.
                    if (MainCanvas.wasKeyPressed(8192)) {
                        barrierIndex = currentBarrier;
                        sceneSlot = currentScene;
                        setGameState(STATE_SELECT_BARRIER);
                    }
                    break;
                case STATE_TASK_LOSE:
                    // Confirm asks for a paid revive. On success gameState is set directly, so
                    // initScene does not run and the battle goes on with full hp; on refusal it
                    // returns to the select screen.
                    if (MainCanvas.wasKeyPressed(4096) || MainCanvas.wasKeyPressed(16)) {
                        if (Payment.request(FightMidlet.instance, FightMidlet.display, 1, "\u539f\u5730\u590d\u6d3b", 1)) {
                            gameState = STATE_GAME;
                            hero.lifeState = 1;
                            hero.setActionState(1);
                            hero.hp = hero.maxHp;
                            hero.visible = true;
                        } else {
                            barrierIndex = currentBarrier;
                            sceneSlot = currentScene;
                            setGameState(STATE_SELECT_BARRIER);
                        }
                    }
                    if (MainCanvas.wasKeyPressed(8192)) {
                        barrierIndex = currentBarrier;
                        sceneSlot = currentScene;
                        setGameState(STATE_SELECT_BARRIER);
                    }
                    break;
                // The first confirm starts the reward count-up in drawReward. The next one, once
                // the count-up is done, moves to the next scene and unlocks it, or to
                // STATE_TASK_WIN after the last scene.
                case STATE_TASK_INFO:
                    if (MainCanvas.wasKeyPressed(4096) || MainCanvas.wasKeyPressed(16)) {
                        if (rewardReady && rewardTicks == 25) {
                            if (sceneSlot < chapterOrder.length - 1) {
                                advanceScene();
                                unlockStage(sceneSlot);
                                setGameState(STATE_SELECT_BARRIER);
                                // The list opens at the top: move the cursor to the new scene.
                                selectIndex = sceneSlot;
                                selectOffset = (byte) Math.min(sceneSlot, visibleRows - 1);
                            } else {
                                setGameState(STATE_TASK_WIN);
                            }
                            rewardReady = false;
                            rewardTicks = 0;
                            break;
                        }
                        rewardReady = true;
                    }
                    break;
                // Confirm wipes stored records and progress, unlocks scene 0 again and writes a
                // fresh record; back leaves without changes.
                case STATE_OVERWRITE:
                    if (MainCanvas.wasKeyPressed(4096) || MainCanvas.wasKeyPressed(16)) {
                        SaveManager.deleteAll();
                        saveRecords = null;
                        stepsDone = 0;
                        stageCleared = new byte[7];
                        countTotalSteps();
                        unlockStage(0);
                        saveProgress();
                        setGameState(STATE_SELECT_BARRIER);
                    }
                    if (MainCanvas.wasKeyPressed(8192)) {
                        setGameState(STATE_SELECT_BARRIER);
                    }
                    break;
                case STATE_DIALOG:
                    handleTaskInput();
                    break;
                case STATE_DIALOGUE:
                    if (MainCanvas.wasKeyPressed(16)) {
                        // Key 16 first pages through the current dialogue entry.
                        if (pageCount > 1 && dialogPageIdx < pageCount - 1) {
                            int nextPage;
                            if (dialogPageIdx != pageCount - 1) {
                                dialogPageIdx = nextPage = dialogPageIdx + 1;
                            } else {
                                nextPage = pageCount - 1;
                            }
                            dialogPageIdx = nextPage;
                            break;
                        }
                        // After the last page the step moves on; from the next-to-last entry the
                        // game resumes. Example with four entries: steps 0, 1, 2 are shown,
                        // confirming on 2 sets step 3 and resumes; the next trigger shows entry 3,
                        // and confirming sets step 0.
                        dialogPageIdx = 0;
                        if (dialogueStep < StoryText.dialogueTable[sceneSlot][mapIndex].length - 2) {
                            dialogueStep++;
                        } else {
                            if (dialogueStep == StoryText.dialogueTable[sceneSlot][mapIndex].length - 1) {
                                dialogueStep = 0;
                            } else {
                                dialogueStep++;
                            }
                            Actor.globalFlag = false;
                            gameState = STATE_GAME;
                        }
                        // Prepares the text of the new step even when the game resumes, so the
                        // next trigger opens on it.
                        loadDialog(saveSlot, 280, 2);
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            System.out.println("gaming input " + e);
        }
    }

    /**
     * Wraps the current dialogue entry to width and rounds the page count up. Example: 5 lines at
     * 2 per page gives 3 pages.
     */
    void loadDialog(int slot, int width, int lines) {
        linesPerPage = lines;
        dialogueLines =
                GameUtil.splitText(
                        StoryText.dialogueTable[sceneSlot][mapIndex][dialogueStep],
                        MainCanvas.fontLocal,
                        width,
                        "\n");
        if (dialogueLines.length % linesPerPage == 0) {
            pageCount = dialogueLines.length / linesPerPage;
        } else {
            pageCount = dialogueLines.length / linesPerPage + 1;
        }
    }

    /**
     * Wraps the task text of the current chapter for the slot (entry 2 + saveSlot) and rounds the
     * page count up. Example: 9 lines at 4 per page gives 3 pages.
     */
    void loadTask(int slot, int width, int lines) {
        linesPerPage = lines;
        taskLines = GameUtil.splitText(StoryText.battleTable[chapterIndex][2 + saveSlot], MainCanvas.fontLocal, width, "\n");
        if (taskLines.length % linesPerPage == 0) {
            pageCount = taskLines.length / linesPerPage;
        } else {
            pageCount = taskLines.length / linesPerPage + 1;
        }
    }

    /**
     * Resets the per-barrier flags, then resolves the barrier before anything reads chapterIndex,
     * stageType or currentBarrier. Enemy data is loaded before initStage counts entries, and the
     * map is loaded before createMonsters reads MapRenderer.currentMap.
     */
    private void initScene() {
        try {
            fadeDone = false;
            paused = false;
            cameraInit = false;
            frameCount = 0;
            flashing = false;
            unusedBoolA = false;
            loadStatusIcons();
            setSceneAndBarrier();
            Enemy.loadActorImages(General.attackFrames[chapterIndex][stageIndex][currentBarrier]);
            cameraX = screenPresets[stageType][5];
            cameraY = screenPresets[stageType][6];
            System.out.println("screenX = " + cameraX + " screenY = " + cameraY);
            placeHero();
            loadAllData();
            doors.initDoor(0, stageType);
            MapRenderer.loadMap(chapterIndex, mapIndex, stageType);
            onSceneReset();
            createEffects();
            createMonsters();
            initStage();
            lastDrawCount = 0;
            lastTick = 0;
            scrollAccum = 0;
            lastFrame = 0;
            // barrierIndex is 1 right after the first barrier of a scene has been resolved, so the
            // task intro opens once at the start of each scene.
            if (!taskStarted && barrierIndex == 1) {
                nameLines = StoryText.changeString(chapterIndex, 1, StoryText.battleTable, 260);
                taskStarted = true;
            }
            SaveManager.openRecord(saveSlot + "game");
        } catch (Exception e) {
            System.out.println("initScene = " + e);
        }
    }

    /**
     * One Monster per trap entry of the map just loaded, so monster i matches trapTable row i.
     */
    void createMonsters() {
        monsters = new Monster[trapTable[MapRenderer.currentMap].length];
        for (int i = 0; i < monsters.length; i++) {
            monsters[i] = new Monster();
        }
    }

    /**
     * Fixed pool of ten effects, rebuilt for every barrier.
     */
    void createEffects() {
        effects = new Effect[10];

        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect();
        }
    }

    /**
     * The hero object lives across scenes; initScene only places it again.
     */
    static void createHero() {
        hero = new Actor();
        General.loadAllData();
    }

    /**
     * Places the hero from the preset row of the current stage type.
     */
    private void placeHero() {
        short x = screenPresets[stageType][0];
        short y = screenPresets[stageType][1];
        short z = screenPresets[stageType][2];
        byte dirA = (byte) screenPresets[stageType][3];
        byte dirB = (byte) screenPresets[stageType][4];
        hero.initActor(0, saveSlot, dirB, x, y, z, dirA, heroDirection);
    }

    /**
     * A lifeState of -1 marks a free object.
     */
    static boolean isEnemyAlive(GameObject actor) {
        if (actor.lifeState != -1) {
            return true;
        }
        return false;
    }

    /**
     * Activates each trap whose x ([1]) is within 100 px past the right edge of the view and whose
     * Monster is free, with kind, x, y and z from its row. A Monster that becomes free again is
     * activated again while the trap is in range. Example: with cameraX 0, traps up to x 420
     * qualify.
     */
    void updateMonsters() {
        if (monsters.length > 0) {
            for (int i = 0; i < monsters.length; i++) {
                if (cameraX + 320 + 100 >= trapTable[MapRenderer.currentMap][i][1] && !isEnemyAlive(monsters[i])) {
                    short kind = trapTable[MapRenderer.currentMap][i][0];
                    short px = trapTable[MapRenderer.currentMap][i][1];
                    short py = trapTable[MapRenderer.currentMap][i][2];
                    short pz = trapTable[MapRenderer.currentMap][i][3];
                    monsters[i].activate(
                            i,
                            kind,
                            px,
                            py,
                            pz);
                }
            }
        }
    }

    /**
     * The skip table comes first because loadEnemyData needs enemyEntrySize and the chapter
     * offsets.
     */
    public static void loadAllData() {
        loadEnemySkip();
        loadEnemyData();
        loadTrapData("/res/data/trapInfo");
    }

    /**
     * Reads two nested tables one after the other, trapInfo then trapTable; each level starts with
     * an int count and values are shorts, big-endian as DataInputStream reads them.
     */
    static void loadTrapData(String path) {
        try {
            DataInputStream stream =
                    new DataInputStream(
                            Runtime.getRuntime().getClass().getResourceAsStream(path));
            trapInfo = new short[stream.readInt()][][];
            for (int i = 0; i < trapInfo.length; i++) {
                trapInfo[i] = new short[stream.readInt()][];
                for (int j = 0; j < trapInfo[i].length; j++) {
                    trapInfo[i][j] = new short[stream.readInt()];
                    for (int k = 0; k < trapInfo[i][j].length; k++) {
                        trapInfo[i][j][k] = stream.readShort();
                    }
                }
            }
            trapTable = new short[stream.readInt()][][];
            for (int i = 0; i < trapTable.length; i++) {
                trapTable[i] = new short[stream.readInt()][];
                for (int j = 0; j < trapTable[i].length; j++) {
                    trapTable[i][j] = new short[stream.readInt()];
                    for (int k = 0; k < trapTable[i][j].length; k++) {
                        trapTable[i][j][k] = stream.readShort();
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            System.out.println("loadTrapData = " + e);
        }
    }

    /**
     * Skips to the current chapter's block, then reads the [stage][barrier][entry data] table,
     * with short counts unlike the trap file.
     */
    private static void loadEnemyData() {
        try {
            DataInputStream stream =
                    new DataInputStream(
                            Runtime.getRuntime().getClass().getResourceAsStream(DATA_PATH + "enemyInfo"));
            stream.skip(enemySkipOffsets[chapterIndex]);
            enemyData = new short[stream.readShort()][][];
            for (int i = 0; i < enemyData.length; i++) {
                enemyData[i] = new short[stream.readShort()][];
                for (int j = 0; j < enemyData[i].length; j++) {
                    enemyData[i][j] = new short[stream.readShort()];
                    for (int k = 0; k < enemyData[i][j].length; k++) {
                        enemyData[i][j][k] = stream.readShort();
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the entry size, the number of chapter offsets and the offsets, all as ints.
     */
    private static void loadEnemySkip() {
        try {
            DataInputStream stream =
                    new DataInputStream(
                            Runtime.getRuntime()
                                    .getClass()
                                    .getResourceAsStream(DATA_PATH + "enemyInfoSkip"));
            enemyEntrySize = stream.readInt();
            enemySkipOffsets = new int[stream.readInt()];
            for (int i = 0; i < enemySkipOffsets.length; i++) {
                enemySkipOffsets[i] = stream.readInt();
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public BattleScene() {
        random = new Random();
    }

    /**
     * loaded becomes true even when a load throws, so STATE_LOADING still moves on.
     */
    public void run() {
        loaded = false;
        try {
            loadBarrierImages();
            tipImage = GameUtil.loadImage("/game/tip/0");
            Actor.preloadImages();
            Effect.loadEffectImages();
        } catch (Exception e) {
            System.out.println("run = " + e);
        }
        loaded = true;
    }

    /**
     * S0 to S4 are status bar parts: S3 is a strip of 11 digit glyphs for drawDigits and S4 a
     * strip of 7 attack icons. A0 is the avatar and E0 to E2 the enemy icons.
     */
    void loadStatusIcons() {
        for (int i = 0; i < statusIcons.length; i++) {
            statusIcons[i] = GameUtil.loadImage("/game/statebar/S" + i);
        }
        avatarImage = GameUtil.loadImage("/game/statebar/A0");
        for (int i = 0; i < statusEffectImages.length; i++) {
            statusEffectImages[i] = GameUtil.loadImage("/game/statebar/E" + i);
        }
    }

    /**
     * Top 64 px of the screen: hero avatar, three 99 px bars, level number and attack icons, then
     * the focused enemy's panel. step records progress for the exception message.
     */
    void drawStatusBar(Graphics graphics) {
        int step = 0;
        try {
            graphics.setFont(MainCanvas.fontLocal);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 64);
            graphics.drawImage(statusIcons[0], 6, 41, 20);
            graphics.drawImage(avatarImage, 6, 7, 20);
            graphics.setColor(16776192);
            graphics.drawString(stageName, 248, 30, 20);
            graphics.setColor(4212315);
            graphics.drawRect(5, 6, 31, 32);
            for (int i = 0; i < 3; i++) {
                graphics.setColor(4212315);
                graphics.drawRect(42, 6 + i * 8, 100, 6);
                graphics.setColor(barColors[i]);
                graphics.fillRect(43, 7 + i * 8, 99, 5);
            }
            graphics.setColor(0);
            // Each bar is filled in full, then its empty part is covered in black from the right.
            // Example: hp 30 of 120 gives 30 * 99 / 120 = 24 px filled, so 75 px are covered from
            // x 67 to 142.
            int barA = 99 - hero.hp * 99 / hero.maxHp;
            step = 2;
            int barB = 99 - hero.rage * 99 / hero.maxRage;
            step = 3;
            int barC = 99 - hero.exp * 99 / hero.levelThresholds[hero.grade];
            step = 4;
            if (barA > 0) {
                graphics.fillRect(142 - barA, 7, barA, 5);
            }
            if (barB > 0) {
                graphics.fillRect(142 - barB, 15, barB, 5);
            }
            if (barC > 0) {
                graphics.fillRect(142 - barC, 23, barC, 5);
            }
            drawDigits(
                    graphics,
                    statusIcons[3],
                    24,
                    42,
                    statusIcons[3].getWidth() / 11,
                    statusIcons[3].getHeight(),
                    hero.grade + 1,
                    17);
            // Each attack with a non-zero second value shows its icon, cut from the seven-part
            // strip and spaced by icon width plus 4.
            for (int i = 0; i < hero.attackTable.length; i++) {
                if (hero.attackTable[i][1] == 0) {
                    continue;
                }
                GameUtil.drawRegion(
                        graphics,
                        statusIcons[4].getWidth() / 7 * i,
                        0,
                        statusIcons[4].getWidth() / 7,
                        statusIcons[4].getHeight(),
                        44 + statusIcons[4].getWidth() / 7 * i + (i << 2),
                        30,
                        0,
                        statusIcons[4]);
            }
            step = 14;
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].isActive()) {
                    continue;
                }
                step = 15;
                // An enemy whose retreated flag is set becomes the focused one, and the flag is
                // cleared.
                if (enemies[i].retreated) {
                    focusedEnemy = i;
                    enemies[i].retreated = false;
                }
                step = 16;
                if (focusedEnemy == -1 || enemies[focusedEnemy].maxHp <= 0) {
                    continue;
                }
                graphics.setClip(0, 0, 320, 240);
                graphics.drawImage(statusIcons[1], 108, 49, 20);
                step = 17;
                // The enemy hp bar is 85 px at full hp, drawn by clipping a full-width fill.
                // Example: hp 40 of 80 shows 42 px.
                int enemyBar = enemies[focusedEnemy].hp * 85 / enemies[focusedEnemy].maxHp;
                step = 18;
                graphics.drawImage(statusIcons[2], 205, 29, 20);
                step = 21;
                if (enemyBar > 0) {
                    graphics.setClip(111, 52, enemyBar, 3);
                    graphics.setColor(47360);
                    graphics.fillRect(111, 52, 99, 3);
                }
                step = 22;
                graphics.setClip(0, 0, 320, 240);
                graphics.drawImage(
                        statusEffectImages[enemyIconIndex[enemies[focusedEnemy].type]],
                        207,
                        31,
                        20);
                // A defeated focused enemy has its icon crossed out with two diagonal lines.
                if (enemies[focusedEnemy].hp <= 0) {
                    graphics.setColor(14155776);
                    graphics.drawLine(
                            207,
                            31,
                            207 + statusEffectImages[enemyIconIndex[enemies[focusedEnemy].type]].getWidth(),
                            31 + statusEffectImages[enemyIconIndex[enemies[focusedEnemy].type]].getHeight());
                    graphics.drawLine(
                            207,
                            31 + statusEffectImages[enemyIconIndex[enemies[focusedEnemy].type]].getHeight(),
                            207 + statusEffectImages[enemyIconIndex[enemies[focusedEnemy].type]].getWidth(),
                            31);
                }
                for (int k = 0; k < enemies[focusedEnemy].attackTable.length; k++) {
                    if (enemies[focusedEnemy].attackTable[k][1] == 0) {
                        continue;
                    }
                    GameUtil.drawRegion(
                            graphics,
                            statusIcons[4].getWidth() / 7 * k,
                            0,
                            statusIcons[4].getWidth() / 7,
                            statusIcons[4].getHeight(),
                            120 + statusIcons[4].getWidth() / 7 * k + (k << 2),
                            67,
                            0,
                            statusIcons[4]);
                }
            }
        } catch (Exception e) {
            System.out.println("v==" + e + " bug === " + step);
        }
    }

    /**
     * Clips to the given box so only that part of the image shows.
     */
    static void drawImageClipped(Graphics graphics, int x, int y, int w, int h, Image image) {
        try {
            graphics.setClip(x, y, w, h);
            graphics.drawImage(image, x, y, 20);
        } catch (Exception e) {
            System.out.println("000000000000000 = " + e);
        }
    }

    /**
     * Draws a number from a strip of digit glyphs, each w wide: the lowest digit first at cursorX,
     * moving left w + 1 per digit, with the clip showing one glyph at a time. Example: 305 with w
     * 8 draws 5 at x, 0 at x - 9 and 3 at x - 18. The do-while draws a single 0 for value 0.
     */
    static void drawDigits(Graphics graphics, Image image, int x, int y, int w, int h, int value,
                           int align) {
        String text = value + "";
        int cursorX = x;
        // With align 2, start at x + (w + 1) * length - w / 2, so the number reaches right of x
        // instead.
        if (align == 2) {
            cursorX = x + (w + 1) * text.length() - w / 2;
        }
        do {
            graphics.setClip(cursorX, y, w, h);
            graphics.drawImage(image, cursorX - value % 10 * w, y, 20);
            value /= 10;
            cursorX -= w + 1;
        } while (value != 0);
    }

    /**
     * Help text wraps at 200 px, 7 lines per page, with the page count rounded up. Task text is
     * paged again as loadTask pages it, since help or dialogue text may have changed the paging.
     */
    void prepareText() {
        switch (stageMode) {
            case STATE_HELP:
                linesPerPage = 7;
                helpLines =
                        GameUtil.splitText(
                                MainCanvas.helpText,
                                MainCanvas.fontLocal,
                                200,
                                "\n");
                if (helpLines.length % linesPerPage == 0) {
                    pageCount = helpLines.length / linesPerPage;
                    break;
                }
                pageCount = helpLines.length / linesPerPage + 1;
                break;
            case STATE_GAME_OVER:
                fillStatusText();
                break;
            case STATE_DIALOG:
                loadTask(saveSlot, 170, 4);
                break;
            default:
        }
    }

    /**
     * Three nested outlines in alternating colors, then the fill inside them.
     */
    void drawBorderedBox(Graphics graphics, int x, int y, int w, int h, int color1,
                         int color2, int fillColor) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(color1);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(color2);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(color1);
        graphics.drawRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(fillColor);
        graphics.fillRect(x + 3, y + 3, w - 5, h - 5);
    }

    void loadSelectImages() {
        for (int i = 0; i < barrierSelectImages.length; i++) {
            barrierSelectImages[i] =
                    GameUtil.loadImage("/game/selectBarrier/selecBarrier" + i);
        }
    }

    void loadBarrierImages() {
        for (int i = 0; i < barrierBackdrops.length; i++) {
            barrierBackdrops[i] = GameUtil.loadImage("/game/selectBarrier/B" + i);
        }
    }

    /**
     * Mode 0 draws the left backdrop at the bottom-left, mode 1 the right one at the bottom-right,
     * mode 2 both; other modes draw nothing.
     */
    void drawBarrierPair(Graphics graphics, int mode, int left, int right) {
        graphics.setClip(0, 0, 320, 240);
        switch (mode) {
            case 0:
                graphics.drawImage(barrierBackdrops[left], 0, 240 - barrierBackdrops[left].getHeight(), 20);
                break;
            case 1:
                graphics.drawImage(
                        barrierBackdrops[right],
                        320 - barrierBackdrops[right].getWidth(),
                        240 - barrierBackdrops[right].getHeight(),
                        20);
                break;
            case 2:
                graphics.drawImage(barrierBackdrops[left], 0, 240 - barrierBackdrops[left].getHeight(), 20);
                graphics.drawImage(
                        barrierBackdrops[right],
                        320 - barrierBackdrops[right].getWidth(),
                        240 - barrierBackdrops[right].getHeight(),
                        20);
                break;
        }
    }

    /**
     * Keys of the STATE_TEXT sub-screens. Help pages clamp at both ends; task text only pages
     * forward. The back key (8192) on any sub-screen returns to the pause menu, and on the menu it
     * resumes the game.
     */
    void handleDialogInput() {
        switch (stageMode) {
            case STATE_HELP:
                if (MainCanvas.wasKeyPressed(1)) {
                    int nextPage;
                    if (pageIndex != 0) {
                        pageIndex = nextPage = pageIndex - 1;
                    } else {
                        nextPage = 0;
                    }
                    pageIndex = nextPage;
                }
                if (MainCanvas.wasKeyPressed(2)) {
                    int nextPage;
                    if (pageIndex != pageCount - 1) {
                        pageIndex = nextPage = pageIndex + 1;
                    } else {
                        nextPage = pageCount - 1;
                    }
                    pageIndex = nextPage;
                }
                if (MainCanvas.wasKeyPressed(8192)) {
                    setUiStateAndPrepare(STATE_DIALOGUE);
                }
                break;
            case STATE_GAME_OVER:
                if (MainCanvas.wasKeyPressed(8192)) {
                    setUiStateAndPrepare(STATE_DIALOGUE);
                }
                break;
            case STATE_DIALOG:
                if (MainCanvas.wasKeyPressed(8192)) {
                    selectedRow = 0;
                    taskPage = 0;
                    setUiStateAndPrepare(STATE_DIALOGUE);
                }
                if (MainCanvas.wasKeyPressed(2) && pageCount > 1 && taskPage < pageCount - 1) {
                    int nextPage;
                    if (taskPage != pageCount - 1) {
                        taskPage = nextPage = taskPage + 1;
                    } else {
                        nextPage = pageCount - 1;
                    }
                    taskPage = nextPage;
                }
                break;
            case STATE_DIALOGUE:
                if (MainCanvas.wasKeyPressed(8192)) {
                    selectedRow = 0;
                    gameState = STATE_GAME;
                }
                // Menu movement wraps between the five items: down from 4 goes to 0, up from 0
                // goes to 4.
                if (MainCanvas.wasKeyPressed(2)) {
                    int nextItem;
                    if (menuIndex != 4) {
                        menuIndex = nextItem = menuIndex + 1;
                    } else {
                        nextItem = 0;
                    }
                    menuIndex = nextItem;
                }
                if (MainCanvas.wasKeyPressed(1)) {
                    int nextItem;
                    if (menuIndex != 0) {
                        menuIndex = nextItem = menuIndex - 1;
                    } else {
                        nextItem = 4;
                    }
                    menuIndex = nextItem;
                }
                if (!MainCanvas.wasKeyPressed(4096) && !MainCanvas.wasKeyPressed(16)) {
                    break;
                }
                // Confirm runs the highlighted item. Item 0 resumes by assigning gameState
                // directly, so the barrier is not rebuilt; item 4 quits to the select screen after
                // restoring sceneSlot.
                switch (menuIndex) {
                    case 0:
                        gameState = STATE_GAME;
                        break;
                    case 1:
                        setUiStateAndPrepare(STATE_GAME_OVER);
                        break;
                    case 2:
                        setUiStateAndPrepare(STATE_DIALOG);
                        break;
                    case 3:
                        setUiStateAndPrepare(STATE_HELP);
                        break;
                    case 4:
                        barrierIndex = currentBarrier;
                        sceneSlot = currentScene;
                        setGameState(STATE_SELECT_BARRIER);
                        break;
                }
        }
    }

    /**
     * One row per label, 23 px apart, with a double underline from drawLine2.
     */
    void drawStatusPanel(Graphics graphics) {
        graphics.setFont(MainCanvas.fontLocal);
        graphics.setClip(0, 0, 320, 240);
        drawPanelBackground(graphics);
        for (int i = 0; i < statusLabels.length; i++) {
            drawLine2(graphics, 60, 45 + i * 23, 160, 40 + i * 23);
            graphics.setColor(16776192);
            graphics.drawString(statusLabels[i], 8, 28 + i * 23, 20);
            graphics.setColor(16761344);
            graphics.drawString(statusText[i], 110, 25 + i * 23, 17);
        }
        drawBarrierPair(graphics, 1, 0, 1);
    }

    /**
     * Fills the eleven status texts from the hero; only the last gets a percent sign.
     */
    void fillStatusText() {
        statusText[0] = General.rankNames[hero.grade];
        statusText[1] = hero.exp + "/" + hero.levelThresholds[hero.grade];
        statusText[2] = hero.gold + "";
        statusText[3] = hero.maxHp + "";
        statusText[4] = hero.rage + "";
        statusText[5] = hero.attack + "";
        statusText[6] = hero.defense + "";
        statusText[7] = hero.hitRate + "";
        statusText[8] = hero.maxRage + "";
        statusText[9] = hero.strongChance + "";
        statusText[10] = hero.critChance + "%";
    }

    /**
     * Double line one pixel apart, in two colors.
     */
    void drawLine2(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(7353387);
        graphics.drawLine(x1, y1, x2, y2);
        graphics.setColor(5845018);
        graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
    }

    /**
     * Switches the sub-screen and prepares its text at once, so the next paint finds its lines and
     * page count ready.
     */
    void setUiStateAndPrepare(byte state) {
        stageMode = state;
        prepareText();
    }

    void drawTaskDialog(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        drawPanelBackground(graphics);
        graphics.setColor(16776192);
        if (scrollOffset < MainCanvas.fontLocal.getHeight() + 20 * nameLines.length) {
            scrollOffset++;
            if (scrollOffset % 5 != 0) {
                graphics.drawString("\u63095\u952e\u63a5\u53d7\u4efb\u52a1", 160, 220, 17);
            }
        } else {
            textPhase++;
            if (textPhase % 5 != 0) {
                graphics.drawString("\u63095\u952e\u63a5\u53d7\u4efb\u52a1", 160, 220, 17);
            }
        }
        graphics.setClip(0, 0, 320, 220);
        graphics.drawString(StoryText.battleTable[chapterIndex][0], 160, textY - 25, 17);
        graphics.setClip(0, textY + 26, 300, 135);
        for (int i = 0; i < nameLines.length; i++) {
            if (nameLines[i] == null) {
                continue;
            }
            graphics.drawString(nameLines[i], 160, textY + 165 + i * 20 - scrollOffset, 17);
        }
    }

    /**
     * Box of 50 px along the bottom edge with the current page of dialogue lines, 19 px apart; on
     * a short last page the index check stops at the last line.
     */
    void drawDialogBox(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.drawRect(0, 190, 319, 49);
            graphics.drawRect(2, 192, 315, 45);
            graphics.setColor(9014162);
            graphics.drawRect(1, 191, 317, 47);
            graphics.setColor(4607342);
            graphics.fillRect(3, 193, 314, 44);
            graphics.setColor(16776192);
            for (int i = 0; i < linesPerPage; i++) {
                if (i + dialogPageIdx * linesPerPage <= dialogueLines.length - 1) {
                    graphics.drawString(
                            dialogueLines[i + dialogPageIdx * linesPerPage],
                            14,
                            197 + i * 19,
                            20);
                }
            }
        } catch (Exception e) {
            System.out.println("drawDia ex = " + e);
        }
    }

    void onTick() {
    }

    /**
     * Current page of task lines, then the reward for the scene slot: experience from rewardExp
     * and ten times that in gold.
     */
    void drawTaskInfo(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        drawPanelBackground(graphics);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16776192);
        graphics.drawString("\u4efb\u52a1\u5185\u5bb9\uff1a", textX + 10, textY, 20);
        for (int i = 0; i < linesPerPage; i++) {
            if (i + taskPage * linesPerPage <= taskLines.length - 1) {
                graphics.drawString(
                        taskLines[i + taskPage * linesPerPage],
                        textX + 10,
                        textY + 20 + i * 20,
                        20);
            }
        }
        graphics.drawString("\u4efb\u52a1\u5956\u52b1\uff1a", textX + 10, textY + 130, 20);
        graphics.drawString("\u7ecf\u9a8c+" + rewardExp[sceneSlot], (textX + 25), (textY + 150), 20);
        graphics.drawString("\u91d1\u5e01+" + rewardExp[sceneSlot] * 10, (textX + 25), (textY + 170), 20);
        drawBarrierPair(graphics, 1, 0, 1);
    }

    /**
     * Any of the three keys returns to the battle by assigning gameState directly; key 2 pages
     * forward.
     */
    void handleTaskInput() {
        if (MainCanvas.wasKeyPressed(8192) || MainCanvas.wasKeyPressed(16) || MainCanvas.wasKeyPressed(4096)) {
            gameState = STATE_GAME;
            taskPage = 0;
        }
        if (MainCanvas.wasKeyPressed(2) && pageCount > 1 && taskPage < pageCount - 1) {
            int nextPage;
            if (taskPage != pageCount - 1) {
                taskPage = nextPage = taskPage + 1;
            } else {
                nextPage = pageCount - 1;
            }
            taskPage = nextPage;
        }
    }

    /**
     * Shop keys: left and right (4, 8) step through items with wraparound, up and down (1, 2) move
     * by 4 across rows of four with clamping, and each move wraps the new description at 140 px on
     * '*'. The back key closes the shop; if the last buy failed for lack of gold (result 2), it
     * first asks Payment.request, which adds 100000 gold on success.
     */
    void handleShopInput() {
        try {
            if (MainCanvas.wasKeyPressed(8192)) {
                if (shopResult == 2 && Payment.request(FightMidlet.instance, FightMidlet.display, 2, "\u83b7\u5f97\u5341\u4e07\u91d1\u5e01", 2)) {
                    hero.gold += 100000;
                }
                shopIndex = 0;
                gameState = STATE_GAME;
                shopResult = 0;
            }
            if (MainCanvas.wasKeyPressed(4)) {
                int nextItem;
                if (shopIndex != 0) {
                    shopIndex = nextItem = shopIndex - 1;
                } else {
                    nextItem = StoryText.shopItemNames.length - 1;
                }
                shopIndex = nextItem;
                shopDescLines =
                        StoryText.splitLines(
                                StoryText.shopItemNames[shopIndex],
                                MainCanvas.fontLocal,
                                140,
                                '*');
                shopResult = 0;
            }
            if (MainCanvas.wasKeyPressed(8)) {
                int nextItem;
                if (shopIndex != StoryText.shopItemNames.length - 1) {
                    shopIndex = nextItem = shopIndex + 1;
                } else {
                    nextItem = 0;
                }
                shopIndex = nextItem;
                shopDescLines =
                        StoryText.splitLines(
                                StoryText.shopItemNames[shopIndex],
                                MainCanvas.fontLocal,
                                140,
                                '*');
                shopResult = 0;
            }
            if (MainCanvas.wasKeyPressed(1)) {
                if (shopIndex > 4) {
                    shopIndex -= 4;
                } else {
                    shopIndex = 0;
                }
                shopDescLines =
                        StoryText.splitLines(
                                StoryText.shopItemNames[shopIndex],
                                MainCanvas.fontLocal,
                                140,
                                '*');
                shopResult = 0;
            }
            if (MainCanvas.wasKeyPressed(2)) {
                if (shopIndex < 8) {
                    shopIndex += 4;
                } else {
                    shopIndex = StoryText.shopItemNames.length - 1;
                }
                shopDescLines =
                        StoryText.splitLines(
                                StoryText.shopItemNames[shopIndex],
                                MainCanvas.fontLocal,
                                140,
                                '*');
                shopResult = 0;
            }
            // A shown result is cleared by the first confirm, so buying takes a second press.
            // Example: with 500 gold, item 10 at 700 gives result 2; with 800 gold it buys if
            // nothing from items 9 to 11 was bought yet.
            if (MainCanvas.wasKeyPressed(4096) || MainCanvas.wasKeyPressed(16)) {
                if (shopResult != 0) {
                    shopResult = 0;
                } else if (hero.gold >= itemPrices[shopIndex]) {
                    if (shopIndex > 7) {
                        if (bought[shopIndex - 8] == 0) {
                            if (shopIndex > 8) {
                                if (!extraBought) {
                                    bought[shopIndex - 8] = 1;
                                    shopResult = 1;
                                    extraBought = true;
                                    hero.gold -= itemPrices[shopIndex];
                                } else {
                                    shopResult = 3;
                                }
                            } else {
                                bought[shopIndex - 8] = 1;
                                shopResult = 1;
                                hero.gold -= itemPrices[shopIndex];
                            }
                        } else {
                            shopResult = 3;
                        }
                    } else if (slotData[4 + shopIndex][0] == 0) {
                        slotData[4 + shopIndex][0] = 1;
                        slotData[4 + shopIndex][1] = 5;
                        slotData[4 + shopIndex][2] = soulValues[4 + shopIndex][4];
                        shopResult = 1;
                        hero.gold -= itemPrices[shopIndex];
                    } else {
                        shopResult = 3;
                    }
                } else {
                    shopResult = 2;
                }
            }
        } catch (Exception e) {
            System.out.println("input shop ex = " + e);
        }
    }

    /**
     * All items are drawn in one color and the selected one is drawn again in the highlight color
     * at the same place, 35 px per row.
     */
    void drawMenu(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        drawPanelBackground(graphics);
        graphics.setColor(16777215);
        for (int i = 0; i < menuItems.length; i++) {
            graphics.setColor(15828992);
            graphics.drawString(menuItems[i], 160, textY + i * 35, 17);
        }
        graphics.setColor(16776192);
        graphics.drawString(menuItems[menuIndex], 160, textY + menuIndex * 35, 17);
        drawBarrierPair(graphics, 2, 0, 1);
    }

    /**
     * Current help page at font height + 2 px per line; the title is the menu item that opened it.
     */
    void drawScrollText(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        drawPanelBackground(graphics);
        int x = textX - 12;
        int y = textY + 20;
        int lineH = MainCanvas.fontLocal.getHeight() + 2;
        graphics.setColor(16776192);
        for (int i = 0; i < linesPerPage; i++) {
            if (i + pageIndex * linesPerPage <= helpLines.length - 1) {
                graphics.drawString(
                        helpLines[i + pageIndex * linesPerPage],
                        x,
                        y + i * lineH,
                        20);
            }
        }
        graphics.drawString(menuItems[menuIndex], 160, 5, 17);
        drawBarrierPair(graphics, 1, 0, 1);
    }

    void drawBlank(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        drawPanelBackground(graphics);
    }

    /**
     * While rewardReady, each of 25 frames adds rewardExp / 25 experience and ten times that in
     * gold. Example: 300 gives 12 per frame, 300 experience and 3000 gold in all. On reaching the
     * threshold, experience is reset to 0 and grade rises, up to 9, with initStats.
     */
    void drawReward(Graphics graphics) {
        if (rewardReady) {
            gainPerTick = rewardExp[sceneSlot] / 25;
            if (rewardTicks < 25) {
                rewardTicks++;
                hero.exp += gainPerTick;
                if (hero.exp >= hero.levelThresholds[hero.grade]) {
                    hero.exp = 0;
                    if (hero.grade < 9) {
                        hero.grade++;
                        hero.initStats();
                    }
                }
                hero.gold += gainPerTick * 10;
            }
        }
        // The first three statusText entries are reused for the reward panel; fillStatusText
        // refills them before the status panel is shown again.
        statusText[0] = hero.exp + "/" + hero.levelThresholds[hero.grade];
        statusText[1] = hero.gold + "";
        statusText[2] = General.rankNames[hero.grade];
        graphics.setClip(0, 0, 320, 240);
        drawPanelBackground(graphics);
        for (int i = 0; i < 3; i++) {
            graphics.setColor(16776192);
            graphics.drawString(rewardLabels[i], 40, 30 + i * 25, 20);
            graphics.drawString(statusText[i], textX + 83, 32 + i * 25, 20);
            drawLine2(
                    graphics,
                    textX + 81,
                    52 + i * 25,
                    textX + 81 + 88,
                    52 + i * 25);
        }
        graphics.setClip(0, 0, 320, 240);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16776192);
        graphics.drawString("\u83b7\u5f97\u5956\u52b1\uff1a", textX + 12, (textY + 110), 20);
        graphics.drawString("\u7ecf\u9a8c+" + rewardExp[sceneSlot], textX + 25 + 2, (textY + 130), 20);
        graphics.drawString("\u91d1\u5e01+" + rewardExp[sceneSlot] * 10, textX + 25 + 2, (textY + 150), 20);
    }

    /**
     * Black screen with a one-pixel frame and a filled panel inside it, used behind every text
     * page.
     */
    void drawPanelBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(11317176);
        graphics.drawRect(1, 1, 317, 238);
        graphics.setColor(200984);
        graphics.fillRect(2, 2, 316, 237);
    }
}
