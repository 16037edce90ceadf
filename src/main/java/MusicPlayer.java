/*
 * Plays one background track at a time through a MIDP media Player. playTrack maps a scene name to
 * a track number, then resumes the player if that number is already current, or has startTrack
 * close it and build a new one through createPlayer, which tries MIDI before WAV. The current
 * number is static and shared by all instances, while the player is per instance.
 * GameConfig.soundLevel sets the volume and whether playback starts.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
	private Player player;
	private static byte currentTrack;

	public void playTrack(String trackName, boolean loop) {
		// Names not listed keep 0, which the switch below ignores, leaving the current track as it
		// is.
		int trackId = 0;

		if (trackName.equals("ending") || trackName.equals("intro") ||
			trackName.equals("worldmap")) {
			trackId = 3;
		} else if (trackName.equals("prologue") || trackName.equals("town_back0") ||
				   trackName.equals("win_select")) {
			trackId = 1;
		} else if (trackName.equals("war_back0") || trackName.equals("war_back1")) {
			trackId = 2;
		} else if (trackName.equals("char_die")) {
			trackId = 9;
		}

		switch (trackId) {
			case 0:
			default:
				break;

			case 1:
			case 2:
			case 3:
			case 9:
				// Asking for the current track resumes it instead of rebuilding it, and loop is
				// not used on this path.
				if (currentTrack == trackId) {
					resumePlayback();
					return;
				}

				startTrack((byte) trackId, loop);
				currentTrack = (byte) trackId;
		}
	}

	public void resumePlayback() {
		switch (currentTrack) {
			case 1:
			case 2:
			case 3:
			case 9:
				if (player != null) {
					try {
						if (GameConfig.soundLevel != 0) {
							// A REALIZED player needs prefetch before start.
							if (player.getState() == Player.PREFETCHED) {
								player.start();
							} else if (player.getState() == Player.REALIZED) {
								player.prefetch();
								player.start();
							}
						}

						// Volume is soundLevel times 30, so 3 gives 90. It is applied even when a
						// level of 0 left the player unstarted.
						setVolume(GameConfig.soundLevel * 30);
						break;
					} catch (MediaException e) {
						startTrack(currentTrack, true);
						e.printStackTrace();
					}

					break;
				} else {
					startTrack(currentTrack, true);
					break;
				}

			case 0:
			default:
				break;
		}
	}

	public void stopPlayback() {
		if (player == null) {
			return;
		}

		try {
			// The player is stopped but kept, so resumePlayback can start it again.
			player.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	private void startTrack(byte trackId, boolean loop) {
		try {
			if (player != null) {
				player.close();
			}

			player = null;
			player = createPlayer(trackId);
			// -1 loops without end and 1 plays once. A null from createPlayer makes this throw
			// into the catch below, yet currentTrack is still set, so a later resumePlayback finds
			// no player and calls startTrack again.
			player.setLoopCount(loop ? -1 : 1);

			setVolume(GameConfig.soundLevel * 30);

			if (GameConfig.soundLevel != 0) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		currentTrack = trackId;
	} //startTrack()

	private Player createPlayer(byte trackId) {
		Player player = null;

		System.gc();

		//先尝试MIDI，失败时改用WAV
		String midiPath = "/sound/" + trackId + ".mid";

		// Track 3, for example, reads /sound/3.mid, then /sound/3.wav if that fails.
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(midiPath),
										  "audio/midi");
			player.realize();
			player.prefetch();
		} catch (Exception ex) {
			// A MIDI player that was made but could not be realized or prefetched is closed.
			if (player != null) {
				player.close();
			}
			String waveFilePath = "/sound/" + trackId + ".wav";

			try {
				player = Manager.createPlayer(getClass().getResourceAsStream(waveFilePath),
											  "audio/x-wav");
				player.realize();
				player.prefetch();
			} catch (Exception ex2) {
				// A WAV failure is printed, not thrown.
				ex2.printStackTrace();
			}
		}

		return player;
	} //createPlayer()

	private void setVolume(int level) {
		VolumeControl vc;

		if (player != null) {
			// getControl returns null when the player has no such control, as the WAV player
			// made for a track that failed to load has none.
			vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(level);
			}
		}
	}

	public void syncMute() {
		if (GameConfig.soundOn == 0) {
			return;
		}
	}
}
