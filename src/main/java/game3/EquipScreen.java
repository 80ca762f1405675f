/*
 * Equipment screen that shows the current character's non-stackable items in a scrollable grid,
 * five slot boxes, the character sprite, a rank and name line, and five computed stats with
 * per-stat differences against what is equipped. enterScreen prepares each visit: it snapshots the
 * equipped items, rebuilds the visible list from the shared static inventory, and fills in the
 * stats and the differences. Key moves and taps change the selection index, and refreshSelection
 * then compares bonuses again. tick caches the item count and eases the static scroll position
 * toward its target, and paint applies that position as a translation. equipSelected writes the
 * chosen item into the player's loadout, while exit copies the snapshot back through restoreList.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game3.coreLG.GameCanvas;
import game3.coreLG.TerrainMidlet;

public final class EquipScreen extends BaseScreen2 {

    public static EquipScreen instance = null;
    /**
     * Size of visible as cached by tick; key navigation wraps and clamps against this, so it can
     * lag one tick behind the list.
     */
    private int itemCount;
    /**
     * Index into visible of the highlighted cell; selectedItem assumes it lies in
     * 0..visible.size()-1 whenever the list is non-empty.
     */
    private int selected;
    /**
     * Centres of the five slot boxes, indexed like slotTypes; paint offsets from them to draw
     * frames, boxes and icons.
     */
    private int[] slotX;
    private int[] slotY;

    /* Slot type handled by each of the five slot boxes */
    private byte[] slotTypes = new byte[]{0, 1, 2, 3, 4};

    /* Equipped item IDs for each slot (-1 = empty) */
    int[] equippedIds = new int[5];
    /* Full item inventory, stackable items included */
    public static Vector inventory = new Vector();
    /* Filtered list for current player (non-stackable items only) */
    public Vector visible = new Vector();
    public static Image image = null;
    /* Grid layout for item display */
    private int cellW;
    /**
     * Cells per grid row; also the step for the vertical keys and the divisor that turns an item
     * count into rows.
     */
    private int columns;
    /**
     * Inset of each icon inside its cell, added to both x and y.
     */
    private int cellPad;
    /* Soft-key menu items */
    private MenuItem sortMenu;
    private MenuItem mainMenu;
    /* Currently equipped item IDs per slot */
    public short[] equippedCodes = new short[5];
    /* Backup of the visible list, restored on exit */
    private Vector savedVisible = new Vector();
    /* Copies of the equipped items, restored on exit */
    private Equipment[] savedEquips = new Equipment[5];
    private int screenWidth;

    /* Scroll animation state */
    private static int scrollTarget = 0;
    /**
     * Scroll state is static, so it outlives a screen instance until clears zeroes it; scrollPos
     * is the pixel offset paint translates by, and tick eases it toward scrollTarget.
     */
    private static int scrollPos = 0;
    /**
     * Carries the sub-pixel remainder of the easing step, in sixteenths of a pixel, from one tick
     * to the next.
     */
    private static int scrollVel = 0;
    private static int scrollDelta = 0;
    /**
     * Number of grid rows, recomputed every tick from itemCount and columns.
     */
    private int pages;
    /* Slot index of currently selected item (for panel graphic) */
    private int focusSlot;
    /* Computed values of the five stats */
    private int[] stats;
    /**
     * Extra horizontal shift for the name line; updateInfo resets it to -1.
     */
    private int nameOffset;
    /* Description of the selected item */
    private String infoText;
    /* Selected item's name for display */
    private String nameText;
    /**
     * Left x of the rank line, set by updateInfo.
     */
    private int nameX;
    /* Scrolling bounce for long texts */
    private Oscillator levelBounce;
    private Oscillator nameBounce;
    /* Equipment items displayed in the 5 slots */
    private Equipment[] slotIcons;
    /* Active loadout (main or alt) for sprite rendering */
    private Loadout activeLoadout;
    /**
     * scrollPos at the moment a drag began; the drag target is this plus the pointer's vertical
     * travel.
     */
    private int dragStart;
    private boolean dragging;

    static {
        Static.regClass(8);
        // Creates the shared inventory when the class is loaded.
        cinitclone();
    }

    /**
     * Replaces the shared inventory with a new empty Vector, dropping all entries.
     */
    public static void cinitclone() {
        inventory = new Vector();
    }

    public EquipScreen() {
        screenWidth = GameCanvas.width;
        levelBounce = new Oscillator(0, 1);
        nameBounce = new Oscillator(0, 1);
        nameOffset = -1;
        slotIcons = new Equipment[5];
        stats = new int[5];
        infoText = "";
        nameText = "";
        /* Panel centered on screen */
        panelX = GameCanvas.width / 2 - 75;
        // Centres the 170-high panel vertically in the area below the title bar; 85 is half its
        // height, and for a 240-wide screen panelX is 45.
        panelY = (GameCanvas.height - BaseScreen.titleHeight) / 2 - 85;
        panelWidth = 150;
        panelHeight = 170;
        /* Slot box positions */
        int cx = screenWidth / 2;
        // Box 0 sits top centre, boxes 1 and 2 form the next row, and boxes 3 and 4 the row below;
        // a 240-wide screen gives x 68, 43, 93, 83, 53.
        slotX = new int[]{cx - 52, cx - 77, cx - 27, cx - 37, cx - 67};
        slotY = new int[]{panelY + 33, panelY + 55, panelY + 55, panelY + 83, panelY + 83};
        /* Context menu items */
        mainMenu = new MenuItem("Menu", new EquipMenuBuilder(this));
        // tick reassigns both soft keys to these items every tick, so they are what the screen
        // keeps showing.
        leftItem = mainMenu;
        sortMenu = new MenuItem(Strings.sortLabel(), new SortAction(this));
        rightItem = sortMenu;
        centerItem = new MenuItem(Strings.centerLabel(), new CenterAction(this));
        title = Strings.title();
        margin = 4;
        layoutItems();
        /* Touch mode uses larger cells in two columns */
        if (GameCanvas.touchMode) {
            cellW = 30;
            columns = 2;
            cellPad = 5;
        } else {
            cellW = 20;
            columns = 3;
            cellPad = 0;
        }
    }

    /**
     * Find a visible item by id.
     */
    public final Equipment findById(int id) {
        // Linear scan of the visible list only, returning the first match; items that are only in
        // inventory are never found.
        int size = visible.size();
        for (int i = 0; i < size; ++i) {
            Equipment e = (Equipment) visible.elementAt(i);
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Reduce an item's quantity, removing it from the visible list at zero.
     */
    public final void consumeStock(int id, int amount) {
        // Non-stackable entries match on id and stackable ones on typeId. Only the first match
        // changes, and the method returns right away, so removing it mid-loop is harmless.
        // Quantity floors at 0, and only visible loses the item; inventory keeps it.
        int size = visible.size();
        for (int i = 0; i < size; ++i) {
            Equipment e = (Equipment) visible.elementAt(i);
            if (!e.stackable) {
                if (e.id == id) {
                    e.quantity -= amount;
                    if (e.quantity <= 0) {
                        e.quantity = 0;
                        visible.removeElement(e);
                    }
                    return;
                }
                continue;
            }
            if (e.typeId == id) {
                e.quantity -= amount;
                if (e.quantity <= 0) {
                    e.quantity = 0;
                    visible.removeElement(e);
                }
                return;
            }
        }
    }

    /**
     * Adds equip to the shared inventory. The first stackable entry with the same typeId absorbs
     * it, gaining 1 when isSlot2 is false or equip.quantity when true, and equip itself is not
     * stored. Otherwise equip gets an icon, loaded locally when ItemImages has one or requested
     * for download if not, and is inserted at the front.
     */
    public static void stockEquip(Equipment equip, boolean isSlot2) {
        boolean isNew = true;
        int count = EquipScreen.inventory.size();
        int index = 0;
        if (0 < count) {
            do {
                Equipment e = (Equipment) EquipScreen.inventory.elementAt(index);
                // Non-stackable entries never merge; continue jumps to the loop condition, so
                // index still advances.
                if (!e.stackable) continue;
                if (e.typeId == equip.typeId) {
                    if (!isSlot2) {
                        e.quantity += 1;
                    } else {
                        e.quantity += equip.quantity;
                    }
                isNew = false;
                break;
                }
            } while (++index < count);
        }
        if (isNew) {
            if (ItemImages.hasIcon(equip.iconId)) {
                equip.icon = ItemImages.loadIcon(equip.typeId);
            } else {
                ImageDownloader.getInstance().requestItem((byte) 0, (byte) equip.typeId, (byte) -1);
            }
            EquipScreen.inventory.insertElementAt(equip, 0);
        }
    }

    /**
     * Appends at the end with no merging by type, unlike stockEquip.
     */
    public static void addToList(Equipment item) {
        inventory.addElement(item);
    }

    /**
     * Adopts the caller's vector as the inventory itself, so later changes through either
     * reference are shared.
     */
    public static void setList(Vector list) {
        inventory = list;
    }

    /**
     * Gives the image to every stackable entry of that typeId in both lists; non-stackable entries
     * keep their icons.
     */
    public final void setImageById(int itemId, Image image) {
        int size = inventory.size();
        for (int i = 0; i < size; ++i) {
            Equipment e = (Equipment) inventory.elementAt(i);
            if (e.stackable && e.typeId == itemId) {
                e.icon = image;
            }
        }
        size = visible.size();
        for (int i = 0; i < size; ++i) {
            Equipment e = (Equipment) visible.elementAt(i);
            if (e.stackable && e.typeId == itemId) {
                e.icon = image;
            }
        }
    }

    /**
     * Puts the item at index 0 of both lists, with no merging by type.
     */
    public final void insertFront(Equipment item) {
        inventory.insertElementAt(item, 0);
        visible.insertElementAt(item, 0);
    }

    /**
     * restoreList runs last, rolling the loadout slots back to the snapshot that saveEquipped took
     * in enterScreen.
     */
    public final void exit() {
        super.exited = true;
        GameCanvas.resetState();
        restoreList();
    }

    /**
     * Refuses when there is no selection, a stackable item or an expired one; durationLeft 0 also
     * shows a message asking the player to renew.
     */
    public final void equipSelected() {
        int sz = visible.size();
        if (sz == 0) {
            return;
        }
        if (selectedItem() == null) {
            return;
        }
        if (selectedItem().stackable) {
            return;
        }
        if (selectedItem().durationLeft == 0) {
            GameCanvas.showMessage("Trang b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n s\u1eed d\u1ee5ng, vui l\u00f2ng gia h\u1ea1n th\u00eam.");
            return;
        }
        PlayerData data = TerrainMidlet.player;
        EquipScreen equip = this;
        Equipment cur = selectedItem();
        // Kind 1 items never go into a slot. If the item is not the active type, command 1 is sent
        // and nothing else happens. Otherwise command 0 or 1 is chosen by the character's alt
        // flag, and enabled is flipped locally.
        if (cur.kind == 1) {
            if (cur.typeId != PlayerData.activeId) {
                ImageDownloader.getInstance().sendCommand((byte) 1, cur.id);
                return;
            }
            if (TerrainMidlet.altFlags[data.current]) {
                ImageDownloader.getInstance().sendCommand((byte) 0, cur.id);
            } else {
                ImageDownloader.getInstance().sendCommand((byte) 1, cur.id);
            }
            cur.enabled = !cur.enabled;
            return;
        }
        // An item level above the player's shows a message built from the two strings around the
        // required level.
        if (cur.level > data.level) {
            GameCanvas.showMessage(Strings.levelPrefix() + cur.level + Strings.levelSuffix());
            return;
        }
        /* Check if item is already equipped — if so, skip */
        int equipped = 0;
        // Choosing an item whose id already sits in any loadout slot does nothing further.
        if (0 < 5) {
            do {
                if (data.loadout.slots[equipped] != null && cur.id == data.loadout.slots[equipped].id) {
                    return;
                }
            } while (++equipped < 5);
        }
        /* Update equipment tracking arrays */
        equipped = 0;
        // Records the item's id in each tracking entry whose slot type matches; with slotTypes
        // 0..4 that is the box of the same index.
        if (0 < equip.slotTypes.length) {
            do {
                if (cur.slot == equip.slotTypes[equipped]) {
                    equip.equippedIds[equipped] = (int) cur.id;
                }
            } while (++equipped < equip.slotTypes.length);
        }
        short swappedId = (short) cur.typeId;
        // Stores the typeId as the character's code for that slot and persists progress before the
        // local loadout is touched.
        Loadout.setSlotCode(data.current, cur.slot, swappedId);
        data.saveProgress();

        /* Update local loadout fields */
        cur = equip.selectedItem();
        // Fetches the same item again; an empty slot gets a fresh equipment object first, so
        // copyFrom has a target.
        if (cur != null) {
            if (data.loadout.slots[(int) cur.slot] == null) {
                data.loadout.slots[(int) cur.slot] = Loadout.createEquip(cur.owner, cur.slot, cur.typeId);
            }
            data.loadout.slots[(int) cur.slot].copyFrom(cur);
        }
        // Slot icons and stats are rebuilt from the updated loadout.
        equip.refreshLoadouts();
        equip.computeStats();
    }

    public final void showInfoText() {
        GameCanvas.showMessage(this.infoText);
    }

    /**
     * Returns null only for an empty list; otherwise selected must be a valid index, or
     * Vector.elementAt throws.
     */
    public final Equipment selectedItem() {
        if (visible.size() != 0) {
            return (Equipment) visible.elementAt(selected);
        }
        return null;
    }

    /**
     * Copies each saved snapshot back into the player's loadout slot, and slots with no snapshot
     * are left alone. Any exception ends the restore silently, keeping the slots already copied.
     */
    public final void restoreList() {
        try {
            PlayerData data = TerrainMidlet.player;
            EquipScreen equip = this;
            int slot = 0;
            if (0 < savedEquips.length) {
                do {
                    if (savedEquips[slot] != null) {
                        data.loadout.slots[slot].copyFrom(savedEquips[slot]);
                    }
                } while (++slot < savedEquips.length);
            }
            equip.visible = equip.savedVisible;
        }
        catch (Exception err) {
        }
    }

    /**
     * Snapshots the five loadout slots. Each filled slot records its id, writes its typeId into
     * the character's slot codes, and is copied into a new Equipment through copyFrom; an empty
     * slot records -1. equippedIds mirrors equippedCodes after each pass.
     */
    public final void saveEquipped() {
        PlayerData player = TerrainMidlet.player;
        int size = 5;
        int count = 0;
        do {
            if (count >= size) continue;
            if (player.loadout.slots[count] != null) {
                this.equippedCodes[count] = (short) player.loadout.slots[count].id;
                player.slotCodes[player.current][count] = (short) player.loadout.slots[count].typeId;
                this.savedEquips[count] = new Equipment();
                this.savedEquips[count].copyFrom(player.loadout.slots[count]);
            } else {
                this.equippedCodes[count] = -1;
            }
            this.equippedIds[count] = this.equippedCodes[count];
        } while (++count < size);
    }

    public final void enterScreen() {
        super.exited = false;
        // Selection restarts at the first item on every visit.
        this.selected = 0;
        PlayerData data = TerrainMidlet.player;
        // activeId is the character's type at index 1; tick keeps it in sync afterwards.
        PlayerData.activeId = (int) data.typeIds[data.current][1];

        /* Save equipped items for restore on exit */
        this.saveEquipped();
        this.updateInfo();
        data.resetTotals();

        /* Sum bonuses from player's equipped items */
        int slot = 0;
        int size = 5;
        if (0 < size) {
            do {
                if (data.loadout.slots[slot] != null) {
                    // Each filled slot is recalculated before its extraStats are added into the
                    // player's totals, so the sums use fresh values.
                    data.loadout.slots[slot].recalc();

                    Equipment equip = data.loadout.slots[slot];
                    /* Add to total stats */
                    int stat = 0;
                    if (0 < 5) {
                        do {
                            int[] totals = data.totals;
                            totals[stat] = totals[stat] + equip.extraStats[stat];
                            ++stat;
                        } while (stat < 5);
                    }
                }
            } while (++slot < size);
        }

        /* Clear equipped ID tracking */
        int eqSlot = 0;
        // The tracking arrays that saveEquipped filled are set to -1 here; equipSelected fills
        // equippedIds again as items are chosen.
        if (0 < 5) {
            do {
                this.equippedIds[eqSlot] = -1;
                this.equippedCodes[eqSlot] = -1;
                ++eqSlot;
            } while (eqSlot < 5);
        }

        /* Collect the current player's non-stackable items into the visible list */
        this.visible.removeAllElements();
        int idx = 0;
        size = EquipScreen.inventory.size();
        if (0 < size) {
            do {
                Equipment equip = (Equipment) EquipScreen.inventory.elementAt(idx);
                // Keeps inventory order; stackable items and other characters' items stay in
                // inventory but are not shown.
                if (!equip.stackable && (equip.owner == TerrainMidlet.player.current)) {
                    this.visible.addElement(equip);
                }
            } while (++idx < size);
        }
        /* Request icons for stackable items without loaded images */
        byte lastType = -1;
        // lastType only suppresses repeats of the same byte-cast typeId among consecutive
        // stackable entries, so a type split by other stackable types can be requested again.
        int idx2 = 0;
        int invSize = EquipScreen.inventory.size();
        if (0 < invSize) {
            do {
                Equipment equip2 = (Equipment) EquipScreen.inventory.elementAt(idx2);
                if (equip2.stackable && (byte) equip2.typeId != lastType) {
                    lastType = (byte) equip2.typeId;
                    // A download request goes out for each such entry that had no icon, whether or
                    // not a local icon was found.
                    if (equip2.icon == null) {
                        if (ItemImages.hasIcon(equip2.iconId)) {
                            equip2.icon = ItemImages.loadIcon(equip2.iconId);
                        }
                        ImageDownloader.getInstance().requestItem((byte) 0, lastType, (byte) -1);
                    }
                }
            } while (++idx2 < invSize);
        }
        /* Resync equipped slots with inventory instances */
        int slotIdx = 0;
        int visSize = visible.size();
        if (0 < visSize) {
            do {
                Equipment equip3 = (Equipment) this.visible.elementAt(slotIdx);

                // A loadout slot holding the same id as a listed item is cleared and refilled from
                // that inventory instance, so the slot carries its current data.
                if (data.loadout.slots[(int) equip3.slot] != null && data.loadout.slots[(int) equip3.slot].id == equip3.id) {
                    data.loadout.slots[(int) equip3.slot].clear();
                    data.loadout.slots[(int) equip3.slot].applyFrom(equip3);
                }
            } while (++slotIdx < visSize);
        }

        // savedVisible now refers to this same vector, which restoreList assigns back.
        this.savedVisible = this.visible;
        // Slot icons and stats are built from the resynced slots, then refreshSelection fills the
        // differences for item 0.
        this.refreshLoadouts();
        this.computeStats();
        this.refreshSelection();
    }

    /**
     * Clamps selected into range before the base class shows the screen. On an empty list the
     * second clamp leaves -1, which is harmless because selectedItem checks the size first.
     */
    public final void onShow(BaseScreen w) {
        if (selected < 0) selected = 0;
        if (selected > visible.size() - 1) {
            selected = visible.size() - 1;
        }
        Equipment eq = (Equipment) selectedItem();
        if (eq != null) {
            updateInfo();
        }

        super.onShow(w);
    }

    /**
     * Sums both bonus arrays over the filled slots. With the character's alt flag set, each filled
     * slot adds 5 more to every percentage total, so three equipped items add 15.
     */
    public final void computeStats() {
        PlayerData data = TerrainMidlet.player;
        int[] totalPower = new int[5];
        int[] totalArmor = new int[5];

        int slot = 0;
        int size = 5;
        if (0 < size) {
            do {
                Equipment equip = data.loadout.slots[slot];
                if (equip != null) {
                    int stat = 0;
                    if (0 < 5) {
                        do {
                            totalPower[stat] += equip.powerBonus[stat];
                            totalArmor[stat] += equip.armorBonus[stat];
                            if (TerrainMidlet.altFlags[TerrainMidlet.player.current]) {
                                totalArmor[stat] += (int) 5;
                            }
                            ++stat;
                        } while (stat < 5);
                    }
                }
            } while (++slot < size);
        }

        // Stat 0 is a flat 1000 plus ten per point, then a percentage of (1000 + base). Example:
        // base 5, bonus 3 and percentage 10 give 1080 + 1005*10/100 = 1180.
        this.stats[0] = 1000 + data.baseStats[0] * 10 + totalPower[0] * 10;
        this.stats[0] += (1000 + data.baseStats[0]) * totalArmor[0] / 100;
        // Stat 1 scales the character's rate, with base plus bonus counting one third. Example:
        // rate 50, 30 points and 0 percent give 50*110/100 = 55.
        this.stats[1] =
                Loadout.forPlayer(data.current).rate * (100 + (totalPower[1] + data.baseStats[1]) / 3 + totalArmor[1]) / 100;
        // Stats 2 to 4 are ten per point, raised by the percentage; 12 points with 25 percent give
        // 120 + 30 = 150.
        this.stats[2] = (totalPower[2] + data.baseStats[2]) * 10;
        this.stats[2] += this.stats[2] * totalArmor[2] / 100;
        this.stats[3] = (totalPower[3] + data.baseStats[3]) * 10;
        this.stats[3] += this.stats[3] * totalArmor[3] / 100;
        this.stats[4] = (totalPower[4] + data.baseStats[4]) * 10;
        this.stats[4] += this.stats[4] * totalArmor[4] / 100;
    }

    /**
     * Draw the level line and 5 stat rows: icon, value and the two differences.
     */
    private void drawLevel(Graphics g) {
        /* Draw level and percentage */
        GameFont.fontBold.drawText(g, "Level: " + TerrainMidlet.player.level, screenWidth / 2 + 24, panelY + 22, 3);
        GameFont.fontBold.drawText(g, TerrainMidlet.player.percent + "%", screenWidth / 2 + 75, panelY + 22, 3);
        // Each row is 18 pixels tall. Row i takes its icon from the sheet at y = i*16, and three
        // dark boxes hold the stat value and the two differences.
        for (int row = 0; row < 5; ++row) {
            g.drawRegion(Icons.iconSheet, 0, row << 4, 16, 16, 0, screenWidth / 2 - 1, panelY + 46 + row * 18, 3);
            int sy = panelY + 38 + row * 18;
            g.setColor(2378093);
            g.fillRect(GameCanvas.width / 2 + 9, sy, 35, 16);
            g.fillRect(GameCanvas.width / 2 + 46, sy, 18, 16);
            g.fillRect(GameCanvas.width / 2 + 66, sy, 19, 16);
            PlayerData data = TerrainMidlet.player;
            // Differences are drawn without sign; the font chosen by the trend carries the
            // direction (normal for 0, small for 1, accent for 2).
            String deltaStr = String.valueOf(Math.abs(data.deltaA[row]));
            String deltaStr2 = String.valueOf(Math.abs(data.deltaB[row]));
            GameFont.fontNormal.drawText(g, String.valueOf(stats[row]), screenWidth / 2 + 26, sy + 1, 3);
            if (data.trendA[row] == 0) {
                GameFont.fontNormal.drawText(g, deltaStr, screenWidth / 2 + 56, sy + 1, 3);
            }
            if (data.trendA[row] == 2) {
                GameFont.fontAccent.drawText(g, deltaStr, screenWidth / 2 + 56, sy + 1, 3);
            }
            if (data.trendA[row] == 1) {
                GameFont.fontSmall.drawText(g, deltaStr, screenWidth / 2 + 56, sy + 1, 3);
            }
            if (data.trendB[row] == 0) {
                GameFont.fontNormal.drawText(g, deltaStr2, screenWidth / 2 + 75, sy + 1, 3);
            }
            if (data.trendB[row] == 2) {
                GameFont.fontAccent.drawText(g, deltaStr2, screenWidth / 2 + 75, sy + 1, 3);
            }
            if (data.trendB[row] == 1) {
                GameFont.fontSmall.drawText(g, deltaStr2, screenWidth / 2 + 75, sy + 1, 3);
            }
        }
    }

    /**
     * Clears the info text and name shift, then takes the name and text from the selected item:
     * stackable items use their description, others describe(). With nothing selected, the
     * previous nameText stays.
     */
    public final void updateInfo() {
        EquipScreen screen = this;
        screen.nameOffset = -1;
        screen.infoText = "";
        Equipment item = screen.selectedItem();
        if (item == null) {
            return;
        }
        /* Start of the scrolling text lines */
        screen.nameX = screenWidth / 2 - 4;
        screen.nameText = item.name;
        if (item.stackable) {
            screen.infoText = item.description;
        } else {
            screen.infoText = item.describe();
        }
        GameFont.fontBold.measure(screen.nameText);
    }

    /**
     * Advance and reverse a scrolling bounce oscillator for long text.
     */
    private static Oscillator bounce(Oscillator osc, int maxOffset) {
        // Moving backward reverses once |value| exceeds maxOffset, and moving forward reverses
        // past 5. From value 0, step 1 and maxOffset 20, it climbs to 6, falls to -21, then climbs
        // again.
        osc.value += osc.step;
        if (osc.step == -1 && Math.abs(osc.value) > (int) maxOffset) {
            osc.step = -(int) osc.step;
        }
        if (osc.step == 1 && osc.value > 5) {
            osc.step = -(int) osc.step;
        }
        return osc;
    }

    /**
     * Rebuilds the five slot icons from the loadout's typeIds, narrowed to a byte, with -1 for an
     * empty slot.
     */
    private void refreshLoadouts() {
        for (int slot = 0; slot < 5; ++slot) {
            PlayerData data = TerrainMidlet.player;
            byte typeId = -1;
            if (data.loadout.slots[slot] != null) {
                typeId = (byte) data.loadout.slots[slot].typeId;
            }
            slotIcons[slot] = Loadout.createEquip(data.current, (byte) slot, typeId);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(16767817);
        // Three nested frames around the box of the selected item's slot. focusSlot is updated
        // further down while the grid is drawn, so these frames use the value from the previous
        // paint.
        g.drawRect(slotX[focusSlot] - 7 - 2, slotY[focusSlot] - 7 - 2, 17 - 0, 17 - 0);
        g.drawRect(slotX[focusSlot] - 7 - 3, slotY[focusSlot] - 7 - 3, 18 + 1, 18 + 1);
        g.setColor(1521982);
        g.drawRect(slotX[focusSlot] - 7 - 4, slotY[focusSlot] - 7 - 4, 18 + 3, 18 + 3);

        /* Draw 5 equipment slot boxes */
        int s = 0;
        // The box corner is 10 pixels up-left of the centre for a 20-pixel box; the icon is drawn
        // 8 pixels up-left, inside the 18-pixel fill.
        do {
            int sy = slotY[s] - 1 - 9;
            int sx = slotX[s] - 1 - 9;
            /* Dark border */
            g.setColor(4156571);
            g.fillRoundRect(sx, sy, 20, 20, 4, 4);
            /* Light fill */
            g.setColor(16774532);
            g.fillRect(sx + 1, sy + 1, 18, 18);
            if (slotIcons[s] != null) {
                slotIcons[s].draw(g, slotX[s] - 7 - 1, slotY[s] - 7 - 1);
            } else {
                g.drawRegion(Sprites.emptySlot, 0, 0, 16, 16, 0, slotX[s], slotY[s], 3);
            }
        } while (++s < 5);

        /* Draw the character with its active loadout */
        PlayerData data = TerrainMidlet.player;
        byte playerIdx = data.current;
        // The character's alt flag picks which loadout the sprite wears.
        if (TerrainMidlet.altFlags[data.current]) {
            this.activeLoadout = data.altLoadout;
        } else {
            this.activeLoadout = data.loadout;
        }
        // Frame 4 for ticks with remainder 0 to 2 and frame 5 for 3 and 4 in each five-tick cycle.
        int animFrame = GameCanvas.tick % 5 <= 2 ? 4 : 5;
        Unit.drawGunSprite(g, playerIdx, animFrame, GameCanvas.width / 2 - 52, panelY + 71, 0, this.activeLoadout);
        int listY = panelY + 102;
        int listX = screenWidth / 2 - 4 - 74;
        /* Item list background with border */
        g.setColor(4156571);
        g.fillRoundRect(screenWidth / 2 - 9 - 77, panelY + 89 + 7, 72, 67, 6, 6);
        g.setColor(4156571);
        g.drawRoundRect(screenWidth / 2 - 9 - 77, panelY + 89 + 7, 72, 67, 6, 6);
        // Clips to the 62x60 list window, then shifts up by scrollPos, so rows above the view fall
        // outside the clip.
        g.setClip(listX - 1, listY - 1, 62, 60);
        g.translate(0, -scrollPos);
        /* Draw item grid */
        int row = 0;
        int col = 0;
        for (int idx = 0; idx < this.visible.size(); idx++) {
            Equipment item = (Equipment) this.visible.elementAt(idx);
            // col counts up to columns, then wraps into a new row; with 3 columns of 20 pixels,
            // index 4 sits at row 1, col 1, 20 pixels right and 20 down.
            int cellX = listX + col * this.cellW + this.cellPad;
            int cellY = listY + row * this.cellW + this.cellPad;
            int px = cellX;
            int py = cellY;
            if (item != null) {
                /* Background for equipped items */
                if (data.loadout.slots[(int) item.slot] != null && item.id == data.loadout.slots[(int) item.slot].id) {
                    g.setColor(4819660);
                    g.fillRect(px, py, 16, 16);
                }
                /* Background for kind 1 items */
                if (item.kind == 1) {
                    g.setColor(5361158);
                    g.fillRect(px, py, 16, 16);
                    /* Highlight for the active item in alt mode */
                    if (TerrainMidlet.altFlags[data.current] && item.typeId == PlayerData.activeId) {
                        g.setColor(5963263);
                        g.fillRect(px, py, 16, 16);
                    }
                }
                /* Grey fill for expired items */
                if (item.durationLeft == 0) {
                    g.setColor(9014930);
                    g.fillRect(px, py, 16, 16);
                }
                /* Border highlight for selected item */
                if (selected == idx) {
                    g.setColor(16767817);
                    g.fillRect(cellX - 1, cellY - 1, 18, 18);
                    if (!GameCanvas.touchMode) {
                        // With keys, the target keeps the selected cell 20 pixels below the list
                        // top; row 3 with 20-pixel cells gives 40, which tick clamps to the scroll
                        // range.
                        scrollTarget = cellY - (listY + 20);
                    }
                    Equipment selItem = (Equipment) this.visible.elementAt(selected);
                    
                    if (item != null) {
                        int si = 0;
                        if (0 < this.slotTypes.length) {
                            do {
                                // Points focusSlot at the slot box whose type matches the selected
                                // item.
                                if (selItem.slot == this.slotTypes[si]) {
                                    this.focusSlot = si;
                                }
                            } while (++si < this.slotTypes.length);
                        }
                    }
                }
                /* White background for highlighted items */
                if (item.highlighted) {
                    g.setColor(16777215);
                    g.fillRect(px, py, 16, 16);
                }
                item.draw(g, px, py);
                /* One dot per missing upgrade, black on the selected cell */
                if (!item.stackable) {
                    // One 2x2 dot per missing upgrade out of three, 4 pixels apart; upgrades 1
                    // gives dots at x+0 and x+4, and 3 or more gives none.
                    int dot = 0;
                    if (0 < 3 - item.upgrades) {
                        do {
                            if (idx != selected) {
                                g.setColor(16377901);
                                g.fillRect(px + (dot << 2), py, 2, 2);
                            } else {
                                g.setColor(0);
                                g.fillRect(px + (dot << 2), py, 2, 2);
                            }
                        } while (++dot < 3 - item.upgrades);
                    }
                }
            }
            if (++col == this.columns) {
                ++row;
                col = 0;
            }
        }

        // Translating by minus the current y offset returns the translation to 0, however many
        // shifts were applied.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        /* Draw the rank line and the selected item's name */
        g.setColor(1521982);
        // Clips the rank and name lines to a 95-pixel strip, so scrolled text is cut at its edges.
        g.setClip(screenWidth / 2 - 9 - 0, panelY + 40 + 90, 103 - 8, 55 + 5);
        /* Rank text background */
        g.fillRoundRect(screenWidth / 2 - 9 - 0, panelY + 40 + 90, 103 - 8, 16, 6, 6);
        /* Item name background */
        g.fillRoundRect(screenWidth / 2 - 9 - 0, panelY + 40 + 18 + 90, 103 - 8, 16, 6, 6);

        PlayerData player = TerrainMidlet.player;
        String rankStr = Labels.formatRank(player.rank) + Strings.rankPrefix() + "-" + player.maxRank + Strings.rankSuffix();
        int rankWidth = GameFont.fontBold.measure(rankStr);
        // Only text wider than 85 pixels scrolls; shorter text keeps the oscillator's last value
        // as its offset.
        if (rankWidth > 85) {
            bounce(this.levelBounce, rankWidth - 80);
        }
        int bounceOffset = this.levelBounce.value;
        GameFont.fontNormal.drawText(g, rankStr, this.nameX + bounceOffset, panelY + 41 + 90, 0);

        int infoX = screenWidth / 2 - 4;
        int infoY = panelY + 59 + 90;
        int nameWidth = GameFont.fontBold.measure(this.nameText);
        if (nameWidth > 85) {
            bounce(this.nameBounce, nameWidth - 80);
        }
        bounceOffset = this.nameBounce.value;
        // nameOffset and the bounce value both shift the name; refreshSelection restarts the
        // bounce at -1.
        GameFont.fontSmall.drawText(g, this.nameText, infoX + this.nameOffset + bounceOffset, infoY, 0);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        this.drawLevel(g);
        this.drawOverlay(g);
    }

    /**
     * Compares the selected item's two bonus arrays with those of the item in the same loadout
     * slot, storing differences in the player's delta arrays and signs in the trend arrays for
     * drawLevel. Stackable and kind 1 items are compared with themselves, so every difference is
     * 0. Example: selected 7 against equipped 4 gives delta 3 and trend 1.
     */
    private void refreshSelection() {
        EquipScreen screen = this;
        int count = screen.visible.size();
        if (count == 0) {
            return;
        }
        Equipment item = screen.selectedItem();
        PlayerData data = TerrainMidlet.player;
        if (item == null) {
            return;
        }
        Equipment equipped = data.loadout.slots[(int) item.slot];
        if (item.stackable || item.kind == 1) {
            equipped = item;
        }
        byte[] selPower = item.powerBonus;
        byte[] eqPower = null;
        byte[] selArmor = item.armorBonus;
        byte[] eqArmor = null;
        if (equipped != null) {
            eqPower = equipped.powerBonus;
            eqArmor = equipped.armorBonus;
        }
        int stat = 0;
        do {
            byte selAtk = 0;
            byte selDef = 0;
            if (item != null) {
                selAtk = selPower[stat];
                selDef = selArmor[stat];
            }
            byte eqAtk = 0;
            byte eqDef = 0;
            if (equipped != null) {
                eqAtk = eqPower[stat];
                eqDef = eqArmor[stat];
            }
            // An empty slot is replaced by a new Equipment with this stat zeroed, so the
            // difference is the selected value itself.
            if (equipped == null) {
                equipped = new Equipment();
                int s = 0;
                do {
                    equipped.powerBonus[stat] = 0;
                    equipped.armorBonus[stat] = 0;
                } while (++s < 5);
                eqPower = equipped.powerBonus;
                data.deltaA[stat] = selAtk - eqPower[stat];
                eqArmor = equipped.armorBonus;
                data.deltaB[stat] = selDef - eqArmor[stat];
            } else {
                data.deltaA[stat] = selAtk - eqAtk;
                data.deltaB[stat] = selDef - eqDef;
            }
            /* Set delta trend: 0=same, 1=improved, 2=worse */
            if (data.deltaA[stat] == 0) {
                data.trendA[stat] = 0;
            } else if (data.deltaA[stat] > 0) {
                data.trendA[stat] = 1;
            } else {
                data.trendA[stat] = 2;
            }
            if (data.deltaB[stat] == 0) {
                data.trendB[stat] = 0;
            } else if (data.deltaB[stat] > 0) {
                data.trendB[stat] = 1;
            } else {
                data.trendB[stat] = 2;
            }
        } while (++stat < 5);

        screen.updateInfo();
        // Restarts the name scroll for the new selection.
        screen.nameBounce.value = -1;
    }

    public final void handleInput() {
        super.handleInput();
        if (this.visible.size() == 0) {
            return;
        }
        // Keys 4 and 6 step one item with wrap-around, while keys 8 and 2 jump a row by columns
        // and clamp at the ends. Bounds use itemCount from the last tick.
        if (GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }
            this.refreshSelection();
        }
        if (GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
            this.selected++;
            if (this.selected > this.itemCount - 1) {
                this.selected = 0;
            }
            this.refreshSelection();
        }
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            // With 3 columns and 8 items, a row jump from index 6 gives 9, which is clamped to 7.
            this.selected = this.selected + this.columns;
            if (this.selected > this.itemCount - 1) {
                this.selected = this.itemCount - 1;
            }
            this.refreshSelection();
        }
        if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            this.selected = this.selected - this.columns;
            if (this.selected < 0) {
                this.selected = 0;
            }
            this.refreshSelection();
        }
        // While the pointer is held, the target follows the pointer's vertical travel from where
        // the drag began.
        if (GameCanvas.pointerHeld) {
            if (!this.dragging) {
                this.dragStart = scrollPos;
                this.dragging = true;
            }
            scrollTarget = this.dragStart + (GameCanvas.pointerY - GameCanvas.pointerStartY);
        }
        if (GameCanvas.pointerReleased) {
            this.dragging = false;
            // Travel under 10 pixels counts as a tap, not a drag.
            if (Math.abs(GameCanvas.pointerY - GameCanvas.pointerStartY) < 10) {
                if (GameCanvas.containsPoint(screenWidth / 2 - 4 - 74, panelY + 89 + 13, 72, 67)) {
                    // Maps the tap to a cell: column from x, row from y plus the scroll target,
                    // and index = row*columns + col; with 2 columns, col 1 and row 2 give index 5.
                    // Tapping the cell already selected first runs the right soft-key action.
                    int clickX = (GameCanvas.pointerX - panelX - 0 - 6) / this.cellW;
                    int clickY = (scrollTarget + GameCanvas.pointerStartY - panelY - 105) / this.cellW;
                    int clickIdx = clickY * this.columns + clickX;
                    if (clickIdx == this.selected && this.rightItem != null) {
                        this.rightItem.action.run();
                    }
                    this.selected = clickIdx;
                    // Out-of-range taps clamp to the first or last item.
                    if (this.selected < 0) {
                        this.selected = 0;
                    }
                    if (this.selected > this.visible.size() - 1) {
                        this.selected = this.visible.size() - 1;
                    }
                    this.updateInfo();
                }
                this.refreshSelection();
            }
        }
    }

    public final void tick() {
        super.tick();
        // Caches the list size for handleInput.
        this.itemCount = this.visible.size();
        if (scrollPos != scrollTarget) {
            // Each tick moves a quarter of the remaining gap and keeps the sub-pixel remainder in
            // the low four bits of scrollVel: target 40 from 0 goes to 10, then 17, then 23. On
            // backward moves the shift rounds down and the mask keeps a non-negative remainder.
            scrollDelta = scrollTarget - scrollPos << 2;
            scrollVel += scrollDelta;
            scrollPos += scrollVel >> 4;
            scrollVel &= 15;
        }
        // pages is the row count, rounded up, so 7 items in 3 columns make 3 rows.
        this.pages = this.itemCount / this.columns;
        if (this.itemCount % this.columns != 0) {
            ++this.pages;
        }
        // Rows beyond the 60-pixel window set the limit, so 4 rows of 20 pixels allow 20. A
        // negative limit ends at 0 because the lower clamp runs second.
        int maxScroll = this.pages * this.cellW - 60;
        if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }

        // The soft keys and activeId are set again every tick.
        rightItem = sortMenu;
        leftItem = mainMenu;
        PlayerData.activeId = TerrainMidlet.player.typeIds[TerrainMidlet.player.current][1];
    }

    /**
     * Resets all static state; inventory is null afterwards until cinitclone or setList assigns a
     * vector.
     */
    public static void clears() {
        instance = null;
        inventory = null;
        image = null;
        scrollTarget = 0;
        scrollPos = 0;
        scrollVel = 0;
        scrollDelta = 0;
    }

}
