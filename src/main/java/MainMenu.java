/*
 * Drives the game's title menu as a small state machine inside one screen object. subState picks
 * which panel paint draws and which branch handleKey runs, while cursor, option and dialogState
 * hold the selection within that panel. The constructor loads images and starts the intro track;
 * update only ticks an animation counter. paint draws the background and the current panel and
 * then re-enables input, and handleKey acts on at most one key before the next paint. Save slots
 * are read straight from stored records named game_data1_0 and game_data1_1, and leaving the menu
 * goes through game.changeState or the MIDlet's destroyApp.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Each sub-state gives the same three selection fields its own meaning, so most exits back to the
 * main menu reset option (and often dialogState) to 0; the next panel opened then starts on its
 * first entry or page.
 */
public class MainMenu extends GameScreen
{
    // ---- Sub-state constants ----
    private final short mainMenuState = 0;
    /**
     * Entered from main-menu entry 1, and from the new-game confirmation's back key when the
     * chosen slot had no save.
     */
    private final short slotSelectState = 1;
    /**
     * Entered from main-menu entry 3; paint draws this panel's title with the same strip clip as
     * that entry.
     */
    private final short settingsState = 2;
    /**
     * Entered from main-menu entry 4.
     */
    private final short helpState = 3;
    /**
     * Entered from main-menu entry 5.
     */
    private final short publisherState = 4;
    private final short rankingState = 5;
    /**
     * Entered from main-menu entry 6.
     */
    private final short quitConfirmState = 6;
    /**
     * The values match the sub-state numbers that paint and handleKey switch on; there is no 7 or
     * 8.
     */
    private final short nameEntryState = 9;
    private final short newGameConfirmState = 10;

    // ---- Menu state ----
    private int subState;
    /**
     * Cleared by every key that gets handled and set again at the end of paint, so at most one
     * key takes effect per drawn frame; a key that arrives before the next frame is dropped.
     */
    private boolean inputEnabled;
    /**
     * In the main menu this is the highlighted entry, 0 to 6 with wrap-around. In the slot dialogs
     * it is the yes/no choice: 0 for the left button and 1 for the right.
     */
    private int cursor;
    /**
     * Its meaning depends on subState: the slot (0 or 1) in slot selection, the settings row, the
     * help topic 0 to 4, the publisher page 0 or 1, or the ranking panel mode 0 to 3.
     */
    private int option;
    /**
     * In slot selection it picks the overlay: 0 for the slot list, other values for confirmations
     * and notices. In help, 0 is the topic list and 1 to 5 is the open topic. In rankings it is
     * the 0/1 choice of button or tab.
     */
    private int dialogState;
    /**
     * Ticked by update; paint reads only whether it is odd or even.
     */
    private int animFrame;

    // Menu background (menu_back_0/1/2/3.png)
    private Image[] backImages = new Image[4];
    // Menu UI elements
    private Image[] menuImages = new Image[9];

    // Reference to main game canvas
    private GameCanvas game;

    // True if the selected slot had no save data
    boolean noSaveData;

    // Promotion screen (shown on quit confirm)
    private boolean promoShown;
    /**
     * Loaded only at the moment back is pressed in the quit confirmation, just after promoShown is
     * set.
     */
    private Image promoImage;

    // Menu item labels (help page listing)
    static final String[] menuTitles = {
        "\u6E38\u620F\u8BF4\u660E",   // 游戏说明
        "\u952E\u76D8\u64CD\u4F5C",   // 键盘操作
        "\u6280\u80FD\u8BF4\u660E",   // 技能说明
        "\u5236\u4F5C\u8BF4\u660E",   // 制作说明
        "\u5B88\u57CE\u6218\u4E89"
    }; // 守城战争

    /**
     * Constructor - receives the main game canvas reference
     */
    public MainMenu(GameCanvas g)
    {
        // game must be assigned first because loadResources uses it for loadStage, image loading
        // and sound.
        game = g;
        // Together with the four increments in loadResources, this advances game.loadStage by five
        // steps in all while the menu is built.
        game.loadStage++;
        loadResources();
    }

    /**
     * Load all menu resources
     */
    void loadResources()
    {
        // Each load starts on the main menu list. cursor, option and dialogState are not reset
        // here, so they keep whatever values they already hold.
        subState = mainMenuState;
        game.loadStage++;

        // Any exception from the four loads is caught here. Entries not yet assigned stay null,
        // and loading carries on with the menu strip.
        try
        {
            backImages[0] = Image.createImage("/image/intro/menu_back_0.png");
            backImages[1] = Image.createImage("/image/intro/menu_back_1.png");
            backImages[2] = Image.createImage("/image/intro/menu_back_2.png");
            backImages[3] = Image.createImage("/image/intro/menu_back_3.png");
        }
        catch (Exception e) {}

        game.loadStage++;

        // Fills the nine-slot menuImages array for indices 0 through 8. paint uses 0 as the label
        // strip and 1 as the strip drawn over it for the selected entry. It uses 2 as a sheet cut
        // into 9-pixel-wide pieces, 3 or 5 for the sound row depending on soundLevel, and 7 and 8
        // beside the cursor row.
        game.loadImageRange(menuImages, "intro/menu", 0, 8, null);

        game.loadStage++;

        game.loadStage++;

        // Lets the first key count at once, before any paint has run.
        inputEnabled = true;

        // Starts the intro track with true as the second argument; the settings keys later switch
        // to the worldmap track the same way.
        game.soundManager.playTrack("intro",true);
    }

    /**
     * Unload all menu resources
     */
    void releaseResources()
    {
        // Both arrays are set to null afterwards, so paint and handleKey must not run on this
        // instance after release.
        game.releaseImages(menuImages);
        menuImages = null;

        game.releaseImages(backImages);
        backImages = null;
    }

    // ------------------------------------------------------------------------
    //  Per-frame update
    // ------------------------------------------------------------------------

    /**
     * Advance animation frame counter
     */
    void update()
    {
        // animFrame runs from 0 to 9 and wraps. Only its parity is used by paint.
        animFrame++;
        // Wraps after 9, so the counter takes ten values and alternates parity on every update.
        if (animFrame > 9)
        {
            animFrame = 0;
        }
    }

    /**
     * Main paint dispatcher - draws menu based on current sub-state
     */
    void paint(Graphics g)
    {
        // Draw background layers (menu_back_0 through _3)
        GameUtil.drawImage(g, backImages[0], GameConfig.centerX, 0, 1);
        GameUtil.drawImage(g, backImages[1], GameConfig.centerX, 0, 0);
        GameUtil.drawImage(g, backImages[2], GameConfig.centerX, 163, 1);
        GameUtil.drawImage(g, backImages[3], GameConfig.centerX, 163, 0);

        // The background is drawn first on every frame and each panel over it. The quit
        // confirmation then paints the whole screen black, which hides it.
        switch (subState)
        {
        // ==========================================================
        // State 0: Main menu
        // ==========================================================
        case mainMenuState:
            // Seven labels are cut from one strip at 24 pixels per row and stacked 27 pixels
            // apart. Entry i reads source y = i*24 and lands at y = 88 + i*27, so entry 3 comes
            // from source y 72 and is drawn at y 169.
            for (int i = 0; i < 7; i++)
            {
                GameUtil.drawImageClip(g, menuImages[0],
                    GameConfig.centerX - 38, 88 + i * 27, 76, 24, 0, i * 24);
                // The selected entry is drawn again from menuImages[1] with the same clip and
                // position, covering the plain label.
                if (cursor == i)
                {
                    GameUtil.drawImageClip(g, menuImages[1],
                        GameConfig.centerX - 38, 88 + i * 27, 76, 24, 0, i * 24);
                }
            }
            // The two markers sit on the cursor row and move outward by 5 pixels on odd animFrame
            // values. Each update they step between 34 and 39 pixels from the centre.
            GameUtil.drawImage(g, menuImages[7],
                GameConfig.centerX - 34 - (animFrame % 2) * 5, 88 + cursor * 27, 1);
            GameUtil.drawImage(g, menuImages[8],
                GameConfig.centerX + 34 + (animFrame % 2) * 5, 88 + cursor * 27, 0);
            break;

        // ==========================================================
        // State 1: Save slot selection (存档选择)
        // ==========================================================
        case slotSelectState:
            game.drawWindowFrame(g, 176, 178, GameConfig.centerY);
            // dialogState 0 draws the slot list. Every other value replaces it with a single
            // message or yes/no question inside the same window frame.
            if (dialogState == 0)
            {
                GameUtil.drawText(g, "\u8BF7\u9009\u62E9\u4F60\u7684\u5B58\u6863",
                    GameConfig.centerX, GameConfig.centerY - 90 + 17, 2, 0, 0xffffff);
                g.setColor(0x715644);
                g.drawLine(GameConfig.centerX - 88 + 12, GameConfig.centerY - 76 + 27,
                    GameConfig.centerX + 88 - 1 - 12, GameConfig.centerY - 76 + 27);
                g.fillRect(GameConfig.centerX - 88 + 8, GameConfig.centerY - 76 + 27, 3, 3);
                g.fillRect(GameConfig.centerX + 88 - 8 - 3, GameConfig.centerY - 76 + 27, 3, 3);
                g.setColor(0x715644);
                // Each box is a dark rectangle with a lighter one inset by 2 pixels on top,
                // leaving a 2-pixel border. For example, the body is 160x64 outside and 156x60
                // inside.
                g.fillRect(GameConfig.centerX - 88 + 8,
                    GameConfig.centerY - 76 + 49, 160, 64);
                // The tab follows option at 64 pixels per slot. Slot 0's tab starts at centerX -
                // 80 and slot 1's at centerX - 16.
                g.fillRect(GameConfig.centerX - 88 + 8 + option * 64,
                    GameConfig.centerY - 76 + 32, 64, 17);
                g.fillRect(GameConfig.centerX - 88 + 8,
                    GameConfig.centerY - 76 + 105 + 64 / 8, 160, 23);
                g.setColor(0xddcdb9);
                g.fillRect(GameConfig.centerX - 88 + 8 + 1 + 1,
                    GameConfig.centerY - 76 + 49 + 1 + 1, 160 - 4, 60);
                g.fillRect(GameConfig.centerX - 88 + 8 + 1 + 1 + option * 64,
                    GameConfig.centerY - 76 + 32 + 1 + 1, 64 - 2 - 2, 17);
                g.fillRect(GameConfig.centerX - 88 + 8 + 1 + 1,
                    GameConfig.centerY - 76 + 105 + 1 + 1 + 64 / 8, 160 - 4, 23 - 4);
                // The two tab label pieces from windowImages[0] swap between y offsets 35 and 38
                // depending on option. A 12-pixel piece is added beside one of them.
                if (option == 0)
                {
                    GameUtil.drawImageClip(g, game.windowImages[0],
                        GameConfig.centerX - 88 + 13, GameConfig.centerY - 76 + 38, 40, 13, 0, 0);
                    GameUtil.drawImageClip(g, game.windowImages[0],
                        GameConfig.centerX - 88 + 77, GameConfig.centerY - 76 + 35, 40, 13, 0, 13);
                    GameUtil.drawImageClip(g, game.windowImages[0],
                        GameConfig.centerX - 88 + 13 + 42, GameConfig.centerY - 76 + 38, 12, 13, 53, 16);
                }
                else if (option == 1)
                {
                    GameUtil.drawImageClip(g, game.windowImages[0],
                        GameConfig.centerX - 88 + 13, GameConfig.centerY - 76 + 35, 40, 13, 0, 0);
                    GameUtil.drawImageClip(g, game.windowImages[0],
                        GameConfig.centerX - 88 + 77, GameConfig.centerY - 76 + 38, 40, 13, 0, 13);
                    GameUtil.drawImageClip(g, game.windowImages[0],
                        GameConfig.centerX - 88 + 77 + 42, GameConfig.centerY - 76 + 38, 12, 13, 41, 16);
                }
                // Load slot data for display
                byte[] saveData = GameUtil.readBytes("game_data1_" + option);
                // The record for the slot under option is read again on every frame. It counts as
                // a save only when it exists and byte 19 is non-zero. Byte 19 is printed as is,
                // the long at offset 0 is split by 60 into quotient and remainder, and the int at
                // offset 21 is printed with the last label. A long of 125 shows 2 and 5.
                if (saveData != null && saveData[19] != 0)
                {
                    g.setFont(GameUtil.gameFont);
                    GameUtil.drawText(g, "\u7B49\u7EA7 " + saveData[19],
                        GameConfig.centerX, GameConfig.centerY - 76 + 57 + 28 / 2 - 15, 2, 0);
                    GameUtil.drawText(g, "\u7528\u65F6" + GameUtil.readLong(saveData, 0) / 60L +
                        "\u5C0F\u65F6 " + GameUtil.readLong(saveData, 0) % 60L + "\u5206", GameConfig.centerX,
                        GameConfig.centerY - 76 + 57 + 28 - 10, 2, 0);
                    GameUtil.drawText(g, "\u6218\u7EE9" + GameUtil.readInt(saveData,
                        21) + " \u6740\u654C", GameConfig.centerX,
                        GameConfig.centerY - 76 + 57 + 42 - 6, 2, 0);
                }
                else
                {
                    g.setFont(GameUtil.gameFont);
                    GameUtil.drawText(g, "\u65E0\u8BB0\u5F55",
                        GameConfig.centerX, GameConfig.centerY - 76 + 57 + 28 / 2 - 13, 2, 0);
                }
                // The footer label belongs to the # key, which handleKey uses to open the delete
                // confirmation for the current slot.
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 88 + 110, GameConfig.centerY - 76 + 105 + 2 + 10, 14, 13, 54, 41);
                GameUtil.drawText(g, "\u5220\u9664", GameConfig.centerX - 88 + 110 + 15,
                    GameConfig.centerY - 76 + 105 + 2 + 9, 0, 0);
                // This light fill starts 1 pixel higher and is taller than the 59x16 clip drawn
                // next, so it clears the area behind that clip.
                GameUtil.fillRect(g, GameConfig.centerX - 26,
                    GameConfig.centerY - 76 + 129 - 1 + 10, 59, 17 + 1, 0xddcdb9);
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 26, GameConfig.centerY - 76 + 129 + 10, 59, 17 - 1, 40, 0);
            }
            else if (dialogState == 1)
            {
                GameUtil.drawText(g, "\u786E\u5B9A\u8981\u5220\u9664", GameConfig.centerX,
                    GameConfig.centerY - 76 + 46, 2, 0xffffff);
                GameUtil.drawText(g, "\u9009\u62E9\u7684\u5B58\u6863\u5417?",
                    GameConfig.centerX, GameConfig.centerY - 76 + 66, 2, 0xffffff);
                // The highlight box is 52 pixels wide and starts at centerX - 66 + cursor*80.
                // Cursor 0 spans -66 to -14 around the left label at -40; cursor 1 spans +14 to
                // +66 around the right label at +40.
                GameUtil.fillRect(g, GameConfig.centerX - 41 - 25 + cursor * 80,
                    GameConfig.centerY + 13, 52, 20, 0xa71b1e);
                GameUtil.drawText(g, "\u662F", GameConfig.centerX - 40, GameConfig.centerY + 15, 2, 0xffffff);
                GameUtil.drawText(g, "\u5426", GameConfig.centerX + 40, GameConfig.centerY + 15, 2, 0xffffff);
            }
            else if (dialogState == 2)
            {
                GameUtil.drawText(g, "\u65E0\u8BB0\u5F55", GameConfig.centerX, GameConfig.centerY - 20, 2, 0xffffff);
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 12, GameConfig.centerY - 75 + 120 - 2, 24, 11, 64, 15);
            }
            else if (dialogState == 3)
            {
                // The slot number is shown as option + 1, so slot 0 reads as 1.
                GameUtil.drawText(g, "" + (option + 1) +
                    "\u4f60\u8981\u628a\u8d5a\u53bb\u69fd\u7684\u6570\u636e",
                    GameConfig.centerX, GameConfig.centerY - 55, 2, 0xffffff);
                GameUtil.drawWrappedText(g,
                    "   \u683c\u5f0f\u5316\u5417\uff1f\u5982\u679c\u683c\u5f0f\u5316\u7ed3\u675f\uff0c\u624b\u673a\u91cc\u6ca1\u6709\u6570\u636e.",
                    GameConfig.centerX, GameConfig.centerY - 55 + 16, 2, 0xffffff, 15, 16);
                GameUtil.drawText(g, "(\u5ef6\u5409\u5e02\u901a\u8bdd\u8d39\u600e\u52a0)",
                    GameConfig.centerX, GameConfig.centerY - 30 + 48, 2, 0xa71b1e);
                GameUtil.fillRect(g, GameConfig.centerX - 41 - 25 + cursor * 80,
                    GameConfig.centerY - 75 + 118, 52, 20, 0xa71b1e);
                GameUtil.drawText(g, "\u662F", GameConfig.centerX - 40, GameConfig.centerY - 75 + 120, 2, 0xffffff);
                GameUtil.drawText(g, "\u5426", GameConfig.centerX + 40, GameConfig.centerY - 75 + 120, 2, 0xffffff);
            }
            else if (dialogState == 4)
            {
                GameUtil.drawText(g, "" + (option + 1) + "\u8981\u6062\u590d",
                    GameConfig.centerX, GameConfig.centerY - 55, 2, 0xffffff);
                GameUtil.drawWrappedText(g,
                    "   \u8d5a\u6765\u7684\u69fd\u6570\u636e?   \u6062\u590d\u5b8c\u6210\u540e\u683c\u5f0f\u5316\u662f\u7559\u4e0b\u7684\u6570\u636e\u5c06\u4f1a\u5c0f\u65f6.",
                    GameConfig.centerX, GameConfig.centerY - 55 + 16, 2, 0xffffff, 15, 16);
                GameUtil.drawText(g, "(\u5ef6\u5409\u5e02\u901a\u8bdd\u8d39\u589e\u5927)",
                    GameConfig.centerX, GameConfig.centerY - 30 + 48, 2, 0xa71b1e);
                GameUtil.fillRect(g, GameConfig.centerX - 41 - 25 + cursor * 80,
                    GameConfig.centerY - 75 + 118, 52, 20, 0xa71b1e);
                GameUtil.drawText(g, "\u662F", GameConfig.centerX - 40, GameConfig.centerY - 75 + 120, 2, 0xffffff);
                GameUtil.drawText(g, "\u5426", GameConfig.centerX + 40, GameConfig.centerY - 75 + 120, 2, 0xffffff);
            }
            else if (dialogState == 5)
            {
                // State 5 is drawn once and then changed to 8 inside paint, so the next frame
                // shows the state-8 notice. handleKey has no branch for 5 itself.
                dialogState = 8;
                GameUtil.drawText(g, "\u8fde\u63a5\u4e2d", GameConfig.centerX, GameConfig.centerY - 35 + 32, 2, 0xffffff);
            }
            else if (dialogState == 6)
            {
                // States 6 to 9 are notices with the same small confirm piece; OK or back in
                // handleKey closes any of them and shows the list again.
                GameUtil.drawWrappedText(g,
                    "\u6570\u636e\u4ee5\u683c\u5f0f\u5316.\u5176\u4ed6\u6570\u636e\u4e00\u500d\u5220\u9664.",
                    GameConfig.centerX, GameConfig.centerY - 55 + 16, 2, 0xffffff, 11, 16);
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 12, GameConfig.centerY - 75 + 120 - 2, 24, 11, 64, 15);
            }
            else if (dialogState == 7)
            {
                GameUtil.drawWrappedText(g,
                    "\u5b58\u5728\u670d\u52a1\u5668\u4e0a\u7684\u6570\u636e\u5df2\u62f7\u8d1d\u5230\u69fd\u4e2d\u3002.",
                    GameConfig.centerX, GameConfig.centerY - 55 + 16, 2, 0xffffff, 13, 16);
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 12, GameConfig.centerY - 75 + 120 - 2, 24, 11, 64, 15);
            }
            else if (dialogState == 8)
            {
                GameUtil.drawText(g, "\u670d\u52a1\u5668\u4e0a", GameConfig.centerX, GameConfig.centerY - 25, 2, 0xffffff);
                GameUtil.drawText(g, "\u6ca1\u6709\u5b58\u50a8\u6570\u636e.",
                    GameConfig.centerX, GameConfig.centerY - 10, 2, 0xffffff);
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 12, GameConfig.centerY - 75 + 120 - 2, 24, 11, 64, 15);
            }
            else if (dialogState == 9)
            {
                GameUtil.drawText(g, "\u7f51\u7edc\u8fde\u63a5", GameConfig.centerX, GameConfig.centerY - 25, 2, 0xffffff);
                GameUtil.drawText(g, "\u4e0d\u597d\uff0c\u8bf7\u7a0d\u5019",
                    GameConfig.centerX, GameConfig.centerY - 10, 2, 0xffffff);
                GameUtil.drawText(g, "\u518d\u8bd5.", GameConfig.centerX, GameConfig.centerY + 5, 2, 0xffffff);
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 12, GameConfig.centerY - 75 + 120 - 2, 24, 11, 64, 15);
            }
            break;

        // ==========================================================
        // State 2: Settings screen
        // ==========================================================
        case settingsState:
            // Uses strip row 3 (source y 72) in both layers, the same clip as main-menu entry 3 in
            // its selected look.
            GameUtil.drawImageClip(g, menuImages[0],
                GameConfig.centerX - 31, GameConfig.centerY - 71, 76, 24, 0, 72);
            GameUtil.drawImageClip(g, menuImages[1],
                GameConfig.centerX - 31, GameConfig.centerY - 71, 76, 24, 0, 72);
            game.drawWindowFrame(g, 176, 110, GameConfig.centerY + 8 + 20);
            // The sound row label takes the highlight colour only when option is 0.
            GameUtil.drawText(g, "\u58F0\u97F3",
                GameConfig.centerX - 62 + 2, GameConfig.centerY, 0, option == 0 ? 0xF98D00 : 0xffffff);
            g.setColor(0x000000);
            // A black bar with two arrow pieces at its ends, taken from source x 18 and 27 of the
            // 9-pixel-wide sheet and placed 70 pixels apart.
            g.fillRect(GameConfig.centerX - 15, GameConfig.centerY - 1, 79, 16);
            GameUtil.drawImageClip(g, menuImages[2],
                GameConfig.centerX - 15, GameConfig.centerY, 9, 14, 18, 0);
            GameUtil.drawImageClip(g, menuImages[2],
                GameConfig.centerX + 55, GameConfig.centerY, 9, 14, 27, 0);
            // Index 5 is drawn when soundLevel is 0, index 3 for any other level.
            GameUtil.drawImage(g, menuImages[GameConfig.soundLevel == 0 ? 5 : 3],
                GameConfig.centerX + 25, GameConfig.centerY + 2, 2);
            break;

        // ==========================================================
        // State 3: Help pages
        // ==========================================================
        case helpState:
            // Any exception while drawing the help panel is caught and printed. The frame still
            // finishes, and input is re-enabled at the end of paint.
            try
            {
                if (dialogState == 0)
                {
                    // Strip row 4 (source y 96), matching main-menu entry 4.
                    GameUtil.drawImageClip(g, menuImages[0],
                        GameConfig.centerX - 31, GameConfig.centerY - 71, 76, 24, 0, 96);
                    GameUtil.drawImageClip(g, menuImages[1],
                        GameConfig.centerX - 31, GameConfig.centerY - 71, 76, 24, 0, 96);
                    game.drawWindowFrame(g, 160, 130, GameConfig.centerY + 20);
                    // Topics are spaced 20 pixels apart from centerY - 25; the one at option gets
                    // the highlight colour.
                    for (int i = 0; i < menuTitles.length; i++)
                    {
                        GameUtil.drawText(g, menuTitles[i], GameConfig.centerX,
                            GameConfig.centerY - 50 / 2 + i * 20, 2, option == i ? 0xA8191F : 0xffffff);
                    }
                }
                else
                {
                    // An open topic moves the title up 8 pixels and uses a taller frame for the
                    // text pages.
                    GameUtil.drawImageClip(g, menuImages[0],
                        GameConfig.centerX - 31, GameConfig.centerY - 79, 76, 24, 0, 96);
                    GameUtil.drawImageClip(g, menuImages[1],
                        GameConfig.centerX - 31, GameConfig.centerY - 79, 76, 24, 0, 96);
                    game.drawWindowFrame(g, 176, 187, GameConfig.centerY + 40);
                    // dialogState holds the topic number 1 to 5, so the title index is dialogState
                    // - 1.
                    GameUtil.drawText(g, menuTitles[dialogState - 1],
                        GameConfig.centerX, GameConfig.centerY - 42, 2, 0xA8191F);
                    game.infoPanel.draw(g,
                        GameConfig.centerX - 78, GameConfig.centerY - 15 + 10, 0xffffff);
                    GameUtil.drawImageClip(g, menuImages[2],
                        GameConfig.centerX - 32, GameConfig.centerY + 107, 9, 14, 0, 0);
                    GameUtil.drawImageClip(g, menuImages[2],
                        GameConfig.centerX + 22, GameConfig.centerY + 107, 9, 14, 9, 0);
                    // The page is shown 1-based: pageIndex 0 with pageCount 3 reads as 1/3.
                    GameUtil.drawText(g,
                        "" + (game.infoPanel.pageIndex + 1) + "/" + game.infoPanel.pageCount,
                        GameConfig.centerX, GameConfig.centerY + 106, 2, 0xffffff);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;

        // ==========================================================
        // State 4: Publisher info (发行商介绍)
        // ==========================================================
        case publisherState:
            // Strip row 5 (source y 120), drawn 3 pixels left and 2 pixels up from where the other
            // panels place their title.
            GameUtil.drawImageClip(g, menuImages[0],
                GameConfig.centerX - 31 - 3, GameConfig.centerY - 71 - 2, 76, 24, 0, 120);
            GameUtil.drawImageClip(g, menuImages[1],
                GameConfig.centerX - 31 - 3, GameConfig.centerY - 71 - 2, 76, 24, 0, 120);
            game.drawWindowFrame(g, 176, 180, GameConfig.centerY + 40);
            // There are two pages, chosen by option; the counter below shows option + 1 out of 2.
            if (option == 0)
            {
                GameUtil.drawText(g,
                    "\u53D1\u884C\u5546\uFF1A\u793A\u4F8B", GameConfig.centerX, GameConfig.centerY - 5, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u6E38\u620F\u53D1\u884C\u6709",
                    GameConfig.centerX, GameConfig.centerY + 20, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u9650\u516C\u53F8", GameConfig.centerX, GameConfig.centerY + 45, 2, 0xffffff);
            }
            else
            {
                GameUtil.drawText(g,
                    "\u7535\u8BDD\uFF1A000-00000000", GameConfig.centerX, GameConfig.centerY - 10, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u624B\u673A\uFF1A00000000000",
                    GameConfig.centerX, GameConfig.centerY + 15, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u90AE\u7BB1\uFF1Acs@publisher.example", GameConfig.centerX, GameConfig.centerY + 40, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u7F51\u5740\uFF1Awww.publisher.example",
                    GameConfig.centerX, GameConfig.centerY + 65, 2, 0xffffff);
            }
            GameUtil.drawText(g, "" + (option + 1) + "/2", GameConfig.centerX, GameConfig.centerY + 103, 2, 0xffffff);
            GameUtil.drawImageClip(g, menuImages[2],
                GameConfig.centerX - 25, GameConfig.centerY + 103, 9, 14, 18, 0);
            GameUtil.drawImageClip(g, menuImages[2],
                GameConfig.centerX + 15, GameConfig.centerY + 103, 9, 14, 27, 0);
            break;

        // ==========================================================
        // State 5: Rankings / network connection
        // ==========================================================
        case rankingState:
            // option selects the panel: 0 is a yes/no prompt, 1 a one-frame message, 2 a
            // leaderboard with two tabs, and 3 a notice with a confirm piece.
            GameUtil.drawImageClip(g, menuImages[0],
                GameConfig.centerX - 31, GameConfig.centerY - 71, 64, 18, 0, 90);
            GameUtil.drawImageClip(g, menuImages[1],
                GameConfig.centerX - 31, GameConfig.centerY - 71, 64, 18, 0, 90);
            if (option == 0)
            {
                game.drawWindowFrame(g, 176, 110, GameConfig.centerY + 8);
                GameUtil.drawText(g,
                    "\u7F51\u7EDC\u8FDE\u63A5\u65F6", GameConfig.centerX, GameConfig.centerY - 35, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u4F1A\u9644\u52A0\u901A\u8BDD\u8D39",
                    GameConfig.centerX, GameConfig.centerY - 35 + 18, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u786E\u8BA4\u8FDE\u63A5?",
                    GameConfig.centerX, GameConfig.centerY - 35 + 38, 2, 0xffffff);
                // dialogState is the yes/no choice here, with the same 80-pixel step as the slot
                // dialogs.
                GameUtil.fillRect(g, GameConfig.centerX - 41 - 25 + dialogState * 80,
                    GameConfig.centerY - 80 + 108, 52, 20, 0xa71b1e);
                GameUtil.drawText(g, "\u662F", GameConfig.centerX - 40, GameConfig.centerY - 80 + 108 + 2, 2, 0xffffff);
                GameUtil.drawText(g, "\u5426", GameConfig.centerX + 40, GameConfig.centerY - 80 + 108 + 2, 2, 0xffffff);
            }
            else if (option == 1)
            {
                game.drawWindowFrame(g, 176, 110, GameConfig.centerY + 8);
                // Option 1 is drawn for one frame and then switched to 3 inside paint, so the
                // following frame shows the option-3 notice.
                option = 3;
                GameUtil.drawText(g,
                    "\u8FDE\u63A5\u4E2D", GameConfig.centerX, GameConfig.centerY, 2, 0xffffff);
            }
            else if (option == 2)
            {
                game.drawWindowFrame(g, 176, 180, GameConfig.centerY + 40);
                g.setColor(0x715644);
                g.fillRect(GameConfig.centerX - 80, GameConfig.centerY - 76 + 56, 160, 98);
                // The selected tab sits at dialogState*80: 0 for the left tab, 80 pixels across
                // for the right. Its label is drawn black while the other stays white.
                g.fillRect(GameConfig.centerX - 80 + dialogState * 80,
                    GameConfig.centerY - 76 + 36, 80, 20);
                g.setColor(0xddcdb9);
                g.fillRect(GameConfig.centerX - 80 + 1 + 1,
                    GameConfig.centerY - 76 + 56 + 1 + 1, 160 - 4, 98 - 4);
                g.fillRect(GameConfig.centerX - 80 + 1 + 1 + dialogState * 80,
                    GameConfig.centerY - 76 + 36 + 1 + 1, 80 - 2 - 2, 20);
                GameUtil.drawText(g,
                    "\u6740\u654C \u6570", GameConfig.centerX - 40, GameConfig.centerY - 76 + 40, 2,
                    dialogState == 0 ? 0 : 0xffffff);
                GameUtil.drawText(g,
                    "\u6E05\u695A\u65F6\u95F4", GameConfig.centerX + 40, GameConfig.centerY - 76 + 40, 2,
                    dialogState == 1 ? 0 : 0xffffff);
                for (int i = 0; i < 3; i++)
                {
                    GameUtil.fillRect(g, GameConfig.centerX - 80 + 4,
                        GameConfig.centerY - 76 + 65 + i * 30, 30, 20, 0xa71b1e);
                    g.setColor(0x715644);
                    g.drawLine(GameConfig.centerX - 80 + 35,
                        GameConfig.centerY - 76 + 60 + 14 + i * 30, GameConfig.centerX + 80 - 5,
                        GameConfig.centerY - 76 + 60 + 14 + i * 30);
                    GameUtil.drawText(g,
                        "" + (i + 1) + "\u6392\u884C", GameConfig.centerX - 80 + 4 + 15,
                        GameConfig.centerY - 76 + 65 + 2 + i * 30, 2, 0xffffff);
                }
                GameUtil.fillRect(g, GameConfig.centerX - 80 + 1,
                    GameConfig.centerY - 76 + 158, 160 - 2, 38 - 1, 0x715644);
                GameUtil.drawText(g,
                    "\u6211\u7684\u6392\u884C", GameConfig.centerX - 80 + 20,
                    GameConfig.centerY - 76 + 160, 0, 0xffffff);
                GameUtil.fillRect(g, GameConfig.centerX - 6, GameConfig.centerY - 76 + 159, 70, 16, 0xa71b1e);
            }
            else if (option == 3)
            {
                game.drawWindowFrame(g, 176, 110, GameConfig.centerY + 8);
                GameUtil.drawText(g,
                    "\u7F51\u7EDC\u8FDE\u63A5", GameConfig.centerX, GameConfig.centerY - 10, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u4E0D\u597D\uFF0C\u8BF7\u7A0D\u5019",
                    GameConfig.centerX, GameConfig.centerY + 10, 2, 0xffffff);
                GameUtil.drawText(g,
                    "\u518D\u8BD5", GameConfig.centerX, GameConfig.centerY + 30, 2, 0xffffff);
                GameUtil.drawImageClip(g, game.windowImages[0],
                    GameConfig.centerX - 12, GameConfig.centerY + 40 - 2, 24, 11, 64, 15);
            }
            break;

        // ==========================================================
        // State 6: Quit confirmation (退出确认)
        // ==========================================================
        case quitConfirmState:
            // Fills the whole screen black, so nothing of the background shows behind this panel.
            g.setColor(0x000000);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtil.drawText(g, "\u786E\u8BA4\u9000\u51FA", GameConfig.centerX, GameConfig.centerY - 30, 2, 0xdf8b12);
            // The two corner choices sit 5 pixels in from each side and 20 pixels above the bottom
            // edge.
            GameUtil.drawText(g, "\u5426", 5, GameConfig.screenHeight - 20, 0, 0xdf8b12);
            GameUtil.drawText(g, "\u662F", GameConfig.screenWidth - 5, GameConfig.screenHeight - 20, 1, 0xdf8b12);
            // Once promoShown is set, the whole screen is painted again over the confirmation
            // text. promoImage is drawn centred inside a grey ring made from a 150-pixel circle
            // with a black 140-pixel circle over it.
            if (promoShown)
            {
                g.setColor(0x000000);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0x3d3d3d);
                g.fillArc(GameConfig.centerX - 75, GameConfig.centerY - 75, 150, 150, 0, 360);
                g.setColor(0x000000);
                g.fillArc(GameConfig.centerX - 70, GameConfig.centerY - 70, 140, 140, 0, 360);
                GameUtil.drawImage(g, promoImage, GameConfig.centerX, GameConfig.centerY, 3);
                GameUtil.drawText(g,
                    "\u66F4\u591A\u7CBE\u5F69\u6E38\u620F", GameConfig.centerX, GameConfig.centerY - 30, 2, 0xdf8b12);
                GameUtil.drawText(g,
                    "\u5C3D\u5728\u6E38\u620F\u9891\u9053",
                    GameConfig.centerX, GameConfig.centerY - 5, 2, 0xdf8b12);
                GameUtil.drawText(g,
                    "wap.games.example", GameConfig.centerX, GameConfig.centerY + 20, 2, 0xdf8b12);
                GameUtil.drawText(g, "\u786E\u8BA4", 5, GameConfig.screenHeight - 20, 0, 0xdf8b12);
                GameUtil.drawText(g, "\u9000\u51FA", GameConfig.screenWidth - 5, GameConfig.screenHeight - 20, 1, 0xdf8b12);
            }
            break;

        // ==========================================================
        // State 9: Name entry input (输入名字)
        // ==========================================================
        case nameEntryState:
            // Everything here is fixed layout: no field of this menu is read while this panel is
            // drawn.
            game.drawWindowFrame(g, 176, 174, GameConfig.centerY);
            GameUtil.drawText(g,
                "\u8F93\u5165\u540D\u5B57", GameConfig.centerX, GameConfig.centerY - 87 + 11, 2, 0xffffff, 0);
            g.setColor(0x000000);
            g.drawLine(GameConfig.centerX - 88 + 12, GameConfig.centerY - 87 + 27,
                GameConfig.centerX + 88 - 1 - 12, GameConfig.centerY - 87 + 27);
            g.fillRect(GameConfig.centerX - 88 + 8, GameConfig.centerY - 87 + 27, 3, 3);
            g.fillRect(GameConfig.centerX + 88 - 8 - 3, GameConfig.centerY - 87 + 27, 3, 3);
            g.fillRect(GameConfig.centerX - 88 + 9, GameConfig.centerY - 87 + 32, 160 - 2, 106 - 1);
            g.drawLine(GameConfig.centerX - 88 - 1 + 9, GameConfig.centerY - 87 + 1 + 32,
                GameConfig.centerX - 88 - 1 + 9, GameConfig.centerY - 87 - 2 + 32 + 106 - 1);
            g.drawLine(GameConfig.centerX - 88 + 9 + 160 - 2, GameConfig.centerY - 87 + 1 + 32,
                GameConfig.centerX - 88 + 9 + 160 - 2, GameConfig.centerY - 87 - 2 + 32 + 106 - 1);
            g.setColor(0xffffff);
            g.fillRect(GameConfig.centerX - 88 + 11, GameConfig.centerY - 87 + 34, 160 - 6, 106 - 5);
            g.drawLine(GameConfig.centerX - 88 - 1 + 11, GameConfig.centerY - 87 + 1 + 34,
                GameConfig.centerX - 88 - 1 + 11, GameConfig.centerY - 87 - 2 + 34 + 106 - 5);
            g.drawLine(GameConfig.centerX - 88 + 11 + 160 - 6, GameConfig.centerY - 87 + 1 + 34,
                GameConfig.centerX - 88 + 11 + 160 - 6, GameConfig.centerY - 87 - 2 + 34 + 106 - 5);

            String modeLabel = "";
            int inputMode = 3;
            if (inputMode == 0)
            {
                modeLabel = "\u82F1\u5C0F";
            }
            else if (inputMode == 1)
            {
                modeLabel = "\u82F1\u5927";
            }
            else if (inputMode == 2)
            {
                modeLabel = "\u6570\u5B57";
            }
            else if (inputMode == 3)
            {
                modeLabel = "\u62FC\u97F3";
            }

            g.setColor(0x000000);
            g.drawRect(GameConfig.centerX - 25 - 45, GameConfig.centerY - 87 + 56, 33, 19);
            GameUtil.drawText(g, modeLabel, GameConfig.centerX - 25 - 45 + 17,
                GameConfig.centerY - 87 + 56 + 3, 2, 0);
            GameUtil.drawText(g, "\u53EA\u4F7F\u7528",
                GameConfig.centerX, GameConfig.centerY - 87 + 90 + 5, 2, 0);
            GameUtil.drawText(g, "\u524D5\u4E2A",
                GameConfig.centerX, GameConfig.centerY - 87 + 90 + 20, 2, 0);
            // Light patch behind the 24x11 confirm piece of windowImages[0], 3 pixels wider on
            // each side.
            GameUtil.fillRect(g, GameConfig.centerX - 12 - 3,
                GameConfig.centerY - 87 + 148 - 2, 30, 15, 0xddcdb9);
            GameUtil.drawImageClip(g, game.windowImages[0],
                GameConfig.centerX - 12, GameConfig.centerY - 87 + 148 - 2, 24, 11, 64, 15);
            break;

        // ==========================================================
        // State 10: New game confirmation
        // ==========================================================
        case newGameConfirmState:
            // Shows a portrait, GameConfig.playerName and a question. OK starts the game, and back
            // returns to the panel the player came from.
            game.drawPanel(g, 176, 130, GameConfig.centerX, GameConfig.centerY - 65, false);
            g.setColor(0);
            // Two nested outlines, black then light, drawn 2 and 1 pixels outside the portrait
            // position.
            g.drawRect(GameConfig.centerX - 88 + 17 - 2,
                GameConfig.centerY - 87 + 39 - 2, 45, 48);
            g.setColor(0xbfb19f);
            g.drawRect(GameConfig.centerX - 88 + 17 - 1,
                GameConfig.centerY - 87 + 39 - 1, 43, 46);
            // The portrait is requested from game.loadPngImage on every frame this panel is
            // painted.
            GameUtil.drawImage(g, game.loadPngImage("face/c_face"),
                GameConfig.centerX - 88 + 17, GameConfig.centerY - 87 + 39, 0);
            GameUtil.drawText(g,
                "\u540D\u5B57", GameConfig.centerX - 88 + 72, GameConfig.centerY - 87 + 39 + 5, 0, 0xff0000);
            GameUtil.drawText(g, GameConfig.playerName,
                GameConfig.centerX - 88 + 72, GameConfig.centerY - 87 + 39 + 5 + 20, 0, 0xffffff);
            GameUtil.drawText(g,
                "\u786E\u8BA4 \u5F00\u59CB\u6E38\u620F?", GameConfig.centerX, GameConfig.centerY + 10, 2, 0xffffff);
            GameUtil.fillRect(g, GameConfig.centerX - 12 - 3,
                GameConfig.centerY - 87 + 130 - 2, 30, 15, 0xddcdb9);
            GameUtil.drawImageClip(g, game.windowImages[0],
                GameConfig.centerX - 12, GameConfig.centerY - 87 + 130 - 2, 24, 11, 64, 15);
            break;
        }

        // Runs after every branch, including those that changed their own state during paint (slot
        // dialogState 5 and ranking option 1).
        inputEnabled = true;
    }

    /**
     * Process keyboard input and dispatch to appropriate menu state
     */
    void handleKey(int key)
    {
        if (!inputEnabled)
        {
            return;
        }

        // Convert numpad keys to canonical directional codes
        if (key == 53 || key == -6)
        {
            // 53, 50, 56, 52 and 54 are the key codes of digits 5, 2, 8, 4 and 6, mapped onto the
            // directional codes. -6 is folded into -5 as well, so an incoming -6 never reaches the
            // switch unchanged.
            key = -5;  // OK / select
        }
        else if (key == 50)
        {
            key = -1;  // Up
        }
        else if (key == 56)
        {
            key = -2;  // Down
        }
        else if (key == 52)
        {
            key = -3;  // Left
        }
        else if (key == 54)
        {
            key = -4;  // Right
        }

        // Logs the current sub-state for every key that gets past the input gate.
        System.out.println("####GSMainMenu.keyPressed:sub_state = " + subState);

        // Sub-state 9 is drawn by paint but has no case here, so every key is ignored while it is
        // showing.
        switch (subState)
        {
        // State 0: Main menu input
        case mainMenuState:
            if (key == -5)
            {
                // Input is cleared before the action, so any state change made here is drawn
                // before another key counts.
                inputEnabled = false;
                // Entry 0 starts a new game with noSaveData false, so back from the new-game
                // confirmation would go to the main menu. ready is false while changeState(2) runs
                // and true after it returns.
                if (cursor == 0)
                {
                    // New game - set default player name and switch state
                    noSaveData = false;
                    GameConfig.ready = false;
                    GameConfig.playerName = "\u8363\u8F69";
                    game.changeState((short) 2);
                    GameConfig.ready = true;
                }
                else if (cursor == 1)
                {
                    subState = slotSelectState;  // Load game -> slot selection
                }
                else if (cursor == 2)
                {
                    // Entry 2 closes the application through the MIDlet, calling cleanup first and
                    // then destroyApp(true). A MIDletStateChangeException is only printed.
                    Start.instance.cleanup();
                    try
                    {
                        Start.instance.destroyApp(true);
                    }
                    catch (MIDletStateChangeException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (cursor == 3)
                {
                    subState = settingsState;  // Settings
                }
                else if (cursor == 4)
                {
                    subState = helpState;  // Help/Info
                }
                else if (cursor == 5)
                {
                    subState = publisherState;  // Publisher
                }
                else if (cursor == 6)
                {
                    subState = quitConfirmState;  // Quit confirm
                }
            }
            else if (key == -1)
            {
                // Cursor up
                inputEnabled = false;
                // Up wraps from 0 to 6 and down from 6 to 0. For example, cursor 0 plus up gives
                // -1, which becomes 6.
                cursor--;
                if (cursor < 0)
                {
                    cursor = 6;
                }
            }
            else if (key == -2)
            {
                // Cursor down
                inputEnabled = false;
                cursor++;
                if (cursor > 6)
                {
                    cursor = 0;
                }
            }
            break;

        // State 1: Save slot selection
        case slotSelectState:
            if (key == -5)
            {
                inputEnabled = false;
                if (dialogState == 0)
                {
                    // option (0 or 1) becomes the stored slot number and names the record read
                    // next; for example, option 1 reads game_data1_1.
                    game.saveSlot = (byte)option;
                    byte[] saveData = GameUtil.readBytes("game_data1_" + game.saveSlot);
                    // Same emptiness test as the slot preview in paint. Loading only goes ahead
                    // when the record exists and byte 19 is non-zero; otherwise the choice falls
                    // through to the new-game path with noSaveData set.
                    if (saveData != null && saveData[19] != 0)
                    {
                        // For a real save, the slot, player and items are loaded and refresh runs
                        // before the state change, so the next state starts with that data in
                        // place.
                        game.menuController.loadSlot(game.saveSlot);
                        game.menuController.readPlayer(game.saveSlot);
                        game.menuController.readItems(game.saveSlot);
                        game.menuController.refresh();
                        GameConfig.ready = false;
                        // Byte 20 picks the target. Zero runs game.loadData and goes to state 3;
                        // any other value sets game.counter to 1 and goes to state 4. ready is
                        // left false on both paths.
                        if (saveData[20] == 0)
                        {
                            game.loadData();
                            game.changeState((short) 3);
                        }
                        else
                        {
                            game.counter = 1;
                            game.changeState((short) 4);
                        }
                    }
                    else
                    {
                        // An empty slot starts a new game like main-menu entry 0 but sets
                        // noSaveData. Back from the new-game confirmation then returns to this
                        // slot list instead of the main menu.
                        noSaveData = true;
                        GameConfig.ready = false;
                        GameConfig.playerName = "\u8363\u8F69";
                        game.changeState((short) 2);
                        GameConfig.ready = true;
                    }
                }
                else if (dialogState == 1)
                {
                    // Cursor 0 deletes the record for the slot under option and cursor 1 cancels;
                    // both return to the list with the cursor reset to 0.
                    if (cursor == 0)
                    {
                        GameUtil.deleteRecord("game_data1_" + option);
                        cursor = 0;
                        dialogState = 0;
                    }
                    else if (cursor == 1)
                    {
                        cursor = 0;
                        dialogState = 0;
                    }
                }
                else if (dialogState == 2)
                {
                    cursor = 0;
                    dialogState = 0;
                }
                else if (dialogState == 3)
                {
                    // In dialogState 3, OK closes only with cursor 0; in dialogState 4, only with
                    // cursor 1. With the other cursor the dialog stays open.
                    if (cursor == 0)
                    {
                        cursor = 0;
                        dialogState = 0;
                    }
                }
                else if (dialogState == 4)
                {
                    if (cursor == 1)
                    {
                        cursor = 0;
                        dialogState = 0;
                    }
                }
                else if (dialogState == 6 || dialogState == 7 || dialogState == 8 || dialogState == 9)
                {
                    // Any notice closes on OK, and the slot list is shown again.
                    cursor = 0;
                    dialogState = 0;
                }
            }
            else if (key == -3 || key == -4)
            {
                // Left/Right - toggle option
                inputEnabled = false;
                // In the slot list, left and right both flip between the two slots; in the yes/no
                // dialogs they flip the cursor. Other dialog states ignore them apart from
                // consuming the key.
                if (dialogState == 0)
                {
                    option = option == 0 ? 1 : 0;
                }
                else if (dialogState == 1 || dialogState == 3 || dialogState == 4)
                {
                    cursor = cursor == 0 ? 1 : 0;
                }
            }
            else if (key == -8)
            {
                // Back
                inputEnabled = false;
                // Back from the list resets option, so the next panel opened starts at its first
                // entry, and shows the main menu. From any overlay except 5 it only returns to the
                // list.
                if (dialogState == 0)
                {
                    option = 0;
                    subState = mainMenuState;
                }
                else if (dialogState == 1 || dialogState == 2 || dialogState == 3 ||
                         dialogState == 4 || dialogState == 6 || dialogState == 7 ||
                         dialogState == 8 || dialogState == 9)
                {
                    cursor = 0;
                    dialogState = 0;
                }
            }
            else if (key == 42)
            {
                // * key - ignore
            }
            else if (key == 35 && dialogState == 0)
            {
                // # key - delete slot
                inputEnabled = false;
                // The # key opens the delete confirmation only if the record exists, with cursor 1
                // preselected so an immediate OK cancels. Otherwise dialogState 2 shows the
                // empty-slot notice.
                if (GameUtil.recordExists("game_data1_" + option))
                {
                    dialogState = 1;
                    cursor = 1;
                }
                else
                {
                    dialogState = 2;
                }
            }
            break;

        // State 2: Settings input
        case settingsState:
            // OK is rewritten to the right-key code, so OK and right run the same branch.
            if (key == -5)
            {
                key = -4;  // Treat confirm as right press (toggle)
            }
            if (key == -1)
            {
                // Up - nothing
                inputEnabled = false;
            }
            else if (key == -2)
            {
                // Down - nothing
                inputEnabled = false;
            }
            else if (key == -3)
            {
                // Left - change setting
                inputEnabled = false;
                // Option 0 toggles soundLevel between 0 and 2, the same in both directions; any
                // non-zero level becomes 0. Option 1 toggles musicFlag and calls syncMute only
                // when the flag becomes 1. Option 2 steps mapIndex with wrap-around.
                if (option == 0)
                {
                    GameConfig.soundLevel = (byte)(GameConfig.soundLevel == 0 ? 2 : 0);
                    game.soundManager.resumePlayback();
                }
                else if (option == 1)
                {
                    if (GameConfig.musicFlag == 0)
                    {
                        GameConfig.musicFlag = 1;
                        game.soundManager.syncMute();
                    }
                    else
                    {
                        GameConfig.musicFlag = 0;
                    }
                }
                else if (option == 2)
                {
                    GameConfig.mapIndex--;
                    if (GameConfig.mapIndex < 0)
                    {
                        GameConfig.mapIndex = 4;
                    }
                }
                // Every left or right press in settings restarts playback with the worldmap track,
                // whichever row changed.
                game.soundManager.playTrack("worldmap",true);
            }
            else if (key == -4)
            {
                // Right - change setting
                inputEnabled = false;
                if (option == 0)
                {
                    GameConfig.soundLevel = (byte)(GameConfig.soundLevel == 0 ? 2 : 0);
                    game.soundManager.resumePlayback();
                }
                else if (option == 1)
                {
                    if (GameConfig.musicFlag == 0)
                    {
                        GameConfig.musicFlag = 1;
                        game.soundManager.syncMute();
                    }
                    else
                    {
                        GameConfig.musicFlag = 0;
                    }
                }
                else if (option == 2)
                {
                    // Right steps mapIndex up and wraps 4 to 0; left mirrors it and wraps 0 to 4,
                    // so the index stays within 0 to 4.
                    GameConfig.mapIndex++;
                    if (GameConfig.mapIndex > 4)
                    {
                        GameConfig.mapIndex = 0;
                    }
                }
                game.soundManager.playTrack("worldmap",true);
            }
            else if (key == -8)
            {
                // Back
                game.soundManager.playTrack("worldmap",true);
                inputEnabled = false;
                // Back plays the worldmap track, passes 0 to game.handleMenuChoice, and resets
                // option before showing the main menu.
                game.handleMenuChoice(0);
                option = 0;
                subState = mainMenuState;
            }
            break;

        // State 3: Help pages input
        case helpState:
            if (key == -5)
            {
                inputEnabled = false;
                if (dialogState == 0)
                {
                    // Opening a topic stores option + 1 in dialogState and shows
                    // /text/explain_<n>.txt in the info panel. For example, topic 2 loads
                    // explain_3.txt, and paint takes its title from menuTitles[2].
                    dialogState = option + 1;
                    game.infoPanel.showText(
                        game.readResourceText("/text/explain_" + dialogState + ".txt"),
                        false, 147, 18);
                }
                else
                {
                    // Inside a topic, OK advances a page just like the right key.
                    game.infoPanel.pageDown();
                }
            }
            else if (key == -1)
            {
                inputEnabled = false;
                if (dialogState == 0)
                {
                    // Up and down cycle through the five topics 0 to 4, but only while the list is
                    // shown.
                    option--;
                    if (option < 0)
                    {
                        option = 4;
                    }
                }
            }
            else if (key == -2)
            {
                inputEnabled = false;
                if (dialogState == 0)
                {
                    option++;
                    if (option > 4)
                    {
                        option = 0;
                    }
                }
            }
            else if (key == -3)
            {
                inputEnabled = false;
                // Left and right page through the open topic; on the list they do nothing but
                // still consume the key.
                if (dialogState != 0)
                {
                    game.infoPanel.pageUp();
                }
            }
            else if (key == -4)
            {
                inputEnabled = false;
                if (dialogState != 0)
                {
                    game.infoPanel.pageDown();
                }
            }
            else if (key == -8)
            {
                inputEnabled = false;
                // Back on the list returns to the main menu with option reset; inside a topic it
                // hides the panel and returns to the list.
                if (dialogState == 0)
                {
                    option = 0;
                    subState = mainMenuState;
                }
                else
                {
                    game.infoPanel.hide();
                    dialogState = 0;
                }
            }
            break;

        // State 4: Publisher info input
        case publisherState:
            // OK and back both leave for the main menu with option reset; left and right flip
            // between the two pages.
            if (key == -5 || key == -8)
            {
                inputEnabled = false;
                option = 0;
                subState = mainMenuState;
            }
            else if (key == -3 || key == -4)
            {
                inputEnabled = false;
                option = option == 0 ? 1 : 0;
            }
            break;

        // State 5: Rankings / connection input
        case rankingState:
            if (key == -5)
            {
                inputEnabled = false;
                if (option == 0)
                {
                    if (dialogState == 0)
                    {
                        // The kill count is the larger int at offset 21 among the slot records
                        // that exist. The time is the smaller long at offset 0 among the
                        // ending_time records that exist. Each stays 0 when neither record exists;
                        // for example, slots holding 120 and 95 give 120.
                        byte[] slot0Data = GameUtil.readBytes("game_data1_0");
                        byte[] slot1Data = GameUtil.readBytes("game_data1_1");
                        int killNum = 0;
                        long clearTime = 0L;
                        if (slot0Data != null)
                        {
                            if (slot1Data == null)
                            {
                                killNum = GameUtil.readInt(slot0Data, 21);
                            }
                            else
                            {
                                killNum = GameUtil.readInt(slot0Data, 21) >
                                    GameUtil.readInt(slot1Data, 21) ?
                                    GameUtil.readInt(slot0Data, 21) :
                                    GameUtil.readInt(slot1Data, 21);
                            }
                        }
                        else if (slot1Data != null)
                        {
                            if (slot0Data == null)
                            {
                                killNum = GameUtil.readInt(slot1Data, 21);
                            }
                            else
                            {
                                killNum = GameUtil.readInt(slot0Data, 21) >
                                    GameUtil.readInt(slot1Data, 21) ?
                                    GameUtil.readInt(slot0Data, 21) :
                                    GameUtil.readInt(slot1Data, 21);
                            }
                        }
                        if (GameUtil.readBytes("ending_time_0") != null)
                        {
                            if (GameUtil.readBytes("ending_time_1") == null)
                            {
                                clearTime = GameUtil.readLong(GameUtil.readBytes("ending_time_0"), 0);
                            }
                            else
                            {
                                clearTime = GameUtil.readLong(GameUtil.readBytes("ending_time_0"), 0) <
                                    GameUtil.readLong(GameUtil.readBytes("ending_time_1"), 0) ?
                                    GameUtil.readLong(GameUtil.readBytes("ending_time_0"), 0) :
                                    GameUtil.readLong(GameUtil.readBytes("ending_time_1"), 0);
                            }
                        }
                        else if (GameUtil.readBytes("ending_time_1") != null)
                        {
                            if (GameUtil.readBytes("ending_time_0") == null)
                            {
                                clearTime = GameUtil.readLong(GameUtil.readBytes("ending_time_1"), 0);
                            }
                            else
                            {
                                clearTime = GameUtil.readLong(GameUtil.readBytes("ending_time_0"), 0) <
                                    GameUtil.readLong(GameUtil.readBytes("ending_time_1"), 0) ?
                                    GameUtil.readLong(GameUtil.readBytes("ending_time_0"), 0) :
                                    GameUtil.readLong(GameUtil.readBytes("ending_time_1"), 0);
                            }
                        }
                        // The result goes to standard output. This branch leaves subState and
                        // dialogState unchanged, so the prompt stays on screen.
                        System.out.println("kill_num:" + killNum + ", clear_time:" + clearTime);
                    }
                    else if (dialogState == 1)
                    {
                        // With the right button chosen (dialogState 1), OK closes the prompt and
                        // returns to the main menu.
                        dialogState = 0;
                        subState = mainMenuState;
                    }
                }
                else if (option == 3)
                {
                    // Connection failed - back to main menu
                    option = 0;
                    // OK on the option-3 notice resets option and dialogState before returning to
                    // the main menu.
                    dialogState = 0;
                    subState = mainMenuState;
                }
            }
            else if (key == -3 || key == -4)
            {
                inputEnabled = false;
                // Left or right flips dialogState, which is the yes/no button in option 0 and the
                // tab in option 2.
                dialogState = dialogState == 0 ? 1 : 0;
            }
            else if (key == -8)
            {
                // Back is ignored for option 1, which paint moves on to option 3 immediately
                // anyway.
                if (option == 0 || option == 2 || option == 3)
                {
                    inputEnabled = false;
                    option = 0;
                    dialogState = 0;
                    subState = mainMenuState;
                }
            }
            break;

        // State 6: Quit confirm input
        case quitConfirmState:
            // OK becomes -6 here. Because -6 was already folded into -5 on entry, both OK and that
            // key reach the -6 branches below.
            if (key == -5)
            {
                key = -6;  // Treat confirm as left soft key
            }
            // With the promotion view up, -6 calls cleanup and then destroys the app, while -7 or
            // back destroys it without calling cleanup first.
            if (promoShown)
            {
                if (key == -6)
                {
                    Start.instance.cleanup();
                    try
                    {
                        Start.instance.destroyApp(true);
                    }
                    catch (MIDletStateChangeException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (key == -7 || key == -8)
                {
                    try
                    {
                        Start.instance.destroyApp(true);
                    }
                    catch (MIDletStateChangeException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (key == -6)
            {
                // Without the promotion view, -6 hides the info panel and returns to the main
                // menu.
                inputEnabled = false;
                game.infoPanel.hide();
                subState = mainMenuState;
            }
            else if (key == -8)
            {
                // Back sets promoShown before loading the image, so the next paint shows the
                // promotion view; input is not disabled on this path.
                promoShown = true;
                try
                {
                    promoImage = Image.createImage("/image/shou.png");
                }
                catch (Exception e)
                {
                    System.out.println("\u624B\u56FE\u7247\u8BFB\u53D6\u5931\u8D25");
                    e.printStackTrace();
                }
            }
            break;

        // State 10: New game confirmation input
        case newGameConfirmState:
            // OK clears ready and changes to state 2, the same target as the other new-game paths.
            if (key == -5)
            {
                GameConfig.ready = false;
                game.changeState((short) 2);
            }
            else if (key == -8)
            {
                // Back returns to the slot list when the slot chosen there was empty, and to the
                // main menu otherwise.
                if (noSaveData)
                {
                    subState = slotSelectState;
                }
                else
                {
                    subState = mainMenuState;
                }
            }
            break;
        }
    }

    /**
     * Key releases are ignored; all menu input is handled on press.
     */
    void onKeyRelease(int key) { }
}
