package game.ui;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays three short sound effects through MMAPI players that are loaded once. load() creates and
 * prefetches a player for each of index 0 to 2. play() sets the volume and restarts the chosen
 * player from the beginning, and setVolume() controls whether anything plays at all. clears()
 * resets all state, so load() can build the players again.
 */
public final class SoundPlayer {

	private static SoundPlayer instance;
	private static boolean ready;
	private static int volume;
	private static Player[] players;
	private static int lastSound;

	static {
		Static.regClass(41);
		cinitclone();
	}

	public static void cinitclone() {
		SoundPlayer.lastSound = -1;
	}

	public static void load() {
		if (SoundPlayer.instance != null) {
			return;
		}
		SoundPlayer.players = new Player[3];
		// A failure stops loading at that slot, which leaves it and any later slots null. ready is
		// still set, and play skips the null slots.
		try {
			SoundPlayer.players[0] = Manager.createPlayer("".getClass().getResourceAsStream("/fire.wav"),
					"audio/x-wav");
			SoundPlayer.players[0].prefetch();
			SoundPlayer.players[1] = Manager.createPlayer("".getClass().getResourceAsStream("/shoot.wav"),
					"audio/x-wav");
			SoundPlayer.players[1].prefetch();
			SoundPlayer.players[2] = Manager.createPlayer("".getClass().getResourceAsStream("/item.wav"),
					"audio/x-wav");
			SoundPlayer.players[2].prefetch();
		} catch (Exception ex) {
		}
		SoundPlayer.instance = new SoundPlayer();
		SoundPlayer.ready = true;
	}

	public static void play(final int lastSound) {
		SoundPlayer.lastSound = lastSound;
		// Nothing plays before load() or while the volume is 0.
		if (SoundPlayer.ready && SoundPlayer.volume != 0 && SoundPlayer.players[SoundPlayer.lastSound] != null) {
			try {
				((VolumeControl) SoundPlayer.players[SoundPlayer.lastSound]
						.getControl("VolumeControl")).setLevel(SoundPlayer.volume * 20);
				// Rewinding to 0 lets a repeated effect play from its start.
				SoundPlayer.players[SoundPlayer.lastSound].setMediaTime(0L);
				SoundPlayer.players[SoundPlayer.lastSound].start();
			} catch (MediaException ex) {
			}
		}
	}

	public static void setVolume(final int volume) {
		SoundPlayer.volume = volume;
	}

	public static void clears() {
		instance = null;
		ready = false;
		volume = 0;
		players = null;
		lastSound = 0;
	}
}
