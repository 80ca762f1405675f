/*
 * Runs the item shop: the player browses a grid of ShopItems, picks a quantity, and the purchase
 * is checked against coin or gold and sent through Network. The item list, grid, chosen quantity
 * and running total are static. The instance's selecting flag switches input and painting between
 * grid browsing and the quantity dialog; BuyAction2 sets it and purchase clears it. Lookups in
 * purchase and loadState use an item type as a list index, so each type is expected to sit at its
 * own position.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Panel {
    public static ShopScreen instance;
    private static ItemGrid grid;
    private static Vector items;
    boolean selecting;
    static int quantity;
    private static int totalCost;
    private MenuItem secondaryItem;
    private String priceText;

    static {
        Static.regClass(23);
        cinitclone();
    }

    /**
     * Builds both the shop grid and BattleScreen2's dialog grid from the same types: 6 by 3 and 5
     * by 3 on keys, 4 by 2 each on touch. The two grids share ItemGrid's static scroll.
     */
    public static void setItems(Vector items) {
        ShopScreen.items = items;
        int size = items.size();
        int[] ids = new int[size];
        for (int i = 0; i < size; ++i) {
            ids[i] = itemAt(i).type;
        }
        if (!GameCanvas.touchMode) {
            grid = new ItemGrid(ids, 6, 3);
        } else {
            grid = new ItemGrid(ids, 4, 2);
        }
        int[] ids2 = new int[size];
        for (int i = 0; i < size; ++i) {
            ids2[i] = itemAt(i).type;
        }
        if (!GameCanvas.touchMode) {
            BattleScreen2.dialog = new ItemGrid(ids2, 5, 3);
        } else {
            BattleScreen2.dialog = new ItemGrid(ids2, 4, 2);
        }
    }

    public static ShopItem itemAt(int idx) {
        return (ShopItem)items.elementAt(idx);
    }

    /**
     * Reads the shop grid's cursor, so setItems must have run first.
     */
    public static ShopItem selectedItem() {
        return itemAt(grid.cursor);
    }

    /**
     * Returns each item's owned count for the grid's number labels; entries 0 and 1 become -1, so
     * those two show none. Once items exist the list needs at least two, as index 1 is written on
     * the first pass.
     */
    public static int[] buildIconIndexes() {
        int[] result = new int[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            result[i] = itemAt(i).maxCount;
            result[0] = -1;
            result[1] = -1;
        }
        return result;
    }

    public static void resetCounts() {
        for (int i = 0; i < items.size(); ++i) {
            itemAt(i).boughtCount = 0;
        }
        ShopScreen.totalCost = 0;
    }

    /**
     * While selecting, left and right change the quantity by the item's step. The quantity is kept
     * between one step and the room left under 99, and the total is recomputed.
     */
    public final void handleInput() {
        if (!this.selecting) {
            grid.update();
        } else {
            if (GameCanvas.keys[4]) {
                ShopScreen.quantity -= ShopScreen.selectedItem().stepSize;
                if (ShopScreen.quantity < ShopScreen.selectedItem().stepSize) {
                    ShopScreen.quantity = ShopScreen.selectedItem().stepSize;
                }
                computeTotal(grid.cursor, ShopScreen.quantity);
            }
            if (GameCanvas.keys[6]) {
                ShopScreen.quantity += ShopScreen.selectedItem().stepSize;
                if (ShopScreen.quantity > 99 - ShopScreen.selectedItem().maxCount) {
                    ShopScreen.quantity = 99 - ShopScreen.selectedItem().maxCount;
                }
                computeTotal(grid.cursor, ShopScreen.quantity);
            }
            if (GameCanvas.pointerReleased) {
                // Touch arrows are 40-pixel boxes at the offsets where paint draws them. On a
                // 240-wide screen the dialog x is 50, so decrease sits at 95 and increase at 165.
                int dx = GameCanvas.width - 140 >> 1;
                int dy = GameCanvas.height - 80 >> 1;
                if (GameCanvas.isPointerIn(dx + 45, dy + 27, 40, 40)) {
                    ShopScreen.quantity -= ShopScreen.selectedItem().stepSize;
                    if (ShopScreen.quantity < ShopScreen.selectedItem().stepSize) {
                        ShopScreen.quantity = ShopScreen.selectedItem().stepSize;
                    }
                    computeTotal(grid.cursor, ShopScreen.quantity);
                }
                if (GameCanvas.isPointerIn(dx + 115, dy + 27, 40, 40)) {
                    ShopScreen.quantity += ShopScreen.selectedItem().stepSize;
                    if (ShopScreen.quantity > 99 - ShopScreen.selectedItem().maxCount) {
                        ShopScreen.quantity = 99 - ShopScreen.selectedItem().maxCount;
                    }
                    computeTotal(grid.cursor, ShopScreen.quantity);
                }
            }
        }
        super.handleInput();
        Screen.resetKeys();
    }

    public final void update() {
        super.update();
        grid.animateScroll();
    }

    public ShopScreen() {
        // Buy sits on the left command, which ConfirmYesAction2 reruns through leftCommand; a
        // repeated tap in the grid fires the center command.
        this.leftCommand = new MenuItem(Strings.buyCommand(), new BuyAction2(this));
        this.secondaryItem = new MenuItem(Strings.secondaryCommand(), new ShopSecondaryAction(this));
        this.rightCommand = this.secondaryItem;
        this.centerCommand = new MenuItem(Strings.tertiaryCommand(), new ShopTertiaryAction(this));
    }

    public final void show(Screen nextScreen) {
        super.show(nextScreen);
        // Centres the panel on the grid width and places it 80 pixels above the middle of the area
        // over the command bar.
        this.panelX = GameCanvas.width - grid.totalWidth >> 1;
        this.panelY = (GameCanvas.height - Screen.commandBarHeight) / 2 - 80;
        if (!GameCanvas.touchMode) {
            this.panelHeight = 157;
            this.panelRows = 3;
        } else {
            this.panelRows = 4;
            this.panelHeight = 177;
        }
        this.title = Strings.shopTitle();
    }

    public final void purchase(byte buyType, byte itemId, byte qty) {
        // Only the price in the paying currency (buyType 0 coin, 1 gold) is checked against its
        // balance.
        computeTotal(itemId, qty);
        // Example: costCoin 50, quantity 3 and 120 coin gives 150 > 120, so the message shows and
        // no count is recorded.
        if (buyType == 0 ? itemAt((int)itemId).costCoin * qty > TerrainMidlet.player.coin : itemAt((int)itemId).costGold * qty > TerrainMidlet.player.gold) {
            GameCanvas.showMessage(Strings.notEnoughMoney());
            return;
        }
        // The quantity is added to the selected item, not to itemAt(itemId), before any request is
        // sent.
        selectedItem().boughtCount += qty;
        // The request goes out only when the computed total is positive and the panel has rows;
        // then all bought counts and the total reset and the dialog closes.
        if (ShopScreen.totalCost > 0 && this.panelRows > 0) {
            Network.getInstance().buyItem(buyType, itemId, qty);
            resetCounts();
            GameCanvas.closeDialog();
        }
        if (this.selecting) {
            this.selecting = false;
        }
    }

    /**
     * Sums qty times the price of the item at idx with boughtCount times price for every other
     * item holding a count. Each item is priced in coin, or in gold when its coin cost is -1, so
     * both currencies land in one total. A gold-only item at 5 with qty 2 adds 10.
     */
    private static void computeTotal(int idx, int qty) {
        ShopScreen.totalCost = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (i == idx) {
                int cost = qty * itemAt(i).costCoin;
                if (itemAt(i).costCoin == -1) {
                    cost = qty * itemAt(i).costGold;
                }
                ShopScreen.totalCost += cost;
            } else if (itemAt(i).boughtCount > 0) {
                int cost = itemAt(i).boughtCount * itemAt(i).costCoin;
                if (itemAt(i).costCoin == -1) {
                    cost = itemAt(i).boughtCount * itemAt(i).costGold;
                }
                ShopScreen.totalCost += cost;
            }
        }
    }

    /**
     * Zeroes every count, then adds one per non-negative entry, each taken as a list index;
     * repeated entries count again.
     */
    public static void countSelections(int[] selection) {
        for (int i = 0; i < items.size(); ++i) {
            itemAt(i).count = 0;
        }
        for (int i = 0; i < selection.length; ++i) {
            if (selection[i] >= 0) {
                itemAt(selection[i]).count++;
            }
        }
    }

    /**
     * The last four slots of flags belong to items 12 to 15 in order: -2 when the player owns
     * some, -1 otherwise. The loop turns any other slot naming an unowned item into -2 and resets
     * the four tail slots to -1 for unowned items. The array is changed in place and returned; it
     * needs at least four slots, and the list needs sixteen items.
     */
    public static int[] markAvailable(int[] flags) {
        if (itemAt(12).maxCount > 0) {
            flags[flags.length - 4] = -2;
        } else {
            flags[flags.length - 4] = -1;
        }
        if (itemAt(13).maxCount > 0) {
            flags[flags.length - 3] = -2;
        } else {
            flags[flags.length - 3] = -1;
        }
        if (itemAt(14).maxCount > 0) {
            flags[flags.length - 2] = -2;
        } else {
            flags[flags.length - 2] = -1;
        }
        if (itemAt(15).maxCount > 0) {
            flags[flags.length - 1] = -2;
        } else {
            flags[flags.length - 1] = -1;
        }
        for (int i = 0; i < flags.length; ++i) {
            if (flags[i] >= 0 && itemAt(flags[i]).maxCount <= 0) {
                flags[i] = -2;
            }
            if (i == flags.length - 1) {
                if (itemAt(15).maxCount <= 0) {
                    flags[i] = -1;
                }
            } else if (i == flags.length - 2) {
                if (itemAt(14).maxCount <= 0) {
                    flags[i] = -1;
                }
            } else if (i == flags.length - 3) {
                if (itemAt(13).maxCount <= 0) {
                    flags[i] = -1;
                }
            } else if (i == flags.length - 4 && itemAt(12).maxCount <= 0) {
                flags[i] = -1;
            }
        }
        return flags;
    }

    /**
     * Sets owned counts for the first itemCount listed types, leaving the others unchanged, then
     * replaces the player's coin and gold.
     */
    public static void loadState(byte itemCount, byte[] types, byte[] counts, int coin, int gold) {
        for (int i = 0; i < itemCount; ++i) {
            itemAt((int)types[i]).maxCount = counts[i];
        }
        TerrainMidlet.player.coin = coin;
        TerrainMidlet.player.gold = gold;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Despite the local names, the grid is drawn at x panelX and y panelY+25.
        int gridX = this.panelY;
        int gridY = this.panelX;
        grid.paint(gridY, gridX + 25, g, ShopScreen.buildIconIndexes());
        String costText;
        // Price text lists coin then gold and joins them with a dash only when both exist.
        if (selectedItem().unlimited) {
            costText = String.valueOf(Strings.unlimitedLabel()) + ": " + Strings.unlimitedValue();
        } else {
            costText = String.valueOf(selectedItem().costCoin == -1 ? "" : (String.valueOf(selectedItem().costCoin) + Strings.coinUnit()));
            costText += (selectedItem().costGold == -1 ? "" : ((selectedItem().costCoin == -1 ? "" : "-") + selectedItem().costGold + " " + Strings.goldUnit()));
        }
        priceText = costText;
        g.setColor(0x264b70);
        int extra = GameCanvas.touchMode ? 20 : 0;
        int moneyWidth = GameCanvas.width / 2;
        int moneyX = this.panelY + 88 + extra;
        final PlayerData data = TerrainMidlet.player;
        final String moneyText = String.valueOf(data.coin) + Strings.coinUnit() + "-" + data.gold + Strings.goldUnit();
        Fonts.normal.drawString(g, moneyText, moneyWidth, moneyX + 2, 3);
        if (!GameCanvas.touchMode) {
            g.fillRoundRect(this.panelX - 2, this.panelY + 105 + extra, 124, 46, 6, 7);
        } else {
            g.fillRoundRect(this.panelX - 2, this.panelY + 105 + extra, 164, 46, 6, 7);
        }
        Fonts.small.drawString(g, itemAt(grid.cursor).label, this.panelX + 5, this.panelY + 107 + extra, 0);
        Fonts.small.drawString(g, priceText, this.panelX + 4, this.panelY + 121 + extra, 0);
        // The owned line stays empty when the count is zero or less.
        Fonts.small.drawString(g, String.valueOf((selectedItem().maxCount <= 0) ? "" : (String.valueOf(Strings.ownedLabel()) + ": " + selectedItem().maxCount + " " + Strings.countUnit())), this.panelX + 4, this.panelY + 135 + extra, 0);
        // The quantity dialog is skipped for types 36 and 37, which go through the confirmation
        // instead.
        if (this.selecting && selectedItem().type != 36 && selectedItem().type != 37) {
            int dy = GameCanvas.height - 80 >> 1;
            int dx = GameCanvas.width - 140 >> 1;
            int cursorIdx = grid.cursor;
            Screen.drawPanel(dx - 5, dy, 150, 75, g);
            Fonts.normal.drawString(g, Strings.quantityTitle(), GameCanvas.centerX, dy + 7, 2);
            itemAt(cursorIdx).drawAt(g, dx + 20, dy + 25);
            Fonts.normal.drawString(g, String.valueOf(ShopScreen.quantity) + " " + Strings.countUnit(), dx + 70, dy + 25, 0);
            Fonts.normal.drawString(g, (itemAt(cursorIdx).costCoin == -1 ? "" : String.valueOf(ShopScreen.quantity * itemAt(cursorIdx).costCoin) + Strings.coinUnit()) + (itemAt(cursorIdx).costGold == -1 ? "" : ((itemAt(cursorIdx).costCoin == -1 ? "" : "/") + ShopScreen.quantity * itemAt(cursorIdx).costGold + " luong")), GameCanvas.centerX, dy + 52, 2);
            // The arrows jiggle by tick % 3 at the offsets handleInput tests for taps.
            g.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 4, dx + 45 + GameCanvas.tick % 3, dy + 27, 0);
            g.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 7, dx + 115 - GameCanvas.tick % 3, dy + 27, 0);
        }
        this.paintCommands(g);
    }

    /**
     * Drops the statics; after cinitclone gives a fresh empty list, setItems must run again before
     * the grid is used.
     */
    public static void clears() {
        instance = null;
        grid = null;
        items = null;
        quantity = totalCost = 0;
    }

    public static void cinitclone() {
        items = new Vector();
    }
}
