/*
 * A plain record of one ranking row, filled from server data and read by RankingScreen for drawing
 * and for the chosen row.
 */
package game;

/**
 * One row of RankingScreen's list, as the server sends it.
 */
public final class RankEntry {

    public int id;

    public String name;

    /** Drawn instead of the name line when not empty. */
    public String customLabel = "";

    /** The name that RankingScreen.setMessage shows for the chosen row. */
    public String label;

    /** Row of the 18x17 icon in RankingScreen's icon sheet. */
    public int iconIndex;

    public int value;

    public int cap;

    public int score;

    public boolean highlighted;

    /** Asks for a password before joining. */
    public boolean locked;
}
