import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameTestBase {

    @Test
    public void tracksPlayThroughTheHostsPlayerUnlessSilent() throws Exception {
        MainMenu menu = toMainMenu();
        Player player = (Player) get(game.soundManager, "player");
        assertNotNull(player);
        assertEquals(Player.STARTED, player.getState());

        // Settings: sound off stops nothing but the volume; on again keeps the track playing.
        MenuTest.select(menu, 3);
        while (GameConfig.soundLevel != 0) {
            press(-4);
        }
        game.soundManager.playTrack("town_back0", true);
        Player village = (Player) get(game.soundManager, "player");
        assertNotSame(player, village);
        assertEquals(1, getInt(MusicPlayer.class, "currentTrack"));
        assertFalse(village.getState() == Player.STARTED);
        press(-4);
        assertEquals(Player.STARTED, village.getState());
        press(-8);
    }
}
