package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A composite character equipment set, consisting of five item-part
 * slots.
 *
 * <p>Draw order:</p>
 * <ol>
 *   <li>Index 0</li>
 *   <li>Index 4</li>
 *   <li>Body sprite strip</li>
 *   <li>Index 1</li>
 *   <li>Index 2</li>
 *   <li>Index 3</li>
 * </ol>
 *
 * <p>The class also holds the static group list and image caches
 * shared across all instances.</p>
 */
public final class PartSet {

    /** Equipment parts indexed by slot (0-4). */
    public ItemData[] parts = new ItemData[5];


    /** All available sprite groups (shared, not copied). */
    public static Vector groups;

    /** Image cache with 10 entries. */
    public static Image[] icons;

    /** Second image cache with 10 entries. */
    public static Image[] altIcons;

    static {
        Static.regClass(42);
        cinitclone();
    }

    public static void cinitclone() {
        // Both caches hold 10 slots. clears sets them to null, and only this method allocates them
        // again.
        icons = new Image[10];
        altIcons = new Image[10];
    }


    /**
     * Constructs an empty part set.
     */
    public PartSet() {
    }

    /**
     * Constructs a part set by looking up each slot from the
     * given specification array.
     *
     * <p>Each row in {@code b} is {@code [groupId, partId, itemId]}.
     * The item data is copied so modifications to one set
     * do not affect others.</p>
     *
     * @param b the slot specification array; must have 5 rows
     */
    public PartSet(final short[][] b) {
        // b needs at least five rows of three values, and the first two values are narrowed to
        // byte. A slot whose template is not found is stored as null.
        this.parts[0] = copyPart(
            (byte) b[0][0], (byte) b[0][1], b[0][2]);
        this.parts[1] = copyPart(
            (byte) b[1][0], (byte) b[1][1], b[1][2]);
        this.parts[2] = copyPart(
            (byte) b[2][0], (byte) b[2][1], b[2][2]);
        this.parts[3] = copyPart(
            (byte) b[3][0], (byte) b[3][1], b[3][2]);
        this.parts[4] = copyPart(
            (byte) b[4][0], (byte) b[4][1], b[4][2]);
    }


    /**
     * Sets the global item group data shared across all part sets.
     *
     * @param v the vector of {@link SpriteGroup} objects
     */
    public static void setGroups(final Vector v) {
        // Stored by reference. findGroup reads this vector, so it must be set before any lookup.
        groups = v;
        new StringBuffer("[c] GLASS SIZE= ")
            .append(groups.size());
    }

    /**
     * Looks up a sprite group by type.
     *
     * @param type the group type
     * @return the matching group, or {@code null} if not found
     */
    public static SpriteGroup findGroup(final byte type) {
        SpriteGroup g;
        // The first group with a matching type wins; null entries are skipped.
        for (int i = 0; i < groups.size(); i++) {
            g = (SpriteGroup) groups.elementAt(i);
            if (g != null && g.type == type) {
                return g;
            }
        }
        return null;
    }

    /**
     * Finds an item within a group + frame combination by item ID.
     *
     * <p>If found, the item's {@code category} is updated to match
     * the requested group type.</p>
     *
     * @param group the sprite group type
     * @param frame the part (frame) identifier
     * @param item  the item identifier
     * @return the matching {@link ItemData}, or {@code null}
     */
    public static ItemData findPart(final byte group, final byte frame, final short item) {
        SpriteGroup g;
        SpriteFrame f;
        ItemData i;
        // Returns the template instance itself and changes its category, so every later caller
        // shares that change.
        if ((g = findGroup(group)) == null) {
            return null;
        }
        /* The item loop uses its own index */
        for (int j = 0; j < g.frames.size(); j++) {
            f = (SpriteFrame) g.frames.elementAt(j);
            if (f != null && f.partId == frame) {
                for (int k = 0; k < f.items.size(); k++) {
                    i = (ItemData) f.items.elementAt(k);
                    if (i != null && i.itemId == item) {
                        i.category = group;
                        return i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates a copy of an item from the templates.
     *
     * <p>Copies all metadata from the template item.</p>
     *
     * @param frame the group type
     * @param slot  the part (frame) identifier
     * @param item  the item identifier
     * @return a fully-configured new {@link ItemData},
     *         or {@code null} if the template was not found
     */
    public static ItemData copyPart(final byte frame,
                                    final byte slot,
                                    final short item) {
        ItemData copy;
        ItemData template;
        // Allocated before the lookup and dropped when no template is found.
        copy = new ItemData();
        if ((template = findPart(frame, slot, item)) != null) {
            // findPart has just set template.category to the requested group, so the copy's
            // category equals the frame argument.
            copy.category = template.category;
            copy.type = template.type;
            copy.itemId = template.itemId;
            copy.name = template.name;
            copy.daysLeft = template.daysLeft;
            copy.srcX = template.srcX;
            copy.srcY = template.srcY;
            copy.srcW = template.srcW;
            copy.srcH = template.srcH;
            copy.offsetX = template.offsetX;
            copy.offsetY = template.offsetY;
            copy.rank = template.rank;
            copy.iconIndex = template.iconIndex;
            copy.goldCost = template.goldCost;
            copy.fusionCost = template.fusionCost;
            copy.quality = template.quality;
            copy.price = template.price;
            return copy;
        }
        return null;
    }


    /**
     * Draws the full character sprite at the given position
     * using layered compositing.
     *
     * <p>Slots 0 and 4 are drawn first, then the body sprite
     * (one row of a 10-row strip), then slots 1, 2 and 3.</p>
     *
     * @param g        graphics context
     * @param rotation transform passed to {@code drawRegion}
     * @param body     body sprite row index (0-9)
     * @param px       screen pixel X
     * @param py       screen pixel Y
     */
    public final void draw(final Graphics g, final int rotation, final int body, final int px, final int py) {
        int s;
        int k;
        Image skin;
        // parts[0] is dereferenced for the body sprite even though its icon draw is null-checked.
        // A null slot 0 therefore throws, the catch swallows it, and slots 1-3 are not drawn.
        try {
            if (this.parts[0] != null) {
                this.parts[0].drawIcon(
                    g, rotation, body, px, py);
            }
            if (this.parts[4] != null) {
                this.parts[4].drawIcon(
                    g, rotation, body, px, py);
            }

            /* Draw the body sprite strip */
            skin = Combatant.sprites[
                this.parts[0].category];
            // The body strip is 10 equal rows, so a 400 px high image gives 40 px rows. A body
            // index outside 0-9 makes drawRegion throw, which ends drawing before slots 1-3.
            s = skin.getWidth();
            k = skin.getHeight() / 10;
            // Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER, so the body is centred on px with
            // its bottom edge at py.
            g.drawRegion(skin,
                0, body * k,
                s, k,
                rotation, px, py, 33);
            if (this.parts[1] != null) {
                this.parts[1].drawIcon(
                    g, rotation, body, px, py);
            }
            if (this.parts[2] != null) {
                this.parts[2].drawIcon(
                    g, rotation, body, px, py);
            }
            if (this.parts[3] == null) {
                return;
            }
            this.parts[3].drawIcon(
                g, rotation, body, px, py);
            return;
        } catch (Exception e) {
            /* Rendering failure is non-fatal; silently ignore. */
            return;
        }
    }


    /**
     * Resets all static/shared fields to their defaults.
     */
    public static void clears() {
        // After this, findGroup throws until setGroups runs again, and icons stays null until
        // cinitclone runs.
        groups = null;
        icons = null;
        altIcons = null;
    }
}
