/*
 * Builds and draws a character outfit from five item parts looked up in a shared catalog.
 * setGlasses must supply the catalog before any lookup: a Vector of Group objects, each holding
 * subgroups of Items. findGroup and findPart search it linearly, and copyPart turns a found entry
 * into a new Item, so each outfit holds its own parts. draw layers the parts around a body frame
 * taken from Character.bulletImages.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGroup {
    /**
     * Slots 0 to 4. draw paints them in the order 0, 4, body, 1, 2, 3, and the category of slot 0
     * picks the body image.
     */
    public Item[] parts = new Item[5];
    public static Vector glasses;
    public static Image[] images;
    public static Image[] icons;
    static {
        Static.regClass(42);
        cinitclone();
    }

    public static void cinitclone() {
        images = new Image[10];
        icons = new Image[10];
    }

    public ItemGroup() {
    }

    /**
     * Each row of slots holds group, subgroup and type ids, and the first two are cast to byte. A
     * part not found in the catalog stays null.
     */
    public ItemGroup(short[][] slots) {
        this.parts[0] = ItemGroup.copyPart((byte)slots[0][0], (byte)slots[0][1], slots[0][2]);
        this.parts[1] = ItemGroup.copyPart((byte)slots[1][0], (byte)slots[1][1], slots[1][2]);
        this.parts[2] = ItemGroup.copyPart((byte)slots[2][0], (byte)slots[2][1], slots[2][2]);
        this.parts[3] = ItemGroup.copyPart((byte)slots[3][0], (byte)slots[3][1], slots[3][2]);
        this.parts[4] = ItemGroup.copyPart((byte)slots[4][0], (byte)slots[4][1], slots[4][2]);
    }

    public static void setGlasses(Vector list) {
        glasses = list;
    }

    public static Group findGroup(byte groupId) {
        Group group;
        int i = 0;
        while (i < glasses.size()) {
            group = (Group)glasses.elementAt(i);
            if (group != null && group.id == groupId) {
                return group;
            }
            ++i;
        }
        group = null;
        return group;
    }

    /**
     * Returns the first item with a matching typeId in any subgroup with the given id, or null. It
     * also writes groupId into that catalog item's category.
     */
    public static Item findPart(byte groupId, byte subgroupId, short typeId) {
        Group group = ItemGroup.findGroup(groupId);
        if (group == null) {
            return null;
        }
        int i = 0;
        while (i < group.subgroups.size()) {
            Subgroup subgroup = (Subgroup)group.subgroups.elementAt(i);
            if (subgroup != null && subgroup.id == subgroupId) {
                int k = 0;
                while (k < subgroup.items.size()) {
                    Item item = (Item)subgroup.items.elementAt(k);
                    if (item != null && item.typeId == typeId) {
                        item.category = groupId;
                        return item;
                    }
                    ++k;
                }
            }
            ++i;
        }
        return null;
    }

    /**
     * Copies the catalog entry field by field into a new Item; returns null when findPart finds
     * nothing.
     */
    public static Item copyPart(byte groupId, byte subgroupId, short typeId) {
        Item copy = new Item();
        Item source = ItemGroup.findPart(groupId, subgroupId, typeId);
        if (source != null) {
            copy.category = source.category;
            copy.kind = source.kind;
            copy.typeId = source.typeId;
            copy.name = source.name;
            copy.daysLeft = source.daysLeft;
            copy.regionX = source.regionX;
            copy.regionY = source.regionY;
            copy.regionW = source.regionW;
            copy.regionH = source.regionH;
            copy.offsetX = source.offsetX;
            copy.offsetY = source.offsetY;
            copy.level = source.level;
            copy.iconIndex = source.iconIndex;
            copy.goldPrice = source.goldPrice;
            copy.gemPrice = source.gemPrice;
            copy.rarity = source.rarity;
            copy.cost = source.cost;
            return copy;
        }
        return null;
    }

    public final void draw(Graphics graphics, int transform, int frame, int x, int y) {
        try {
            // A null parts[0] makes the body image lookup throw, so the catch ends the draw after
            // part 4.
            if (this.parts[0] != null) {
                this.parts[0].drawPart(graphics, transform, frame, x, y);
            }
            if (this.parts[4] != null) {
                this.parts[4].drawPart(graphics, transform, frame, x, y);
            }
            // body frames are stacked vertically, ten per image
            Image image = Character.bulletImages[this.parts[0].category];
            int width = image.getWidth();
            // With an image 400 px tall, each frame is 40 px and frame 3 starts at y 120. Anchor
            // 33 is HCENTER | BOTTOM, so (x, y) is the bottom centre of the frame.
            int frameHeight = image.getHeight() / 10;
            graphics.drawRegion(image, 0, frame * frameHeight, width, frameHeight, transform, x, y, 33);
            if (this.parts[1] != null) {
                this.parts[1].drawPart(graphics, transform, frame, x, y);
            }
            if (this.parts[2] != null) {
                this.parts[2].drawPart(graphics, transform, frame, x, y);
            }
            if (this.parts[3] == null) {
                return;
            }
            this.parts[3].drawPart(graphics, transform, frame, x, y);
        }
        catch (Exception e) {
            // drawing errors are ignored
        }
    }

    /**
     * Drops the catalog and the image arrays; cinitclone reallocates the two 10-slot arrays.
     */
    public static void clears() {
        glasses = null;
        images = null;
        icons = null;
    }
}
