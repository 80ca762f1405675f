/*
 * Draws and drives a scrollable grid of items, moving a cursor by keys or taps and, in quantity
 * mode, choosing how many of the selected stack to use. The list is fetched from
 * EquipScreen.allItems on each update and rebuild, so removals made here change that shared
 * Vector. paint sets a target scroll offset from the cursor row, update eases scrollY toward it,
 * and handleInput moves the cursor or the drag target. Soft-key commands are rebuilt whenever the
 * screen resumes or gets an event, and the static scroll fields outlive instances until clears
 * zeroes them.
 */
package game.ui;

import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EquipMenu extends BasePanel {
    public static EquipMenu instance;
    /**
     * Item count cached by update; left and right key wrapping uses it, so it lags the list until
     * the next update.
     */
    private int itemCount = 0;
    /**
     * Cells per grid row; the constructor replaces the initial 8 with 4 on large screens or 6
     * otherwise.
     */
    private int columns = 8;
    /**
     * Pixel pitch of one cell, used for layout, tap hit-testing and the scroll limit.
     */
    private int cellSize;
    /**
     * Holds the same Vector object as EquipScreen.allItems after any update or rebuild, not a
     * copy.
     */
    Vector items = new Vector();
    /**
     * Number of grid rows, computed in rebuildMenu with rounding up.
     */
    private int pageCount;

    /**
     * Select command built in rebuildMenu; EquipOptionsCallback places it first in its command
     * list.
     */
    MenuItem actionMenu;
    /**
     * Left soft-key command; it also runs when a tap lands on the cell already under the cursor.
     */
    private MenuItem backMenu;

    /**
     * Center command, which update removes while quantityMode is on.
     */
    private MenuItem selectMenu;

    /**
     * Scroll target in pixels, set from the cursor row during paint on small screens and by
     * dragging.
     */
    private static int scrollOffsetY;
    private static int scrollY;
    /**
     * Fixed-point accumulator with 4 fractional bits for the easing step in update.
     */
    private static int scrollVelocity;
    private static int scrollDelta;
    private static int scrollMax;

    /**
     * Zeroed by clearSelection and by the confirm callback.
     */
    int sendCount;
    boolean hasSpecialItems = false;
    private ScrollState scrollState = new ScrollState(0, 1);
    public int cursor;
    private Item selected;
    private String detailText;
    private String selectedName;
    /**
     * Amount chosen in quantity mode, kept between 0 and the selected item's stack.
     */
    int quantity = 1;

    /**
     * While true, input changes quantity instead of the cursor and the center command is hidden.
     */
    boolean quantityMode;
    /**
     * Scroll offset captured when a drag begins; scrollSaved stays true until the next tap in the
     * panel, so a whole drag is measured from one base.
     */
    private int savedScrollY = 0;
    private boolean scrollSaved = false;

    public EquipMenu() {
        new Vector();
        // Centers the 170-pixel-wide panel horizontally and vertically in the area above the soft
        // keys.
        x = (((game.coreLG.GameCanvas)null).width / 2) - 85;
        y = ((((game.coreLG.GameCanvas)null).height - BaseScreen.softKeyHeight) / 2) - 85;
        this.height = 180;
        initLayout();
        title = Strings.getTitle();
        // Large screens get fewer but bigger cells: 4 columns of 40 px instead of 6 of 28.
        if(((game.coreLG.GameCanvas)null).isLargeScreen) {
            columns = 4;
            cellSize = 40;
        } else {
            columns = 6;
            cellSize = 28;
        }
        // Built once here; rebuildMenu installs it as the left command on every rebuild.
        backMenu = new MenuItem(Strings.getBackLabel(), new EquipUseCallback(this));
    }

    /**
     * Returns null only for an empty list; cursor is not range-checked here, so it must already
     * lie inside the list.
     */
    public final Item getSelectedItem() {
        if(items.size() != 0)
            return (Item)this.items.elementAt(cursor);
        return null;
    }

    /**
     * Undoes every quantity choice by clearing all highlights and badges, and resets sendCount.
     */
    public final void clearSelection() {
        for(int i = 0; i < items.size(); i++) {
            ((Item)items.elementAt(i)).highlighted = false;
            ((Item)items.elementAt(i)).badge = 0;
        }
        sendCount = 0;
    }

    /**
     * Accepting sends the back request and clears the selection; cancelling closes the prompt and
     * clears it too.
     */
    public final void confirmDialog(String title) {
        ((game.coreLG.GameCanvas)null).showDialog(title, new EquipBackCallback(this), new EquipCancelCallback(this));
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(0x3A7AB8);
        g.fillRoundRect((((game.coreLG.GameCanvas)null).width / 2) - 85, y + 23, 170, 115, 6, 6);

        int boxX = (((game.coreLG.GameCanvas)null).width / 2) - 78;
        int boxY = y + 29;
        int col = 0;
        int row = 0;
        // Clip to the grid box so scrolled rows outside it stay hidden, then shift drawing up by
        // scrollY.
        g.setClip(boxX - 2, boxY - 2, 170, 105);
        g.translate(0, -scrollY);
        g.setColor(0xFFDB49);
        for(int i = 0; i < items.size(); i++) {
            Item it = (Item)items.elementAt(i);
            // Row-major layout: index i sits at column i % columns and row i / columns, plus
            // InventoryScreen's shared offsets.
            int itemX = boxX + col * cellSize + InventoryScreen.offsetX;
            int itemY = boxY + row * cellSize + InventoryScreen.offsetY;
            // The cursor cell gets a filled square, 40 px starting 12 px up and left on large
            // screens, 20 px starting 2 px up and left otherwise.
            if(i == cursor) {
                g.fillRect(itemX - (((game.coreLG.GameCanvas)null).isLargeScreen ? 12 : 2), itemY - (((game.coreLG.GameCanvas)null).isLargeScreen ? 12 : 2), ((game.coreLG.GameCanvas)null).isLargeScreen ? 40 : 20, ((game.coreLG.GameCanvas)null).isLargeScreen ? 40 : 20);
                // On small screens the scroll target tracks the cursor, placing its row 55 px
                // below the box top; with 28-px cells and zero offsets, row 4 gives 112 - 55 = 57,
                // while top rows give negatives that update clamps to 0.
                if(!((game.coreLG.GameCanvas)null).isLargeScreen)
                    scrollOffsetY = (itemY - (boxY + 55));

            }
            // Items raised in quantity mode get a blue 16-px background under the icon.
            if(it.highlighted) {
                g.setColor(0x55A4F2);
                g.fillRect(itemX, itemY, 16, 16);
            }
            it.drawIcon(g, itemX, itemY);
            if(!it.usesSprite) {
                // Non-sprite items show 3 minus quantity dots spaced 4 px apart: quantity 1 shows
                // two, 3 or more shows none; on the cursor cell they are black to contrast with
                // its yellow fill.
                for(int n = 0; n < 3 - it.quantity; n++) {
                    if(i != cursor) {
                        g.setColor(0xF9E82D);
                        g.fillRect(itemX + (n << 2), itemY, 2, 2);
                    } else {
                        g.setColor(0x000000);
                        g.fillRect(itemX + (n << 2), itemY, 2, 2);

                    }
                }
            }

            col++;
            if(col == columns) {
                col = 0;
                row++;
            }
        }
        // Undo clip and translation; translating by minus the current y offset returns the origin
        // to 0 whatever scrollY was.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        GameState gs = TerrainMidlet.gameState;
        // Builds the stage line from the global game state as label, stage and unit, a dash, then
        // chapter and unit.
        String stageText = (new StringBuffer()).append(Strings.getStageLabel())
                         .append(": ")
                         .append(gs.stage)
                         .append(Strings.getStageUnit())
                         .append("-")
                         .append(gs.chapter)
                         .append(Strings.getChapterUnit())
                         .toString();
        Fonts.instance.drawText(g, stageText, ((game.coreLG.GameCanvas)null).width / 2, y + 160, 3);
        // Name of the item last chosen by selectItem.
        Fonts.instance.drawText(g, selectedName, ((game.coreLG.GameCanvas)null).width / 2, y + 142, 3);
        // Quantity overlay: a 150x60 panel at the screen center with the title, the current amount
        // and two arrow icons.
        if(quantityMode) {
            int centerX = ((game.coreLG.GameCanvas)null).width / 2;
            int centerY = ((game.coreLG.GameCanvas)null).height / 2;
            BaseScreen.drawPanel(centerX - 75, centerY - 30, 150, 60, g);
            Fonts.instance.drawText(g, Strings.getConfirmTitle(), ((game.coreLG.GameCanvas)null).centerX, centerY - 15, 2);
            Fonts.instance.drawText(g, quantity + " " + Strings.getQuantityUnit(), centerX, centerY + 18 - 15, 2);
            // The icons use mirrored transforms and move 0 to 2 px toward each other with
            // frameCounter % 3, giving a small pulse.
            g.drawRegion(BattleScreen2.heroIcons[3], 0, 0, 13, 11, 4, centerX - 40 + (((game.coreLG.GameCanvas)null).frameCounter % 3), centerY + 20 - 15, 0);
            g.drawRegion(BattleScreen2.heroIcons[3], 0, 0, 13, 11, 7, centerX + 30 - (((game.coreLG.GameCanvas)null).frameCounter % 3), centerY + 20 - 15, 0);
        }

        paintSoftKeys(g);
    }

    /**
     * Accepting sends the confirm request and shows the success notice; cancelling closes the
     * prompt and returns the cursor to 0.
     */
    public final void openDialog(String title) {
        ((game.coreLG.GameCanvas)null).showDialog(title, new EquipConfirmCallback(this), new EquipResetCallback(this));
    }

    /**
     * Requires a non-empty list and an in-range cursor, otherwise elementAt throws; caches the
     * item's bonus text and name for painting.
     */
    public final void selectItem() {
        selected = ((Item)items.elementAt(cursor));
		detailText = selected.describeBonuses();
		selectedName = selected.name;
        scrollState.position = 0;
    }

    public final void update() {
        super.update();
        // Fetched every frame so changes to the shared list show at once; an empty list returns
        // before scrolling and leaves the center command as it was.
        items = EquipScreen.allItems;
        itemCount = items.size();
        if(itemCount == 0)
            return;
        // Rows' total height minus the 110-px view: 5 rows of 28 px give 30, 3 rows give -26,
        // which the clamps below turn into 0 since the lower bound is applied last.
        scrollMax = pageCount * cellSize - 110;
        // ease the scroll position toward the target row
        if(scrollOffsetY != scrollY) {
            // Velocity gains four times the remaining gap and scrollY moves by velocity / 16,
            // about a quarter of the gap, keeping the low 4 bits: from 0 toward 56 the steps are
            // 224 >> 4 = 14, then 168 >> 4 = 10 with 8 carried.
            scrollDelta = scrollOffsetY - scrollY << 2;
            scrollVelocity += scrollDelta;
            scrollY += scrollVelocity >> 4;
            scrollVelocity &= 0xf;
        }
        if(scrollY > scrollMax)
            scrollY = scrollMax;
        if(scrollY < 0)
            scrollY = 0;
        if(quantityMode)
            centerCommand = null;
        else
            centerCommand = selectMenu;
    }

    /**
     * Subtracts amount from the first match only; a stack falling to zero or below is set to 0 and
     * removed, so stack 3 with amount 5 disappears. The break right after the removal keeps the
     * loop from running over the changed list.
     */
    public final void consumeItem(int key, int amount) {
        for(int i = 0; i < items.size(); i++) {
            Item it = (Item)items.elementAt(i);
            if(!it.usesSprite) {
                if(it.slot == key) {
                    it.stack -= amount;
                    if(it.stack <= 0) {
                        it.stack = 0;
                        items.removeElement(it);
                    }
                    break;
                }
                // Non-sprite items match key against slot only and are never compared by type;
                // sprite items match against type.
                continue;
            }
            if(it.type == key) {
                it.stack -= amount;
                if(it.stack <= 0) {
                    it.stack = 0;
                    items.removeElement(it);
                }
                break;
            }
        }
    }

    /**
     * Matches on slot alone for every item, sprite or not, and returns the first hit or null.
     */
    public final Item findItemByKey(int key) {
        for(int i = 0; i < items.size(); i++) {
            Item it = (Item)items.elementAt(i);
            if(it.slot == key)
                return it;
        }
        return null;
    }

    /**
     * Resuming and receiving an event both rebuild the commands and put the cursor back on the
     * first item.
     */
    public final void onResume() {
        super.onResume();
        rebuildMenu();
    }

    public final void onEvent(BaseScreen next) {
        super.onEvent(next);
        rebuildMenu();
    }

    private void rebuildMenu() {
        cursor = 0;
        dirty = false;
        // This tests the list held before the reassignment below, so the inventory scroll target
        // is reset when the previous list was empty.
        if(items.size() == 0)
            InventoryScreen.scrollTarget = 0;
        items = EquipScreen.allItems;
        // Rounds up: 13 items in 6 columns give 2 full rows plus 1 for the remainder, so 3.
        pageCount = items.size() / columns;
        if(items.size() % columns != 0)
            pageCount++;
        leftCommand = backMenu;
        // New command objects are made on every rebuild; the center one is only installed by
        // update.
        selectMenu = new MenuItem("Menu", new EquipOptionsCallback(this));
        actionMenu = new MenuItem(Strings.getSelectLabel(), new EquipSubmitCallback(this));
        rightCommand = new MenuItem(Strings.getExitLabel(), new EquipExitCallback(this));
        // selectItem reads element 0, so it is skipped for an empty list.
        if(items.size() == 0)
            return;
        selectItem();
    }

    public final void handleInput() {
        super.handleInput();
        // An empty list leaves nothing to navigate or adjust.
        if(items.size() == 0) {
            return;
        }
        if(quantityMode) {
            Item item = getSelectedItem();
            // Key 4, or a press in the 100-px strip just left of the screen center, lowers the
            // amount.
            if(((game.coreLG.GameCanvas)null).keys[4] || ((game.coreLG.GameCanvas)null).pointerPressed && ((game.coreLG.GameCanvas)null).isPointerInRect(((game.coreLG.GameCanvas)null).width / 2 - 100, ((game.coreLG.GameCanvas)null).height / 2 - 100, 100, 200)) {
                ((game.coreLG.GameCanvas)null).keys[4] = false;
                // Steps are 5 for stacks over 5, else 1; reaching 0 clears the highlight so the
                // item is no longer chosen, and the badge mirrors the amount.
                if(item.stack > 5)
                    quantity -= 5;
                else
                    quantity--;
                if(quantity <= 0) {
                    item.highlighted = false;
                    quantity = 0;
                }
                item.badge = quantity;
            }
            if(((game.coreLG.GameCanvas)null).keys[6] || ((game.coreLG.GameCanvas)null).pointerPressed && ((game.coreLG.GameCanvas)null).isPointerInRect(((game.coreLG.GameCanvas)null).width / 2, ((game.coreLG.GameCanvas)null).height / 2 - 100, 100, 200)) {
                ((game.coreLG.GameCanvas)null).keys[6] = false;
                // Stacks over 5 go 1, 5, 10, 15 and back off 5 when past the stack, so with stack
                // 12 a step from 10 to 15 falls back to 10; smaller stacks rise by 1 up to the
                // stack. Any raise highlights the item.
                if(item.stack > 5) {
                    quantity += quantity != 1 ? 5 : 4;
                    if(quantity > item.stack)
                        quantity -= 5;
                } else
                if(quantity >= item.stack)
                    quantity = item.stack;
                else
                    quantity++;
                item.badge = quantity;
                item.highlighted = true;
            }
            // Quantity mode handles nothing else, so cursor keys, drags and taps are skipped.
            return;
        }

        // Each handled key flag is cleared so one press moves once; key 4 steps back a cell,
        // wrapping from the first to the last.
        if(((game.coreLG.GameCanvas)null).keys[4]) {
            ((game.coreLG.GameCanvas)null).keys[4] = false;
            cursor--;
            if(cursor < 0)
                cursor = itemCount - 1;
            selectItem();
        }

        // Key 6 steps forward, wrapping from the last cell to the first.
        if(((game.coreLG.GameCanvas)null).keys[6]) {
            ((game.coreLG.GameCanvas)null).keys[6] = false;
            cursor++;
            if(cursor > itemCount - 1)
                cursor = 0;
            selectItem();
        }

        // Key 8 moves a row forward and key 2 a row back; both clamp instead of wrapping, e.g. 13
        // items, 6 columns, cursor 9 + 6 = 15 becomes 12.
        if(((game.coreLG.GameCanvas)null).keys[8]) {
            ((game.coreLG.GameCanvas)null).keys[8] = false;
            cursor += columns;
            if(cursor > itemCount - 1)
                cursor = itemCount - 1;
            selectItem();
        }

        if(((game.coreLG.GameCanvas)null).keys[2]) {
            ((game.coreLG.GameCanvas)null).keys[2] = false;
            cursor -= columns;
            if(cursor < 0)
                cursor = 0;
            selectItem();
        }

        // The drag target is the saved offset plus how far the pointer moved since the press.
        if(((game.coreLG.GameCanvas)null).pointerDragged) {
            if(!scrollSaved) {
                savedScrollY = scrollY;
                scrollSaved = true;
            }
            scrollOffsetY = savedScrollY + (((game.coreLG.GameCanvas)null).pointerY - ((game.coreLG.GameCanvas)null).pressY);
            if(scrollOffsetY < 0) {
                scrollOffsetY = 0;
            }
            // Allowed drag range is 0 to 40 px per row beyond the first, whatever cellSize is.
            if(scrollOffsetY > 40 * pageCount - 40) {
                scrollOffsetY = 40 * pageCount - 40;
            }
        }
        if(((game.coreLG.GameCanvas)null).pointerPressed &&
           ((game.coreLG.GameCanvas)null).isPointerInRect(x, y, width, height)) {
            int drag = ((game.coreLG.GameCanvas)null).pointerY - ((game.coreLG.GameCanvas)null).pressY;
            scrollSaved = false;
            // A press that moved less than 10 px counts as a tap and also ends the current drag
            // base.
            if(Math.abs(drag) < 10) {
                int itemId = 0;
                // Taps in the grid area map to a cell: with 28-px cells and 6 columns, 60 px right
                // of x + 8 and 30 px below y + 20 at zero scroll gives column 2, row 1, index 8;
                // taps elsewhere in the panel keep index 0.
                if(((game.coreLG.GameCanvas)null).isPointerInRect(x, y + 20, 160, 80)) {
                    int col = (((game.coreLG.GameCanvas)null).pointerX - (x + 8)) / cellSize;
                    int row = (scrollOffsetY + (((game.coreLG.GameCanvas)null).pressY - y - 20)) / cellSize;
                    itemId = row * columns + col;
                }
                if(itemId == -1)
                    return;
                // Tapping the cell already under the cursor also runs the left command before
                // reselecting it.
                if(itemId == cursor) {
                    if(leftCommand != null)
                        leftCommand.action.perform();
                }
                cursor = itemId;
                // The index is clamped into the list, so taps past the last item select the last
                // one.
                if(cursor < 0)
                    cursor = 0;
                if(cursor > items.size() - 1)
                    cursor = items.size() - 1;
                selectItem();
            }
        }

    }

    /**
     * Static hook run by the static initializer and by Static.cinitclones for index 0; it does
     * nothing here.
     */
    public static void cinitclone() {
    }

    /**
     * Drops the shared instance and zeroes the static scroll state so the next menu starts
     * unscrolled; Static.clears(0) calls it.
     */
    public static void clears() {
        instance = null;
        scrollOffsetY = 0;
        scrollY = 0;
        scrollVelocity = 0;
        scrollDelta = 0;
        scrollMax = 0;
    }

    static {
        // Registers index 0, which Static maps back to this class's cinitclone and clears.
        Static.regClass(0);
        cinitclone();
    }
}
