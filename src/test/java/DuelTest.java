/*
 * Duels with a hero in the field are driven by keys through GameTestBase, with the results read
 * from GameConfig and the world's fields. duel(x) reuses or starts a game, gets to the field, ends
 * any battle left from an earlier test and places the player at (x, 9) so that one key press
 * starts a duel. The tests share the static GameConfig of one JVM, so a test that sets buffs[1] or
 * the level puts it back before it ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The duel with a hero in the field.
 */
public class DuelTest extends GameTestBase {

    @Test
    public void walkingStartsADuelAndTheHerosHitsLowerHp() throws Exception {
        // From x = 9 the hero at tile 14 is five tiles off, so hero.tileX dropping below 13 shows
        // the hero walked at least two tiles towards the player.
        final GameWorld world = duel(9);
        final HeroController hero = world.opponent;
        assertEquals(14, hero.tileX);
        waitUntil(new Condition() {
            public boolean holds() {
                return hero.tileX < 13;
            }
        }, 10);
        assertTrue(hero.tileX < 13);
        // Taken before the hero's hit, which must lower hp and raise rage.
        final int hp = GameConfig.hp;
        final int rage = GameConfig.rage;
        waitUntil(new Condition() {
            public boolean holds() {
                return GameConfig.hp < hp;
            }
        }, 20);
        assertTrue(GameConfig.hp < hp);
        assertTrue(GameConfig.rage > rage);
    }

    @Test
    public void hitsFollowTheHitRateCriticalAndMiss() throws Exception {
        final GameWorld world = duel(12);
        final HeroController hero = world.opponent;
        GameConfig.difficulty = 1;
        // buffs[1] skips the hit roll and makes every hit critical.
        GameConfig.buffs[1] = 1;
        int hp = hero.hp;
        // The tile just left of the hero is hit, which with buffs[1] set must put the hero in
        // state 3 and mark a critical.
        world.attackAt(3, hero.tileX - 1, hero.tileY, 0, 0);
        assertEquals(3, hero.state);
        assertTrue(hero.critical);
        int dealt = hero.damage;
        // A critical deals at least 180% of the minimum damage less the hero's defense: minimum 50
        // and defense 20 give 90 - 20 = 70.
        int least = game.calcMinDamage(0) * 180 / 100 - hero.calcDefense();
        assertTrue(dealt >= least);
        // hp is compared only once the hero has left state 3.
        waitUntil(new Condition() {
            public boolean holds() {
                return hero.state != 3;
            }
        }, 3);
        assertEquals(hp - dealt, hero.hp);

        // A level far above the hit rate's base misses every time.
        GameConfig.buffs[1] = 0;
        GameConfig.playerLevel = 100;
        world.attackAt(3, hero.tileX - 1, hero.tileY, 0, 0);
        assertEquals(0, hero.damage);
        GameConfig.playerLevel = 1;

        // Skill 4 on difficulty 0 holds the hero still.
        GameConfig.difficulty = 0;
        world.attackAt(3, hero.tileX - 1, hero.tileY, 2, 3);
        assertEquals(4, hero.state);
    }

    @Test
    public void beatingTheHeroGivesExperienceAndLevelsUp() throws Exception {
        final GameWorld world = duel(12);
        HeroController hero = world.opponent;
        int level = GameConfig.playerLevel;
        GameConfig.buffs[0] = 0;
        GameConfig.buffs[1] = 1;
        // One short of the next level: with 100 to next and 99 experience, a reward of 30 gives
        // 129 and leaves 29 after the level-up, the reward less one that the check below expects.
        GameConfig.experience = GameConfig.experienceToNext - 1;
        // One hp makes the critical hit end the duel.
        hero.hp = 1;
        world.attackAt(3, hero.tileX - 1, hero.tileY, 0, 0);
        waitUntil(new Condition() {
            public boolean holds() {
                return GameWorld.gameState == 3;
            }
        }, 5);
        assertFalse(world.battleActive);
        assertNull(world.opponent);
        assertEquals(level + 1, GameConfig.playerLevel);
        assertEquals(hero.calcReward() - 1, GameConfig.experience);
        assertEquals(game.calcExperienceToNext(), GameConfig.experienceToNext);
        assertNull(hero.frames);
        // This key press goes back to gameState 2, the field, with the encounter counter above
        // zero.
        press(-5);
        assertEquals(2, GameWorld.gameState);
        assertTrue(world.encounter > 0);
        GameConfig.buffs[1] = 0;
    }

    /**
     * A duel just begun: the player steps from (x, 9) towards the hero's tile (14, 9).
     */
    static GameWorld duel(int x) throws Exception {
        startGame();
        GameWorld world = currentScreen() instanceof GameWorld ? (GameWorld) currentScreen() : newGame();
        if (GameWorld.gameState != 2) {
            toField();
        }
        // A duel left by an earlier test in the same JVM would otherwise still be active.
        world.endBattle();
        GameConfig.hp = GameConfig.maxHp;
        GameConfig.tileX = x;
        GameConfig.tileY = 9;
        world.encounter = 1;
        press(-4);
        ticks(1);
        assertTrue(world.battleActive);
        return world;
    }
}
