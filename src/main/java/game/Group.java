/*
 * A plain data holder with public fields and no methods; whoever builds it fills id, subgroups and
 * icons.
 */
package game;

import java.util.Vector;

/**
 * Catalog group of ItemGroup.glasses (one per character): its id, its Subgroup list, and the base
 * value EquipPanel scales the second stat by, as a percentage.
 */
public final class Group {
    public byte id;
    public Vector subgroups;
    public int icons;
}
