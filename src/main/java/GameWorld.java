import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The village and the field (GameCanvas states 2 and 4): the map, the player's walk, the duels
 * with a hero in the field and the stores in the village.
 */
public class GameWorld extends GameScreen {

    /**
     * 1 walking in the village, 2 walking in the field, 3 a battle's result is shown, 4 a text
     * from the InfoPanel is shown.
     */
    static int gameState;

    GameCanvas game;
    CharacterController characterController;
    ItemManager itemManager;
    TileMap obstacles;
    StoreScreen store;

    // ---- Drawing ----
    // First visible tile; the map is one screen wide, so the view never scrolls.
    int cameraX;
    int cameraY;
    int viewWidth = 15;
    // The player's column and row counted from the view origin.
    int viewTileX;
    int viewTileY;
    int scrollTileX = 5;
    int scrollTileY = 0;
    // With GameConfig.originX, the pixel origin; the map starts under the 32 px status bar.
    int originY = 32;
    // The player's half step and the view's, in 8 px.
    int halfStepX;
    int halfStepY;
    int mapHalfX;
    int mapHalfY;
    int shakeX;
    int shakeY;
    int walkFrame;
    byte direction;
    int frameCount;
    int effectOffsetX;
    int effectOffsetY;
    Image[] effectImages = new Image[20];
    Image[] buffImages = new Image[5];
    Image[] paidItemIcons = new Image[8];

    // ---- Walking ----
    private int walkDir = -1;
    private boolean walkHeld;
    private boolean stepQueued;
    private long lastTick;
    private long playMillis;

    // ---- Battle ----
    HeroController opponent;
    boolean battleActive;
    boolean battleOver;
    int battleFlag;
    int turnCount;
    int nextState;
    int encounter;
    int lastReward;
    boolean dead;
    int rageFull;
    boolean refresh;

    // ---- Quest ----
    int questId;
    String questName = "";
    int questStep;
    int questTimer;
    int pendingMoney;
    int killCount;

    // ---- Paid items ----
    private int billedItem = -1;
    private int billedAmount;
    private boolean billedPaid;

    GameWorld(GameCanvas game) {
        this.game = game;
        GameConfig.originX = scrollTileX * 16;
        game.loadImageRange(effectImages, "ui/effect", 0, 19, null);
        game.loadImageRange(buffImages, "ui/buff", 0, 4, null);
        game.loadImageRange(paidItemIcons, "ui/paid", 0, 7, null);
        itemManager = new ItemManager(game);
        // counter 1 means a loaded slot: the player stays where the save was made.
        loadArea(game.counter != 1);
        game.counter = 0;
        characterController = new CharacterController(this, game);
        lastTick = System.currentTimeMillis();
    }

    /**
     * Loads the map of GameConfig.mapId and sets the state and music of its area. A fresh entry
     * puts the player on the map's start tile.
     */
    void loadArea(boolean fresh) {
        obstacles = new TileMap(game, GameConfig.mapId);
        if (fresh) {
            GameConfig.tileX = obstacles.startX;
            GameConfig.tileY = obstacles.startY;
            direction = 0;
        }
        halfStepX = halfStepY = 0;
        if (GameConfig.areaType == 0) {
            endBattle();
            gameState = 1;
            game.soundManager.playTrack("town_back0", true);
        } else {
            gameState = 2;
            encounter = nextEncounter(GameConfig.heroLevels[GameConfig.selectedHero]);
            game.soundManager.playTrack("war_back0", true);
        }
    }

    void enterField() {
        GameConfig.areaType = 1;
        GameConfig.mapId = GameConfig.homeMapId + 1;
        GameConfig.alertCount++;
        loadArea(true);
    }

    void update() {
        frameCount++;
        countPlayTime();
        if (refresh) {
            refresh = false;
            loadArea(true);
        }
        if (store != null) {
            store.update();
            resolveBilling();
            return;
        }
        if (gameState == 3 || gameState == 4) {
            return;
        }
        if (dead) {
            dead = false;
            if (GameConfig.reviveCount > 0) {
                characterController.warWinning = true;
            } else {
                // The lose sequence ends with refresh, which then loads the village.
                GameConfig.areaType = 0;
                GameConfig.mapId = GameConfig.homeMapId;
                GameConfig.hp = GameConfig.maxHp;
                characterController.warLose = true;
            }
        }
        if (battleOver) {
            battleOver = false;
            GameConfig.playerLevel++;
            game.recalculateStats();
        }
        if (battleActive) {
            HeroController hero = opponent;
            hero.finishBattle();
            if (!battleActive) {
                lastReward = hero.calcReward() * (GameConfig.buffs[0] <= 0 ? 1 : 2);
                pendingMoney += lastReward;
                killCount++;
                GameConfig.killCount++;
                if (encounter <= 0) {
                    encounter = nextEncounter(GameConfig.heroLevels[GameConfig.selectedHero]);
                }
            }
        }
        characterController.update();
        walk();
        viewTileX = GameConfig.tileX - cameraX - scrollTileX;
        viewTileY = GameConfig.tileY - cameraY - scrollTileY;
    }

    private void countPlayTime() {
        long now = System.currentTimeMillis();
        playMillis += now - lastTick;
        lastTick = now;
        if (playMillis >= 60000L) {
            playMillis -= 60000L;
            GameConfig.playTime++;
        }
    }

    /**
     * A step takes two ticks: half a tile, then the rest. It starts while an arrow is held or
     * after a press that was released before the tick.
     */
    private void walk() {
        if (halfStepX != 0 || halfStepY != 0) {
            if (busy()) {
                return;
            }
            advance(direction, 0);
            walkFrame = (walkFrame + 1) % 4;
            arrive();
        } else if (walkDir >= 0 && (walkHeld || stepQueued) && !busy()) {
            stepQueued = false;
            direction = (byte) walkDir;
            byte code = checkTile(direction, GameConfig.tileX, GameConfig.tileY);
            if (code == 0 || code == 3) {
                advance(direction, 1);
                walkFrame = (walkFrame + 1) % 4;
            }
        }
    }

    /**
     * After a whole step: the exit leads from the village to the field, and in the field each
     * step brings the next duel closer.
     */
    private void arrive() {
        if (GameConfig.areaType == 0) {
            if (obstacles.codeAt(GameConfig.tileX, GameConfig.tileY) == 3) {
                enterField();
            }
        } else if (!battleActive) {
            encounter--;
            if (encounter <= 0) {
                startBattle();
            }
        }
    }

    void startBattle() {
        opponent = new HeroController(this, game, GameConfig.selectedHero, "\u6B66\u5C06");
        battleActive = true;
        battleFlag = 0;
    }

    void endBattle() {
        if (opponent != null) {
            opponent.releaseFrames();
        }
        opponent = null;
        battleActive = false;
    }

    /**
     * True while an attack, a skill or one of the win, lose and retreat sequences runs.
     */
    boolean busy() {
        CharacterController c = characterController;
        return c.attacking || c.attackQueued || c.skillId != 0 || c.warLose || c.warWinning || c.runRetreat;
    }

    int nextEncounter(int level) {
        return 6 + level + GameUtil.random(6);
    }

    byte checkTile(int dir, int x, int y) {
        return obstacles.checkTile(dir, x, y);
    }

    /**
     * half 1 moves the player half a tile in dir; half 0 finishes the step onto the next tile.
     */
    void advance(int dir, int half) {
        int dx = dir == 2 ? -1 : (dir == 3 ? 1 : 0);
        int dy = dir == 1 ? -1 : (dir == 0 ? 1 : 0);
        if (half == 1) {
            halfStepX = dx;
            halfStepY = dy;
        } else {
            GameConfig.tileX += dx;
            GameConfig.tileY += dy;
            halfStepX = 0;
            halfStepY = 0;
        }
    }

    /**
     * True when the hero may step from (x, y) by (dx, dy): onto open ground.
     */
    boolean isWalkable(int x, int y, int dx, int dy) {
        return obstacles.codeAt(x + dx, y + dy) == 0;
    }

    /**
     * The damage a hero of the given power deals the player with an attack of type 0 to 2, less
     * the defence of the player's equipment, spread from 90 to 110 percent.
     */
    short rollDamage(int power, int type) {
        int damage = power + power * type / 2 - game.sumEquipmentStat(4);
        return (short) (damage * (90 + GameUtil.random(21)) / 100);
    }

    void attackAt(int dir, int x, int y, int mode, int type) {
        if (opponent != null) {
            opponent.attack(mode, type, dir, x, y);
        }
    }

    /**
     * 0 done, 1 over the stack of 99, 2 no free row, 3 not enough money when paying. A billed
     * purchase goes to the operator instead; the store shows popup 5 until its answer is in.
     */
    int addItem(int id, int amount, boolean pay, boolean billed, byte[] extra) {
        int row = -1;
        // Ids 0 to 12 stack in one row; equipment takes a row each.
        if (id <= 12) {
            for (int i = 0; i < GameConfig.inventory.length; i++) {
                if (GameConfig.inventory[i][0] > 0 && GameConfig.inventory[i][1] == id) {
                    if (GameConfig.inventory[i][0] + amount > 99) {
                        return 1;
                    }
                    row = i;
                }
            }
        }
        if (row < 0) {
            for (int i = GameConfig.inventory.length - 1; i >= 0; i--) {
                if (GameConfig.inventory[i][0] == 0) {
                    row = i;
                }
            }
            if (row < 0) {
                return 2;
            }
        }
        if (pay && GameConfig.itemData[id][7] * amount > GameConfig.money) {
            return 3;
        }
        if (billed) {
            billedItem = id;
            billedAmount = amount;
            billedPaid = Billing.purchase(id, amount);
            return 0;
        }
        if (pay) {
            GameConfig.money -= GameConfig.itemData[id][7] * amount;
        }
        GameConfig.inventory[row][0] += amount;
        GameConfig.inventory[row][1] = (byte) id;
        if (extra != null) {
            System.arraycopy(extra, 0, GameConfig.inventory[row], 4, extra.length);
        }
        return 0;
    }

    /**
     * Popup 5 waits for the operator: paid adds the items and shows popup 6, unpaid popup 9.
     */
    private void resolveBilling() {
        if (store.state != store.listMode || store.popup != 5) {
            return;
        }
        if (billedPaid && billedItem >= 0) {
            addItem(billedItem, billedAmount, false, false, null);
            store.popup = 6;
        } else {
            store.popup = 9;
        }
        billedItem = -1;
        billedPaid = false;
    }

    void paint(Graphics g) {
        drawMap(g);
        CharacterController c = characterController;
        for (int row = 0; row < obstacles.tiles.length; row++) {
            if (opponent != null) {
                opponent.draw(g, row);
            }
            if (row == GameConfig.tileY) {
                if (busy()) {
                    c.drawCharacter(g);
                } else {
                    c.drawBody(g);
                }
            }
        }
        if (c.sl_Time != 0) {
            c.drawSkillEffect(g, c.st_lx, c.st_ly);
        }
        c.drawSkillSlow(g);
        drawStatus(g);
        if (store != null) {
            store.paint(g);
        } else if (gameState == 3) {
            game.drawWindowFrame(g, 176, 110, GameConfig.centerY);
            GameUtil.drawText(g, "\u80DC\u5229", GameConfig.centerX, GameConfig.centerY - 30, 2, 0xffffff);
            GameUtil.drawText(g, "\u7ECF\u9A8C +" + lastReward, GameConfig.centerX, GameConfig.centerY - 5, 2, 0xffffff);
            GameUtil.drawText(g, "\u7B49\u7EA7 " + GameConfig.playerLevel, GameConfig.centerX, GameConfig.centerY + 20, 2, 0xffffff);
        } else if (gameState == 4) {
            game.drawWindowFrame(g, 176, 130, GameConfig.centerY);
            game.infoPanel.draw(g, GameConfig.centerX - 79, GameConfig.centerY - 45, 0xffffff);
        }
    }

    private void drawMap(Graphics g) {
        for (int y = 0; y < obstacles.tiles.length; y++) {
            for (int x = 0; x < obstacles.tiles[y].length; x++) {
                int code = obstacles.tiles[y][x];
                int colour = code == 0 ? 0x6b8e3a : (code == 1 ? 0x5a5046 : (code == 3 ? 0xd8b040 : 0x8a4a20));
                GameUtil.fillRect(g, GameConfig.originX + shakeX + (x - cameraX - scrollTileX) * 16,
                        originY + shakeY + (y - cameraY - scrollTileY) * 16, 16, 16, colour);
            }
        }
    }

    /**
     * Level, money and the hp, mp and rage bars above the map.
     */
    private void drawStatus(Graphics g) {
        GameUtil.fillRect(g, 0, 0, GameConfig.screenWidth, originY, 0x202020);
        GameUtil.drawText(g, "Lv" + GameConfig.playerLevel, 2, 2, 0, 0xffffff);
        GameUtil.drawText(g, (GameConfig.money + pendingMoney) + "", GameConfig.screenWidth - 2, 2, 1, 0xf0d060);
        drawBar(g, 50, 4, GameConfig.hp, GameConfig.maxHp, 0xc02020);
        drawBar(g, 50, 13, GameConfig.mp, GameConfig.maxMp, 0x2040c0);
        drawBar(g, 50, 22, GameConfig.rage, GameConfig.maxRage, 0xe08020);
    }

    private void drawBar(Graphics g, int x, int y, int value, int max, int colour) {
        GameUtil.fillRect(g, x, y, 100, 6, 0x000000);
        if (max > 0) {
            GameUtil.fillRect(g, x, y, 100 * Math.min(value, max) / max, 6, colour);
        }
    }

    void handleKey(int key) {
        if (store != null) {
            store.handleKey(key);
            // Leaving the store's main menu shows its farewell text as gameState 4.
            if (gameState == 4) {
                store = null;
            }
            return;
        }
        if (gameState == 3) {
            gameState = nextState;
            return;
        }
        if (gameState == 4) {
            game.infoPanel.hide();
            gameState = GameConfig.areaType == 0 ? 1 : 2;
            return;
        }
        int dir = -1;
        if (key == -1 || key == 50) {
            dir = 1;
        } else if (key == -2 || key == 56) {
            dir = 0;
        } else if (key == -3 || key == 52) {
            dir = 2;
        } else if (key == -4 || key == 54) {
            dir = 3;
        }
        if (dir >= 0) {
            walkDir = dir;
            walkHeld = true;
            stepQueued = true;
        } else if (key == 48) {
            if (!busy()) {
                characterController.switchW = true;
            }
        } else if (gameState == 1) {
            // In the village select opens the store the player faces.
            int code = checkTile(direction, GameConfig.tileX, GameConfig.tileY);
            if ((key == -5 || key == 53) && code >= 9 && code <= 12) {
                store = new StoreScreen(this, game, code);
            }
        } else if (key == 42) {
            if (!busy()) {
                game.chooseAttackTarget();
                characterController.runRetreat = true;
            }
        } else {
            characterController.onKey(key);
        }
    }

    void onKeyRelease(int key) {
        walkHeld = false;
    }

    void releaseResources() {
        characterController.unloadAssets();
        endBattle();
        itemManager.releaseImages();
        game.releaseImages(effectImages);
        game.releaseImages(buffImages);
        game.releaseImages(paidItemIcons);
    }
}
