/*
 * Runs a full-screen game canvas with its own loop thread. It also loads packed images, text and
 * data tables, and holds the hero, inventory and siege-war rules that read and write the static
 * fields in GameConfig. changeState releases the current screen, sets loading and hands the state
 * to SceneBuilder. Once finishLoading clears loading, run() builds the new screen on its next tick
 * and calls update on every tick after that, while paint and the key handlers pass work to that
 * screen. Hiding the canvas, or 80 seconds without a key, makes it inactive: music stops, the loop
 * only sleeps, and paint shows a resume prompt until key -7 is pressed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable so the canvas can drive its own frame loop. The constructor starts it, and keyPressed
 * starts a new one on resume if the old thread has ended.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    private Start midlet;
    private Thread gameThread;
    private GameScreen currentScreen;
    private SceneBuilder sceneBuilder;

    InfoPanel infoPanel;
    MenuController menuController;
    MusicPlayer soundManager;

    /**
     * The last state passed to changeState. State 4 paces frames by frameDelay, and every other
     * state uses a fixed 150 ms.
     */
    int currentState;
    /**
     * Counts the steps of changeState, reaching 2 before the scene builder is asked to start.
     */
    int transitionStep;
    int frameDelay;
    int counter;
    int cursor;
    // Loading steps the screen being built has finished.
    int loadStage;
    boolean loading;
    /**
     * Set to true by chooseAttackTarget whenever it finds an attacking territory.
     */
    boolean pendingAction;
    /**
     * Slot number passed to every save call and appended to the "game_data1_" record name read in
     * readResourceBytes.
     */
    byte saveSlot;

    /**
     * Three entries from the window_ui pack. Entry 1 gives the corners of drawWindowFrame and
     * entry 2 the corners of drawPanel.
     */
    Image[] windowImages = new Image[3];
    private Image[] loadingImages = new Image[2];

    private boolean running = true;
    /**
     * Reset by key presses, by hideNotify and by the idle pause. run() compares it against 80
     * seconds.
     */
    private long lastInputTime;
    /**
     * False while hidden or idle-paused. run() then only sleeps, and paint draws just the resume
     * prompt.
     */
    private boolean active = true;

    /**
     * These constants feed calcMaxHp and calcDamage.
     */
    private final short baseHp = 179;
    private final short hpPerLevel = 78;
    private final short baseAttack = 54;
    private final short attackPerLevel = 1;
    private final short maxSlots = 4;
    private final short gridWidth = 8;

    /**
     * 99 means no territory was chosen, for both this field and attackerTerritory.
     */
    byte defenderTerritory;
    byte attackerTerritory;

    /**
     * Images load before anything draws, and changeState(0) runs before infoPanel and
     * menuController exist. The thread starts last, so run() sees every field set. Because
     * changeState leaves loading true, run() builds no screen until finishLoading is called.
     */
    GameCanvas(Start midlet) {
        this.midlet = midlet;
        // The layout is fixed at 240x320 whatever the device reports.
        GameConfig.screenWidth = 240;
        GameConfig.screenHeight = 320;
        GameConfig.centerX = GameConfig.screenWidth / 2;
        GameConfig.centerY = GameConfig.screenHeight / 2;

        // End indexes are inclusive, so 0 to 2 fills all three window images and 0 to 1 both
        // loading images. A null keep list keeps every entry.
        loadImageRange(windowImages, "ui/window_ui", 0, 2, null);
        loadImageRange(loadingImages, "ui/loading", 0, 1, null);

        sceneBuilder = new SceneBuilder(this);
        changeState((short) 0);
        infoPanel = new InfoPanel(this);
        menuController = new MenuController(this);
        applyFrameDelay();

        soundManager = new MusicPlayer();
        soundManager.playTrack("intro", true);
        GameConfig.repaintPending = true;

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * loading is set before the old screen is released, so the loop thread stops calling update or
     * building a screen while currentScreen is being dropped, and key events are ignored.
     */
    void changeState(short state) {
        currentState = state;
        transitionStep = 0;
        loading = true;
        GameConfig.repaintPending = true;
        transitionStep++;

        if (currentScreen != null) {
            currentScreen.releaseResources();
            currentScreen = null;
        }

        transitionStep++;
        // Requests a collection after the old screen is let go, before the next scene starts
        // allocating.
        System.gc();
        sceneBuilder.startScene(state);
    }

    /**
     * Ends the loading screen; run() builds the new screen on its next tick.
     */
    void finishLoading() {
        loading = false;
        GameConfig.repaintPending = true;
    }

    /**
     * Reads the siege-war tables: each territory's owner, kind and sprite, its links and its
     * troop lines.
     */
    void loadData() {
        // 50 rows of 3 bytes, read back to back from territory.jja. GameConfig.flags, unitKinds
        // and unitSprites must each hold at least 50 entries.
        byte[][] territories = new byte[50][3];
        loadDataRecords(territories, "territory");
        for (int i = 0; i < territories.length; i++) {
            GameConfig.flags[i] = territories[i][0];
            GameConfig.unitKinds[i] = territories[i][1];
            GameConfig.unitSprites[i] = territories[i][2];
        }
        // linkTable and unitStats are filled row by row, 50 rows, each read to its own row length.
        loadDataRecords(GameConfig.linkTable, "link");
        loadDataRecords(GameConfig.unitStats, "unit");
        GameConfig.defaultSprite = 0;
        // Territory 23 is the player's own, where a lost focus falls back to.
        GameConfig.focusUnit = 23;
    }

    /**
     * Only a key -7 in keyPressed makes the canvas active again. The loop thread keeps running but
     * just sleeps.
     */
    protected void hideNotify() {
        active = false;
        lastInputTime = System.currentTimeMillis();
        soundManager.stopPlayback();
    }

    /**
     * Repaints only. active stays as it was, so after a hide the resume prompt is what gets drawn.
     */
    protected void showNotify() {
        repaint();
        if (active) {
        }
    }

    public void run() {
        running = true;

        try {
            lastInputTime = System.currentTimeMillis();

            // Each pass is one frame: update or build, an idle check, an optional repaint, then a
            // sleep that pads the frame to its delay.
            do {
                if (!active) {
                    // While inactive nothing is updated or repainted. The thread polls every 200
                    // ms.
                    Thread.sleep(200L);
                } else {
                    long frameStart = System.currentTimeMillis();

                    // The first tick after loading ends builds the screen, and updates start on
                    // the tick after that.
                    if (!loading) {
                        if (currentScreen != null) {
                            currentScreen.update();
                        } else {
                            currentScreen = sceneBuilder.buildScreen();
                        }

                        // Pause after 80 seconds without key input
                        if (active && (System.currentTimeMillis() - lastInputTime > 80000L)) {
                            soundManager.stopPlayback();
                            active = false;
                            lastInputTime = System.currentTimeMillis();
                        }
                    }

                    // serviceRepaints blocks until paint returns, so the measured frame time
                    // includes drawing.
                    if (GameConfig.repaintPending) {
                        repaint(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        serviceRepaints();
                    }

                    // With frameDelay 100 and 30 ms spent, the thread sleeps 70 ms. A frame longer
                    // than its delay sleeps 0.
                    long elapsed = System.currentTimeMillis() - frameStart;
                    if (currentState == 4) {
                        Thread.sleep(Math.max(frameDelay - elapsed, 0L));
                    } else {
                        Thread.sleep(Math.max(150L - elapsed, 0L));
                    }
                }
            } while (running);
        } catch (Exception e) {
            return;
        }
    }

    private void drawResumePrompt(Graphics g) {
        // The frame spans the whole 240x320 screen, centred vertically on centerY.
        drawWindowFrame(g, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.centerY);
        GameUtil.drawText(g, "是否返回游戏", GameConfig.centerX, GameConfig.centerY, 2, 0, 15658734);
        GameUtil.drawText(g, "返回", GameConfig.screenWidth - 10, GameConfig.screenHeight - 30, 1, 0, 15658734);
    }

    protected void paint(Graphics g) {
        // The whole screen is filled with the current colour before anything is drawn.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (!active) {
            drawResumePrompt(g);
            return;
        }

        if (loading) {
            drawLoading(g);
        } else if (currentScreen != null) {
            currentScreen.paint(g);
        }

        // The clip is restored after the screen paints, in case the screen changed it.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    protected void keyPressed(int key) {
        // Any key, even while inactive, restarts the 80-second idle timer.
        lastInputTime = System.currentTimeMillis();

        if (!active) {
            // While inactive only key -7 resumes. Every other key is dropped.
            if (key == -7) {
                active = true;
                if (!gameThread.isAlive()) {
                    gameThread = new Thread(this);
                    gameThread.start();
                }
                soundManager.resumePlayback();
            }
            return;
        }

        if (loading) {
            return;
        }

        if (currentScreen != null) {
            // Screens receive -8 wherever -7 was pressed, so -7 never reaches them from this path.
            if (key == -7) {
                key = -8;
            }
            currentScreen.handleKey(key);
        }
    }

    /**
     * Unlike keyPressed, there is no active check and no -7 remapping, so releases still reach the
     * screen while paused.
     */
    protected void keyReleased(int key) {
        if (loading) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.onKeyRelease(key);
        }
    }

    void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 40 is BOTTOM|RIGHT, which puts image 0 in the bottom-right corner 5 px from each
        // edge. Anchor 33 is BOTTOM|HCENTER, so image 1 ends just where the text starts.
        g.drawImage(loadingImages[0], GameConfig.screenWidth - 5, GameConfig.screenHeight - 5, 40);
        g.drawImage(loadingImages[1], GameConfig.centerX, GameConfig.centerY + 4, 33);
        g.setFont(GameUtil.gameFont);
        g.setColor(16777215);
        // Anchor 17 is TOP|HCENTER, so the text hangs below centerY + 4.
        g.drawString("读取中...", GameConfig.centerX, GameConfig.centerY + 4, 17);
    }

    /**
     * Speed levels 0 to 4 give 200, 150, 100, 60 and 40 ms. Any other level leaves frameDelay as
     * it was. The delay only paces state 4.
     */
    void applyFrameDelay() {
        switch (GameConfig.speedLevel) {
            case 0:
                frameDelay = 200;
                return;
            case 1:
                frameDelay = 150;
                return;
            case 2:
                frameDelay = 100;
                return;
            case 3:
                frameDelay = 60;
                return;
            case 4:
                frameDelay = 40;
                return;
            default:
                return;
        }
    }

    /**
     * Only choice 0 acts: it re-reads the speed setting and then has menuController store the
     * settings.
     */
    void handleMenuChoice(int choice) {
        if (choice == 0) {
            applyFrameDelay();
            menuController.storeSettings();
        }
    }

    /**
     * Draws a box of the given size, centred horizontally on the screen and vertically on centerY.
     * With 240, 320 and 160 it covers (0,0) to (240,320). The layers are a fill, four 7-px edge
     * bands that stop 12 px short of each corner, three nested outlines, and four 12x12 corner
     * pieces from windowImages[1].
     */
    void drawWindowFrame(Graphics g, int width, int height, int centerY) {
        g.setColor(2170910);
        g.fillRect(GameConfig.centerX - width / 2, centerY - height / 2, width, height);

        g.setColor(0);
        g.fillRect((GameConfig.centerX - width / 2) + 12, centerY - height / 2, width - 24, 7);
        g.fillRect((GameConfig.centerX - width / 2) + 12, (centerY + height / 2) - 7, width - 24, 7);
        g.fillRect(GameConfig.centerX - width / 2, (centerY - height / 2) + 12, 7, height - 24);
        g.fillRect((GameConfig.centerX + width / 2) - 7, (centerY - height / 2) + 12, 7, height - 24);

        g.setColor(2170904);
        // drawRect covers width + 1 pixels, so width - 3 gives an outline from x + 1 to x + width
        // - 2, evenly inset. For width 240 that is x + 1 to x + 238. The next two outlines inset
        // to 3 and 5 the same way.
        g.drawRect((GameConfig.centerX - width / 2) + 1, (centerY - height / 2) + 1, (width - 1) - 2, (height - 1) - 2);
        g.setColor(7558466);
        g.drawRect((GameConfig.centerX - width / 2) + 3, (centerY - height / 2) + 3, (width - 1) - 6, (height - 1) - 6);
        g.setColor(3220504);
        g.drawRect((GameConfig.centerX - width / 2) + 5, (centerY - height / 2) + 5, (width - 1) - 10, (height - 1) - 10);

        GameUtil.drawImageClip(g, windowImages[1], GameConfig.centerX - width / 2, centerY - height / 2, 12, 12, 0, 0);
        GameUtil.drawImageClip(g, windowImages[1], (GameConfig.centerX + width / 2) - 12, centerY - height / 2, 12, 12, 12, 0);
        GameUtil.drawImageClip(g, windowImages[1], GameConfig.centerX - width / 2, (centerY + height / 2) - 12, 12, 12, 0, 12);
        GameUtil.drawImageClip(g, windowImages[1], (GameConfig.centerX + width / 2) - 12, (centerY + height / 2) - 12, 12, 12, 12, 12);
    }

    /**
     * Centred on the given centerX rather than the screen centre, with startY as the top of the
     * body. Both branches put the bottom corners at startY + height.
     */
    void drawPanel(Graphics g, int width, int height, int centerX, int startY, boolean hasHeader) {
        if (hasHeader) {
            // With a header the box extends 36 px above startY. With startY 100 and height 80, the
            // fill runs from y 64 to y 180.
            int headerHeight = 36;
            g.setColor(65793);
            g.fillRect(centerX - width / 2, startY - headerHeight, width, height + headerHeight);
            g.setColor(12562847);
            g.drawRect((centerX - width / 2) + 2, (startY + 2) - headerHeight, width - 5, (height - 5) + headerHeight);

            GameUtil.drawImageClip(g, windowImages[2], centerX - width / 2, startY - headerHeight, 12, 12, 0, 0);
            GameUtil.drawImageClip(g, windowImages[2], (centerX + width / 2) - 12, startY - headerHeight, 12, 12, 12, 0);
            GameUtil.drawImageClip(g, windowImages[2], centerX - width / 2, (startY + height) - 12, 12, 12, 0, 12);
            GameUtil.drawImageClip(g, windowImages[2], (centerX + width / 2) - 12, (startY + height) - 12, 12, 12, 12, 12);
        } else {
            g.setColor(65793);
            g.fillRect(centerX - width / 2, startY, width, height);
            g.setColor(12562847);
            g.drawRect((centerX - width / 2) + 2, startY + 2, width - 5, height - 5);

            GameUtil.drawImageClip(g, windowImages[2], centerX - width / 2, startY, 12, 12, 0, 0);
            GameUtil.drawImageClip(g, windowImages[2], (centerX + width / 2) - 12, startY, 12, 12, 12, 0);
            GameUtil.drawImageClip(g, windowImages[2], centerX - width / 2, (startY + height) - 12, 12, 12, 0, 12);
            GameUtil.drawImageClip(g, windowImages[2], (centerX + width / 2) - 12, (startY + height) - 12, 12, 12, 12, 12);
        }
    }

    /**
     * Zeroes player progress and tables. Inventory rows must be marked empty by clearItem before
     * rebuildEquipSlots scans them.
     */
    void resetGameData() {
        GameConfig.playTime = 0L;
        GameConfig.stage = 0;
        GameConfig.siteName = "网站";
        GameConfig.playerLevel = 0;
        GameConfig.storyStep = 0;
        GameConfig.gold = 0;
        GameConfig.reputation = 0;
        GameConfig.wins = 0;
        GameConfig.losses = 0;
        GameConfig.lockedSlot = 0;
        GameConfig.bonusPoints = 0;
        GameConfig.rewardCount = 0;
        GameConfig.tokens = 0;
        GameConfig.tradeCount = 0;
        GameUtil.clearArray(GameConfig.flags);
        GameUtil.clearArray(GameConfig.inventory);
        GameUtil.clearArray(GameConfig.materials);

        GameConfig.stepCount = 0;
        GameConfig.killCount = 0;
        GameConfig.deathCount = 0;
        GameConfig.potions = 0;
        GameConfig.ammo = 0;
        GameConfig.mana = 0;
        GameConfig.maxHp = 0;
        GameConfig.experienceToNext = 0;
        GameConfig.maxMp = 0;
        GameConfig.mp = 0;
        GameConfig.weaponType = 0;
        GameUtil.clearArray(GameConfig.equipSlots);

        for (int i = 0; i < GameConfig.inventory.length; i++) {
            clearItem(i);
        }
        // An empty equipment slot is 126, not the 0 clearArray left: slot 0 would point at row 0,
        // whose type 126 is past the end of itemData when recalculateStats sums the equipment.
        rebuildEquipSlots();

        GameUtil.clearArray(GameConfig.heroStats);
        GameConfig.coins = 0;
        GameConfig.alertLevel = 0;
        GameConfig.alertCount = 0;
        GameConfig.rank = 0;
        GameConfig.luck = 0;

        // Only the first two columns of the first three party rows are reset.
        for (int i = 0; i < 3; i++) {
            GameConfig.partySlots[i][0] = 0;
            GameConfig.partySlots[i][1] = 0;
        }

        GameConfig.score = 0;
        GameConfig.timeLeft = 0;
        GameUtil.clearArray(GameConfig.queue);
    }

    /**
     * Reads playerLevel, weaponType and equipSlots, so equipSlots must be rebuilt before this
     * runs.
     */
    void recalculateStats() {
        GameConfig.experienceToNext = calcExperienceToNext();
        GameConfig.maxHp = calcMaxHp();
        GameConfig.maxMp = calcMaxMp();
        // mp is set to a flat 100, not to maxMp.
        GameConfig.mp = 100;
    }

    /**
     * statIndex follows the order of the labels in describeItem: 1 attack, 2 hit, 3 critical, 4
     * defence, 5 HP, 6 action.
     */
    int sumEquipmentStat(int statIndex) {
        int sum = 0;
        // The last equipSlots entry (slot 8, the type 0 to 3 slot) is never summed. For a
        // weaponType other than 0 or 1, nothing is counted.
        for (int i = 0; i < GameConfig.equipSlots.length - 1; i++) {
            // Hero 0 ignores slot 1, hero 1 ignores slot 0
            if ((GameConfig.weaponType == 0 && i != 1 || GameConfig.weaponType == 1 && i != 0)
                    && GameConfig.equipSlots[i] != 126) {
                // The stat is the per-type bonus from itemData plus the per-item value stored at
                // column 3 + statIndex.
                sum += GameConfig.itemData[GameConfig.inventory[GameConfig.equipSlots[i]][1]][statIndex] + GameConfig.inventory[GameConfig.equipSlots[i]][3 + statIndex];
            }
        }
        // For weaponType 0, an item in slot 0 with itemData bonus 10 and per-item value 3 adds 13.
        return sum;
    }

    /**
     * heroStats indices 10 to 15 hold three per-hero values, at 10 + weaponType * 3. Unknown types
     * or skills give 0.
     */
    int getSkillBonus(int type, int skillId) {
        int bonus = 0;
        switch (type) {
            // Type 0 returns percentages that calcDamage applies on top of base attack. Skill 0
            // scales heroStats[weaponType].
            case 0:
                if (skillId == 0) {
                    bonus = GameConfig.heroStats[GameConfig.weaponType] * 2;
                    break;
                } else {
                    switch (skillId) {
                        case 1:
                            bonus = 20;
                            break;
                        // With weaponType 0 and heroStats[10] at 2, skill 2 gives 6 + 40 = 46.
                        case 2:
                            bonus = GameConfig.heroStats[10 + (GameConfig.weaponType * 3)] * 3;
                            if (GameConfig.weaponType == 0) {
                                bonus += 40;
                            }
                            break;
                        case 3:
                            if (GameConfig.weaponType == 1) {
                                bonus = 15 + (GameConfig.heroStats[10 + (GameConfig.weaponType * 3) + 1] * 3);
                            }
                            break;
                        case 4:
                            if (GameConfig.weaponType == 0) {
                                bonus = 40 + (GameConfig.heroStats[10 + (GameConfig.weaponType * 3) + 2] * 3);
                            } else if (GameConfig.weaponType == 1) {
                                bonus = 30 + (GameConfig.heroStats[10 + (GameConfig.weaponType * 3) + 2] * 3);
                            }
                            break;
                        case 5:
                            if (GameConfig.weaponType == 0) {
                                bonus = 50;
                            } else if (GameConfig.weaponType == 1) {
                                bonus = 20;
                            }
                            break;
                    }
                }
                break;
            // Types 1 to 3 read heroStats 5, 6 and 7, which are shared by both heroes.
            case 1:
                bonus = GameConfig.heroStats[5] * 3;
                break;
            case 2:
                bonus = GameConfig.heroStats[6] * 2;
                break;
            case 3:
                bonus = GameConfig.heroStats[7] * 3;
                break;
        }
        return bonus;
    }

    int calcExperienceToNext() {
        // Level 0 needs 100. Level 2 needs 100 + 2 * 6 * 6 * 8 = 676.
        return 100 + (GameConfig.playerLevel * (4 + GameConfig.playerLevel) * (4 + GameConfig.playerLevel) * 8);
    }

    int calcDamage(int skillId) {
        // Integer division truncates at each step. At level 6 with 10 equipment attack and
        // heroStats[0] at 5 (weaponType 0): (54 + 6 + 10) * 110 / 100 = 77. Skill 1 then gives 77
        // * 120 / 100 = 92.
        int attack = ((baseAttack + (attackPerLevel * GameConfig.playerLevel)) + sumEquipmentStat(1)) * (100 + getSkillBonus(0, 0)) / 100;
        if (skillId != 0) {
            attack = (attack * (100 + getSkillBonus(0, skillId))) / 100;
        }
        return attack;
    }

    int calcMinDamage(int skillId) {
        int damage = calcDamage(skillId);
        int result = 0;
        // Hero 0 keeps 85% and hero 1 keeps 70%, so 92 becomes 78 for hero 0. Any other weaponType
        // returns 0.
        if (GameConfig.weaponType == 0) {
            result = (damage * 85) / 100;
        } else if (GameConfig.weaponType == 1) {
            result = (damage * 70) / 100;
        }
        return result;
    }

    int calcHitRate() {
        // Falls by one per level and is capped at 90 with no lower bound. Level 10 with 5 from
        // equipment and heroStats[5] at 4 gives 71 + 5 + 12 = 88.
        int temp = (81 - GameConfig.playerLevel) + sumEquipmentStat(2) + getSkillBonus(1, 0);
        if (temp > 90) {
            temp = 90;
        }
        return temp;
    }

    int calcCritRate() {
        // A base of 5, while defence below has no base.
        return 5 + sumEquipmentStat(3) + getSkillBonus(2, 0);
    }

    int calcDefenseRate() {
        return sumEquipmentStat(4) + getSkillBonus(3, 0);
    }

    int calcMaxHp() {
        // Level 3 with no equipment gives 179 + 234 = 413.
        return baseHp + (GameConfig.playerLevel * hpPerLevel) + sumEquipmentStat(5);
    }

    int calcMaxMp() {
        // A base of 100 plus the action stat from equipment.
        return 100 + sumEquipmentStat(6);
    }

    String describeItem(int index, int maxStats) {
        String text = "";
        int count = 0;
        // Types 0 to 12 take their description from a text file, which yields "" if it can't be
        // read. Other types list their stat bonuses instead.
        if (GameConfig.inventory[index][1] >= 0 && GameConfig.inventory[index][1] <= 12) {
            text = readResourceText("/text/item_" + GameConfig.inventory[index][1] + ".txt");
        } else {
            for (int i = 1; i < 7; i++) {
                // A stat is listed when either the type bonus or the per-item value is above 0,
                // and the shown value is their sum.
                if (GameConfig.itemData[GameConfig.inventory[index][1]][i] > 0 || GameConfig.inventory[index][3 + i] > 0) {
                    int value = GameConfig.itemData[GameConfig.inventory[index][1]][i] + GameConfig.inventory[index][3 + i];
                    switch (i) {
                        case 1:
                            text = text + "攻击";
                            break;
                        case 2:
                            text = text + "命中";
                            break;
                        case 3:
                            text = text + "致命";
                            break;
                        case 4:
                            text = text + "防御";
                            break;
                        case 5:
                            text = text + "体力";
                            break;
                        case 6:
                            text = text + "行动";
                            break;
                    }

                    // Each label is followed by its value and a space, so attack 12 and hit 3 read
                    // "攻击12 命中3 ".
                    text = text + (value + " ");
                    count++;
                    // The limit is checked after a label is added, so maxStats 0 or 1 still yields
                    // one label.
                    if (count >= maxStats) {
                        break;
                    }
                }
            }
        }
        return text;
    }

    /**
     * Type 126 marks an empty row. It sorts behind every smaller type, so sortItems moves empty
     * rows toward the end.
     */
    void clearItem(int index) {
        for (int i = 0; i < GameConfig.inventory[index].length; i++) {
            GameConfig.inventory[index][i] = 0;
        }
        GameConfig.inventory[index][1] = 126;
    }

    /**
     * Bubble sort on the type column, swapping row references and repeating passes until one makes
     * no swap. Only a strictly greater type swaps, so rows of equal type keep their order.
     */
    void sortItems() {
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int i = 0; i < GameConfig.inventory.length - 1; i++) {
                if (GameConfig.inventory[i][1] > GameConfig.inventory[i + 1][1]) {
                    byte[] temp = GameConfig.inventory[i];
                    GameConfig.inventory[i] = GameConfig.inventory[i + 1];
                    GameConfig.inventory[i + 1] = temp;
                    swapped = true;
                }
            }
        }
        // equipSlots stores row indices into inventory, so it must be rebuilt after every swap of
        // rows.
        rebuildEquipSlots();
    }

    /**
     * Every slot starts at 126, meaning empty. Only rows with column 0 above 0 and column 2 equal
     * to 1 are placed.
     */
    void rebuildEquipSlots() {
        int slotCount = 0;
        for (int i = 0; i < GameConfig.equipSlots.length; i++) {
            GameConfig.equipSlots[i] = 126;
        }

        for (int i = 0; i < GameConfig.inventory.length; i++) {
            if (GameConfig.inventory[i][0] > 0 && GameConfig.inventory[i][2] == 1) {
                byte type = GameConfig.inventory[i][1];
                // Each type range owns one slot, so a later row in the same range overwrites an
                // earlier one. Types 4 to 12 get no slot.
                if (type >= 0 && type <= 3) {
                    GameConfig.equipSlots[8] = (byte) i;
                } else if (type >= 13 && type <= 24) {
                    GameConfig.equipSlots[0] = (byte) i;
                } else if (type >= 25 && type <= 34) {
                    GameConfig.equipSlots[1] = (byte) i;
                } else if (type >= 35 && type <= 44) {
                    GameConfig.equipSlots[2] = (byte) i;
                } else if (type >= 45 && type <= 54) {
                    GameConfig.equipSlots[3] = (byte) i;
                } else if (type >= 55 && type <= 64) {
                    GameConfig.equipSlots[4] = (byte) i;
                } else if (type >= 65 && type <= 114) {
                    GameConfig.equipSlots[5 + slotCount] = (byte) i;
                    slotCount++;
                }
            }
        }
    }

    /**
     * Returns true with attackerTerritory set, or false after a reset. The caller reads
     * defenderTerritory and attackerTerritory afterwards.
     */
    boolean chooseAttackTarget() {
        defenderTerritory = 99;
        attackerTerritory = 99;
        // Attacks only happen once alertLevel is nonzero or alertCount has reached 3.
        if (GameConfig.alertLevel != 0 || GameConfig.alertCount >= 3) {
            for (int i = 0; i < GameConfig.flags.length; i++) {
                // Candidates have flag 2 and are neither territory 23 nor lockedSlot. Each one
                // replaces the last and has a 30% chance to end the scan, so if none stops it, the
                // last candidate wins.
                if (GameConfig.flags[i] == 2 && (i != 23 && GameConfig.lockedSlot != i)) {
                    attackerTerritory = (byte) i;
                    if (GameUtil.random(100) < 30) {
                        break;
                    }
                }
            }
        }

        // True is returned and pendingAction is set even when no linked territory qualifies and
        // defenderTerritory stays 99.
        if (attackerTerritory != 99) {
            for (int i = 0; i < 4; i++) {
                // defenderTerritory is drawn from linkTable columns 2 to 5 whose flag is 1 or 3,
                // with a 50% chance to stop at each.
                if (GameConfig.flags[GameConfig.linkTable[attackerTerritory][2 + i]] == 1 || GameConfig.flags[GameConfig.linkTable[attackerTerritory][2 + i]] == 3) {
                    defenderTerritory = GameConfig.linkTable[attackerTerritory][2 + i];
                    if (GameUtil.random(100) < 50) {
                        break;
                    }
                }
            }
            pendingAction = true;
            return true;
        }

        // With no attacker, the menu state is reset and reputation drops to 0.
        menuController.reset();
        GameConfig.reputation = 0;
        return false;
    }

    // Each entry in an .mpng pack is a 2-byte little-endian length followed by the PNG data
    public void loadImageRange(Image[] target, String name, int startIndex, int endIndex, byte[] keepIndices) {
        // Reading always starts at the pack's first entry, and startIndex only shifts where it
        // lands. With startIndex 2, entry 0 goes to target[2]. Any failure is swallowed and leaves
        // the remaining slots as they were.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/image/" + name + ".mpng"));
        try {
            try {
                for (int index = startIndex; index <= endIndex; index++) {
                    boolean keep = false;
                    if (keepIndices == null) {
                        keep = true;
                    } else {
                        // keepIndices must be sorted ascending, because the scan stops at the first
                        // value above index. With keepIndices {0, 2} and index 1, it checks 0, stops
                        // at 2, and entry 1 is skipped.
                        for (int j = 0; j < keepIndices.length && keepIndices[j] <= index; j++) {
                            if (keepIndices[j] == index) {
                                keep = true;
                            }
                        }
                    }

                    int low = stream.read();
                    int high = stream.read();
                    // Bytes 0x34 then 0x12 give size 0x1234 = 4660. Past the end both reads return
                    // -1, the size becomes -1, and the array allocation throws, which the outer
                    // catch absorbs.
                    int size = low | (high << 8);
                    byte[] data = new byte[size];
                    // The bytes are read even when the entry is not kept, so that the next length
                    // prefix lines up with the stream. readFully waits for all of them.
                    stream.readFully(data, 0, size);
                    // A slot that already holds an image is left alone. releaseImages empties the
                    // slots so the images can be loaded again.
                    if (keep && target[index] == null) {
                        target[index] = Image.createImage(data, 0, size);
                    }
                    data = null;
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skips entries by reading them fully and decodes only the one at targetIndex. A missing
     * resource or a pack too short returns null.
     */
    public Image loadImageFrame(String name, int targetIndex) {
        Image result = null;
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/image/" + name + ".mpng"));
        try {
            try {
                int index = 0;
                while (index <= targetIndex) {
                    int low = stream.read();
                    int high = stream.read();
                    int size = low | (high << 8);
                    byte[] data = new byte[size];
                    stream.readFully(data, 0, size);
                    if (index == targetIndex) {
                        result = Image.createImage(data, 0, size);
                        break;
                    }
                    data = null;
                    index++;
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A plain PNG under /image. On failure it prints the trace and returns null.
     */
    public Image loadPngImage(String name) {
        Image result = null;
        try {
            result = Image.createImage("/image/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Empties every slot but keeps the array, so it can be filled again by loadImageRange.
     */
    public void releaseImages(Image[] target) {
        for (int i = target.length - 1; i >= 0; i--) {
            target[i] = null;
        }
        System.gc();
    }

    public byte[] readResourceBytes(String path) {
        // An empty path returns null at once, which readResourceText turns into "".
        if (path.equals("")) {
            return null;
        }
        System.out.println(path);
        InputStream input = null;
        byte[] data = null;
        // Two scripts are redirected. s_0-2_2_8 becomes s_1-2_2_7 when byte 19 of this slot's
        // saved record is nonzero. s_1-3_0_2 always becomes s_0-3_0_2 and resets storyStep.
        if (path.equals("/text/s_0-2_2_8.txt")) {
            byte[] record = GameUtil.readBytes("game_data1_" + saveSlot);
            if (record != null && record[19] != 0) {
                path = "/text/s_1-2_2_7.txt";
            }
        } else if (path.equals("/text/s_1-3_0_2.txt")) {
            path = "/text/s_0-3_0_2.txt";
            GameConfig.storyStep = 0;
        }

        input = getClass().getResourceAsStream(path);
        try {
            try {
                // The buffer is sized from available() and then filled by readFully. If the
                // resource is missing, data stays null.
                data = new byte[input.available()];
                new DataInputStream(input).readFully(data);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                        input = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    public String readResourceText(String path) {
        byte[] data = readResourceBytes(path);
        if (data == null) {
            return "";
        }
        String text = "";
        try {
            // The bytes are decoded as UTF-8. If that charset is unsupported, "" is returned.
            text = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public void loadDataRecords(byte[][] target, String name) {
        // Exactly 50 rows are read back to back, each to its own length, so target needs at least
        // 50 rows. A short or missing file leaves the later rows unchanged without any error.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/data/" + name + ".jja"));
        try {
            try {
                for (int i = 0; i < 50; i++) {
                    stream.readFully(target[i]);
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The order is reset, writePlayer, writeItems, then store, all on saveSlot.
     */
    public void saveGame() {
        menuController.reset();
        menuController.writePlayer(saveSlot);
        menuController.writeItems(saveSlot);
        menuController.store(saveSlot);
    }
}
