/*
 * Runs the equipment screen for the current character: a scrollable grid of that character's
 * items, five worn-part slots, an animated character preview, coin and gem labels and a stat
 * table. open snapshots the worn parts, rebuilds the grid list from the static allEquips and
 * computes stats; equipSelected then writes the chosen item into TerrainMidlet.player.equipSet as
 * a preview, and leave puts the snapshot back through restoreEquips. handleInput moves
 * selectedIndex and calls updateCompare, whose per-stat differences on the player are what
 * drawStats colours. update eases the static scroll values that paint uses to shift the grid.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipPanel extends Panel {
    public static EquipPanel instance;
    /**
     * Copy of equips.size() taken in update; the wrap-around in handleInput uses this copy rather
     * than the list itself.
     */
    private int itemCount;
    /**
     * Index into equips of the highlighted grid cell; show and the tap handler clamp it, and it
     * becomes -1 when equips is empty.
     */
    private int selectedIndex;
    /**
     * Centre x of each of the five slot boxes, laid out around the screen centre; slotY holds the
     * matching centre y.
     */
    private int[] slotX;
    private int[] slotY;
    /**
     * Maps slot position to item kind; being 0 to 4 in order, slot j shows kind j, so
     * equipSelected and paint find a slot by comparing kind.
     */
    private byte[] slotTypes;
    /**
     * Group id picked for each slot by equipSelected; open sets all five to -1.
     */
    int[] pendingIds;
    /**
     * Inventory shared by every panel: entries with hasIcon are merged by typeId in addEquip and
     * matched by typeId in consumeItem, the others are matched by groupId. clears sets it to null.
     */
    public static Vector allEquips;
    /**
     * Entries of allEquips shown in the grid: open keeps those without hasIcon whose category
     * equals the player's characterIndex.
     */
    public Vector equips;
    public static Image panelImage;
    /**
     * Grid geometry: cell pitch in pixels, cells per row and inset of the 16x16 icon inside a
     * cell, chosen by touch mode in the constructor.
     */
    private int cellWidth;
    private int columns;
    private int cellPadding;
    private MenuItem rightMenu;
    private MenuItem leftMenu;
    /**
     * Group id worn in each slot, -1 when empty; saveEquips fills it and open then resets it to
     * -1.
     */
    public short[] slotIds;
    boolean confirmed;
    /**
     * Snapshot for restoreEquips: the list reference and a copy of each worn part, null for empty
     * slots.
     */
    private Vector savedEquips;
    private Item[] savedSlots;
    private int screenWidth;
    /**
     * Scroll state for the grid, static so it is shared by all instances: paint and input set
     * scrollTarget, update moves scrollOffset towards it using scrollVelocity and scrollStep, and
     * clears zeroes all four.
     */
    private static int scrollTarget;
    private static int scrollOffset;
    private static int scrollVelocity;
    private static int scrollStep;
    /**
     * Number of grid rows: itemCount divided by columns, rounded up, used for the scroll limit.
     */
    private int pageCount;
    private int selectedSlot;
    /**
     * Five derived stat totals from recalcStats, drawn by drawStats.
     */
    private int[] statValues;
    /**
     * Added to the item name's x position; refreshDescription resets it to -1.
     */
    private int labelOffset;
    private String description;
    private String itemName;
    private int nameX;
    /**
     * Bouncing x offset for the coin and gem label; descSwing does the same for the item name.
     * Both move through swingBounce.
     */
    private Displacement nameSwing;
    private Displacement descSwing;
    /**
     * Part drawn in each slot box, from refreshSlots; null draws a placeholder.
     */
    private Item[] slotViews;
    /**
     * Set in paint to the costume set or the equip set, whichever the preview sprite uses.
     */
    private ItemGroup previewSet;
    /**
     * scrollOffset at the start of a drag; dragging is true from the first drag frame until the
     * pointer is released.
     */
    private int savedScroll;
    private boolean dragging;

    public EquipPanel() {
        this.slotTypes = new byte[] {0, 1, 2, 3, 4};
        this.pendingIds = new int[5];
        this.equips = new Vector();
        this.slotIds = new short[5];
        this.savedEquips = new Vector();
        this.savedSlots = new Item[5];
        this.screenWidth = GameCanvas.width;
        this.statValues = new int[5];
        this.labelOffset = -1;
        this.description = "";
        this.itemName = "";
        this.nameSwing = new Displacement(0, 1);
        this.descSwing = new Displacement(0, 1);
        this.slotViews = new Item[5];
        this.previewSet = null;
        this.savedScroll = 0;
        this.dragging = false;
        // Panel is 150x170, centred horizontally and vertically in the area above the command bar;
        // the slot coordinates below are relative to this box and the screen centre.
        this.panelX = GameCanvas.width / 2 - 75;
        this.panelY = (GameCanvas.height - Screen.commandBarHeight) / 2 - 85;
        this.panelWidth = 150;
        this.panelHeight = 170;
        // Example with a 240-pixel-wide screen: slot 0 sits at x 68, slots 1 and 2 at 43 and 93 on
        // the row 22 pixels lower.
        this.slotX = new int[] {this.screenWidth / 2 - 52, this.screenWidth / 2 - 77, this.screenWidth / 2 - 27, this.screenWidth / 2 - 37, this.screenWidth / 2 - 67};
        this.slotY = new int[] {this.panelY + 33, this.panelY + 55, this.panelY + 55, this.panelY + 83, this.panelY + 83};
        this.leftMenu = new MenuItem("Menu", new EquipMenu(this));
        this.leftCommand = this.leftMenu;
        this.rightMenu = new MenuItem(Strings.rightKeyText(), new UnequipAction(this));
        this.rightCommand = this.rightMenu;
        this.centerCommand = new MenuItem(Strings.centerKeyText(), new DirtyCheckAction(this));
        this.title = Strings.equipTitle();
        this.panelRows = 4;
        this.initLayout();
        // Touch mode uses 30-pixel cells in two columns with a 5-pixel inset; keys use 20-pixel
        // cells in three columns. Either way a row spans 60 pixels, matching the grid's 62-pixel
        // clip in paint.
        if (GameCanvas.touchMode) {
            this.cellWidth = 30;
            this.columns = 2;
            this.cellPadding = 5;
        }
        else {
            this.cellWidth = 20;
            this.columns = 3;
            this.cellPadding = 0;
        }
    }

    /**
     * Returns the first entry of equips with the given groupId, or null; hasIcon entries are not
     * skipped.
     */
    public final Item findById(final int n) {
        for (int i = 0; i < this.equips.size(); ++i) {
            final Item item;
            if ((item = (Item)this.equips.elementAt(i)).groupId == n) {
                return item;
            }
        }
        return null;
    }

    /**
     * Takes n2 from the stack of the first matching entry of equips, matching groupId for entries
     * without hasIcon and typeId for those with it. A stack at zero or below is set to 0 and the
     * entry removed from equips; the loop stops right after, so removal never shifts an unvisited
     * element under the index. Example: stack 3, n2 5 gives -2, stored as 0, and the entry goes.
     */
    public final void consumeItem(final int n, final int n2) {
        for (int i = 0; i < this.equips.size(); ++i) {
            final Item item;
            if (!(item = (Item)this.equips.elementAt(i)).hasIcon) {
                if (item.groupId == n) {
                    item.stack = item.stack - n2;
                    if (item.stack <= 0) {
                        item.stack = 0;
                        this.equips.removeElement(item);
                    }
                    break;
                }
            }
            else if (item.typeId == n) {
                item.stack = item.stack - n2;
                if (item.stack <= 0) {
                    item.stack = 0;
                    this.equips.removeElement(item);
                }
                break;
            }
        }
    }

    /**
     * Merges into the first hasIcon entry of allEquips with the same typeId: equals false adds one
     * to its stack, true adds item.stack. With no such entry, item goes to the front of the list
     * and takes its icon from ImageRegistry when hasImage reports one; otherwise an icon request
     * is sent.
     */
    public static void addEquip(final Item item, final boolean equals) {
        int isNew;
        int i;
        for (isNew = 1, i = 0; i < EquipPanel.allEquips.size(); ++i) {
            final Item item3 = (Item)EquipPanel.allEquips.elementAt(i);
            if (item3.hasIcon && item3.typeId == item.typeId) {
                if (!equals) {
                    ++item3.stack;
                }
                else {
                    item3.stack += item.stack;
                }
                isNew = 0;
                break;
            }
        }
        if (isNew != 0) {
            if (ImageRegistry.hasImage(item.iconIndex)) {
                item.icon = ImageRegistry.getImage(item.typeId);
            }
            else {
                Network.getInstance().requestIcon((byte)0, (byte)item.typeId, (byte)(-1));
            }
            EquipPanel.allEquips.insertElementAt(item, 0);
        }
    }

    /**
     * Appends to the end of allEquips without merging, unlike addEquip and insertEquip which put
     * items at the front.
     */
    public static void registerEquip(final Item item) {
        EquipPanel.allEquips.addElement(item);
    }

    public static void setAllEquips(final Vector allEquips) {
        EquipPanel.allEquips = allEquips;
    }

    /**
     * Stores icon on every hasIcon entry with typeId n in both lists; an object present in both
     * simply gets the same icon twice.
     */
    public final void setEquipImage(final int n, final Image icon) {
        for (int i = 0; i < EquipPanel.allEquips.size(); ++i) {
            Item item;
            if ((item = (Item)EquipPanel.allEquips.elementAt(i)).hasIcon && item.typeId == n) {
                item.icon = icon;
            }
        }
        for (int i = 0; i < this.equips.size(); ++i) {
            Item item2;
            if ((item2 = (Item)this.equips.elementAt(i)).hasIcon && item2.typeId == n) {
                item2.icon = icon;
            }
        }
    }

    /**
     * Puts the same object at the front of both lists, so both share it and index 0 of equips now
     * points at it.
     */
    public final void insertEquip(final Item item) {
        EquipPanel.allEquips.insertElementAt(item, 0);
        this.equips.insertElementAt(item, 0);
    }

    /**
     * restoreEquips runs last, after input is cleared, so the worn parts go back to the snapshot
     * taken by open.
     */
    public final void leave() {
        this.released = true;
        GameCanvas.resetInput();
        this.restoreEquips();
    }

    /**
     * Returns early for an empty list, for hasIcon entries, and for expired items, for which a
     * message is shown.
     */
    public final void equipSelected() {
        if (this.equips.size() == 0) {
            return;
        }
        if (this.getSelectedEquip() == null) {
            return;
        }
        if (this.getSelectedEquip().hasIcon) {
            return;
        }
        if (this.getSelectedEquip().daysLeft == 0) {
            GameCanvas.showMessage("Trang b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n s\u1eed d\u1ee5ng, vui l\u00f2ng gia h\u1ea1n th\u00eam.");
            return;
        }
        final PlayerData e = TerrainMidlet.player;
        final Item item;
        // Items with mode 1 take the costume path: a costume other than the worn one is requested
        // with flag 1; for the worn one the flag is 0 when its costume is active and 1 otherwise,
        // and locked flips locally.
        if ((item = this.getSelectedEquip()).mode == 1) {
            if (item.typeId != PlayerData.wornCostumeId) {
                Network.getInstance().requestCostume((byte)1, item.groupId);
            }
            else {
                if (TerrainMidlet.costumeActive[e.characterIndex]) {
                    Network.getInstance().requestCostume((byte)0, item.groupId);
                }
                else {
                    Network.getInstance().requestCostume((byte)1, item.groupId);
                }
                item.locked = !item.locked;
            }
        }
        else {
            // Below the item's level a message is shown; an item whose groupId is already in any
            // worn part returns without change.
            if (item.level > e.level) {
                GameCanvas.showMessage(new StringBuffer().append(Strings.levelRequiredPrefix()).append(item.level).append(Strings.levelRequiredSuffix()).toString());
            }
            else {
                int i = 0;
                while (i < 5) {
                    if (e.equipSet.parts[i] != null && item.groupId == e.equipSet.parts[i].groupId) {
                        return;
                    }
                    ++i;
                }
                // Records the pick for the slot of the item's kind.
                for (int j = 0; j < this.slotTypes.length; ++j) {
                    if (item.kind == this.slotTypes[j]) {
                        this.pendingIds[j] = item.groupId;
                    }
                }
                // n is the type id that saveEquips stored for this character and kind.
                final short n = e.sets[e.characterIndex][item.kind];
                ItemGroup.copyPart(e.characterIndex, item.kind, n);
                e.refreshAppearance();
                final Item item2;
                // The chosen item is then copied into the worn part for its kind, creating that
                // part via ItemGroup.findPart when the slot is empty; refreshSlots and recalcStats
                // then bring slotViews and statValues up to date.
                if ((item2 = this.getSelectedEquip()) != null) {
                    if (e.equipSet.parts[item2.kind] == null) {
                        e.equipSet.parts[item2.kind] = ItemGroup.findPart(item2.category, item2.kind, item2.typeId);
                    }
                    e.equipSet.parts[item2.kind].copyFrom(item2);
                }
                this.refreshSlots();
                this.recalcStats();
            }
        }
    }

    /**
     * Shows the text refreshDescription last built for the selection.
     */
    public final void showInfo() {
        GameCanvas.showMessage(this.description);
    }

    /**
     * Null only for an empty list; otherwise selectedIndex must already be in range, which show,
     * the key handlers and the tap handler keep.
     */
    public final Item getSelectedEquip() {
        if (this.equips.size() != 0) {
            return (Item)this.equips.elementAt(this.selectedIndex);
        }
        return null;
    }

    /**
     * Copies each saved part back over the part now worn in that slot, then sets equips to
     * savedEquips. open stores the same Vector in both fields, so this restores the reference, not
     * earlier contents. Any exception ends the restore silently, keeping the slots restored so
     * far.
     */
    public final void restoreEquips() {
        try {
            final PlayerData e = TerrainMidlet.player;
            for (int i = 0; i < this.savedSlots.length; ++i) {
                if (this.savedSlots[i] != null) {
                    e.equipSet.parts[i].copyFrom(this.savedSlots[i]);
                }
            }
            this.equips = this.savedEquips;
        }
        catch (Exception ex) {}
    }

    /**
     * For each of the five slots, records the worn groupId, writes the worn typeId into sets for
     * the current character and keeps a copy of the part for restoreEquips; an empty slot gets -1
     * and null. pendingIds then mirrors slotIds.
     */
    public final void saveEquips() {
        final PlayerData e = TerrainMidlet.player;
        for (int i = 0; i < 5; ++i) {
            if (e.equipSet.parts[i] != null) {
                this.slotIds[i] = (short)e.equipSet.parts[i].groupId;
                e.sets[e.characterIndex][i] = e.equipSet.parts[i].typeId;
                (this.savedSlots[i] = new Item()).copyFrom(e.equipSet.parts[i]);
            }
            else {
                this.slotIds[i] = -1;
                this.savedSlots[i] = null;
            }
            this.pendingIds[i] = this.slotIds[i];
        }
    }

    public final void open() {
        this.released = false;
        this.selectedIndex = 0;
        final PlayerData e;
        // wornCostumeId is read from altSets before anything else; update reads it again every
        // frame.
        PlayerData.wornCostumeId = (e = TerrainMidlet.player).altSets[e.characterIndex][1];
        // The snapshot must come before any preview change, since leave restores from it.
        this.saveEquips();
        this.refreshDescription();
        // Rebuilds the player's totals as the sum of the rolled bonuses of each worn part, after
        // recalcStats on that part.
        e.resetTotals();
        for (int i = 0; i < 5; ++i) {
            if (e.equipSet.parts[i] != null) {
                e.equipSet.parts[i].recalcStats();
                final Item item = e.equipSet.parts[i];
                for (int n2 = 0; n2 < 5; ++n2) {
                    e.totalBonus[n2] += item.rolled[n2];
                }
            }
        }
        // This clears the slotIds and pendingIds that saveEquips just filled; only the snapshot
        // and sets keep its results.
        for (int n3 = 0; n3 < 5; ++n3) {
            this.pendingIds[n3] = -1;
            this.slotIds[n3] = -1;
        }
        // equips is emptied in place; after an earlier open savedEquips refers to the same object,
        // so both change.
        this.equips.removeAllElements();
        for (int n4 = 0; n4 < EquipPanel.allEquips.size(); ++n4) {
            final Item item2;
            if (!(item2 = (Item)EquipPanel.allEquips.elementAt(n4)).hasIcon && item2.category == TerrainMidlet.player.characterIndex) {
                this.equips.addElement(item2);
            }
        }
        // n7 holds the last typeId seen, so only the first of consecutive hasIcon entries sharing
        // a typeId is checked for a missing icon; the cast keeps the comparison in byte range.
        byte n7 = -1;
        for (int n8 = 0; n8 < EquipPanel.allEquips.size(); ++n8) {
            final Item item3;
            if ((item3 = (Item)EquipPanel.allEquips.elementAt(n8)).hasIcon && n7 != (byte)item3.typeId) {
                n7 = (byte)item3.typeId;
                if (item3.icon == null) {
                    if (ImageRegistry.hasImage(item3.iconIndex)) {
                        item3.icon = ImageRegistry.getImage(item3.iconIndex);
                    }
                    Network.getInstance().requestIcon((byte)0, n7, (byte)(-1));
                }
            }
        }
        // For every listed item that is the one worn in its slot, the worn part's stats are
        // cleared and replaced with the listed item's stats.
        for (int k = 0; k < this.equips.size(); ++k) {
            final Item item4;
            if (e.equipSet.parts[(item4 = (Item)this.equips.elementAt(k)).kind] != null && e.equipSet.parts[item4.kind].groupId == item4.groupId) {
                e.equipSet.parts[item4.kind].clearStats();
                e.equipSet.parts[item4.kind].copyStats(item4);
            }
        }
        // From here both fields name the same list.
        this.savedEquips = this.equips;
        this.refreshSlots();
        this.recalcStats();
        this.updateCompare();
    }

    /**
     * Clamps selectedIndex into the list before showing; for an empty list the second clamp leaves
     * -1, and getSelectedEquip then returns null without indexing.
     */
    public final void show(final Screen screen) {
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex > this.equips.size() - 1) {
            this.selectedIndex = this.equips.size() - 1;
        }
        if (this.getSelectedEquip() != null) {
            this.refreshDescription();
        }
        super.show(screen);
    }

    /**
     * Sums fixed and percent bonuses over the worn parts; while the character's costume is active
     * each worn part also adds 5 to every percent bonus, so three worn parts add 15. Stat 0
     * example: base 20, fixed 5, percent 10 gives 1000 + 200 + 50 + 1020 * 10 / 100 = 1352, with
     * integer division throughout.
     */
    public final void recalcStats() {
        final PlayerData e = TerrainMidlet.player;
        final int[] array = new int[5];
        final int[] array2 = new int[5];
        for (int i = 0; i < 5; ++i) {
            Item item;
            if ((item = e.equipSet.parts[i]) != null) {
                for (int j = 0; j < 5; ++j) {
                    array[j] += item.fixedBonus[j];
                    array2[j] += item.percentBonus[j];
                    if (TerrainMidlet.costumeActive[TerrainMidlet.player.characterIndex]) {
                        array2[j] += 5;
                    }
                }
            }
        }
        this.statValues[0] = 1000 + e.baseStats[0] * 10;
        this.statValues[0] += array[0] * 10;
        this.statValues[0] += (1000 + e.baseStats[0]) * array2[0] / 100;
        // Stat 1 is scaled by the group's icons value as a percentage: fixed 0, base 30, percent 0
        // gives 10 + 100 = 110, and icons 90 makes it 99.
        this.statValues[1] = (array[1] + e.baseStats[1]) / 3 + 100 + array2[1];
        this.statValues[1] = ItemGroup.findGroup(e.characterIndex).icons * this.statValues[1] / 100;
        // Stats 2 to 4 share one rule: ten times fixed plus base, raised by the percent bonus; 12
        // and 25 percent give 120 + 30 = 150.
        this.statValues[2] = (array[2] + e.baseStats[2]) * 10;
        this.statValues[2] += this.statValues[2] * array2[2] / 100;
        this.statValues[3] = (array[3] + e.baseStats[3]) * 10;
        this.statValues[3] += this.statValues[3] * array2[3] / 100;
        this.statValues[4] = (array[4] + e.baseStats[4]) * 10;
        this.statValues[4] += this.statValues[4] * array2[4] / 100;
    }

    /**
     * Draws the level and experience percent, then five rows 18 pixels apart: an icon cut from a
     * vertical strip of 16-pixel cells at i * 16, the stat value, and the absolute fixed and
     * percent differences. Sign code 0 is drawn plain, 1 green and 2 red; updateCompare sets 1 for
     * a gain and 2 for a loss.
     */
    private void drawStats(final Graphics graphics) {
        Fonts.title.drawString(graphics, new StringBuffer("Level: ").append(TerrainMidlet.player.level).toString(), this.screenWidth / 2 + 24, this.panelY + 22, 3);
        Fonts.title.drawString(graphics, new StringBuffer().append(TerrainMidlet.player.expPercent).append("%").toString(), this.screenWidth / 2 + 75, this.panelY + 22, 3);
        for (int i = 0; i < 5; ++i) {
            graphics.drawRegion(HudDrawer.statIcons, 0, i << 4, 16, 16, 0, this.screenWidth / 2 - 1, this.panelY + 46 + i * 18, 3);
            graphics.setColor(2378093);
            graphics.fillRect(GameCanvas.width / 2 + 9, this.panelY + 38 + i * 18, 35, 16);
            graphics.fillRect(GameCanvas.width / 2 + 46, this.panelY + 38 + i * 18, 18, 16);
            graphics.fillRect(GameCanvas.width / 2 + 66, this.panelY + 38 + i * 18, 19, 16);
            final PlayerData e;
            final String s = String.valueOf(Math.abs((e = TerrainMidlet.player).fixedDiff[i]));
            final String s2 = String.valueOf(Math.abs(e.percentDiff[i]));
            Fonts.plain.drawString(graphics, String.valueOf(this.statValues[i]), this.screenWidth / 2 + 26, this.panelY + 39 + i * 18, 3);
            if (e.fixedDiffSign[i] == 0) {
                Fonts.plain.drawString(graphics, s, this.screenWidth / 2 + 56, this.panelY + 39 + i * 18, 3);
            }
            if (e.fixedDiffSign[i] == 2) {
                Fonts.red.drawString(graphics, s, this.screenWidth / 2 + 56, this.panelY + 39 + i * 18, 3);
            }
            if (e.fixedDiffSign[i] == 1) {
                Fonts.green.drawString(graphics, s, this.screenWidth / 2 + 56, this.panelY + 39 + i * 18, 3);
            }
            if (e.percentDiffSign[i] == 0) {
                Fonts.plain.drawString(graphics, s2, this.screenWidth / 2 + 75, this.panelY + 39 + i * 18, 3);
            }
            if (e.percentDiffSign[i] == 2) {
                Fonts.red.drawString(graphics, s2, this.screenWidth / 2 + 75, this.panelY + 39 + i * 18, 3);
            }
            if (e.percentDiffSign[i] == 1) {
                Fonts.green.drawString(graphics, s2, this.screenWidth / 2 + 75, this.panelY + 39 + i * 18, 3);
            }
        }
    }

    /**
     * Resets the label state, then takes the name and, for hasIcon entries, the note as
     * description, otherwise the text from describe(); with no selection description stays empty.
     */
    public final void refreshDescription() {
        this.labelOffset = -1;
        this.description = "";
        Item selectedEquip;
        if ((selectedEquip = this.getSelectedEquip()) == null) {
            return;
        }
        this.nameX = this.screenWidth / 2 - 4;
        this.itemName = selectedEquip.name;
        if (selectedEquip.hasIcon) {
            this.description = selectedEquip.note;
        }
        else {
            this.description = selectedEquip.describe();
        }
        Fonts.title.getWidth(this.itemName);
    }

    /**
     * Moves offset by step on each call, turning back once the offset passes n to the left or 5 to
     * the right, and returns the same object. From offset 0 and step 1 with n 20 it runs to 6,
     * turns, runs to -21, turns, and repeats.
     */
    private static Displacement swingBounce(final Displacement scrollValue, final int n) {
        scrollValue.offset += scrollValue.step;
        if (scrollValue.step == -1 && Math.abs(scrollValue.offset) > n) {
            scrollValue.step = -scrollValue.step;
        }
        if (scrollValue.step == 1 && scrollValue.offset > 5) {
            scrollValue.step = -scrollValue.step;
        }
        return scrollValue;
    }

    /**
     * For each slot looks up the part to draw by character, slot index as kind and the worn
     * typeId, or -1 for an empty slot; paint draws a placeholder for a null result.
     */
    private void refreshSlots() {
        for (int i = 0; i < 5; ++i) {
            final PlayerData e = TerrainMidlet.player;
            byte b = -1;
            if (e.equipSet.parts[i] != null) {
                b = (byte)e.equipSet.parts[i].typeId;
            }
            this.slotViews[i] = ItemGroup.findPart(e.characterIndex, (byte)i, b);
        }
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        graphics.setColor(16767817);
        // Frames the slot of the selected item's kind; selectedSlot is set further down in this
        // method, so the frame follows one paint behind a selection change.
        graphics.drawRect(this.slotX[this.selectedSlot] - 9, this.slotY[this.selectedSlot] - 9, 17, 17);
        graphics.drawRect(this.slotX[this.selectedSlot] - 10, this.slotY[this.selectedSlot] - 10, 19, 19);
        graphics.setColor(1521982);
        graphics.drawRect(this.slotX[this.selectedSlot] - 11, this.slotY[this.selectedSlot] - 11, 21, 21);
        for (int i = 0; i < 5; ++i) {
            final int n = this.slotY[i];
            final int n2 = this.slotX[i];
            graphics.setColor(4156571);
            graphics.fillRoundRect(n2 - 1 - 9, n - 1 - 9, 20, 20, 4, 4);
            graphics.setColor(16774532);
            graphics.fillRect(n2 - 1 - 8, n - 1 - 8, 18, 18);
            if (this.slotViews[i] != null) {
                this.slotViews[i].drawItem(graphics, this.slotX[i] - 8, this.slotY[i] - 8);
            }
            else {
                graphics.drawRegion(BattleScreen.itemImage, 0, 0, 16, 16, 0, this.slotX[i], this.slotY[i], 3);
            }
        }
        final PlayerData e;
        final byte i2 = (e = TerrainMidlet.player).characterIndex;
        // The preview wears the costume set while the costume is active; the sprite frame is 4
        // while tick % 5 is 0 to 2 and 5 for 3 and 4.
        if (TerrainMidlet.costumeActive[e.characterIndex]) {
            this.previewSet = e.costumeSet;
        }
        else {
            this.previewSet = e.equipSet;
        }
        Character.drawSprite(graphics, i2, (GameCanvas.tick % 5 <= 2) ? 4 : 5, GameCanvas.width / 2 - 52, this.panelY + 71, 0, this.previewSet);
        final int n3 = this.panelY + 102;
        final int n4 = this.screenWidth / 2 - 78;
        graphics.setColor(4156571);
        graphics.fillRoundRect(this.screenWidth / 2 - 86, this.panelY + 96, 72, 67, 6, 6);
        graphics.setColor(4156571);
        graphics.drawRoundRect(this.screenWidth / 2 - 86, this.panelY + 96, 72, 67, 6, 6);
        // The grid is clipped to 62x60 and shifted up by scrollOffset; each item sits at column n5
        // and row n6, with n5 wrapping at columns.
        graphics.setClip(n4 - 1, n3 - 1, 62, 60);
        graphics.translate(0, -EquipPanel.scrollOffset);
        int n5 = 0;
        int n6 = 0;
        for (int j = 0; j < this.equips.size(); ++j) {
            final Item item;
            if ((item = (Item)this.equips.elementAt(j)) != null) {
                // Overlays are painted in order worn, costume, active worn costume, expired,
                // selection and marked, so a later fill covers an earlier one; the icon is drawn
                // over all of them.
                if (e.equipSet.parts[item.kind] != null && item.groupId == e.equipSet.parts[item.kind].groupId) {
                    graphics.setColor(4819660);
                    graphics.fillRect(n4 + n5 * this.cellWidth + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding, 16, 16);
                }
                if (item.mode == 1) {
                    graphics.setColor(5361158);
                    graphics.fillRect(n4 + n5 * this.cellWidth + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding, 16, 16);
                    if (TerrainMidlet.costumeActive[e.characterIndex] && item.typeId == PlayerData.wornCostumeId) {
                        graphics.setColor(5963263);
                        graphics.fillRect(n4 + n5 * this.cellWidth + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding, 16, 16);
                    }
                }
                if (item.daysLeft == 0) {
                    graphics.setColor(9014930);
                    graphics.fillRect(n4 + n5 * this.cellWidth + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding, 16, 16);
                }
                if (this.selectedIndex == j) {
                    graphics.setColor(16767817);
                    graphics.fillRect(n4 + n5 * this.cellWidth + this.cellPadding - 1, n3 + n6 * this.cellWidth + this.cellPadding - 1, 18, 18);
                    // In key mode the selection sets scrollTarget so its row sits 20 pixels below
                    // the grid top: row 3 with 20-pixel cells gives 40.
                    if (!GameCanvas.touchMode) {
                        EquipPanel.scrollTarget = n3 + n6 * this.cellWidth + this.cellPadding - (n3 + 20);
                    }
                    final Item item2 = (Item)this.equips.elementAt(this.selectedIndex);
                    if (item != null) {
                        for (int k = 0; k < this.slotTypes.length; ++k) {
                            if (item2.kind == this.slotTypes[k]) {
                                this.selectedSlot = k;
                            }
                        }
                    }
                }
                if (item.marked) {
                    graphics.setColor(16777215);
                    graphics.fillRect(n4 + n5 * this.cellWidth + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding, 16, 16);
                }
                item.drawItem(graphics, n4 + n5 * this.cellWidth + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding);
                if (!item.hasIcon) {
                    // Draws 3 - count small dots across the top of an item's cell, colour 0 on the
                    // selected cell and another colour elsewhere; a count of 3 or more draws none.
                    for (int l = 0; l < 3 - item.count; ++l) {
                        if (j != this.selectedIndex) {
                            graphics.setColor(16377901);
                            graphics.fillRect(n4 + n5 * this.cellWidth + (l << 2) + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding, 2, 2);
                        }
                        else {
                            graphics.setColor(0);
                            graphics.fillRect(n4 + n5 * this.cellWidth + (l << 2) + this.cellPadding, n3 + n6 * this.cellWidth + this.cellPadding, 2, 2);
                        }
                    }
                }
            }
            if (++n5 == this.columns) {
                ++n6;
                n5 = 0;
            }
        }
        // Resets the clip and undoes the accumulated translation before the labels are drawn in
        // screen coordinates.
        graphics.setClip(0, 0, 1000, 1000);
        graphics.translate(0, -graphics.getTranslateY());
        graphics.setColor(1521982);
        graphics.setClip(this.screenWidth / 2 - 9, this.panelY + 40 + 90, 95, 60);
        graphics.fillRoundRect(this.screenWidth / 2 - 9, this.panelY + 40 + 90, 95, 16, 6, 6);
        graphics.fillRoundRect(this.screenWidth / 2 - 9, this.panelY + 58 + 90, 95, 16, 6, 6);
        final PlayerData e1 = TerrainMidlet.player;
        // Coin amount formatted by GameMath.formatMeters and gem count, joined with their unit
        // strings; a label wider than 85 pixels bounces so its overflow comes into view.
        final String s = new StringBuffer(String.valueOf(GameMath.formatMeters(e1.coin))).append(Strings.coinUnit()).append("-").append(e1.gems).append(Strings.gemUnit()).toString();
        int n7;
        if ((n7 = Fonts.title.getWidth(s)) > 85) {
            this.nameSwing = swingBounce(this.nameSwing, n7 - 80);
        }
        Fonts.plain.drawString(graphics, s, this.nameX + this.nameSwing.offset, this.panelY + 41 + 90, 0);
        final int width = this.screenWidth / 2 - 4;
        final int n8 = this.panelY + 59 + 90;
        if ((n7 = Fonts.title.getWidth(this.itemName)) > 85) {
            this.descSwing = swingBounce(this.descSwing, n7 - 80);
        }
        // The item name adds labelOffset and its own bounce offset to the same base x as the coin
        // label.
        Fonts.green.drawString(graphics, this.itemName, width + this.labelOffset + this.descSwing.offset, n8, 0);
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        this.drawStats(graphics);
        this.paintCommands(graphics);
    }

    // Computes the stat differences between the selected item and the one worn in its slot.
    private void updateCompare() {
        int i = 0;
        if (this.equips.size() == 0) {
            return;
        }
        final Item selectedEquip = this.getSelectedEquip();
        final PlayerData e = TerrainMidlet.player;
        if (selectedEquip == null) {
            return;
        }
        // The selected item is compared with the part worn for its kind; hasIcon and mode 1 items
        // are compared with themselves, so all their differences are 0.
        Item item = e.equipSet.parts[selectedEquip.kind];
        if (selectedEquip.hasIcon || selectedEquip.mode == 1) {
            item = selectedEquip;
        }
        while (i < 5) {
            int n = 0;
            int n2 = 0;
            if (selectedEquip != null) {
                n = selectedEquip.fixedBonus[i];
                n2 = selectedEquip.percentBonus[i];
            }
            int n3 = 0;
            int n4 = 0;
            if (item != null) {
                n3 = item.fixedBonus[i];
                n4 = item.percentBonus[i];
            }
            // With an empty slot the comparison is against zero, so the differences equal the
            // selected item's bonuses.
            if (item == null) {
                item = new Item();
                for (int j = 0; j < 5; ++j) {
                    item.fixedBonus[i] = 0;
                    item.percentBonus[i] = 0;
                }
                e.fixedDiff[i] = n - item.fixedBonus[i];
                e.percentDiff[i] = n2 - item.percentBonus[i];
            }
            else {
                e.fixedDiff[i] = n - n3;
                e.percentDiff[i] = n2 - n4;
            }
            // Sign codes for drawStats: 0 equal, 1 higher, 2 lower. Example: fixed 8 against a
            // worn 5 gives difference 3 and code 1.
            if (e.fixedDiff[i] == 0) {
                e.fixedDiffSign[i] = 0;
            }
            else if (e.fixedDiff[i] > 0) {
                e.fixedDiffSign[i] = 1;
            }
            else {
                e.fixedDiffSign[i] = 2;
            }
            if (e.percentDiff[i] == 0) {
                e.percentDiffSign[i] = 0;
            }
            else if (e.percentDiff[i] > 0) {
                e.percentDiffSign[i] = 1;
            }
            else {
                e.percentDiffSign[i] = 2;
            }
            ++i;
        }
        // Refreshes the text and restarts the name bounce from -1.
        this.refreshDescription();
        this.descSwing.offset = -1;
    }

    public final void handleInput() {
        super.handleInput();
        // Nothing moves on an empty list. Each key flag is cleared once handled, so a press moves
        // the selection one step: flags 4 and 6 step by one and wrap, flags 8 and 2 jump a row and
        // stop at the ends.
        if (this.equips.size() == 0) {
            return;
        }
        if (GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
            }
            this.updateCompare();
        }
        if (GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
            ++this.selectedIndex;
            if (this.selectedIndex > this.itemCount - 1) {
                this.selectedIndex = 0;
            }
            this.updateCompare();
        }
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            this.selectedIndex += this.columns;
            if (this.selectedIndex > this.itemCount - 1) {
                this.selectedIndex = this.itemCount - 1;
            }
            this.updateCompare();
        }
        if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            this.selectedIndex -= this.columns;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.updateCompare();
        }
        // Dragging scrolls from the offset at drag start by the vertical distance moved; moving
        // the pointer up raises scrollTarget and shows later rows.
        if (GameCanvas.pointerDragging) {
            if (!this.dragging) {
                this.savedScroll = EquipPanel.scrollOffset;
                this.dragging = true;
            }
            EquipPanel.scrollTarget = this.savedScroll + (GameCanvas.pressY - GameCanvas.pointerY);
        }
        if (GameCanvas.pointerReleased) {
            this.dragging = false;
            // A release within 10 pixels of the press counts as a tap; updateCompare runs for any
            // tap, inside the grid or not.
            if (Math.abs(GameCanvas.pressY - GameCanvas.pointerY) < 10) {
                if (GameCanvas.isPointerIn(this.screenWidth / 2 - 78, this.panelY + 102, 72, 67)) {
                    // Map the tapped cell of the grid to an item index; tapping the selected one triggers the right command.
                    final int n;
                    // Example: panelX 45, two 30-pixel columns, scrollTarget 0, tap at x 90 and
                    // 140 below panelY: row 35 / 30 = 1, column 39 / 30 = 1, index 3. The right
                    // command runs while the old selection is still current.
                    if ((n = (EquipPanel.scrollTarget + GameCanvas.pointerY - this.panelY - 105) / this.cellWidth * this.columns + (GameCanvas.pointerX - this.panelX - 6) / this.cellWidth) == this.selectedIndex && this.rightCommand != null) {
                        this.rightCommand.action.perform();
                    }
                    this.selectedIndex = n;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }
                    if (this.selectedIndex > this.equips.size() - 1) {
                        this.selectedIndex = this.equips.size() - 1;
                    }
                    this.refreshDescription();
                }
                this.updateCompare();
            }
        }
    }

    public final void update() {
        super.update();
        this.itemCount = this.equips.size();
        // Ease the scroll offset towards the target.
        if (EquipPanel.scrollOffset != EquipPanel.scrollTarget) {
            // Each frame adds four times the gap to scrollVelocity, moves the offset by velocity /
            // 16 and keeps the low four bits as carry, so the offset covers about a quarter of the
            // gap per frame. Example: gap 40 moves 10, then gap 30 moves 7 and carries 8.
            EquipPanel.scrollStep = EquipPanel.scrollTarget - EquipPanel.scrollOffset << 2;
            EquipPanel.scrollVelocity += EquipPanel.scrollStep;
            EquipPanel.scrollOffset += EquipPanel.scrollVelocity >> 4;
            EquipPanel.scrollVelocity &= 0xF;
        }
        // The largest scroll is rows times cellWidth less the 60-pixel view, so 7 items in 3
        // columns give 3 rows and a limit of 0. The lower clamp runs last, so a negative limit
        // still leaves 0.
        this.pageCount = this.itemCount / this.columns;
        if (this.itemCount % this.columns != 0) {
            ++this.pageCount;
        }
        final int n = this.pageCount * this.cellWidth - 60;
        if (EquipPanel.scrollOffset > n) {
            EquipPanel.scrollOffset = n;
        }
        if (EquipPanel.scrollOffset < 0) {
            EquipPanel.scrollOffset = 0;
        }
        // Commands and wornCostumeId are re-applied every frame.
        this.rightCommand = this.rightMenu;
        this.leftCommand = this.leftMenu;
        PlayerData.wornCostumeId = TerrainMidlet.player.altSets[TerrainMidlet.player.characterIndex][1];
    }

    /**
     * Drops the shared state; allEquips becomes null, so cinitclone must run before the static
     * list methods are used again.
     */
    public static void clears() {
        EquipPanel.instance = null;
        EquipPanel.allEquips = null;
        EquipPanel.panelImage = null;
        EquipPanel.scrollTarget = 0;
        EquipPanel.scrollOffset = 0;
        EquipPanel.scrollVelocity = 0;
        EquipPanel.scrollStep = 0;
    }

    static {
        Static.regClass(8);
        // Class initialisation registers the class and builds the shared list and image via
        // cinitclone.
        cinitclone();
    }

    /**
     * Recreates an empty allEquips and reloads panelImage, leaving instance and the scroll values
     * as clears set them.
     */
    public static void cinitclone() {
        EquipPanel.allEquips = new Vector();
        // Assigned in no copy; Item.drawItem draws no item without it.
        EquipPanel.panelImage = Images.load("/panelImage.png");
    }
}
