import javax.microedition.lcdui.Graphics;

/**
 * The siege war (GameCanvas state 3). On entry it fights the attack that chooseAttackTarget left
 * pending and shows both sides' troop lines before and after and whether the territory held; with
 * no attack pending it shows how many territories the player holds. Any key opens the world.
 */
public class WarScreen extends GameScreen {

    GameCanvas game;

    // True when an attack was fought on entry.
    boolean fought;
    // The enemy territory that attacked and the player's territory it attacked.
    byte attacker;
    byte defender;
    // What Squad.writeBack returned: 1 the territory fell, 0 it held.
    int fell;
    // Slot 0 the total and slots 1 to 3 the three lines, in soldiers as Squad counts them.
    int[] attackerBefore = new int[4];
    int[] attackerAfter = new int[4];
    int[] defenderBefore = new int[4];
    int[] defenderAfter = new int[4];
    // Territories with flag 1 or 3 once the fight is over.
    int held;

    WarScreen(GameCanvas game) {
        this.game = game;
        game.soundManager.playTrack("worldmap", true);

        if (game.pendingAction) {
            if (game.defenderTerritory != 99) {
                fight(game.attackerTerritory, game.defenderTerritory);
            }
            // The attack is used up even when it found no territory to attack, or every later
            // retreat would end here again.
            game.pendingAction = false;
            GameConfig.alertCount = 0;
        }

        for (int i = 0; i < GameConfig.flags.length; i++) {
            if (GameConfig.flags[i] == 1 || GameConfig.flags[i] == 3) {
                held++;
            }
        }
    }

    /**
     * Fights rounds until one side has no troops left or no pairing is found, then stores the
     * outcome in the territory tables. A territory that falls takes the attacker's flag.
     */
    void fight(byte from, byte to) {
        fought = true;
        attacker = from;
        defender = to;

        // Squad keeps the defender's lines in counts and the attacker's in liveCounts.
        Squad squad = new Squad(defender, attacker);
        System.arraycopy(squad.liveCounts, 0, attackerBefore, 0, 4);
        System.arraycopy(squad.counts, 0, defenderBefore, 0, 4);

        while (squad.liveCounts[0] > 0 && squad.counts[0] > 0) {
            squad.choosePairing(squad.liveCounts, squad.counts);
            if (squad.attackLine == 99 || squad.defendLine == 99) {
                break;
            }
            squad.resolveRound(squad.maxCounts[0], squad.liveCounts, squad.counts);
        }

        System.arraycopy(squad.liveCounts, 0, attackerAfter, 0, 4);
        System.arraycopy(squad.counts, 0, defenderAfter, 0, 4);

        fell = squad.writeBack();
        if (fell == 1) {
            GameConfig.flags[defender] = GameConfig.flags[attacker];
        }
    }

    void update() {
    }

    void paint(Graphics g) {
        game.drawWindowFrame(g, 224, 280, GameConfig.centerY);
        int top = GameConfig.centerY - 140;
        GameUtil.drawText(g, "守城战争", GameConfig.centerX, top + 16, 2, 0xf0d060);

        if (!fought) {
            GameUtil.drawText(g, "没有敌军来袭", GameConfig.centerX, top + 80, 2, 0xffffff);
            GameUtil.drawText(g, "我方领地 " + held + " 处", GameConfig.centerX, top + 110, 2, 0xffffff);
        } else {
            GameUtil.drawText(g, "敌军来袭", GameConfig.centerX, top + 42, 2, 0xff6040);

            int left = GameConfig.centerX - 100;
            int attackerX = GameConfig.centerX + 10;
            int defenderX = GameConfig.centerX + 70;
            int y = top + 72;
            GameUtil.drawText(g, "攻方", attackerX, y, 2, 0xff6040);
            GameUtil.drawText(g, "守方", defenderX, y, 2, 0x60c0ff);
            y += 20;
            GameUtil.drawText(g, "领地" + attacker, attackerX, y, 2, 0xff6040);
            GameUtil.drawText(g, "领地" + defender, defenderX, y, 2, 0x60c0ff);

            String[] labels = {"战线一", "战线二", "战线三", "总兵力"};
            for (int i = 0; i < 4; i++) {
                // Slot 0 is the total, so it is drawn last under the three lines.
                int slot = (i + 1) % 4;
                y += 24;
                GameUtil.drawText(g, labels[i], left, y, 0, 0xffffff);
                GameUtil.drawText(g, attackerBefore[slot] + "→" + attackerAfter[slot], attackerX, y, 2, 0xffffff);
                GameUtil.drawText(g, defenderBefore[slot] + "→" + defenderAfter[slot], defenderX, y, 2, 0xffffff);
            }

            y += 34;
            if (fell == 1) {
                GameUtil.drawText(g, "领地" + defender + " 失守", GameConfig.centerX, y, 2, 0xff4040);
            } else {
                GameUtil.drawText(g, "领地" + defender + " 守住", GameConfig.centerX, y, 2, 0x40ff40);
            }
        }

        GameUtil.drawText(g, "按任意键继续", GameConfig.centerX, top + 244, 2, 0xc0c0c0);
    }

    void handleKey(int keyCode) {
        game.changeState((short) 4);
    }

    void onKeyRelease(int keyCode) {
    }

    void releaseResources() {
    }
}
