/*
 * Holds one mission row, with no behavior. Progress is shown as a percentage of target, so 3 of 4
 * draws 75.
 */
package game;

/**
 * One row of MissionMenu: a mission with its progress toward target, and whether its reward has
 * been claimed.
 */
public final class Mission {

    public int id;

    public String title;

    public String description;

    public int progress;

    /** Must be non-zero: MissionMenu draws progress * 100 / target. */
    public int target;

    public boolean claimed;
}
