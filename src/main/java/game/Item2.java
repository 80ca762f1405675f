/*
 * Holds one message for the list, with no behavior; other code fills and reads the fields.
 */
package game;

/**
 * One entry of MenuScreen's list (the player's messages): its id, title and text, and whether it
 * has been read or renamed (marked).
 */
public final class Item2 {

    public int id;

    public String title;

    public String text;

    public boolean marked;
}
