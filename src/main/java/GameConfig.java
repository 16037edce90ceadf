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
    // Per id: level, six stats, price and icon.
    static short[][] itemData = new short[115][9];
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
