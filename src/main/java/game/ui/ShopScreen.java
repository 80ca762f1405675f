package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// ---------------------------------------------------------------------------
// ShopScreen – the item purchase interface.
//
// Shows the ItemGrid plus an info box for the selected item below it.
// In standby mode the player browses items; in buying mode a quantity popup
// with left/right arrows appears.
//
// CURRENCY SYSTEM:
//   TerrainMidlet.gameState.moneyA = currency A
//   TerrainMidlet.gameState.moneyB = currency B
//   Each ShopItem stores costA and costB — either may be -1 (not accepted).
//   When both exist a sub-menu asks which currency to use.
//
// QUANTITY SELECTOR (buying mode):
//   Drawn as a small popup near the centre with left/right arrows.
//   Quantity is clamped to [purchaseStep … 99 - currentCount].
// ---------------------------------------------------------------------------
public final class ShopScreen extends BasePanel {

    // The ShopScreen instance
    public static ShopScreen instance;

    // Item grid for the shop (columns vary by display mode)
    private static ItemGrid grid;
    // All items available in this shop
    private static Vector   items;

    // True when the quantity-selection popup is open
    boolean buying;
    // Number of units the player has chosen to purchase in the current session
    static int quantity;
    // Total cost of the pending purchase
    private static int totalCost;

    // Command that leaves buying mode or the screen
    private MenuItem confirmButton;
    // Info string displayed beneath the item name row
    private String infoText;

    static {
        Static.regClass(23);
        cinitclone();
    }

    public static void cinitclone() {
        // Items must be ordered by type: purchase and markAvailable use a type id as a position in
        // this vector.
        items = new Vector();
    }

    // -----------------------------------------------------------------------
    // enter — reposition the grid for the current canvas size and set title.
    // -----------------------------------------------------------------------
    public final void enter(BaseScreen prev) {
        super.enter(prev);

        // Centres the grid: width 240 with a 120 px grid gives boxX 60. grid must already exist,
        // so setItems runs before enter.
        boxX = (GameCanvas.width - grid.gridWidth) >> 1;
        boxY = (GameCanvas.height - BaseScreen.headerHeight) / 2 - 80;

        if (!GameCanvas.wide) {
            listY     = 157;
            slotCount = 3;
        } else {
            slotCount = 4;
            listY     = 177;
        }

        title = Strings.shopTitle();
    }

    public ShopScreen() {
        leftCommand   = new MenuItem(Strings.buyLabel(),  new ShopActions(this));
        confirmButton = new MenuItem(Strings.closeLabel(),  new ToggleShopModeAction(this));
        // The close command starts as the current command; ToggleShopModeAction decides whether it
        // leaves buying mode or the screen.
        currentCommand = confirmButton;
        new MenuItem(Strings.shopOptionLabel(), new ShopOptionAction(this));
    }

    // -----------------------------------------------------------------------
    // setItems — assign the shop inventory and build the ItemGrid.
    // Also builds the item grid of BattleScreen.
    // -----------------------------------------------------------------------
    public static void setItems(Vector itemVector) {
        // Rebuilds both grids, so their selection starts at 0 again; the shared static scroll
        // state is kept.
        items = itemVector;
        int count = itemVector.size();
        PrintStream out = System.out;
        new StringBuffer("[lt] item size= ").append(count);

        // Collect type ids into a flat array for ItemGrid
        int[] typeIds = new int[count];
        for (int i = 0; i < count; i++) {
            typeIds[i] = itemAt(i).type;
        }

        // Build the main shop grid (6 columns normally, 4 in wide mode)
        if (!GameCanvas.wide) {
            grid = new ItemGrid(typeIds, 6, 3);
        } else {
            grid = new ItemGrid(typeIds, 4, 2);
        }

        // Build the grid used by BattleScreen
        int[] popupTypes = new int[count];
        // A separate array, since each ItemGrid keeps the array it is given.
        for (int i = 0; i < count; i++) {
            popupTypes[i] = itemAt(i).type;
        }

        if (!GameCanvas.wide) {
            // In compact mode the battle grid has 5 columns, one fewer than the shop grid.
            BattleScreen.popup = new ItemGrid(popupTypes, 5, 3);
        } else {
            BattleScreen.popup = new ItemGrid(popupTypes, 4, 2);
        }
    }

    // -----------------------------------------------------------------------
    // Convenience accessors
    // -----------------------------------------------------------------------
    public static ShopItem itemAt(int idx) {
        return (ShopItem) items.elementAt(idx);
    }

    public static ShopItem selectedItem() {
        // grid.selected is a position in items; the grid's clamping keeps it in range.
        return (ShopItem) items.elementAt(grid.selected);
    }

    // buildItemLevels — extract the `count` value of each item; used by the
    // grid to show badge numbers.
    // The first two entries are set to -1, so no badge is drawn for them.
    // -----------------------------------------------------------------------
    public static int[] buildItemLevels() {
        // Parallel to items, as ItemGrid.draw expects. Needs at least two items, because entries 0
        // and 1 are rewritten to -1 on every pass.
        int[] levels = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            levels[i] = itemAt(i).count;
            levels[0] = -1;
            levels[1] = -1;
        }
        return levels;
    }

    // resetHeld — reset every item's boughtCount and the total cost.
    // -----------------------------------------------------------------------
    public static void resetHeld() {
        for (int i = 0; i < items.size(); i++) {
            itemAt(i).boughtCount = 0;
        }
        totalCost = 0;
    }

    // -----------------------------------------------------------------------
    // update — handle browsing mode and quantity-selection mode.
    // -----------------------------------------------------------------------
    public final void update() {
        if (!buying) {
            // Standby: delegate to grid for d-pad navigation
            grid.handleInput();
        } else {
            // Buying mode — d-pad LEFT / RIGHT adjust quantity
            if (GameCanvas.keys[4]) {
                // Decrement by one step; clamp to minimum
                quantity -= selectedItem().purchaseStep;
                // Quantity stays within purchaseStep to 99 - count. Example: step 1 and count 90
                // allow 1 to 9.
                if (quantity < selectedItem().purchaseStep) {
                    quantity = selectedItem().purchaseStep;
                }
                computeTotal(grid.selected, quantity);
            }

            if (GameCanvas.keys[6]) {
                // Increment by one step; clamp to maximum (99 - currently held)
                quantity += selectedItem().purchaseStep;
                if (quantity > 99 - selectedItem().count) {
                    quantity = 99 - selectedItem().count;
                }
                computeTotal(grid.selected, quantity);
            }

            // Touch support: tap the left/right hot-spots of the popup
            if (GameCanvas.released) {
                // Shift binds looser than minus, so this is (width - 140) / 2. Width 240 gives 50,
                // putting the arrow hit areas at x 95 and 165.
                int pw = GameCanvas.width - 140 >> 1;
                int ph = GameCanvas.height - 80 >> 1;

                // These hot-spots match the arrows drawn in paint; a key press and a tap in the
                // same frame both apply.
                if (GameCanvas.hitTest(pw + 45, ph + 27, 40, 40)) {
                    // Left arrow hot-spot — decrement
                    quantity -= selectedItem().purchaseStep;
                    if (quantity < selectedItem().purchaseStep) {
                        quantity = selectedItem().purchaseStep;
                    }
                    computeTotal(grid.selected, quantity);
                }

                if (GameCanvas.hitTest(pw + 115, ph + 27, 40, 40)) {
                    // Right arrow hot-spot — increment
                    quantity += selectedItem().purchaseStep;
                    if (quantity > 99 - selectedItem().count) {
                        quantity = 99 - selectedItem().count;
                    }
                    computeTotal(grid.selected, quantity);
                }
            }
        }

        super.update();
        BaseScreen.refresh();
    }

    public final void exit() {
        super.exit();
        grid.updateScroll();
    }

    // -----------------------------------------------------------------------
    // purchase — attempt to buy `qty` of item `itemType` using currency `currency`.
    // Checks affordability, then passes the purchase to NetSender.
    // currency: (byte)0 = currency A, (byte)1 = currency B.
    // -----------------------------------------------------------------------
    public final void purchase(byte currency, byte itemType, byte qty) {
        // itemType is used as a position in items, so this relies on position n holding type n.
        computeTotal(itemType, qty);

        // Not enough money — show error popup
        if (currency == 0 ? itemAt(itemType).costA * qty > TerrainMidlet.gameState.moneyA
                : itemAt(itemType).costB * qty > TerrainMidlet.gameState.moneyB) {
            GameCanvas.showMessage(Strings.notEnoughMoneyText());
            // Returning here keeps buying mode open, so the player can lower the quantity.
            return;
        }

        // Add the quantity to the selected item's session counter
        selectedItem().boughtCount += qty;
        PrintStream out = System.out;
        new StringBuffer("[lt] TONG TIEN= ").append(totalCost);

        // Only send when there is a cost and slotCount is positive
        if (totalCost > 0 && slotCount > 0) {
            NetSender.getInstance().buyItem(currency, itemType, qty);
            // boughtCount and totalCost are cleared only after a send; otherwise the session
            // counts remain.
            resetHeld();
            GameCanvas.refresh();
        }

        // Exit buying mode regardless of whether the purchase was sent
        if (buying) {
            buying = false;
        }
    }

    // -----------------------------------------------------------------------
    // computeTotal — recalculate totalCost of the pending purchase.
    // Adds the contribution of the selected item plus all other boughtCount values.
    // -----------------------------------------------------------------------
    private static void computeTotal(int selectedIdx, int candidateQty) {
        // Rebuilt from zero on each call: the selected item counts candidateQty, every other item
        // its boughtCount.
        totalCost = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i == selectedIdx) {
                // For the item being considered: use candidateQty for the sum
                int cost = candidateQty * itemAt(i).costA;
                if (itemAt(i).costA == -1) {
                    // Item not purchasable with currency A — use B instead
                    cost = candidateQty * itemAt(i).costB;
                }
                totalCost += cost;
            } else if (itemAt(i).boughtCount > 0) {
                // For all other items: include previously bought quantities
                int cost = itemAt(i).boughtCount * itemAt(i).costA;
                if (cost == -1) {
                    cost = candidateQty * itemAt(i).costB;
                }
                totalCost += cost;
            }
        }
    }

    // -----------------------------------------------------------------------
    // countSelected — recount how often each item occurs in formation[].
    // Resets usedCount and increments it for each entry >= 0.
    // -----------------------------------------------------------------------
    public static void countSelected(int[] formation) {
        // usedCount is reset for all items first, so counts from earlier calls never carry over.
        for (int i = 0; i < items.size(); i++) {
            itemAt(i).usedCount = 0;
        }
        for (int i = 0; i < formation.length; i++) {
            // Entries of 0 or more are positions in items; the -1 and -2 markers from
            // markAvailable are skipped.
            if (formation[i] >= 0) {
                itemAt(formation[i]).usedCount++;
            }
        }
    }

    // markAvailable — overwrite the last 4 formation slots with -2 when the
    // player holds the matching item and -1 otherwise.
    // Returns the modified formation array.
    // The last four slots belong to item types 12, 13, 14 and 15.
    // -----------------------------------------------------------------------
    public static int[] markAvailable(int[] formation) {
        // Needs formation.length of at least 4 and at least 16 items. Works in place; the returned
        // array is the argument.
        if (itemAt(12).count > 0) {
            formation[formation.length - 4] = -2;
        } else {
            formation[formation.length - 4] = -1;
        }
        if (itemAt(13).count > 0) {
            formation[formation.length - 3] = -2;
        } else {
            formation[formation.length - 3] = -1;
        }
        if (itemAt(14).count > 0) {
            formation[formation.length - 2] = -2;
        } else {
            formation[formation.length - 2] = -1;
        }
        if (itemAt(15).count > 0) {
            formation[formation.length - 1] = -2;
        } else {
            formation[formation.length - 1] = -1;
        }

        for (int i = 0; i < formation.length; i++) {
            // Slot value >= 0 refers to a specific item
            if (formation[i] >= 0 && itemAt(formation[i]).count <= 0) {
                formation[i] = -2; // held count ran out
            }

            // Clear the last four slots when the matching item is not held
            if (i == formation.length - 1 && itemAt(15).count <= 0) {
                formation[i] = -1;
            } else if (i == formation.length - 2 && itemAt(14).count <= 0) {
                formation[i] = -1;
            } else if (i == formation.length - 3 && itemAt(13).count <= 0) {
                formation[i] = -1;
            } else if (i == formation.length - 4 && itemAt(12).count <= 0) {
                formation[i] = -1;
            }
        }

        return formation;
    }

    // restoreState — apply a list of item counts to the local items vector.
    // Also stores the player's currency totals (moneyA, moneyB) in the GameState.
    // -----------------------------------------------------------------------
    public static void restoreState(byte count, byte[] keyStates, byte[] levels,
                                     int moneyA, int moneyB) {
        // keyStates holds positions in items and levels the new counts; both need count entries,
        // and a count of 0 or less changes nothing.
        for (int i = 0; i < count; i++) {
            itemAt(keyStates[i]).count = levels[i];
        }
        TerrainMidlet.gameState.moneyA = moneyA;
        TerrainMidlet.gameState.moneyB = moneyB;
    }

    // -----------------------------------------------------------------------
    // paint — draw shop background, item grid, info box, and optional qty popup.
    // -----------------------------------------------------------------------
    public final void paint(Graphics g) {
        super.paint(g);

        int gridY = boxY;
        int gridX = boxX;

        // Draw the item grid (icons + quantity badges)
        grid.draw(gridX, gridY + 25, g, buildItemLevels());

        // Compute the info string for the selected item
        if (selectedItem().isLabelOnly) {
            infoText = Strings.fixedItemLabel() + ": " + Strings.fixedItemText();
        } else {
            // Example: costA 100 and costB 5 give "100" + unit A + "-5 " + unit B; with only one
            // price the dash is dropped.
            String priceA = selectedItem().costA == -1 ? "" : selectedItem().costA + Strings.currencyAUnit();
            String priceB = selectedItem().costB == -1
                    ? ""
                    : (selectedItem().costA == -1 ? "" : "-") + selectedItem().costB + " " + Strings.currencyBUnit();

            infoText = priceA + priceB;
        }

        // Draw currency balance row
        g.setColor(0x264B70);
        // Wide mode adds 20 px extra vertical offset
        int balanceRowY = (GameCanvas.wide ? 20 : 0) + boxY + 88;
        GameState gs = TerrainMidlet.gameState;
        String balanceStr = gs.moneyA + Strings.currencyAUnit() + "-" + gs.moneyB + Strings.currencyBUnit();
        Fonts.headerFont.drawString(g, balanceStr, GameCanvas.width / 2, balanceRowY + 2, 3);

        // Info box background — wider in wide mode
        if (!GameCanvas.wide) {
            // The compact box is 124 px wide and the wide box 164 px; text rows follow at +107,
            // +121 and +135.
            g.fillRoundRect(boxX - 2, (GameCanvas.wide ? 20 : 0) + boxY + 105, 124, 46, 6, 7);
        } else {
            g.fillRoundRect(boxX - 2, (GameCanvas.wide ? 20 : 0) + boxY + 105, 164, 46, 6, 7);
        }

        // Item name + price info + current quantity badge
        Fonts.bodyFont.drawString(g, itemAt(grid.selected).name, boxX + 5, (GameCanvas.wide ? 20 : 0) + boxY + 107, 0);
        Fonts.bodyFont.drawString(g, infoText, boxX + 4, (GameCanvas.wide ? 20 : 0) + boxY + 107 + 14, 0);
        // The held-count line stays blank when nothing is held.
        Fonts.bodyFont.drawString(g,
                selectedItem().count <= 0
                        ? ""
                        : Strings.ownedLabel() + ": " + selectedItem().count + " " + Strings.countUnit(),
                boxX + 4, (GameCanvas.wide ? 20 : 0) + boxY + 107 + 28, 0);

        // ── Buying popup ───────────────────────────────────────────────────
        // Drawn on top of the grid when the player is in buying mode;
        // not drawn for item types 36 and 37.
        if (buying && selectedItem().type != 36 && selectedItem().type != 37) {
            // Types 36 and 37 go through the confirmation dialog in ShopActions and show no
            // quantity popup.
            int popupPad = 5;
            // The same (width - 140) / 2 as the touch hot-spots in update, so the arrows and hit
            // areas line up.
            int pw = GameCanvas.width - 140 >> 1;   // left edge of the popup content
            int ph = GameCanvas.height - 80 >> 1;   // vertically centred

            BaseScreen.drawPanel(pw - popupPad, ph, 150, 75, g);

            // Popup title
            Fonts.headerFont.drawString(g, Strings.quantityTitle(), GameCanvas.centerX, ph + 7, 2);

            // Item icon
            selectedItem().drawIcon(g, pw + 20, ph + 25);

            // Quantity + unit label
            Fonts.headerFont.drawString(g, quantity + " " + Strings.countUnit(), pw + 70, ph + 25, 0);

            // Total price row (A total, then B total if it exists)
            String totalA = selectedItem().costA == -1
                    ? ""
                    : quantity * selectedItem().costA + Strings.currencyAUnit();
            // A "/" separates the two totals only when both prices exist.
            String totalB = selectedItem().costB == -1
                    ? ""
                    : (selectedItem().costA == -1 ? "" : "/") + quantity * selectedItem().costB + " luong";

            Fonts.headerFont.drawString(g, totalA + totalB, GameCanvas.centerX, ph + 52, 2);

            // Animated left/right arrow hot-spots — bounce by frameCounter % 3 pixels
            g.drawRegion(BattleScreen.heroIcons[3], 0, 0, 13, 11, 4, pw + 45 + GameCanvas.frameCounter % 3, ph + 27, 0);
            // Transforms 4 and 7 are Sprite's mirror-rotations by 270 and 90 degrees, so the
            // arrows face opposite ways; both bounce inward by 0 to 2 px.
            g.drawRegion(BattleScreen.heroIcons[3], 0, 0, 13, 11, 7, pw + 115 - GameCanvas.frameCounter % 3, ph + 27, 0);
        }

        // Drawn last, so the overlay sits above the popup.
        paintOverlay(g);
    }

    /**
     * After this, setItems must run again before the screen is used.
     */
    public static void clears() {
        instance = null;
        grid = null;
        items = null;
        quantity = 0;
        totalCost = 0;
    }
}
