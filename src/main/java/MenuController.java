import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the save slots and the settings in the record store. A slot is the record
 * game_data1_<slot>: play time in minutes as a long at 0, money and experience as ints at 8 and
 * 12, stance, area and revives at 16 to 18, level at 19 (non-zero when the slot is used), where
 * play resumes at 20 (0 the siege war, else the world) and kills as an int at 21; the player,
 * the items and the siege-war tables follow.
 */
public class MenuController {

    static final String settingsRecord = "game_setting";

    GameCanvas game;

    private ByteArrayOutputStream saveBytes;
    private DataOutputStream out;
    private DataInputStream in;

    MenuController(GameCanvas game) {
        this.game = game;
        // The settings stored by storeSettings() at an earlier run.
        byte[] settings = GameUtil.readBytes(settingsRecord);
        if (settings != null) {
            GameConfig.soundLevel = settings[0];
            GameConfig.speedLevel = settings[1];
        }
    }

    // ---- Save path: reset, writePlayer, writeItems, store ----

    /**
     * Starts an empty save image.
     */
    void reset() {
        saveBytes = new ByteArrayOutputStream();
        out = new DataOutputStream(saveBytes);
    }

    /**
     * Writes the header and the player.
     */
    void writePlayer(int slot) {
        try {
            out.writeLong(GameConfig.playTime);
            out.writeInt(GameConfig.money);
            out.writeInt(GameConfig.experience);
            out.writeByte(GameConfig.weaponType);
            out.writeByte(GameConfig.areaType);
            out.writeByte(GameConfig.reviveCount);
            out.writeByte(GameConfig.playerLevel);
            out.writeByte(game.currentState == 3 ? 0 : 1);
            out.writeInt(GameConfig.killCount);
            out.writeInt(GameConfig.hp);
            out.writeInt(GameConfig.mp);
            out.writeInt(GameConfig.rage);
            out.writeByte(GameConfig.mapId);
            out.writeByte(GameConfig.tileX);
            out.writeByte(GameConfig.tileY);
            out.write(GameConfig.comboUnlocked);
            out.write(GameConfig.heroLevels);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the items and the siege-war tables.
     */
    void writeItems(int slot) {
        try {
            for (int i = 0; i < GameConfig.inventory.length; i++) {
                out.write(GameConfig.inventory[i]);
            }
            out.write(GameConfig.flags);
            for (int i = 0; i < GameConfig.linkTable.length; i++) {
                out.write(GameConfig.linkTable[i]);
            }
            for (int i = 0; i < GameConfig.unitStats.length; i++) {
                out.write(GameConfig.unitStats[i]);
            }
            out.write(GameConfig.unitKinds);
            out.write(GameConfig.unitSprites);
            out.writeByte(GameConfig.focusUnit);
            out.writeByte(GameConfig.alertCount);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the save image as the slot's record.
     */
    void store(int slot) {
        writeRecord("game_data1_" + slot, saveBytes.toByteArray());
    }

    // ---- Load path: loadSlot, readPlayer, readItems, refresh ----

    void loadSlot(int slot) {
        in = new DataInputStream(new ByteArrayInputStream(GameUtil.readBytes("game_data1_" + slot)));
    }

    /**
     * Restores what writePlayer wrote.
     */
    void readPlayer(int slot) {
        try {
            GameConfig.playTime = in.readLong();
            GameConfig.money = in.readInt();
            GameConfig.experience = in.readInt();
            GameConfig.weaponType = in.readByte();
            GameConfig.areaType = in.readByte();
            GameConfig.reviveCount = in.readByte();
            GameConfig.playerLevel = in.readByte();
            in.readByte();
            GameConfig.killCount = in.readInt();
            GameConfig.hp = in.readInt();
            GameConfig.mp = in.readInt();
            GameConfig.rage = in.readInt();
            GameConfig.mapId = in.readByte();
            GameConfig.tileX = in.readByte();
            GameConfig.tileY = in.readByte();
            in.readFully(GameConfig.comboUnlocked);
            in.readFully(GameConfig.heroLevels);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores what writeItems wrote.
     */
    void readItems(int slot) {
        try {
            for (int i = 0; i < GameConfig.inventory.length; i++) {
                in.readFully(GameConfig.inventory[i]);
            }
            in.readFully(GameConfig.flags);
            for (int i = 0; i < GameConfig.linkTable.length; i++) {
                in.readFully(GameConfig.linkTable[i]);
            }
            for (int i = 0; i < GameConfig.unitStats.length; i++) {
                in.readFully(GameConfig.unitStats[i]);
            }
            in.readFully(GameConfig.unitKinds);
            in.readFully(GameConfig.unitSprites);
            GameConfig.focusUnit = in.readByte();
            GameConfig.alertCount = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes what follows from the level and the equipment.
     */
    void refresh() {
        game.rebuildEquipSlots();
        GameConfig.experienceToNext = game.calcExperienceToNext();
        GameConfig.maxHp = game.calcMaxHp();
        GameConfig.maxMp = game.calcMaxMp();
    }

    /**
     * Stores the settings for the next start.
     */
    void storeSettings() {
        writeRecord(settingsRecord, new byte[] {GameConfig.soundLevel, (byte) GameConfig.speedLevel});
    }

    private void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
