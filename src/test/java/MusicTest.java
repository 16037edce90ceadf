import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameTestBase {

    @Test
    public void tracksPlayThroughTheHostsPlayerUnlessSilent() throws Exception {
        MainMenu menu = toMainMenu();
        assertEquals(Player.STARTED, player().getState());

        // Sound off: a new track is made but not started.
        select(menu, 3);
        while (GameConfig.soundLevel != 0) {
            press(-4);
        }
        game.soundManager.playTrack("town_back0", true);
        assertEquals(1, getInt(MusicPlayer.class, "currentTrack"));
        assertFalse(player().getState() == Player.STARTED);

        // Sound on again: the settings screen plays its track.
        press(-4);
        assertEquals(3, getInt(MusicPlayer.class, "currentTrack"));
        assertEquals(Player.STARTED, player().getState());
        press(-8);
    }

    static Player player() throws Exception {
        return (Player) get(game.soundManager, "player");
    }
}
