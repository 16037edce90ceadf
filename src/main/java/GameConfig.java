/**
 * The game's shared state: screen layout, settings, the player, the items and the siege-war
 * tables. Everything is static, as every screen reads and writes it.
 */
public class GameConfig {

    // ---- Screen ----
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    // Screen x of the view origin; GameWorld.originY is its y.
    static int originX;
    static boolean repaintPending;
    static boolean introActive = true;
    static boolean ready;

    // ---- Settings ----
    // 0 is silent; MusicPlayer plays at soundLevel * 30.
    static byte soundLevel = 2;
    static int soundOn;
    static int musicFlag;
    static int mapIndex;
    // 0 to 4, the frame delay of state 4 (see GameCanvas.applyFrameDelay).
    static int speedLevel = 2;
    static int difficulty;

    // ---- Progress ----
    static long playTime;
    static int stage;
    static String siteName;
    static String playerName = "";
    static int storyStep;
    static int gold;
    static int reputation;
    static int wins;
    static int losses;
    static int lockedSlot;
    static int bonusPoints;
    static int rewardCount;
    static int tokens;
    static int tradeCount;
    static int stepCount;
    static int killCount;
    static int deathCount;
    static int potions;
    static int ammo;
    static int mana;
    static int coins;
    static int alertLevel;
    static int alertCount;
    static int rank;
    static int luck;
    static int score;
    static int timeLeft;
    static int[][] partySlots = new int[3][2];
    static byte[] materials = new byte[10];
    static byte[] queue = new byte[10];

    // ---- Player ----
    static int playerLevel;
    static int experience;
    static int experienceToNext;
    static int hp;
    static int maxHp;
    static int mp;
    static int maxMp;
    static int rage;
    static int maxRage = 100;
    static int reviveCount;
    static int money;
    // 0 or 1: the stance, which picks the weapon images, frame tables and weapon slot.
    static byte weaponType;
    // Non-zero once the third and fourth hit of each stance's combo are learnt.
    static byte[] comboUnlocked = new byte[4];
    // 0 makes every hit on the player deal 0.
    static int damageEnabled = 1;
    static int[] buffTimers = new int[4];
    static int[] buffs = new int[2];
    static byte[] heroStats = new byte[16];
    static byte[] skillLevels = new byte[12];
    static byte[] heroLevels = new byte[4];
    static int selectedHero;

    // ---- Position ----
    // 0 is the village; anything else is the field.
    static int areaType;
    static int mapId;
    static int homeMapId;
    static int stageProgress;
    static int tileX;
    static int tileY;

    // ---- Items ----
    // 28 rows: count, id, equipped, level, six bonuses. Id 126 marks an empty row.
    static byte[][] inventory = new byte[28][10];
    // Per id: level; attack, hit, critical, defence, hp and action; price in 钱; icon.
    static short[][] itemData = {
        // 0: potions, paid items and powders
        {0, 0, 0, 0, 0, 0, 0, 50, 0},
        {0, 0, 0, 0, 0, 0, 0, 150, 1},
        {0, 0, 0, 0, 0, 0, 0, 100, 2},
        {0, 0, 0, 0, 0, 0, 0, 500, 3},
        {0, 0, 0, 0, 0, 0, 0, 1000, 4},
        {0, 0, 0, 0, 0, 0, 0, 200, 5},
        {0, 0, 0, 0, 0, 0, 0, 100, 6},
        {0, 0, 0, 0, 0, 0, 0, 100, 7},
        {0, 0, 0, 0, 0, 0, 0, 200, 8},
        {0, 0, 0, 0, 0, 0, 0, 200, 9},
        {0, 0, 0, 0, 0, 0, 0, 100, 10},
        {0, 0, 0, 0, 0, 0, 0, 100, 11},
        {0, 0, 0, 0, 0, 0, 0, 100, 12},
        // 13: swords, the first stance's weapons
        {1, 5, 0, 0, 0, 0, 0, 100, 13},
        {4, 9, 0, 0, 0, 0, 0, 250, 14},
        {7, 13, 0, 0, 0, 0, 0, 400, 15},
        {10, 17, 0, 0, 0, 0, 0, 550, 16},
        {13, 21, 0, 0, 0, 0, 0, 700, 17},
        {16, 25, 0, 0, 0, 0, 0, 850, 18},
        {19, 29, 0, 0, 0, 0, 0, 1000, 19},
        {22, 33, 0, 0, 0, 0, 0, 1150, 20},
        {25, 37, 0, 0, 0, 0, 0, 1300, 21},
        {28, 41, 0, 0, 0, 0, 0, 1450, 22},
        {31, 45, 0, 0, 0, 0, 0, 1600, 23},
        {34, 49, 0, 0, 0, 0, 0, 1750, 24},
        // 25: spears, the second stance's weapons
        {1, 6, 2, 0, 0, 0, 0, 120, 25},
        {4, 11, 3, 0, 0, 0, 0, 300, 26},
        {7, 16, 4, 0, 0, 0, 0, 480, 27},
        {10, 21, 5, 0, 0, 0, 0, 660, 28},
        {13, 26, 6, 0, 0, 0, 0, 840, 29},
        {16, 31, 7, 0, 0, 0, 0, 1020, 30},
        {19, 36, 8, 0, 0, 0, 0, 1200, 31},
        {22, 41, 9, 0, 0, 0, 0, 1380, 32},
        {25, 46, 10, 0, 0, 0, 0, 1560, 33},
        {28, 51, 11, 0, 0, 0, 0, 1740, 34},
        // 35: helmets
        {1, 0, 0, 0, 2, 10, 0, 80, 35},
        {4, 0, 0, 0, 4, 20, 0, 200, 36},
        {7, 0, 0, 0, 6, 30, 0, 320, 37},
        {10, 0, 0, 0, 8, 40, 0, 440, 38},
        {13, 0, 0, 0, 10, 50, 0, 560, 39},
        {16, 0, 0, 0, 12, 60, 0, 680, 40},
        {19, 0, 0, 0, 14, 70, 0, 800, 41},
        {22, 0, 0, 0, 16, 80, 0, 920, 42},
        {25, 0, 0, 0, 18, 90, 0, 1040, 43},
        {28, 0, 0, 0, 20, 100, 0, 1160, 44},
        // 45: armours
        {1, 0, 0, 0, 4, 20, 0, 120, 45},
        {4, 0, 0, 0, 7, 35, 0, 280, 46},
        {7, 0, 0, 0, 10, 50, 0, 440, 47},
        {10, 0, 0, 0, 13, 65, 0, 600, 48},
        {13, 0, 0, 0, 16, 80, 0, 760, 49},
        {16, 0, 0, 0, 19, 95, 0, 920, 50},
        {19, 0, 0, 0, 22, 110, 0, 1080, 51},
        {22, 0, 0, 0, 25, 125, 0, 1240, 52},
        {25, 0, 0, 0, 28, 140, 0, 1400, 53},
        {28, 0, 0, 0, 31, 155, 0, 1560, 54},
        // 55: boots
        {1, 0, 0, 0, 1, 0, 5, 80, 55},
        {4, 0, 0, 0, 2, 0, 7, 200, 56},
        {7, 0, 0, 0, 3, 0, 9, 320, 57},
        {10, 0, 0, 0, 4, 0, 11, 440, 58},
        {13, 0, 0, 0, 5, 0, 13, 560, 59},
        {16, 0, 0, 0, 6, 0, 15, 680, 60},
        {19, 0, 0, 0, 7, 0, 17, 800, 61},
        {22, 0, 0, 0, 8, 0, 19, 920, 62},
        {25, 0, 0, 0, 9, 0, 21, 1040, 63},
        {28, 0, 0, 0, 10, 0, 23, 1160, 64},
        // 65: rings
        {1, 2, 0, 1, 0, 0, 0, 150, 65},
        {4, 3, 0, 2, 0, 0, 0, 300, 66},
        {7, 4, 0, 3, 0, 0, 0, 450, 67},
        {10, 5, 0, 4, 0, 0, 0, 600, 68},
        {13, 6, 0, 5, 0, 0, 0, 750, 69},
        {16, 7, 0, 6, 0, 0, 0, 900, 70},
        {19, 8, 0, 7, 0, 0, 0, 1050, 71},
        {22, 9, 0, 8, 0, 0, 0, 1200, 72},
        {25, 10, 0, 9, 0, 0, 0, 1350, 73},
        {28, 11, 0, 10, 0, 0, 0, 1500, 74},
        // 75: necklaces
        {1, 0, 0, 0, 0, 20, 0, 150, 75},
        {4, 0, 0, 0, 0, 40, 0, 300, 76},
        {7, 0, 0, 0, 0, 60, 0, 450, 77},
        {10, 0, 0, 0, 0, 80, 0, 600, 78},
        {13, 0, 0, 0, 0, 100, 0, 750, 79},
        {16, 0, 0, 0, 0, 120, 0, 900, 80},
        {19, 0, 0, 0, 0, 140, 0, 1050, 81},
        {22, 0, 0, 0, 0, 160, 0, 1200, 82},
        {25, 0, 0, 0, 0, 180, 0, 1350, 83},
        {28, 0, 0, 0, 0, 200, 0, 1500, 84},
        // 85: bracelets
        {1, 0, 2, 0, 0, 0, 0, 150, 85},
        {4, 0, 3, 0, 0, 0, 0, 300, 86},
        {7, 0, 4, 0, 0, 0, 0, 450, 87},
        {10, 0, 5, 0, 0, 0, 0, 600, 88},
        {13, 0, 6, 0, 0, 0, 0, 750, 89},
        {16, 0, 7, 0, 0, 0, 0, 900, 90},
        {19, 0, 8, 0, 0, 0, 0, 1050, 91},
        {22, 0, 9, 0, 0, 0, 0, 1200, 92},
        {25, 0, 10, 0, 0, 0, 0, 1350, 93},
        {28, 0, 11, 0, 0, 0, 0, 1500, 94},
        // 95: belts
        {1, 0, 0, 0, 2, 0, 0, 150, 95},
        {4, 0, 0, 0, 4, 0, 0, 300, 96},
        {7, 0, 0, 0, 6, 0, 0, 450, 97},
        {10, 0, 0, 0, 8, 0, 0, 600, 98},
        {13, 0, 0, 0, 10, 0, 0, 750, 99},
        {16, 0, 0, 0, 12, 0, 0, 900, 100},
        {19, 0, 0, 0, 14, 0, 0, 1050, 101},
        {22, 0, 0, 0, 16, 0, 0, 1200, 102},
        {25, 0, 0, 0, 18, 0, 0, 1350, 103},
        {28, 0, 0, 0, 20, 0, 0, 1500, 104},
        // 105: charms
        {1, 0, 0, 0, 0, 0, 5, 150, 105},
        {4, 0, 0, 0, 0, 0, 8, 300, 106},
        {7, 0, 0, 0, 0, 0, 11, 450, 107},
        {10, 0, 0, 0, 0, 0, 14, 600, 108},
        {13, 0, 0, 0, 0, 0, 17, 750, 109},
        {16, 0, 0, 0, 0, 0, 20, 900, 110},
        {19, 0, 0, 0, 0, 0, 23, 1050, 111},
        {22, 0, 0, 0, 0, 0, 26, 1200, 112},
        {25, 0, 0, 0, 0, 0, 29, 1350, 113},
        {28, 0, 0, 0, 0, 0, 32, 1500, 114}
    };
    // Rows of inventory in use: 0 and 1 the two stances' weapons, 2 to 4 armour, 5 to 7
    // accessories, 8 an item of id 0 to 3. 126 when empty.
    static byte[] equipSlots = new byte[9];

    // ---- Siege war: 50 territories ----
    // 0 none, 2 the enemy's, 1 and 3 the player's side.
    static byte[] flags = new byte[50];
    // Per territory: two values, then the four linked territories.
    static byte[][] linkTable = new byte[50][6];
    // Per territory: force, then the three troop lines, all in tens.
    static byte[][] unitStats = new byte[50][4];
    static byte[] unitKinds = new byte[50];
    static byte[] unitSprites = new byte[50];
    static byte defaultSprite;
    static int focusUnit;
}
