/*
 * Keeps a shared, ordered list of registered class indexes and walks it to run each index's set-up
 * or clear hook, which a subclass supplies through cinitclones and clears. The list is handed in
 * by the subclass's constructor and grows as classes load, so cinitAll and clearAll cover only the
 * classes loaded by the time they run.
 */
package lib;

import java.util.Vector;

/**
 * Base of game.Static: holds the registry of class indexes (filled by Static.regClass as each
 * class loads) and runs the per-class hooks over it. The hooks themselves, one case per index,
 * are Static's cinitclones and clears.
 */
public abstract class Stack {

    /** The indexes registered so far, as Integer, in load order (shared with Static). */
    protected final Vector registry;

    /**
     * The vector is kept as given, so indexes registered after construction are still walked by
     * cinitAll and clearAll.
     */
    public Stack(Vector registry) {
        this.registry = registry;
    }

    /** Runs the cinitclone hook of the class registered under index i. */
    public abstract void cinitclones(int i);

    /** Runs the clears hook of the class registered under index i. */
    public abstract void clears(int i);

    /**
     * Runs cinitclones for every index registered so far, twice: a class registers as its loading
     * starts, so one whose hook copies another class's field (TitleScreen takes BattleScreen2's
     * images) can stand before that class; after clearAll (a MIDlet started again in the same VM)
     * a single pass left such copies null.
     */
    public final void cinitAll() {
        // Example: with A registered before B and A's hook copying a field that B's hook sets,
        // pass one gives A the value B held before its hook ran, and pass two gives it the one
        // just set.
        for (int pass = 0; pass < 2; ++pass) {
            for (int i = 0; i < registry.size(); ++i) {
                cinitclones(((Integer) registry.elementAt(i)).intValue());
            }
        }
    }

    /** Runs clears for every index registered so far. */
    public final void clearAll() {
        for (int i = 0; i < registry.size(); ++i) {
            clears(((Integer) registry.elementAt(i)).intValue());
        }
    }
}
