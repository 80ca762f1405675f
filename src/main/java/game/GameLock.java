/*
 * Holds one Object created at class load (Static index 35). A wait and its notify must use the
 * same object, so replacing monitor strands any thread already waiting on the old one.
 */
package game;

/**
 * The monitor on which a waiting thread (BattleScreen.waitForFrame, the wheel's result) sleeps
 * until the frame side or a character's arrival wakes it with notify.
 */
public final class GameLock {

    public static Object monitor;

    static {
        Static.regClass(35);
        cinitclone();
    }

    public static void cinitclone() {
        monitor = new Object();
    }

    public static void clears() {
    }
}
