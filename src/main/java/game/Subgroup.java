/*
 * Plain holder that others fill: a part kind's byte id and its Vector of items.
 */
package game;

import java.util.Vector;

/**
 * One part kind inside a Group: its id and its catalog Items.
 */
public final class Subgroup {
    public byte id;
    public Vector items;
}
