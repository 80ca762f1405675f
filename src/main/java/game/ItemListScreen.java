/*
 * Shows the equipment from EquipPanel.allEquips as a scrollable grid of cells with the player's
 * win-loss line and the selected item's name. show builds the commands and row count. handleInput
 * moves the selection or, while the quantity detail is open, changes how many of the selected item
 * are marked. update eases the scroll toward the target that paint or dragging sets, and paint
 * draws it all. The scroll state is static, shared by all instances and zeroed by clears through
 * Static index 0.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends Panel {

    public ItemListScreen() {
        items = new Vector();
        items = new Vector();
        loaded = false;
        cursor = new Displacement(0, 1);
        quantity = 1;
        dragStartY = 0;
        dragging = false;
        // Centres a 170-px panel horizontally and, using half of 170, vertically in the space
        // above the command bar.
        panelX = (((GameCanvas) (null)).width / 2) - 85;
        panelY = ((((GameCanvas) (null)).height - Screen.commandBarHeight) / 2) - 85;
        panelHeight = 180;
        initLayout();
        title = Strings.getTitle();
        // Both layouts fit the 170-px panel: 4 columns of 40 px take 160 px, and 6 columns of 28
        // px take 168 px.
        if (((GameCanvas) (null)).touchMode) {
            columns = 4;
            cellSize = 40;
        } else {
            columns = 6;
            cellSize = 28;
        }
        backButton = new MenuItem(Strings.getBackLabel(), new EquipUseCallback(this));
    }

    /**
     * Returns null on an empty list; otherwise selectedIndex must already be in range, since
     * elementAt is not guarded.
     */
    public final Item getSelectedItem() {
        if (items.size() == 0) {
            return null;
        } else {
            return (Item) items.elementAt(selectedIndex);
        }
    }

    /**
     * Shared reset for both confirm answers: drops every mark and quantity badge so nothing stays
     * selected for the request.
     */
    public final void clearItemStates() {
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.elementAt(i)).marked = false;
            ((Item) items.elementAt(i)).badge = 0;
        }

        pendingCount = 0;
    }

    /**
     * Yes goes to ConfirmYesAction and no to ConfirmNoAction; both call clearItemStates.
     */
    public final void showConfirm(String s) {
        ((GameCanvas) (null)).showConfirm(s, new ConfirmYesAction(this), new ConfirmNoAction(this));
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        graphics.setColor(0x3a7ab8);
        graphics.fillRoundRect((((GameCanvas) (null)).width / 2) - 85, panelY + 23, 170, 115, 6, 6);
        int k = (panelY + 29) - 0;
        int i = (((GameCanvas) (null)).width / 2) - 78;
        int j = 0;
        int l = 0;
        // Clips to the grid window and shifts by scrollY so rows outside the window are cut off
        // while scrolling.
        graphics.setClip(i - 2, k - 2, 170, 105);
        graphics.translate(0, -scrollY);
        graphics.setColor(0xffdb49);
        for (int n = 0; n < items.size(); n++) {
            Item item = (Item) items.elementAt(n);
            int i1 = (i + (j * cellSize)) - 0 + ItemListScreen2.cellPadX;
            int j1 = (k + (l * cellSize)) - 0 + ItemListScreen2.cellPadY;
            // The highlight is larger in touch mode (40 px against 20 px) to match the bigger
            // cells.
            if (n == selectedIndex) {
                graphics.fillRect(i1 - (((GameCanvas) (null)).touchMode ? 12 : 2), j1 - (((GameCanvas) (null)).touchMode ? 12 : 2), ((GameCanvas) (null)).touchMode ? 40 : 20, ((GameCanvas) (null)).touchMode ? 40 : 20);
                if (!((GameCanvas) (null)).touchMode) {
                    // In key mode the selected cell becomes the scroll target, keeping it about 55
                    // px below the grid top; update then eases scrollY toward it.
                    pixelOffset = j1 - (k + 55);
                }
            }
            // Marked items, those given a quantity in the detail view, get a blue square behind
            // the icon.
            if (item.marked) {
                graphics.setColor(0x55a4f2);
                graphics.fillRect(i1, j1, 16, 16);
            }
            item.drawItem(graphics, i1, j1);
            if (!item.hasIcon) {
                // Draws 3 - count dots of 2x2 px, 4 px apart, e.g. count 1 gives dots at offsets 0
                // and 4; count 3 or more draws none.
                for (int k1 = 0; k1 < 3 - item.count; k1++) {
                    // Dots are black on the selected cell, so they show against the yellow
                    // highlight.
                    if (n != selectedIndex) {
                        graphics.setColor(0xf9e82d);
                        graphics.fillRect(i1 + (k1 << 2), j1, 2, 2);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(i1 + (k1 << 2), j1, 2, 2);
                    }
                }

            }
            // Advances the column and wraps to the next row after columns cells, matching the row
            // layout handleInput uses.
            j++;
            if (j == columns) {
                j = 0;
                l++;
            }
        }

        // Undoes the clip and the scroll translation so the text below is drawn at fixed screen
        // positions.
        graphics.setClip(0, 0, 1000, 1000);
        graphics.translate(0, -graphics.getTranslateY());
        PlayerData playerdata = TerrainMidlet.player;
        String s = new StringBuffer(String.valueOf(Strings.getPlayerLabel())).append(": ").append(playerdata.wins).append(Strings.getWinSuffix()).append("-").append(playerdata.losses).append(Strings.getLoseSuffix()).toString();
        Fonts.instance.drawString(graphics, s, ((GameCanvas) (null)).width / 2, panelY + 160, 3);
        Fonts.instance.drawString(graphics, selectedInfo, ((GameCanvas) (null)).width / 2, panelY + 142, 3);
        // The detail box shows the current quantity; the two image copies move by tick % 3 pixels
        // in opposite directions each frame.
        if (detailVisible) {
            int l1 = ((GameCanvas) (null)).height / 2;
            int i2 = (((GameCanvas) (null)).width / 2);
            Screen.drawPanel(i2 - 75, l1 - 30, 150, 60, graphics);
            Fonts.instance.drawString(graphics, Strings.getPromptText(), ((GameCanvas) (null)).centerX, l1 - 15, 2);
            Fonts.instance.drawString(graphics, new StringBuffer(String.valueOf(quantity)).append(" ").append(Strings.getCoinUnit()).toString(), i2, (l1 + 18) - 15, 2);
            graphics.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 4, (i2 - 40) + (((GameCanvas) (null)).tick % 3), (l1 + 20) - 15, 0);
            graphics.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 7, i2 + 30 - (((GameCanvas) (null)).tick % 3), (l1 + 20) - 15, 0);
        }
        paintCommands(graphics);
    }

    /**
     * Yes goes to ReturnToStartAction, which sends request 2 and resets selection and pending
     * count; no goes to ResetSelectionAction.
     */
    public final void showPrompt(String s) {
        ((GameCanvas) (null)).showConfirm(s, new ReturnToStartAction(this), new ResetSelectionAction(this));
    }

    /**
     * Caches the selected item's texts; selectedInfo is the name that paint shows under the grid.
     * It needs a non-empty list and a valid index.
     */
    public final void refreshSelection() {
        selectedItem = (Item) items.elementAt(selectedIndex);
        selectedName = selectedItem.describeGems();
        selectedInfo = selectedItem.name;
        cursor.offset = 0;
    }

    public final void update() {
        super.update();
        // Picks up the shared list every frame, so consumeItem and findItemByKey act on
        // EquipPanel's vector after this runs.
        items = EquipPanel.allEquips;
        itemCount = items.size();
        // An empty list returns before scrolling or changing the left command.
        if (itemCount == 0) {
            return;
        }
        // The maximum scroll is content height minus 110, e.g. 5 rows of 28 px give 30.
        scrollMax = (rowCount * cellSize) - 110;
        // Eases toward pixelOffset: a quarter of the distance, in 1/16 units, goes into the
        // velocity. The whole part moves scrollY and the low 4 bits carry over. From 0 to 40 this
        // moves 10, then 7 with 8 carried.
        if (scrollY != pixelOffset) {
            scrollDelta = (pixelOffset - scrollY) << 2;
            scrollVelocity += scrollDelta;
            scrollY += scrollVelocity >> 4;
            scrollVelocity &= 0xf;
        }
        if (scrollY > scrollMax) {
            scrollY = scrollMax;
        }
        // The 0 clamp runs last, so a short list with a negative scrollMax (2 rows of 28 give -54)
        // stays at 0.
        if (scrollY < 0) {
            scrollY = 0;
        }
        // The Menu command is hidden while the quantity detail is open.
        if (detailVisible) {
            leftCommand = null;
        } else {
            leftCommand = menuButton;
        }
    }

    /**
     * Lowers the stack of the first matching item by j and removes it at 0 or below; only one item
     * is changed.
     */
    public final void consumeItem(int i, int j) {
        for (int k = 0; k < items.size(); k++) {
            Item item;
            // Items without an icon match on groupId and items with one match on typeId.
            if (!(item = (Item) items.elementAt(k)).hasIcon) {
                if (item.groupId != i) {
                    continue;
                }
                item.stack -= j;
                if (item.stack <= 0) {
                    item.stack = 0;
                    items.removeElement(item);
                }
                break;
            }
            if (item.typeId != i) {
                continue;
            }
            item.stack -= j;
            if (item.stack <= 0) {
                item.stack = 0;
                items.removeElement(item);
            }
            break;
        }

    }

    /**
     * Matches groupId only, whatever hasIcon is, and returns the first hit or null.
     */
    public final Item findItemByKey(int i) {
        for (int j = 0; j < items.size(); j++) {
            Item item = (Item) items.elementAt(j);
            if (item.groupId == i) {
                return item;
            }
        }

        return null;
    }

    public final void show() {
        super.show();
        rebuildMenu();
    }

    public final void show(Screen screen) {
        super.show(screen);
        rebuildMenu();
    }

    /**
     * Runs on every show: resets the selection and rebuilds the commands against the current
     * shared list.
     */
    private void rebuildMenu() {
        selectedIndex = 0;
        released = false;
        // Checks the list from before the reassignment below, so the other screen's scroll target
        // resets only when this screen was last empty.
        if (items.size() == 0) {
            ItemListScreen2.scrollTarget = 0;
        }
        items = EquipPanel.allEquips;
        // Rounds the row count up, e.g. 13 items in 4 columns give 3 + 1 = 4 rows.
        rowCount = items.size() / columns;
        if (items.size() % columns != 0) {
            rowCount++;
        }
        centerCommand = backButton;
        menuButton = new MenuItem("Menu", new OpenSubmenuAction(this));
        actionButton = new MenuItem(Strings.getActionLabel(), new ActionButtonAction(this));
        rightCommand = new MenuItem(Strings.getCloseLabel(), new CloseDetailAction(this));
        // refreshSelection reads element 0, so it is skipped when there are no items.
        if (items.size() == 0) {
            return;
        } else {
            refreshSelection();
            return;
        }
    }

    public final void handleInput() {
        super.handleInput();
        if (items.size() == 0) {
            return;
        }
        // While the detail is open, input only changes the quantity and returns before grid
        // navigation.
        if (detailVisible) {
            Item item = getSelectedItem();
            // Key 4, or a release in the 100-px-wide area left of centre, lowers the quantity; key
            // 6 or the right area raises it.
            if (((GameCanvas) (null)).keys[4] || ((GameCanvas) (null)).pointerReleased && ((GameCanvas) (null)).isPointerIn((((GameCanvas) (null)).width / 2) - 100, (((GameCanvas) (null)).height / 2) - 100, 100, 200)) {
                ((GameCanvas) (null)).keys[4] = false;
                // Stacks above 5 step by 5. Reaching 0 unmarks the item, and the badge always
                // mirrors quantity.
                if (item.stack > 5) {
                    quantity -= 5;
                } else {
                    quantity--;
                }
                if (quantity <= 0) {
                    item.marked = false;
                    quantity = 0;
                }
                item.badge = quantity;
            }
            if (((GameCanvas) (null)).keys[6] || ((GameCanvas) (null)).pointerReleased && ((GameCanvas) (null)).isPointerIn(((GameCanvas) (null)).width / 2, (((GameCanvas) (null)).height / 2) - 100, 100, 200)) {
                ((GameCanvas) (null)).keys[6] = false;
                // From 1 the first step adds 4 to land on 5, then steps add 5; passing the stack
                // backs off 5. A stack of 12 goes 1, 5, 10, then 15 becomes 10.
                if (item.stack > 5) {
                    quantity = quantity != 1 ? quantity + 5 : quantity + 4;
                    if (quantity > item.stack) {
                        quantity -= 5;
                    }
                } else if (quantity >= item.stack) {
                    quantity = item.stack;
                } else {
                    quantity++;
                }
                item.badge = quantity;
                item.marked = true;
            }
            return;
        }
        // Keys are cleared once handled so one press moves one step. Keys 4 and 6 move one cell
        // and wrap using itemCount from update.
        if (((GameCanvas) (null)).keys[4]) {
            ((GameCanvas) (null)).keys[4] = false;
            if ((--selectedIndex) < 0) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        if (((GameCanvas) (null)).keys[6]) {
            ((GameCanvas) (null)).keys[6] = false;
            if ((++selectedIndex) > itemCount - 1) {
                selectedIndex = 0;
            }
            refreshSelection();
        }
        // Keys 8 and 2 move a whole row and clamp at the ends; e.g. 10 items in 4 columns, index 8
        // goes to 12, clamped to 9.
        if (((GameCanvas) (null)).keys[8]) {
            ((GameCanvas) (null)).keys[8] = false;
            selectedIndex += columns;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        if (((GameCanvas) (null)).keys[2]) {
            ((GameCanvas) (null)).keys[2] = false;
            selectedIndex -= columns;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            refreshSelection();
        }
        // The first drag frame records scrollY; dragging up then raises the target by the distance
        // moved, clamped to whole 40-px rows.
        if (((GameCanvas) (null)).pointerDragging) {
            if (!dragging) {
                dragStartY = scrollY;
                dragging = true;
            }
            pixelOffset = dragStartY + (((GameCanvas) (null)).pressY - ((GameCanvas) (null)).pointerY);
            if (pixelOffset < 0) {
                pixelOffset = 0;
            }
            if (pixelOffset > (rowCount * 40) - 40) {
                pixelOffset = (rowCount * 40) - 40;
            }
        }
        // A release that moved less than 10 px vertically counts as a tap.
        if (((GameCanvas) (null)).pointerReleased && ((GameCanvas) (null)).isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
            int i = ((GameCanvas) (null)).pressY - ((GameCanvas) (null)).pointerY;
            dragging = false;
            if (Math.abs(i) < 10) {
                int j = 0;
                if (((GameCanvas) (null)).isPointerIn(panelX, panelY + 20, 160, 80)) {
                    // Row from the scrolled y and column from x. With offset 0, pointerY - panelY
                    // = 70, pointerX - panelX = 98 and 40-px cells: (70-20)/40 = 1, (98-8)/40 = 2,
                    // giving 1*4 + 2 = 6. A tap outside the grid area leaves 0.
                    j = (((pixelOffset + ((GameCanvas) (null)).pointerY) - panelY) - 20) / cellSize * columns + ((((GameCanvas) (null)).pointerX - panelX) - 8) / cellSize;
                }
                if (j == -1) {
                    return;
                }
                // Tapping the cell already selected runs the center command, so a second tap
                // activates it.
                if (j == selectedIndex && centerCommand != null) {
                    centerCommand.action.perform();
                }
                selectedIndex = j;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex > items.size() - 1) {
                    selectedIndex = items.size() - 1;
                }
                refreshSelection();
            }
        }
    }

    static {
        // Index 0 matches case 0 in Static's cinitclones and clears, which reach this class's
        // cinitclone and clears.
        Static.regClass(0);
        cinitclone();
    }

    public static void cinitclone() {
    }

    private int itemCount;
    int pendingCount;
    private int columns;
    int quantity;
    private int cellSize;
    /**
     * The scroll target. It is static like the other scroll fields, so every instance shares it
     * until clears zeroes it.
     */
    private static int pixelOffset;
    /**
     * Set by ActionButtonAction or a similar handler not visible here; CloseDetailAction and
     * update read it.
     */
    boolean detailVisible;
    private int dragStartY;
    private int rowCount;
    private boolean dragging;
    private static int scrollMax;
    private static int scrollVelocity;
    /**
     * Reset to 0 directly by ResetSelectionAction and ReturnToStartAction.
     */
    public int selectedIndex;
    private static int scrollDelta;
    private static int scrollY;
    private Item selectedItem;
    private String selectedName;
    private String selectedInfo;
    private Displacement cursor;
    /**
     * Starts as an empty Vector and is replaced by EquipPanel.allEquips in update and rebuildMenu.
     */
    Vector items;
    private MenuItem backButton;
    private MenuItem menuButton;
    MenuItem actionButton;
    boolean loaded;

    /**
     * Reached through Static.clears(0); nulls the instance and zeroes all static scroll state so
     * the next list opens at the top.
     */
    public static void clears() {
        instance = null;
        pixelOffset = 0;
        scrollY = 0;
        scrollVelocity = 0;
        scrollDelta = 0;
        scrollMax = 0;
    }

    public static ItemListScreen instance;

}
