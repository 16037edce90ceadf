import javax.microedition.lcdui.Image;

/**
 * The images the item screens draw with, and taking items out of the inventory.
 */
public class ItemManager {

    GameCanvas game;

    // Digit strips: 3 is 3 x 5 per digit, 5 and 7 are 10 x 12, 6 is 14 x 16.
    Image[] digitImages = new Image[8];
    Image[] uiImages = new Image[6];
    // Sheets of ten 18 x 18 icons; an icon id's tens pick the sheet.
    Image[] iconImages = new Image[12];

    ItemManager(GameCanvas game) {
        this.game = game;
        game.loadImageRange(digitImages, "ui/number", 0, 7, null);
        game.loadImageRange(uiImages, "ui/ui", 0, 5, null);
        game.loadImageRange(iconImages, "ui/icon", 0, 11, null);
    }

    /**
     * Takes count items from the inventory row slot; a sale pays half the price of each. An
     * emptied row is removed and the rows after it move down one.
     */
    void removeItem(int slot, int count, boolean sell) {
        byte[] row = GameConfig.inventory[slot];
        if (sell) {
            GameConfig.money += GameConfig.itemData[row[1]][7] / 2 * count;
        }
        row[0] -= count;
        if (row[0] <= 0) {
            for (int i = slot; i < GameConfig.inventory.length - 1; i++) {
                GameConfig.inventory[i] = GameConfig.inventory[i + 1];
            }
            GameConfig.inventory[GameConfig.inventory.length - 1] = row;
            game.clearItem(GameConfig.inventory.length - 1);
        }
        // Row indices have moved or an equipped row may be gone.
        game.rebuildEquipSlots();
    }

    void releaseImages() {
        game.releaseImages(digitImages);
        game.releaseImages(uiImages);
        game.releaseImages(iconImages);
    }
}
