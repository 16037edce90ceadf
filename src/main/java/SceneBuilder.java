/**
 * Prepares the state GameCanvas changes to and builds its screen: 0 the intro, 1 the main menu, 2
 * a new game and 4 a resumed one in the world, 3 the siege war.
 */
public class SceneBuilder {

    GameCanvas game;

    SceneBuilder(GameCanvas game) {
        this.game = game;
    }

    /**
     * Runs inside changeState while the loading screen shows. The constructor of GameCanvas calls
     * it for state 0 before infoPanel, menuController and soundManager exist.
     */
    void startScene(short state) {
        game.loadStage = 0;
        if (state == 2) {
            game.resetGameData();
            game.loadData();
            startNewGame();
        }
        game.finishLoading();
    }

    /**
     * The starting values of a new game: level 1 at full health in the village, with some money
     * and one weapon of each stance equipped.
     */
    void startNewGame() {
        GameConfig.money = 1000;
        byte[] weapons = {13, 25};
        for (int i = 0; i < weapons.length; i++) {
            GameConfig.inventory[i][0] = 1;
            GameConfig.inventory[i][1] = weapons[i];
            GameConfig.inventory[i][2] = 1;
        }
        game.rebuildEquipSlots();
        GameConfig.playerLevel = 1;
        game.recalculateStats();
        GameConfig.hp = GameConfig.maxHp;
        GameConfig.mp = GameConfig.maxMp;
        GameConfig.rage = 0;
        GameConfig.reviveCount = 1;
        GameConfig.damageEnabled = 1;
        for (int i = 0; i < GameConfig.comboUnlocked.length; i++) {
            GameConfig.comboUnlocked[i] = 1;
        }
        GameConfig.areaType = 0;
        GameConfig.mapId = GameConfig.homeMapId;
    }

    /**
     * Called on the first tick after loading ends.
     */
    GameScreen buildScreen() {
        switch (game.currentState) {
            case 0:
                return new IntroScreen(game);
            case 1:
                return new MainMenu(game);
            case 3:
                return new WarScreen(game);
            default:
                return new GameWorld(game);
        }
    }
}
