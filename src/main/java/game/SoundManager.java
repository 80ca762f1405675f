package game;

import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds three preloaded clips: 0 fire, 1 shoot, 2 item.
 */
public final class SoundManager {
    private static SoundManager instance;
    private static boolean ready;
    private static int volume;
    private static Player[] players;
    private static int currentIndex;
    static {
        Static.regClass(41);
        cinitclone();
    }

    public static void cinitclone() {
        SoundManager.currentIndex = -1;
    }

    public static void loadSounds() {
        // Loads only once until clears runs.
        if (instance != null) {
            return;
        }
        players = new Player[3];
        try {
            // The class is used only to reach getResourceAsStream. Paths with a leading slash
            // resolve from the resource root. (String's class, as written first, reads the MIDlet's
            // JAR on a phone but the boot class path on Java SE, where the stream was null.)
            Class fireClass = SoundManager.class;
            InputStream fireStream = fireClass.getResourceAsStream("/fire.wav");
            players[0] = Manager.createPlayer(fireStream, "audio/x-wav");
            players[0].prefetch();
            Class shootClass = SoundManager.class;
            InputStream shootStream = shootClass.getResourceAsStream("/shoot.wav");
            players[1] = Manager.createPlayer(shootStream, "audio/x-wav");
            players[1].prefetch();
            Class itemClass = SoundManager.class;
            InputStream itemStream = itemClass.getResourceAsStream("/item.wav");
            players[2] = Manager.createPlayer(itemStream, "audio/x-wav");
            players[2].prefetch();
        }
        catch (Exception e) {
            // loading failures are ignored
        }
        instance = new SoundManager();
        ready = true;
    }

    public static void play(int index) {
        SoundManager.currentIndex = index;
        // The index is recorded even when nothing plays. No sound is played before loading or at
        // volume 0.
        if (!ready || volume == 0) {
            return;
        }
        try {
            ((VolumeControl) players[SoundManager.currentIndex].getControl("VolumeControl")).setLevel(volume * 20);
            players[SoundManager.currentIndex].setMediaTime(0L);
            players[SoundManager.currentIndex].start();
        }
        catch (Exception e) {
            // playback failures are ignored (also where the platform gave no player or no
            // VolumeControl: loadSounds left the slot null, or getControl returned null)
        }
    }

    public static void setVolume(int level) {
        volume = level;
    }

    /** The level set by setVolume (0: no sound); OptionsScreen shows and switches it. */
    public static int getVolume() {
        return volume;
    }

    public static void clears() {
        instance = null;
        ready = false;
        volume = 0;
        players = null;
        // Resets to 0 here, whereas the static initializer uses -1.
        currentIndex = 0;
    }
}
