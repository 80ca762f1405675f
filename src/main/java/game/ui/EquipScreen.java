/*
 * Runs the equipment panel for the current hero: five slots, a hero preview, a scrolling grid of
 * items and stat columns. refresh() snapshots the equipped parts with saveItems, filters the
 * shared static allItems into items for the current hero, reloads slot sprites and recomputes
 * stats. update() moves selectedIndex by keys or taps and recomputes stat differences, relayout()
 * eases scrollY toward dragPos and clamps it, and paint() draws everything from that state.
 * equipSelected() changes GameState.equipment parts in place, and activate() copies the snapshot
 * back through restoreItems. The static inventory and scroll fields are shared by every instance
 * and reset by clears().
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Equipment screen: five equip slots around the hero preview, a scrolling
// grid of the current hero's items and the stat panels on the right.
public final class EquipScreen extends BasePanel {

    // --- Singleton & shared inventory ---
    public static EquipScreen instance = null;
    /**
     * Entries with usesSprite are merged by type in stackItem; the other entries are picked for
     * the current hero by iconType in refresh.
     */
    public static Vector allItems;        // inventory of every hero, materials included
    public static Image overlayImage;

    // --- Layout ---
    private int cellSize;       // 20 or 30 depending on layout
    private int columns;        // 3 or 2 depending on layout
    private int cellOffset;     // edge padding inside each cell
    private int screenWidth;    // cached ((GameCanvas) null).width
    /**
     * Static, so it is shared across instances. It is set from the selected row in paint when not
     * in touch mode, or by finger travel in update; relayout moves scrollY toward it.
     */
    private static int dragPos; // target scroll offset
    /**
     * Slot centres: paint draws the 20-px frame from x-10 and the 16-px icon from x-8.
     */
    private int[] slotX;        // screen X of each of the 5 equip slots
    private int[] slotY;        // screen Y of each of the 5 equip slots

    // --- Soft-key commands ---
    private MenuItem menuItem; // "Menu" — opens the action menu

    /**
     * The centre soft key runs TabAction; relayout puts it back into centerCommand on each call,
     * and tapping the already selected grid cell also performs it.
     */
    private MenuItem tabItem;

    // --- MY EQUIP state ---
    public short[] slotIds = new short[5];     // equipped ID per slot (-1 empty)
    /**
     * Refreshed only in relayout. Key wrap-around in update uses it, while tap clamping and enter
     * use items.size().
     */
    private int itemCount;                     // cached items.size()
    /**
     * Index into items. enter and taps clamp it, left/right keys wrap it, and up/down keys clamp
     * it.
     */
    private int selectedIndex;                 // cursor into items
    /**
     * refresh assigns the very Vector held in items, so both fields share contents until items is
     * reassigned.
     */
    private Vector savedItems = new Vector();  // snapshot restored on cancel
    /**
     * Deep copies (new Item plus copyFrom) of the parts equipped when saveItems ran; null marks a
     * slot that was empty.
     */
    private Item[] savedSlots = new Item[5];   // snapshot of equipped items

    // --- Scrolling list state ---
    private int pageCount;                 // number of grid rows, computed in relayout()
    public Vector items = new Vector();    // items of allItems for the current hero
    /**
     * Set in paint from the selected item's category. It starts at 0, so slot 0 is outlined before
     * any selection is drawn.
     */
    private int highlightSlot;             // equip slot matching the selected item's category
    /**
     * Filled by computeStats and printed by drawInfo, one entry per stat row.
     */
    private int[] statValues = new int[5]; // cached character stats for the panel
    /**
     * refreshName sets it to -1, and paint adds it to the name's x position.
     */
    private int nameOffset = -1;           // horizontal offset for name rendering
    private String infoText = "";          // current item's description text
    private String nameText = "";          // current item's name
    private int nameX;                     // X position for the name text
    /**
     * Marquee state for the coins/gems line; it starts at offset 0 moving one pixel per step.
     */
    private ScrollState infoScroll = new ScrollState(0, 1); // scroll of the currency line
    private ScrollState nameScroll = new ScrollState(0, 1); // name text scroll buffer

    // --- Slot sprites ---
    private Item[] slotIcons = new Item[5];
    /**
     * Chosen on each paint: state.altEquipment when the hero's useAltEquipment flag is set,
     * otherwise state.equipment.
     */
    private CompositeSprite previewEquip = null; // equipment drawn on the hero preview

    // --- Drag scrolling of the item grid ---
    private int dragStart = 0;     // scrollY at drag start
    private boolean dragging = false;

    // --- Static scroll state ---
    private static int scrollY;         // current scroll position
    /**
     * Keeps the sub-pixel remainder of the motion in 1/16-px units between relayout calls.
     */
    private static int scrollVelocity;  // velocity accumulator
    private static int scrollDelta;     // position delta toward dragPos

    static {
        Static.regClass(8);
        // cinitclone gives allItems a new empty Vector, the same state clears() undoes by setting
        // it to null.
        cinitclone();
    }

    public static void cinitclone() {
        allItems = new Vector();
    }

    /**
     * Derives all layout from the canvas size. The panel is 150×170, centred in the area above the
     * bottom bar, and the slots sit left of the screen centre. The constructor also wires the
     * three soft keys and picks the grid pitch by touch mode.
     */
    public EquipScreen() {
        // Item category shown in each equip slot.
        byte[] kinds = new byte[5];
        // Entry 0 keeps its default 0, so slotKinds maps each slot index to the same category
        // number; equip and highlight code relies on that.
        kinds[1] = 1;
        kinds[2] = 2;
        kinds[3] = 3;
        kinds[4] = 4;
        slotKinds = kinds;
        screenWidth = ((GameCanvas) null).width;
        panelWidth = 150;
        // Centres the panel horizontally. For example, a 240-px-wide screen gives 120 - 75 = 45.
        panelX = ((GameCanvas) null).width / 2 - this.panelWidth / 2;
        panelHeight = 170;                // panel height
        // Centres the panel vertically above the bottom bar. For example, a height of 320 and a
        // 20-px bar give 150 - 85 = 65.
        panelY = (((GameCanvas) null).height - BaseScreen.bottomBarHeight) / 2 - this.panelHeight / 2;
        // Slot X base: left of center
        slotX = new int[]{
            screenWidth / 2 - 52,
            screenWidth / 2 - 77,
            screenWidth / 2 - 27,
            screenWidth / 2 - 37,
            screenWidth / 2 - 67
        };
        slotY = new int[]{
            panelY + 33,   // row 0
            panelY + 55,   // row 1
            panelY + 55,   // row 1 (aligned with slot 1)
            panelY + 83,   // row 2
            panelY + 83    // row 2 (aligned with slot 3)
        };
        menuItem = new MenuItem("Menu", new EquipMenu2(this));
         leftCommand = menuItem;
        tabItem = new MenuItem(Strings.selectLabel(), new TabAction(this));
         centerCommand = tabItem;
         rightCommand = new MenuItem(Strings.closeLabel(), new CloseAction(this));
         title = Strings.equipTitle();
        tabIndex = 4;
        initCommands();

        // Both layouts are 60 px wide (2×30 or 3×20), which matches the 62-px clip paint uses for
        // the grid.
        if (((GameCanvas) null).touchMode) {
            // 2 columns of 16×16 cells on a 30-px pitch
            cellSize = 30;
            columns = 2;
            cellOffset = 5;
        } else {
            // 3 columns of 16×16 cells on a 20-px pitch
            cellSize = 20;
            columns = 3;
            cellOffset = 0;
        }
    }

    

    // Item category shown in each equip slot.
    private byte[] slotKinds;

    // Per-slot equipped ID (-1 = empty).
    int[] equippedIds = new int[5];
    
    /**
     * Linear search of the current hero's filtered items (not allItems) by slot id. It returns the
     * first match, or null.
     */
    public final Item findItem(int slot) {
        for (int i = 0; i < items.size(); i++) {
            Item item;
            if ((item = (Item) items.elementAt(i)).slot == slot) {
                return item;
            }
        }
        return null;
    }

    /**
     * Non-sprite items match on slot and sprite items match on type. Only the first match is
     * reduced; at zero or below its stack is clamped to 0 and it is removed from items only. For
     * example, stack 3 with amount 5 gives 0, and the item is removed. Breaking right after the
     * removal means the shifted indices are never visited.
     */
    public final void consumeItem(int slot, int amount) {
        for (int i = 0; i < items.size(); i++) {
            Item item;
            if (!(item = (Item) items.elementAt(i)).usesSprite) {
                if (item.slot == slot) {
                    item.stack -= amount;
                    if (item.stack <= 0) {
                        item.stack = 0;
                        items.removeElement(item);
                    }
                    break;
                }
            } else if (item.type == slot) {
                item.stack -= amount;
                if (item.stack <= 0) {
                    item.stack = 0;
                    items.removeElement(item);
                }
                break;
            }
        }
    }

    /**
     * Merges an incoming item into the first allItems entry that uses sprites and has the same
     * type. Otherwise the item gets an icon (local or requested) and goes to the front of the
     * list.
     */
    public static void stackItem(Item item, boolean byStack) {
        int needsAdd = 1;
        int j = 0;
        while (j < allItems.size()) {
            Item other = (Item) allItems.elementAt(j);
            PrintStream out = System.out;
            new StringBuffer("[dz] all equipID = ").append(other.type).append(" material id= ").append(item.type);
            // Non-sprite entries and other types are skipped; only the first matching stack is
            // updated.
            if (!other.usesSprite || other.type != item.type) {
                j++;
                continue;
            }
            // byStack false counts one unit; true adds the whole incoming stack, so 4 plus a stack
            // of 3 gives 7.
            if (!byStack) {
                other.stack++;
            } else {
                other.stack += item.stack;
            }
            needsAdd = 0;
            break;
        }
        // No existing stack was found: the item is inserted at index 0, so it is shown first.
        if (needsAdd != 0) {
            if (EffectPool.hasImage(item.frame)) {
                item.icon = EffectPool.getImage(item.type);
            } else {
                NetSender.getInstance().requestIcon((byte) 0, (byte) item.type, (byte) -1);
            }
            allItems.insertElementAt(item, 0);
        }
    }
    
    public static void addItem(Item item) {
        allItems.addElement(item);
    }

    /**
     * Stores the caller's Vector itself, so later changes through either reference are seen by
     * both.
     */
    public static void setInventory(Vector items) {
        allItems = items;
    }

    // Replace the icon image on every inventory item (all and current hero)
    // with the given type.
    public final void setItemImage(int id, Image image) {
        for (int i = 0; i < allItems.size(); i++) {
            Item item;
            if ((item = (Item) allItems.elementAt(i)).usesSprite && item.type == id) {
                item.icon = image;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Item item;
            if ((item = (Item) items.elementAt(i)).usesSprite && item.type == id) {
                item.icon = image;
            }
        }
    }

    // Prepend an item so it's shown at the top.
    public final void prependItem(Item item) {
        // Inserting at 0 in both lists shifts every index by one. The item that was under
        // selectedIndex is then at selectedIndex + 1.
        allItems.insertElementAt(item, 0);
        this.items.insertElementAt(item, 0);
    }

    /**
     * Marks the panel as closing, drops pending key presses, and undoes equipment changes made
     * since the last refresh via restoreItems.
     */
    public final void activate() {
        closing = true;
        ((GameCanvas) null).clearKeys();
        restoreItems();
    }

    /**
     * Rejects an empty list, a null selection, sprite items and expired items. Specials (mode 1)
     * are sent to the server. Other items pass a level check and a duplicate check, then are
     * copied into the hero's equipment part, after which slot sprites and stats are rebuilt.
     */
    public final void equipSelected() {
        if (items.size() == 0) {
            return;
        }
        if (selectedItem() == null) {
            return;
        }
        if (selectedItem().usesSprite) {
            return;
        }
        // daysLeft 0 is the same condition that adds the renew entry in EquipMenu2 and tints the
        // cell in paint. Here it shows a message and changes nothing.
        if (selectedItem().daysLeft == 0) {
            ((GameCanvas) null)
                .showMessage("Trang b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n s\u1eed d\u1ee5ng, vui l\u00f2ng gia h\u1ea1n th\u00eam.");
            return;
        }
        GameState state = TerrainMidlet.gameState;
        Item item;
        // A special whose type differs from activeSpecialType sends flag 1 and returns without
        // toggling. The active one sends 0 or 1 depending on useAltEquipment and flips equipped
        // locally.
        if ((item = selectedItem()).mode == 1) {
            if (item.type != GameState.activeSpecialType) {
                NetSender.getInstance().sendUseSpecial((byte) 1, item.slot);
                return;
            }
            if (TerrainMidlet.useAltEquipment[state.heroIndex]) {
                NetSender.getInstance().sendUseSpecial((byte) 0, item.slot);
            } else {
                NetSender.getInstance().sendUseSpecial((byte) 1, item.slot);
            }
            item.equipped = !item.equipped;
            return;
        }
        PrintStream out = System.out;
        new StringBuffer("[dz] Equip level= ").append(item.tier);
        // For example, tier 12 at level 10 shows prefix + "12" + suffix and equips nothing.
        if (item.tier > state.level) {
            ((GameCanvas) null).showMessage(new StringBuffer(String.valueOf(Strings.levelRequiredPrefix())).append(item.tier).append(Strings.levelRequiredSuffix()).toString());
            return;
        }
        // An item whose slot id already sits in any equipped part returns silently.
        for (int i = 0; i < 5; i++) {
            if (state.equipment.parts[i] != null && item.slot == state.equipment.parts[i].slot) {
                return;
            }
        }
        // Because slotKinds[i] == i, this writes equippedIds[item.category].
        for (int i = 0; i < slotKinds.length; i++) {
            if (item.category == slotKinds[i]) {
                equippedIds[i] = item.slot;
            }
        }
        // Uses the part id stored for this hero and category (written by saveItems) for
        // CompositeSprite.copyPart before updateLook runs.
        short s = state.partIds[state.heroIndex][item.category];
        CompositeSprite.copyPart(state.heroIndex, item.category, s);
        state.updateLook();
        Item target;
        if ((target = selectedItem()) != null) {
            // An empty slot first gets a part object from findPart (by iconType, category and
            // type), which copyFrom then fills with the selected item.
            if (state.equipment.parts[target.category] == null) {
                state.equipment.parts[target.category] = CompositeSprite.findPart(target.iconType, target.category, target.type);
            }
            state.equipment.parts[target.category].copyFrom(target);
        }
        loadSlotIcons();
        computeStats();
    }

    public final void showInfo() {
        ((GameCanvas) null).showMessage(infoText);
    }

    /**
     * Expects selectedIndex within range; it returns null only for an empty list.
     */
    public final Item selectedItem() {
        if (items.size() != 0) {
            return (Item) items.elementAt(selectedIndex);
        }
        return null;
    }

    /**
     * Copies each snapshot back into the existing part object, then points items at savedItems.
     * Any exception is swallowed; if it is thrown inside the loop, items is left unchanged.
     */
    public final void restoreItems() {
        try {
            GameState state = TerrainMidlet.gameState;
            for (int i = 0; i < savedSlots.length; i++) {
                if (savedSlots[i] != null) {
                    state.equipment.parts[i].copyFrom(savedSlots[i]);
                }
            }
            items = savedItems;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * For each slot it records the slot id and stores the part's type into partIds for the current
     * hero. It also keeps an independent copy for restoreItems. Empty slots get -1 and null, and
     * equippedIds mirrors slotIds.
     */
    public final void saveItems() {
        GameState state = TerrainMidlet.gameState;
        for (int i = 0; i < 5; i++) {
            if (state.equipment.parts[i] != null) {
                slotIds[i] = (short) state.equipment.parts[i].slot;
                state.partIds[state.heroIndex][i] = state.equipment.parts[i].type;
                savedSlots[i] = new Item();
                savedSlots[i].copyFrom(state.equipment.parts[i]);
            } else {
                slotIds[i] = -1;
                savedSlots[i] = null;
            }
            equippedIds[i] = slotIds[i];
        }
    }

    public final void refresh() {
        closing = false;
        selectedIndex = 0;
        GameState state;
        // activeSpecialType comes from specialIds[hero][1]; relayout repeats this assignment on
        // each call.
        GameState.activeSpecialType = (state = TerrainMidlet.gameState).specialIds[state.heroIndex][1];

        // The snapshot must come first: the loops below reset the id arrays and reassign part
        // contents.
        saveItems();
        refreshName();
        // Resets and then rebuilds totalStats by adding each equipped part's recomputed totals.
        state.resetStats();
        for (int i = 0; i < 5; i++) {
            if (state.equipment.parts[i] != null) {
                state.equipment.parts[i].computeTotals();
                Item item = state.equipment.parts[i];
                for (int j = 0; j < 5; j++) {
                    state.totalStats[j] += item.totalStats[j];
                }
            }
        }
        // These ids were just copied by saveItems; clearing them leaves savedSlots as the only
        // record.
        for (int i = 0; i < 5; i++) {
            equippedIds[i] = -1;
            slotIds[i] = -1;
        }
        // Cleared in place. Once savedItems aliases this Vector (after the first refresh), the
        // saved list is emptied with it.
        items.removeAllElements();
        // Only non-sprite items whose iconType equals the current hero index enter the grid.
        for (int i = 0; i < allItems.size(); i++) {
            Item item;
            if (!(item = (Item) allItems.elementAt(i)).usesSprite && item.iconType == TerrainMidlet.gameState.heroIndex) {
                items.addElement(item);
            }
        }
        // lastId only compares against the previous sprite entry, so only adjacent duplicates
        // share one icon request. Types 5, 5, 7, 5 send requests for 5, 7, 5. The byte cast wraps
        // types above 127. A request is still sent when a local image was found.
        byte lastId = -1;
        for (int i = 0; i < allItems.size(); i++) {
            Item item;
            if ((item = (Item) allItems.elementAt(i)).usesSprite && lastId != (byte) item.type) {
                lastId = (byte) item.type;
                if (item.icon == null) {
                    if (EffectPool.hasImage(item.frame)) {
                        item.icon = EffectPool.getImage(item.frame);
                    }
                    NetSender.getInstance().requestIcon((byte) 0, lastId, (byte) -1);
                }
            }
        }
        // An equipped part whose slot id matches a list item is cleared and reassigned from that
        // item, so the part carries the list item's current data.
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (state.equipment.parts[item.category] != null && state.equipment.parts[item.category].slot == item.slot) {
                state.equipment.parts[item.category].clear();
                state.equipment.parts[item.category].assign(item);
            }
        }
        // Aliases items, so restoreItems later points items back at this same Vector.
        savedItems = items;
        loadSlotIcons();
        // Stats are computed from the updated parts, then the diffs for the item at index 0.
        computeStats();
        updateStatDiffs();
        PrintStream out = System.out;
        new StringBuffer("[dz] MY EQUIP SIZE= ").append(items.size());
    }

    /**
     * Clamps selectedIndex into [0, size-1]. With an empty list it ends at -1, and selectedItem
     * returns null, so refreshName is skipped.
     */
    public final void enter(BaseScreen screen) {
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex > items.size() - 1) {
            selectedIndex = items.size() - 1;
        }
        if (selectedItem() != null) {
            refreshName();
        }
        super.enter(screen);
    }

    /**
     * Sums baseStats and bonusPercent over the equipped parts, then derives the five shown values
     * with integer math. For example, 20 stat points, base 30 and bonus 10 give stat 0 = 1000 +
     * 200 + 300 + 1020*10/100 = 1602. Stats 2–4 use (base+points)*10 plus their percentage, so 12
     * gives 120, and bonus 25 gives 150.
     */
    public final void computeStats() {
        GameState s = TerrainMidlet.gameState;
        int[] baseSum = new int[5];
        int[] bonusSum = new int[5];
        for (int i = 0; i < 5; ++i) {
            Item part = s.equipment.parts[i];
            if (part == null) continue;

            for (int j = 0; j < 5; ++j) {
                baseSum[j] += part.baseStats[j];
                bonusSum[j] += part.bonusPercent[j];
                // Inside the part loop, so with the alternate equipment flag each equipped part
                // adds 5 to every bonus: 5 parts add 25.
                if (TerrainMidlet.useAltEquipment[TerrainMidlet.gameState.heroIndex]) bonusSum[j] += 5;
            }
        }

        this.statValues[0] = 1000 + s.statPoints[0] * 10 + baseSum[0] * 10;
        this.statValues[0] += (1000 + s.statPoints[0]) * bonusSum[0] / 100;
        // For example, baseValue 200, bonus 10 and base+points 30 give 200 * (100 + 10 + 10) / 100
        // = 240.
        this.statValues[1] = CompositeSprite.findGlass(s.heroIndex).baseValue * (100 + bonusSum[1] + (baseSum[1] + s.statPoints[1]) / 3) / 100;
        this.statValues[2] = (baseSum[2] + s.statPoints[2]) * 10;
        this.statValues[2] += this.statValues[2] * bonusSum[2] / 100;
        this.statValues[3] = (baseSum[3] + s.statPoints[3]) * 10;
        this.statValues[3] += this.statValues[3] * bonusSum[3] / 100;
        this.statValues[4] = (baseSum[4] + s.statPoints[4]) * 10;
        this.statValues[4] += this.statValues[4] * bonusSum[4] / 100;
    }
    
    // Stat rows on the right side.
    private void drawInfo(Graphics graphics) {
        Fonts.bold.drawString(graphics, new StringBuffer("Level: ").append(TerrainMidlet.gameState.level).toString(), screenWidth / 2 + 24, panelY + 22, 3);
        Fonts.bold.drawString(graphics, new StringBuffer(String.valueOf(TerrainMidlet.gameState.expPercent)).append("%").toString(), screenWidth / 2 + 75, panelY + 22,
                3);
        for (int i = 0; i < 5; i++) {
            // The stat icon sheet is cut into 16-px rows; row i starts at y = i << 4 = 16i.
            graphics.drawRegion(Arena.statIcons, 0, i << 4, 16, 16, 0, screenWidth / 2 - 1, panelY + 46 + i * 18, 3);
            graphics.setColor(2378093);
            graphics.fillRect(((GameCanvas) null).width / 2 + 9, panelY + 38 + i * 18, 35, 16);
            graphics.fillRect(((GameCanvas) null).width / 2 + 46, panelY + 38 + i * 18, 18, 16);
            graphics.fillRect(((GameCanvas) null).width / 2 + 66, panelY + 38 + i * 18, 19, 16);
            GameState state;
            String baseText = String.valueOf(Math.abs((state = TerrainMidlet.gameState).baseDiff[i]));
            String bonusText = String.valueOf(Math.abs(state.bonusDiff[i]));
            Fonts.normal.drawString(graphics, String.valueOf(statValues[i]), screenWidth / 2 + 26, panelY + 39 + i * 18, 3);
            if (state.baseDiffSign[i] == 0) {
                Fonts.normal.drawString(graphics, baseText, screenWidth / 2 + 56, panelY + 39 + i * 18, 3);
            }
            if (state.baseDiffSign[i] == 2) {
                Fonts.warning.drawString(graphics, baseText, screenWidth / 2 + 56, panelY + 39 + i * 18, 3);
            }
            if (state.baseDiffSign[i] == 1) {
                Fonts.accent.drawString(graphics, baseText, screenWidth / 2 + 56, panelY + 39 + i * 18, 3);
            }
            if (state.bonusDiffSign[i] == 0) {
                Fonts.normal.drawString(graphics, bonusText, screenWidth / 2 + 75, panelY + 39 + i * 18, 3);
            }
            if (state.bonusDiffSign[i] == 2) {
                Fonts.warning.drawString(graphics, bonusText, screenWidth / 2 + 75, panelY + 39 + i * 18, 3);
            }
            if (state.bonusDiffSign[i] == 1) {
                Fonts.accent.drawString(graphics, bonusText, screenWidth / 2 + 75, panelY + 39 + i * 18, 3);
            }
        }
    }

    // Update name + info text for the currently selected item.
    public final void refreshName() {
        nameOffset = -1;
        infoText = "";
        Item item;
        if ((item = selectedItem()) == null) {
            return;
        }
        nameX = screenWidth / 2 - 4;
        nameText = item.name;
        if (item.usesSprite) {
            infoText = item.description;
        } else {
            infoText = item.buildInfo();
        }
        Fonts.bold.stringWidth(nameText);
    }

    // Scroll buffer for long texts that don't fit on one row.
    // Ping-pongs the offset between about -limit and 5 so the whole string can be read.
    private static ScrollState scrollText(ScrollState scroll, int limit) {
        scroll.offset += scroll.step;
        if (scroll.step == -1 && Math.abs(scroll.offset) > limit) {
            scroll.step = -scroll.step;
        }
        if (scroll.step == 1 && scroll.offset > 5) {
            scroll.step = -scroll.step;
        }
        return scroll;
    }

    // Reload slot sprites from the current GameState — called after the
    // equipped parts change.
    private void loadSlotIcons() {
        for (int i = 0; i < 5; i++) {
            GameState state = TerrainMidlet.gameState;
            byte id = -1;
            if (state.equipment.parts[i] != null) {
                id = (byte) state.equipment.parts[i].type;
                PrintStream out = System.out;
                new StringBuffer("[dz] ID= ").append(id);
            }
            slotIcons[i] = CompositeSprite.findPart(state.heroIndex, (byte) i, id);
        }
    }

    /**
     * Drawing order matters: base panel, highlight frames, slot tiles, hero preview, clipped and
     * scrolled item grid, translation reset, marquee lines, stat rows, soft keys.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);

        graphics.setColor(0xFFDB49);
        graphics.drawRect(slotX[highlightSlot] - 9, slotY[highlightSlot] - 9, 17, 17);
        graphics.drawRect(slotX[highlightSlot] - 10, slotY[highlightSlot] - 10, 19, 19);
        graphics.setColor(0x17393E);
        graphics.drawRect(slotX[highlightSlot] - 11, slotY[highlightSlot] - 11, 21, 21);

        for (int i = 0; i < 5; i++) {
            int rectX = slotX[i];
            int rectY = slotY[i];

            Graphics slotGraphics = graphics;

            // Slot frame
            graphics.setColor(0x3F6C9B);
            slotGraphics.fillRoundRect(rectX-1-9, rectY-1-9, 16+4, 16+4, 4, 4);
            // Inner tile
            slotGraphics.setColor(0xFFF584);
            slotGraphics.fillRect(rectX-1-8, rectY-1-8, 16+2, 16+2);

            if (slotIcons[i] != null) {
                slotIcons[i].draw(graphics, slotX[i] - 8, slotY[i] - 8);
            } else {
                graphics.drawRegion(BattleScreen.emptySlotIcon, 0, 0, 16, 16, 0, slotX[i], slotY[i], 3);
            }

        }
        GameState state;
        byte teamIndex = (state = TerrainMidlet.gameState).heroIndex;
        if (TerrainMidlet.useAltEquipment[state.heroIndex]) {
            previewEquip = state.altEquipment;
        } else {
            previewEquip = state.equipment;
        }
        // The pose alternates by frameCount: three frames of pose 4 (remainders 0–2), then two of
        // pose 5.
        Unit.drawGun(graphics, teamIndex, ((GameCanvas) null).frameCount % 5 <= 2 ? 4 : 5, ((GameCanvas) null).width / 2 - 52, panelY + 71, 0, previewEquip);
        int listTop = panelY + 102;
        int listLeft = screenWidth / 2 - 78;
        graphics.setColor(4156571);
        graphics.fillRoundRect(screenWidth / 2 - 86, panelY + 96, 72, 67, 6, 6);
        graphics.setColor(4156571);
        graphics.drawRoundRect(screenWidth / 2 - 86, panelY + 96, 72, 67, 6, 6);
        // The 62×60 clip shows 3 rows of 20 px or 2 rows of 30 px; translating by -scrollY scrolls
        // the rows under it.
        graphics.setClip(listLeft - 1, listTop - 1, 62, 60);
        graphics.translate(0, -scrollY);
        int row = 0;
        int column = 0;
        // Cells fill row by row. With 3 columns, idx 4 lands at row 1, column 1, at x = listLeft +
        // 20 + cellOffset.
        for (int idx = 0; idx < items.size(); idx++) {
            Item item = (Item) items.elementAt(idx);
            int cellX = listLeft + column * cellSize + cellOffset;
            int cellY = listTop + row * cellSize + cellOffset;
            int drawX = cellX;
            int drawY = cellY;
            if (item != null) {
                // Tints are stacked, and later fills cover earlier ones: equipped, special, active
                // special with alt equipment, expired, selection, highlighted.
                if (state.equipment.parts[item.category] != null && item.slot == state.equipment.parts[item.category].slot) {
                    graphics.setColor(4819660);
                    graphics.fillRect(drawX, drawY, 16, 16);
                }
                if (item.mode == 1) {
                    graphics.setColor(5361158);
                    graphics.fillRect(drawX, drawY, 16, 16);
                    if (TerrainMidlet.useAltEquipment[state.heroIndex] && item.type == GameState.activeSpecialType) {
                        graphics.setColor(5963263);
                        graphics.fillRect(drawX, drawY, 16, 16);
                    }
                }
                if (item.daysLeft == 0) {
                    graphics.setColor(9014930);
                    graphics.fillRect(drawX, drawY, 16, 16);
                }
                if (selectedIndex == idx) {
                    graphics.setColor(16767817);
                    graphics.fillRect(cellX - 1, cellY - 1, 18, 18);
                    if (!((GameCanvas) null).touchMode) {
                        // Keyboard mode keeps the selected row 20 px below the list top. Row 3 at
                        // a 20-px pitch gives cellY = listTop + 60, so dragPos is 40; relayout
                        // clamps it afterwards.
                        dragPos = cellY - (listTop + 20);
                    }
                    Item sel = (Item) items.elementAt(selectedIndex);
                    if (item != null) {
                        // Slot highlight
                        for (int k = 0; k < slotKinds.length; k++) {
                            if (sel.category == slotKinds[k]) {
                                highlightSlot = k;
                            }
                        }
                    }
                }
                if (item.highlighted) {
                    graphics.setColor(16777215);
                    graphics.fillRect(drawX, drawY, 16, 16);
                }
                item.draw(graphics, drawX, drawY);
                if (!item.usesSprite) {
                    // Non-sprite items get (3 - quantity) 2×2 dots spaced 4 px apart: quantity 1
                    // draws two, and quantity 3 or more draws none. On the selected cell the dots
                    // are drawn in black.
                    for (int k = 0; k < 3 - item.quantity; k++) {
                        if (idx != selectedIndex) {
                            graphics.setColor(16377901);
                            graphics.fillRect(drawX + (k << 2), drawY, 2, 2);
                        } else {
                            graphics.setColor(0);
                            graphics.fillRect(drawX + (k << 2), drawY, 2, 2);
                        }
                    }
                }
            }
            column++;
            if (column == columns) {
                row++;
                column = 0;
            }
        }
        graphics.setClip(0, 0, 1000, 1000);
        // Subtracting the current translate Y cancels the scroll translation before the
        // fixed-position text is drawn.
        graphics.translate(0, -graphics.getTranslateY());
        graphics.setColor(1521982);
        graphics.setClip(screenWidth / 2 - 9, panelY + 40 + 90, 95, 60);
        graphics.fillRoundRect(screenWidth / 2 - 9, panelY + 40 + 90, 95, 16, 6, 6);
        graphics.fillRoundRect(screenWidth / 2 - 9, panelY + 58 + 90, 95, 16, 6, 6);
        // The line reads formatted coins, coin unit, "-", gems, gem unit.
        String levelText = new StringBuffer(String.valueOf(MathUtil.formatThousands(state.coins))).append(Strings.coinUnit()).append("-").append(state.gems).append(Strings.gemUnit())
                .toString();
        int textWidth;
        // It scrolls only when wider than 85 px, with a limit of width - 80, so the marquee
        // travels just past the hidden part.
        if ((textWidth = Fonts.bold.stringWidth(levelText)) > 85) {
            scrollText(infoScroll, textWidth - 80);
        }
        int infoOffset = infoScroll.offset;
        int infoY = panelY + 41 + 90;
        // x comes from nameX, which refreshName sets to screenWidth/2 - 4; before any selection it
        // is 0.
        Fonts.normal.drawString(graphics, levelText, nameX + infoOffset, infoY, 0);
        int nameBaseX = screenWidth / 2 - 4;
        int nameY = panelY + 59 + 90;
        int nameWidth;
        if ((nameWidth = Fonts.bold.stringWidth(nameText)) > 85) {
            scrollText(nameScroll, nameWidth - 80);
        }
        int nameScrollX = nameScroll.offset;
        // x = base + nameOffset (-1 after refreshName) + marquee offset.
        Fonts.accent.drawString(graphics, nameText, nameBaseX + nameOffset + nameScrollX, nameY, 0);
        // Restores a full-screen clip so the stat rows and soft keys are not cut off.
        graphics.setClip(0, 0, ((GameCanvas) null).width, ((GameCanvas) null).height);
        drawInfo(graphics);
        drawCommands(graphics);
    }

    // Stat deltas of the selected item against the one equipped in its slot.
    private void updateStatDiffs() {
        if (items.size() == 0) {
            return;
        }
        Item item = selectedItem();
        GameState state = TerrainMidlet.gameState;
        if (item == null) {
            return;
        }
        Item equipped = state.equipment.parts[item.category];
        if (item.usesSprite || item.mode == 1) {
            equipped = item;
        }
        byte[] baseStats = item.baseStats;
        byte[] otherBase = null;
        byte[] bonuses = item.bonusPercent;
        byte[] otherBonuses = null;
        if (equipped != null) {
            otherBase = equipped.baseStats;
            otherBonuses = equipped.bonusPercent;
        }
        for (int i = 0; i < 5; i++) {
            byte baseA = 0;
            byte bonusA = 0;
            if (item != null) {
                baseA = baseStats[i];
                bonusA = bonuses[i];
            }
            byte baseB = 0;
            byte bonusB = 0;
            if (equipped != null) {
                baseB = otherBase[i];
                bonusB = otherBonuses[i];
            }
            // With nothing equipped, a new Item with entry i zeroed is the comparison, so the diff
            // for i equals the selected item's own value.
            if (equipped == null) {
                equipped = new Item();
                for (int j = 0; j < 5; j++) {
                    equipped.baseStats[i] = 0;
                    equipped.bonusPercent[i] = 0;
                }
                otherBase = equipped.baseStats;
                state.baseDiff[i] = baseA - otherBase[i];
                otherBonuses = equipped.bonusPercent;
                state.bonusDiff[i] = bonusA - otherBonuses[i];
            } else {
                state.baseDiff[i] = baseA - baseB;
                state.bonusDiff[i] = bonusA - bonusB;
            }
            // Sign code: 0 equal, 1 gain, 2 loss.
            if (state.baseDiff[i] == 0) {
                state.baseDiffSign[i] = 0;
            } else if (state.baseDiff[i] > 0) {
                state.baseDiffSign[i] = 1;
            } else {
                state.baseDiffSign[i] = 2;
            }
            if (state.bonusDiff[i] == 0) {
                state.bonusDiffSign[i] = 0;
            } else if (state.bonusDiff[i] > 0) {
                state.bonusDiffSign[i] = 1;
            } else {
                state.bonusDiffSign[i] = 2;
            }
        }
        // The text is refreshed for the new selection, and the name marquee restarts from offset
        // -1.
        refreshName();
        nameScroll.offset = -1;
    }

    /**
     * Keys 4 and 6 step left and right with wrap-around. Keys 8 and 2 move a row down or up,
     * clamped to the ends. Each move recomputes diffs. A drag moves dragPos by finger travel; a
     * release with under 10 px of travel counts as a tap.
     */
    public final void update() {
        super.update();
        if (items.size() == 0) {
            return;
        }
        if (((GameCanvas) null).keyPressed[4]) {
            ((GameCanvas) null).keyPressed[4] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                // For example, 7 items with the cursor at 0: pressing left gives 6.
                selectedIndex = itemCount - 1;
            }
            updateStatDiffs();
        }
        if (((GameCanvas) null).keyPressed[6]) {
            ((GameCanvas) null).keyPressed[6] = false;
            selectedIndex++;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = 0;
            }
            updateStatDiffs();
        }
        if (((GameCanvas) null).keyPressed[8]) {
            ((GameCanvas) null).keyPressed[8] = false;
            // For example, 3 columns, index 5 and 7 items: 8 is clamped to 6.
            selectedIndex += columns;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = itemCount - 1;
            }
            updateStatDiffs();
        }
        if (((GameCanvas) null).keyPressed[2]) {
            ((GameCanvas) null).keyPressed[2] = false;
            selectedIndex -= columns;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            updateStatDiffs();
        }
        if (((GameCanvas) null).pointerDragging) {
            if (!dragging) {
                dragStart = scrollY;
                dragging = true;
            }
            dragPos = dragStart + (((GameCanvas) null).dragY - ((GameCanvas) null).pressY);
        }
        if (((GameCanvas) null).pointerReleased) {
            dragging = false;
            if (Math.abs(((GameCanvas) null).dragY - ((GameCanvas) null).pressY) < 10) {
                if (((GameCanvas) null).isPressedIn(screenWidth / 2 - 78, panelY + 102, 72, 67)) {
                    int index;
                    // The row comes from (dragPos + pressY - panelY - 105) / cellSize times
                    // columns; the column from (pressX - panelX - 6) / cellSize. With a 30-px
                    // pitch, 2 columns, dragPos 0, pressY - panelY = 150 and pressX - panelX = 45,
                    // the index is 1*2 + 1 = 3. Tapping the already selected cell first runs the
                    // centre command.
                    if ((index = (dragPos + ((GameCanvas) null).pressY - panelY - 105) / cellSize * columns + (((GameCanvas) null).pressX - panelX - 6) / cellSize) == selectedIndex
                            && centerCommand != null) {
                        centerCommand.action.perform();
                    }
                    selectedIndex = index;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex > items.size() - 1) {
                        selectedIndex = items.size() - 1;
                    }
                    refreshName();
                }
                // Runs on any short tap, whether or not it landed inside the grid.
                updateStatDiffs();
            }
        }
    }

    
    public final void relayout() {
        super.relayout();
        itemCount = items.size();
        
        // Smooth scroll toward dragPos.
        // velocity += 4 * (target - scrollY); then scrollY += velocity >> 4.
        // The `& 0xf` keeps only the fractional remainder of the velocity.
        if (scrollY != dragPos) {
            // Example: scrollY 0, dragPos 40, velocity 0 gives delta 160 and scrollY += 10, with
            // remainder 0. The next call gives 30*4 = 120, so scrollY moves 7 and the remainder is
            // 8.
            scrollDelta = dragPos - scrollY << 2;
            scrollVelocity += scrollDelta;
            scrollY += scrollVelocity >> 4;
            scrollVelocity &= 0xf;
        }

        pageCount = itemCount / columns;
        if (itemCount % columns != 0) {
            pageCount++;
        }
        // For example, 9 items in 2 columns at 30 px: 5 rows give 150 - 60 = 90.
        int maxScroll = pageCount * cellSize - 60;
        if (scrollY > maxScroll) {
            scrollY = maxScroll;
        }
        // This also catches a negative maxScroll. Two items in 3 columns give 20 - 60 = -40, which
        // clamps to 0.
        if (scrollY < 0) {
            scrollY = 0;
        }
        // Puts the centre and left soft keys back on each call.
        centerCommand = tabItem;
        leftCommand = menuItem;
        GameState.activeSpecialType = TerrainMidlet.gameState.specialIds[TerrainMidlet.gameState.heroIndex][1];
    }

    /**
     * Resets only static state: instance and allItems become null, and the scroll values return to
     * 0. Per-instance layout is untouched.
     */
    public static void clears() {
        instance = null;
        allItems = null;
        overlayImage = null;
        dragPos = 0;
        scrollY = 0;
        scrollVelocity = 0;
        scrollDelta = 0;
    }

}
