/*
 * A full-screen 320x240 canvas that runs the game loop. A background thread calls updateState,
 * then repaint and serviceRepaints, about every 80 ms, while paint draws according to gameState:
 * intro splash, menu, BattleScene gameplay or pause. Key events become bit flags: key holds the
 * flag of the latest press for one frame, and pressedKeys holds the flags of keys still down.
 * setGameState and setMenuState first run prepareState or initMenuState to load images or text for
 * the target state, then store it. Hiding the canvas pauses, and any key press resumes the saved
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable, Constants {

   static final byte STATE_NONE = -1;
   static final byte STATE_INTRO = 0;
   static final byte STATE_MENU = 2;
   static final byte STATE_GAME = 3;
   static final byte STATE_PAUSED = 4;
   static final byte STATE_EXIT = 5;
   static final byte MENU_MAIN = 0;
   static final byte MENU_LEVEL = 2;
   static final byte MENU_HELP = 3;
   static final byte MENU_ABOUT = 4;
   /**
    * Holds a STATE_ value; changed through setGameState except when a pause ends, where it is
    * assigned directly.
    */
   static byte gameState;
   static byte menuState;
   static int deltaTime = 0;
   /**
    * Flag of the most recent press; cleared when wasKeyPressed matches it, at the end of each
    * updateState, and on any key release.
    */
   public static int key;
   /**
    * Bitwise OR of the flags of keys currently down; keyPressed sets a bit and keyReleased clears
    * it.
    */
   public static int pressedKeys;
   /**
    * While true, run keeps looping; once false the loop ends and exitGame is called.
    */
   static boolean running;
   static int scrollLimit = 300;
   public static Font fontLocal = Font.getFont(0, 0, 8);
   BattleScene scene = new BattleScene();
   /**
    * Pages read by drawFadeTransition; pages 3 to 5 are scrolled horizontally, so they need to be
    * wider than 320.
    */
   static Image[] wordPages = new Image[7];
   int currentWordPageIndex;
   boolean isIntroEnd = false;
   /**
    * Alpha of the black overlay, kept within 0..255 and moved in steps of 10.
    */
   int fadeAlpha = 255;
   /**
    * True while the overlay is growing more opaque; false while it is clearing to reveal the page.
    */
   boolean fadingIn;
   int scrollX;
   int textCursorLine;
   int pageCnt;
   /**
    * Index of the help page on screen, kept within 0..pageCnt-1.
    */
   int textCursorCol;
   String[] sp;
   static String helpText = "\u6e38\u620f\u7b80\u4ecb\uff1a\n\u4e00\u6b3e\u4ee5\u300a\u4e09\u56fd\u6f14\u4e49\u300b\u4e3a\u80cc\u666f\u7684\u4e09\u56fd\u9898\u6750\u6e38\u620f\uff0c\u5267\u60c5\u7d27\u51d1\u8fde\u8d2f\uff0c\u53ef\u4ee5\u8ba9\u4f60\u878d\u5165\u5176\u4e2d\uff0c\u4f53\u9a8c\u9a70\u9a8b\u6c99\u573a\u7684\u5feb\u611f\uff0c\u7edf\u4e00\u4e09\u56fd\u7684\u6210\u5c31\u3002\u4e00\u5207\u5c3d\u5728\u300a\u4e09\u56fd\u98ce\u4e91\u300b\u3002\n\u6309\u952e\u63a7\u5236\uff1a\n\u5de6\u8f6f\u952e\uff1a\u5f39\u51fa\u83dc\u5355\u3002\n2468\u952e\uff1a\u4e0a\u4e0b\u5de6\u53f3\u79fb\u52a8\u3002\n1 3 \u952e\uff1a \u5de6 \u53f3 \u8df3\u8dc3\u3002\n5\u952e\uff1a\u666e\u901a\u653b\u51fb,\u4e0eNPC\u5bf9\u8bdd\u3002\n9\u952e\uff1a\u5fc5\u6740\u653b\u51fb\u3002";
   /**
    * Wrap width in pixels passed to GameUtil.splitText for the help text.
    */
   int goffsetX = 280;
   int pageLines;
   /**
    * Row of BattleScene.saveRecords picked on the level-select screen.
    */
   static int levelIndex;
   static boolean fuelAvailable = true;
   int iFrame = 0;
   int tick = 0;
   int subTick = 0;
   boolean scrollingNext;
   boolean scrollingPrevious;
   /**
    * Horizontal shift of the menu item during a scroll, moved 30 per frame by drawMainMenu.
    */
   int offset;
   static int menuIndex;
   String[] menuItems = new String[]{"\u521d\u51fa\u8305\u5e90", "\u6218\u6597\u5e2e\u52a9", "\u6218\u6597\u5173\u4e8e", "\u5378\u7532\u5f52\u7530"};
   int animCounter;
   int wfrm;
   static String[] headers = new String[]{"", "\u9009\u62e9\u5173\u5361", "\u97f3\u91cf\u8bbe\u7f6e", "\u5e2e\u52a9\u4fe1\u606f", "\u5173\u4e8e\u4fe1\u606f"};
   static Alert bugAlert;
   /**
    * State to return to when a pause ends.
    */
   static byte previousState;
   /**
    * run skips updating and painting in any pass where both this and paintPending are true.
    */
   boolean frameReady;
   boolean paintPending;
   static Image imgisno;
   static Image img0;
   static Image img00;
   static Image img1;
   static String[] sInfoLegalRoll = new String[]{"公司简称：", "示例工作室", "电话：", "000-00000000-0000", "客服邮箱：", "support@mail.example"};

    /**
     * 设置游戏的运行状态
     *
     * @param isRunning 是否运行
     */
    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public MainCanvas() {
        running = true;
        BattleScene.createHero();
        SaveManager.init("xunyang");
        setFullScreenMode(true);
        new Thread(this).start();
        // 初始黑屏界面中的切换画面
        setGameState(STATE_INTRO);
    }

    /**
     * Each frame starts with a black screen, a one-pixel light frame and a dark fill inside it,
     * before the state-specific drawing.
     */
    protected void paint(Graphics g) {
        //cls, 清屏
        g.setColor(0x0);
        g.setFont(fontLocal);

        g.setColor(0x0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xACAFB8);
        g.drawRect(1, 1, 317, 238);
        g.setColor(0x031118);
        g.fillRect(2, 2, 316, 237);

        switch (gameState) {
            case STATE_INTRO:
                drawSplash(g);
                // Runs after drawSplash, so the splash timing is counted in painted frames through
                // wfrm.
                checkSplashDone();
                break;
            case STATE_MENU:
                drawMenuState(g);
                break;
            case STATE_GAME:
                // 游戏绘制工作
                scene.paintState(g);
                break;
            case STATE_PAUSED:
                g.setClip(0, 0, 320, 240);
                g.setColor(0x0);
                g.fillRect(0, 0, 320, 240);
                g.setColor(0xFFFC00);
                g.drawString("暂停中，按任意键继续",
                        160,
                        120,
                        Graphics.HCENTER | Graphics.TOP);
                break;
            case STATE_EXIT:
                // Exit state is not kept; it is switched straight to the game state.
                setGameState(STATE_GAME);
                break;
            default:
                break;
        }
    }

    /**
     * 绘制黑色半透明遮罩，并推进淡入淡出与横向滚动
     */
    void drawFadeTransition(Graphics g, int drawX, int drawY, int width, int height) {
        // Builds a width*height ARGB buffer in which every pixel is black with alpha fadeAlpha,
        // then draws it with alpha blending over the region.
        int[] rgb = new int[width * height];


        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (fadeAlpha << 24) | 0;
        }
        g.drawRGB(rgb, 0, width, drawX, drawY, width, height, true);

        // Darkening phase. From 0, alpha reaches 260 after 26 frames and is clamped to 255; the
        // next page is then chosen with scroll reset. Once the index is 7, only isIntroEnd is set.
        if (fadingIn) {
            if (currentWordPageIndex != 7) {
                fadeAlpha += 10;
                if (fadeAlpha >= 255) {
                    fadingIn = false;
                    fadeAlpha = 255;
                    if (currentWordPageIndex < 7) {
                        currentWordPageIndex++;
                        scrollX = 0;
                    }
                }
            } else {
                isIntroEnd = true;
            }
        } else {
            // Clearing phase. From 255, alpha reaches -5 after 26 frames and is clamped to 0.
            // Pages 3, 4 and 5 then scroll before darkening again; other pages start darkening at
            // once.
            fadeAlpha -= 10;
            if (fadeAlpha <= 0) {
                if ((currentWordPageIndex != 3) && (currentWordPageIndex != 4) && (currentWordPageIndex != 5)) {
                    fadingIn = true;
                } else {
                    // Scrolls 10 px per frame until the right edge of the page meets the screen
                    // edge; a 480-wide page stops at 160 after 16 frames.
                    scrollX += 10;
                    if (scrollX >= wordPages[currentWordPageIndex].getWidth() - 320) {
                        scrollX = wordPages[currentWordPageIndex].getWidth() - 320;
                        fadingIn = true;
                    }
                }
                fadeAlpha = 0;
            }
        }
    }

    static void resetState() {
    }


    void drawAboutScreen(Graphics g) {

        drawHeader(g, MENU_ABOUT);

        // Rows start at y 65 and are 20 px apart, centred on x 160.
        int stringY = 40 + 25;

        g.setColor(0xFFFFFF);

        for (int i = 0; i < sInfoLegalRoll.length; i++) {
            g.drawString(sInfoLegalRoll[i], 160, stringY + (i * 20), Graphics.HCENTER | Graphics.TOP);
        }
        // Style 2 puts the lower half of the image in the bottom-right corner.
        drawHalfImage(g, 2, imgisno);
    }

    /**
     * 绘制显示游戏的帮助信息
     *
     * @param g 画布
     */
    void drawHelpScreen(Graphics g) {

        drawHeader(g, MENU_HELP);
        int pos_x = 25, pos_y = 40 + 10;
        int h = fontLocal.getHeight();
        g.setColor(0xffffff);
        // Shows the lines of page textCursorCol only. With 23 lines and 10 per page, page 2 draws
        // indices 20 to 22 and skips the rest.
        for (int i = 0; i < pageLines; i++) {
            if (i + textCursorCol * pageLines <= sp.length - 1) {
                g.drawString(sp[i + textCursorCol * pageLines], pos_x, pos_y + i * h, Graphics.LEFT | Graphics.TOP);
            }
        }
        drawHalfImage(g, 2, imgisno);
    }

    /**
     * 关于界面的按键处理
     */
    void handleAboutKeys() {
        if (!wasKeyPressed(4096) && wasKeyPressed(16)) {
        }
        // Flag 8192 (key code -7) returns to the main menu.
        if (wasKeyPressed(8192)) {
            setMenuState(MENU_MAIN);
        }
        if (wasKeyPressed(8)) {
        }
        if (wasKeyPressed(4)) {
        }
        if (wasKeyPressed(1)) {
        }
        if (wasKeyPressed(2)) {
        }
    }

    /**
     * 处理按键在游戏中帮助信息的翻页
     */
    void handleHelpKeys() {
        if (!wasKeyPressed(4096) && wasKeyPressed(16)) {
        }
        if (wasKeyPressed(8192)) {
            setMenuState(MENU_MAIN);
        }
        if (wasKeyPressed(8)) {
        }
        if (wasKeyPressed(4)) {
        }
        if (wasKeyPressed(1)) {

            // Flag 1 (up) goes back a page, stopping at the first.
            textCursorCol = textCursorCol != 0 ? --textCursorCol : 0;
        }
        if (wasKeyPressed(2)) {

            // Flag 2 (down) goes forward a page, stopping at pageCnt-1.
            textCursorCol = textCursorCol != pageCnt - 1 ? ++textCursorCol : pageCnt - 1;
        }
    }

    /**
     * 按当前菜单状态绘制对应界面
     */
    void drawMenuState(Graphics g) {
        {
            // Literal values 2 and 3 pick the help and about screens here, as in handleStateKeys
            // and initMenuState; the MENU_HELP and MENU_ABOUT constants are used as header indices
            // in drawHeader.
            switch (menuState) {
                case MENU_MAIN:
                    drawTitle(g);
                    break;
                case 2:
                    drawHelpScreen(g);
                    break;
                case 3:
                    drawAboutScreen(g);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 在状态为SELECT_MENU的时候处理按键
     */
    void handleLevelSelectKeys() {
        // Confirm needs loaded save records. The key looked up is the first column of the chosen
        // record plus "game", and the game starts only if SaveManager has it. Setting
        // statInitFlags[1] makes prepareState choose BattleScene.STATE_LOADING.
        if ((wasKeyPressed(4096) || wasKeyPressed(16)) && BattleScene.saveRecords != null) {
            String levSTR = BattleScene.saveRecords[levelIndex][0];
            fuelAvailable = true;
            fuelAvailable = SaveManager.hasRecord(levSTR + "game");
            if (fuelAvailable) {
                Actor.statInitFlags[1] = true;
                setGameState(STATE_GAME);
            }
        }
        // 返回上一级菜单中
        if (wasKeyPressed(8192)) {
            setMenuState(MENU_MAIN);
            fuelAvailable = true;
        }
        if (wasKeyPressed(8)) {
        }
        if (wasKeyPressed(4)) {
        }
        if (wasKeyPressed(1)) {
            // Up moves to the previous record, stopping at 0.
            levelIndex = levelIndex != 0 ? --levelIndex : 0;
            fuelAvailable = true;
        }
        if (wasKeyPressed(2) && BattleScene.saveRecords != null) {
            // Down moves to the next record, stopping at the last row.
            levelIndex = levelIndex != BattleScene.saveRecords.length - 1 ? ++levelIndex : BattleScene.saveRecords.length - 1;
            fuelAvailable = true;
        }
    }

    void drawTitle(Graphics g) {
        if (iFrame < 10) {
            iFrame++;
        } else {
            iFrame = 0;
        }
        g.drawImage(img00, 160, 0, Graphics.HCENTER | Graphics.TOP);
        drawMainMenu(g, 6);
    }

    /**
     * 绘制主菜单当前选项及两侧闪烁的箭头
     *
     * @param g
     */
    private void drawMainMenu(Graphics g, int itemsNum) {
        int t = 0;
        try {
            int centerX = 160;
            int scrollDistance = 174;

            // 选项滚动切换
            if (scrollingNext) {
                // A scroll ends when offset is a multiple of 174. With steps of 30 the first such
                // value is -870, so a scroll lasts 29 frames. The index then wraps from itemsNum-1
                // to 0.
                offset -= 30;
                if (offset % scrollDistance == 0) {
                    scrollingNext = false;
                    offset = 0;
                    menuIndex = menuIndex != itemsNum - 1 ? ++menuIndex : (0);
                }
            }
            if (scrollingPrevious) {
                // Mirror of the forward scroll: 29 frames up to +870, then the index wraps from 0
                // to itemsNum-1.
                offset += 30;
                if (offset % scrollDistance == 0) {
                    scrollingPrevious = false;
                    offset = 0;
                    menuIndex = menuIndex != (0) ? --menuIndex : itemsNum - 1;
                }
            }

            //绘制文字
            g.setClip(centerX - 50, 190, 100, 50);
            g.setColor(0xFFFC00);
            g.drawString(menuItems[menuIndex], 160, 200, Graphics.HCENTER | Graphics.TOP);

            g.setClip(0, 0, 320, 240);
            // The counter runs 1..9 then 0, so the arrows show on 4 frames of every 10 and blink.
            if (cycleAnimCounter(10) > 5) {
                g.setClip(0, 0, 320, 240);
                GameUtil.drawArrow(g, centerX - 40, 205, 2, 0xffffff);
                GameUtil.drawArrow(g, centerX + 40, 205, 3, 0xffffff);
            }
        } catch (Exception e) {
            System.out.println("pictureDraw================" + e + "debug=  " + t);
        }
    }


    /**
     * Increments, then resets to 0 on reaching cycleLength, so the value returned stays within
     * 0..cycleLength-1.
     */
    int cycleAnimCounter(int cycleLength) {
        animCounter++;
        if (animCounter % cycleLength == 0) {
            animCounter = 0;
        }
        return animCounter;
    }

    // 这里就是处理按键
    private void handleStateKeys() {

        // Same value-to-screen mapping as drawMenuState, so keys always go to the screen on
        // display.
        switch (menuState) {
            case MENU_MAIN:
                handleMainMenuKeys();
                break;
            case 2:
                handleHelpKeys();
                break;
            case 3:
                handleAboutKeys();
                break;
            default:
                break;
        }
    }

    void handleMainMenuKeys() {
        // 处理“选择”键的情况
        if (wasKeyPressed(4096) || wasKeyPressed(16)) {
            switch (menuIndex) {
                case 0:
                    setGameState(STATE_GAME);
                    break;
                case 1:
                    setMenuState((byte) 2);
                    break;
                case 2:
                    setMenuState((byte) 3);
                    break;
                case 3:
                    AppControl.handler.quit(FightMidlet.instance);
                    break;
                default:
                    break;
            }
        }
        // 切换到上一项
        if (wasKeyPressed(8)) {
            // Flag 8 steps back and flag 4 steps forward, wrapping across the four items 0..3.
            menuIndex = (menuIndex) != 0 ? --menuIndex : 3;
        }
        // 切换到下一项
        if (wasKeyPressed(4)) {
            menuIndex = (menuIndex) != 3 ? ++menuIndex : 0;
        }
    }

    /**
     * 总函数:负责每一次的刷新处理按键
     */
    void updateState() {
        // Input is handled per state, then key is cleared so that a press acts in one frame only.
        switch (gameState) {
            case STATE_MENU:
                handleStateKeys();
                break;
            case STATE_GAME:
                scene.handleInput();
                // BattleScene raises pendingInput to ask for a return to the menu; it is lowered
                // here after the switch.
                if (scene.pendingInput) {
                    setGameState(STATE_MENU);
                    scene.pendingInput = false;
                }
                break;
            case STATE_PAUSED:
                // wasKeyPressed(0) is true only when no key was pressed, so the negation resumes
                // on any press. The resume bypasses prepareState and reloads nothing.
                if (!wasKeyPressed(0)) {
                    gameState = previousState;
                }
                break;
            default:
                break;
        }
        // 清除本帧的按键
        key = 0;
    }

    /**
     * 更新游戏的需要重要进行跳转的状态
     */
    void setGameState(byte iState) {
        // Preparation runs while the old state is still current; for STATE_MENU it also resets the
        // menu to MENU_MAIN.
        prepareState(iState);

        gameState = iState;
        System.out.println("state ===" + gameState);
    }

    /**
     * 设置游戏菜单的相关的内容
     */
    void setMenuState(byte state) {

        // Loads what the menu needs before the state changes, so the first paint of the new menu
        // finds it ready.
        initMenuState(state);
        menuState = state;
        System.out.println("menuState===" + menuState);
    }

    /**
     * 不同的菜单下的相关内容的初始化
     *
     * @param state
     */
    void initMenuState(byte state) {
        try {
            switch (state) {
                case MENU_MAIN:
                    loadTitleImage();
                    break;
                case 2:
                    // Help text is split into lines at goffsetX width. pageCnt is the ceiling of
                    // lines / 10, so 23 lines give 3 pages.
                    pageLines = 10;
                    sp = GameUtil.splitText(helpText, fontLocal, goffsetX, "\n");
                    if (sp.length % pageLines == 0) {
                        pageCnt = sp.length / pageLines;
                    } else {
                        pageCnt = sp.length / pageLines + 1;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("initState" + e);
        }
    }

    private void drawSplash(Graphics g) {
        try {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 320, 240);
            // wfrm is post-incremented, so values 0..25 (26 frames) show img0 and later frames
            // show img1.
            if ((wfrm++) <= 25) {
                g.drawImage(img0, 160, 120, Graphics.HCENTER | Graphics.VCENTER);

            } else {
                g.drawImage(img1, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Exception e) {
            // Builds a modal error Alert with the exception text and stores it in bugAlert.
            showBugAlert(intToString(1), e);
            System.out.println("ex=" + e);
        }
    }

    /**
     * 如果动画已经结拄了，则切换画面到主界面
     */
    private void checkSplashDone() {
        // wfrm reaches 50 on the 50th painted splash frame, which moves to the menu.
        if (wfrm >= (10 * 5)) {
            setGameState(STATE_MENU);
        }

    }

    /**
     * 绘制图片，in过指正的参数类型确定绘制那一部分图片
     *
     * @param g
     * @param style 0/1/2  两部都画      上部画      下部画
     * @param im
     */
    static void drawHalfImage(Graphics g, int style, Image im) {
        // Each half is drawn flush with the bottom edge: the top half on the left, the bottom half
        // on the right. For a 60x40 image both halves are 20 high at y 220, and the right one
        // starts at x 260.
        switch (style) {
            case 0:
                GameUtil.drawRegion(g, 0, 0, im.getWidth(), im.getHeight() >> 1, 0, 240 - (im.getHeight() >> 1), 0, im);
                GameUtil.drawRegion(g, 0, im.getHeight() >> 1, im.getWidth(), im.getHeight() >> 1, 320 - im.getWidth(), 240 - (im.getHeight() >> 1), 0, im);
                break;
            case 1:
                GameUtil.drawRegion(g, 0, 0, im.getWidth(), im.getHeight() >> 1, 0, 240 - (im.getHeight() >> 1), 0, im);
                break;
            case 2:
                GameUtil.drawRegion(g, 0, im.getHeight() >> 1, im.getWidth(), im.getHeight() >> 1, 320 - im.getWidth(), 240 - (im.getHeight() >> 1), 0, im);
                break;
            default:
                break;
        }
    }

    /**
     * 页边标头设置
     *
     * @param g
     * @param headerIndex
     */
    static void drawHeader(Graphics g, int headerIndex) {
        g.setClip(0, 0, 320, 240);
        // setColor ignores the top byte, so this draws in 0xFFFC00, the menu text colour.
        g.setColor(0x0FFFFC00);
        g.drawString(headers[headerIndex],
                160,
                20,
                Graphics.HCENTER | Graphics.TOP);
    }

    static String intToString(int i) {
        return "" + i;
    }

    static void showBugAlert(String where, Throwable ex) {
        bugAlert = new Alert("BUG报告", "调试信息:" + (ex != null ? ex.toString() : "") + "错误来源" + where, null, AlertType.ERROR);
        bugAlert.setTimeout(Alert.FOREVER);
    }

    void prepareState(byte iState) {

        try {
            switch (iState) {
                case STATE_INTRO:
                    loadSplashImages();
                    break;
                case STATE_MENU:
                    setMenuState(MENU_MAIN);
                    break;
                case STATE_GAME:
                    // statInitFlags[1] chooses between loading a saved game and the barrier-select
                    // screen.
                    if (Actor.statInitFlags[1] == true) {
                        scene.setGameState(BattleScene.STATE_LOADING);
                    } else {
                        scene.setGameState(BattleScene.STATE_SELECT_BARRIER);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("initState" + e);
        }
    }


    /**
     * 按键按下：记录本帧按键，并加入按住状态
     *
     * @param keyCode
     */
    protected void keyPressed(int keyCode) {
        try {
            // Exceptions from the mapping are swallowed, so an unhandled key has no effect.
            int code = keyCodeToFlag(keyCode);
            key = code;
            pressedKeys |= code;
        } catch (Exception e) {
        }
    }

    /**
     * Explicit codes are tested first, then game actions; the first match wins, so 'g' always
     * yields 16. Directions use 1 up, 2 down, 4 left, 8 right, and 16 is fire. Any code with no
     * match gives 0.
     */
    public final int keyCodeToFlag(int keyCode) {
        if (keyCode == 'g') {
            return 16;
        }
        if (keyCode == '0') {
            return 32;
        }
        if (keyCode == -6 || keyCode == 'g' || keyCode == -5) {
            return 4096;
        }
        if (keyCode == -7) {
            return 8192;
        }
        if (keyCode == 't' || keyCode == -1) {
            return 1;
        }
        if (keyCode == 'b' || keyCode == -2) {
            return 2;
        }
        if (keyCode == 'f' || keyCode == -3) {
            return 4;
        }
        if (keyCode == 'h' || keyCode == -4) {
            return 8;
        }
        if (keyCode == 'r') {
            return 64;
        }
        if (keyCode == 'y') {
            return 128;
        }
        if (keyCode == 'v') {
            return 256;
        }
        if (keyCode == 'n') {
            return 512;
        }
        if (keyCode == 'u') {
            return 1024;
        }
        if (keyCode == 'j') {
            return 2048;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                return 1;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 8;
            case Canvas.DOWN:
                return 2;
            case Canvas.FIRE:
                return 16;
            default:
                return 0;
        }
    }

    // 按照按键的来判断
    public static boolean wasKeyPressed(int mask) {
        // Tests for equality, not a shared bit, and consumes the press on a match, so only the
        // first matching check in a frame sees it. A mask of 0 matches when no key is pending.
        if (key == mask) {
            key = 0;
            return true;
        }
        return false;
    }

    public static boolean isKeyHeld(int mask) {
        // Unlike wasKeyPressed, this is a bit test on the held set and consumes nothing.
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
        try {
            int code = keyCodeToFlag(keyCode);
            // Releasing any key also clears key, so a press released before the next updateState
            // is never seen by wasKeyPressed.
            pressedKeys &= ~code;
            key = 0;
        } catch (Exception e) {
        }
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
        // previousState is saved only when not already paused, so repeated hides keep the state to
        // return to.
        if (gameState != STATE_PAUSED) {
            previousState = gameState;
            setGameState(STATE_PAUSED);
        }
    }

    private void exitGame() {

        FightMidlet.quitGame();

    }

    public void run() {
        while (running) {
            if (frameReady && paintPending) {
                // 两个标志都置位时本轮不做更新
            } else {
                try {
                    // Frames are paced to at least 80 ms: a frame that takes 30 ms sleeps 50 ms,
                    // and one over 80 ms sleeps only 1 ms.
                    long startTime = System.currentTimeMillis();
                    updateState();
                    repaint();
                    serviceRepaints();
                    long elapsed = System.currentTimeMillis() - startTime;
                    Thread.yield();
                    // 每帧至少 80 毫秒
                    if (elapsed < 80L) {
                        Thread.sleep(80L - elapsed);
                    } else {
                        Thread.sleep(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                frameReady = true;
            }
        }
        exitGame();
    }


    /**
     * 载入启动画面与提示图片
     */
    static void loadSplashImages() {
        // imgisno is loaded with the intro images and is later drawn by the help and about
        // screens.
        imgisno = GameUtil.loadImage("/isNo");
        img0 = GameUtil.loadImage("/logo0");
        img1 = GameUtil.loadImage("/logo1");
    }

    void loadTitleImage() {
        // The title image is loaded each time the main menu is entered; releaseTitleImage drops it
        // and asks for garbage collection.
        img00 = GameUtil.loadImage("/N");

    }

    void releaseTitleImage() {
        img00 = null;
        System.gc();
    }
}
