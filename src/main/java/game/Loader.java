/*
 * Only registers itself as class 27 when loaded. Both hooks are empty.
 */
package game;

/**
 * Registered class 27. No built class calls it beyond the Static hooks.
 */
public final class Loader {

    static {
        Static.regClass(27);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
