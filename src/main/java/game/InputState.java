package game;

import java.util.Vector;

/**
 * Shared battle state: the running background effects, each of which removes itself from
 * effects when its lifetime is over.
 */
public final class InputState {

    public static Vector effects;

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static void cinitclone() {
        effects = new Vector();
    }

    public static void clears() {
        effects = null;
    }
}
