package game2;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Audio playback manager.
 *
 * <p>Loads WAV sound effects from the JAR resources at init time
 * and plays them on demand.  Three sound slots are supported:</p>
 * <ol>
 *   <li>{@code /fire.wav}</li>
 *   <li>{@code /shoot.wav}</li>
 *   <li>{@code /item.wav}</li>
 * </ol>
 *
 * <p>Sound effects are played by index through
 * {@link #playSound(int)}; the volume is set globally via
 * {@link #setVolume(int)}.</p>
 */
public final class SoundManager {

    /** Singleton instance. Non-null once {@link #init()} has been called. */
    private static SoundManager instance;

    /** True once {@link #init()} has run. */
    private static boolean soundReady;

    /** Volume level (0 = muted); the player level is {@code volume * 20}. */
    private static int volume;

    /** Array of sound player instances. */
    private static Player[] players;

    /** Index of the last requested sound effect. */
    private static int currentIndex;

    static {
        Static.regClass(41);
        cinitclone();
    }

    public static void cinitclone() {
        // Class init starts at -1, while clears later sets 0.
        currentIndex = -1;
    }

    /**
     * Loads sound effects from JAR resources.  Safe to call multiple
     * times — subsequent calls are no-ops.
     */
    public static void init() {
        // Guarded by instance, which clears sets to null, so calling init after clears loads the
        // players again.
        if (instance != null) {
            return;
        }
        players = new Player[3];
        try {
            // Resources are resolved through String's class using absolute paths. If a load fails,
            // the remaining slots stay null, yet init still marks sound as ready.
            players[0] = Manager.createPlayer("".getClass().getResourceAsStream("/fire.wav"), "audio/x-wav");
            players[0].prefetch();
            players[1] = Manager.createPlayer("".getClass().getResourceAsStream("/shoot.wav"), "audio/x-wav");
            players[1].prefetch();
            players[2] = Manager.createPlayer("".getClass().getResourceAsStream("/item.wav"), "audio/x-wav");
            players[2].prefetch();
        } catch (Exception e) {
            /* Audio init failure is non-fatal; silently ignore. */
        }
        instance = new SoundManager();
        soundReady = true;
    }

    /**
     * Plays a sound effect by its index in the player array.
     *
     * @param index the sound slot index (0-2)
     */
    public static void playSound(final int index) {
        // The index is recorded even when sound is muted or not ready.
        currentIndex = index;
        if (!soundReady || volume == 0 || players[index] == null
                || players[index].getState() < Player.PREFETCHED) {
            return;
        }
        // Only MediaException is caught; an index outside 0-2 surfaces as a runtime exception.
        try {
            ((VolumeControl) players[currentIndex]
                .getControl("VolumeControl"))
                .setLevel(volume * 20);
            // Rewinds so that a repeated request plays the clip from the start.
            players[currentIndex].setMediaTime(0L);
            players[currentIndex].start();
        } catch (MediaException e) {
            /* Playback failure is non-fatal; silently ignore. */
        }
    }

    /**
     * Sets the global playback volume.
     *
     * @param v volume level (0 = mute)
     */
    public static void setVolume(final int v) {
        // There is no range check here; playSound multiplies the value by 20.
        volume = v;
    }

    /**
     * Resets all static state.
     */
    public static void clears() {
        instance = null;
        soundReady = false;
        volume = 0;
        players = null;
        currentIndex = 0;
    }
}
