/*
 * Holds one row of MenuScreen2's list. The two constructors separate header rows, which keep only
 * a group, from player rows.
 */
package game;

/**
 * One row of MenuScreen2's list. A header row (made by MenuScreen2.setItems for each new group)
 * has id -1 and shows the group's label; the other rows come from the server's list.
 */
public final class ListItem {

    public byte id;

    public byte group;

    public String name;

    /** 0..2 picks the row's status icon; other values draw none. */
    public byte status;

    /** A header row for group. */
    public ListItem(byte group) {
        // -1 is what marks a header, so a player row must not use id -1. The header's name stays
        // null.
        this.id = -1;
        this.group = group;
    }

    public ListItem(byte id, byte group, String name, byte status) {
        this.id = id;
        this.group = group;
        this.name = name;
        this.status = status;
    }
}
