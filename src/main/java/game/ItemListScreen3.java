/*
 * Shop panel that lays the shop's items out in a scrolling grid, shows the price and note of the
 * selected item, and can switch into a quantity picker. setItems loads the list and show prepares
 * the commands. After that, handleInput moves the selection by key or tap, update eases the list
 * toward scrollTarget, and paint draws the grid, the text boxes and the picker. selectItem is the
 * single place that refreshes the texts and the commands, through buildActions. The purchase
 * actions read currentItem and repeat back from this screen. Layout and scroll state are static,
 * so every instance shares them.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop screen: a grid of items that can be bought, optionally in quantity.
 */

public final class ItemListScreen3 extends Panel {

    private int width;

    public static ItemListScreen3 instance;

    /**
     * Cells per grid row: 4 in touch mode, 8 otherwise.
     */
    private static int columns;

    private static int rows;

    private static int cellSize;

    private static int offsetX;

    private static int offsetY;

    /**
     * Scroll offset that update eases scrollY toward. It is set by keyboard selection in paint, by
     * dragging, and reset to 0 by show.
     */
    private static int scrollTarget;

    private static int scrollY;

    /**
     * Sub-pixel carry for the easing in update, kept below 16 after each step.
     */
    private static int scrollVel;

    private static int scrollDelta;

    /**
     * Largest allowed scrollY. It can be negative for short lists, which update then treats as 0.
     */
    private static int maxScroll;

    MenuItem primaryAction;

    /**
     * Static copy of the last list passed to setItems; tap selection clamps against its size.
     */
    private static Vector items;
    Vector entries;

    /**
     * Number of entries once setItems has run; keyboard navigation wraps and clamps with it.
     */
    private int count;
    private Displacement nameScroll;

    /**
     * Shown on the bottom line and scrolled sideways when it is too wide; it holds the item's
     * note.
     */
    private String nameText;

    private String subText;

    /**
     * Price line in the middle box, rebuilt by selectItem.
     */
    private String infoText;

    private int selected;

    /**
     * Selected Item
     */
    Item current;
    /**
     * Quantity chosen in the picker, reset to 1 on every selection change, and read by the
     * purchase actions.
     */
    int repeat;
    /**
     * While true, left and right change repeat instead of moving the selection, and paint draws
     * the quantity panel.
     */
    boolean quantityMode;

    private String detail;

    private static int savedScroll;

    private static boolean scrollStarted;

    public ItemListScreen3() {
        width = GameCanvas.width;
        entries = new Vector();
        // Provisional value; setItems replaces it with the real entry count.
        count = BattleScreen.itemImage.getHeight() / 16;
        nameScroll = new Displacement(0, 1);
        nameText = "";
        subText = "";
        infoText = "";
        repeat = 1;
        panelX = GameCanvas.width / 2 - 85;
        panelY = (GameCanvas.height - Screen.commandBarHeight) / 2 - 85;
        panelHeight = 180;
        frameStyle = 4;
        title = Strings.shopTitle();
        initLayout();
        // Touch mode uses larger 40-pixel cells, four to a row, with a small inset; keypad mode
        // packs 20-pixel cells eight to a row.
        if (GameCanvas.touchMode) {
            columns = 4;
            offsetX = 9;
            offsetY = 5;
            cellSize = 40;
            return;
        } else {
            columns = 8;
            offsetX = 0;
            offsetY = 0;
            cellSize = 20;
            return;
        }
    }

    /**
     * Picks the left soft key from the selected item's prices, where -1 means the item is not sold
     * for that currency. A gold-only item gets the gold buy, a gem-only item the gem buy, and an
     * item with both prices gets a menu holding both. The centre key opens the select menu only
     * for flagged items.
     */
    private void buildActions() {
        MenuItem buyAction = new MenuItem(Strings.buyGoldText(), new BuyQuantityAction(this));
        MenuItem sellAction = new MenuItem(Strings.buyGemText(), new BuyCountAction(this));
        MenuItem actionMenu = new MenuItem("Menu", new ShowMenuAction(this, buyAction, sellAction));
        if (current == null) {
            leftCommand = buyAction;
            // With no selection yet, only the left key is set; the back and centre keys wait for a
            // later call.
            return;
        } else if (current.gemPrice == -1 || current.goldPrice == -1) {
            if (current.goldPrice == -1 && current.gemPrice != -1) {
                leftCommand = sellAction;
            } else {
                leftCommand = buyAction;
            }
        } else {
            leftCommand = actionMenu;
        }

        rightCommand = new MenuItem(Strings.shopBackText(), new ShopBackAction(this));
        primaryAction = new MenuItem(Strings.selectText(), new ShowMenuAction2(this, actionMenu, sellAction, buyAction));

        if (currentItem().flag) {
            centerCommand = primaryAction;
        } else {
            centerCommand = null;
        }
    }

    public final Item currentItem() {
        return (Item) entries.elementAt(selected);
    }

    /**
     * Replaces the list and selects the first entry; the list must not be empty, since element 0
     * is read at once.
     */
    public final void setItems(Vector vitems) {
        selected = 0;
        // The static vector is emptied before its reference is swapped for the new one.
        ItemListScreen3.items.removeAllElements();
        ItemListScreen3.items = vitems;
        entries.removeAllElements();
        for (int i = 0; i < ItemListScreen3.items.size(); i++) {
            Item item = (Item) ItemListScreen3.items.elementAt(i);
            entries.addElement(item);
        }

        count = entries.size();
        // Rows are rounded up: 10 items in 8 columns give 1 row plus 1 for the remainder, so 2.
        rows = entries.size() / columns;
        if (count % columns != 0) {
            rows++;
        }
        // The 70 is the visible list height in this formula. Touch mode with 10 items has 3 rows
        // of 40, so maxScroll is 50; keypad mode with 2 rows of 20 gives -30, later clamped to 0.
        maxScroll = rows * cellSize - 70;
        current = (Item) entries.elementAt(selected);
        nameText = current.note;
        subText = current.name;
        infoText = Strings.priceLabel() + ": " + current.goldPrice + Strings.goldUnit() + "(" + current.daysLeft
                + Strings.daysUnit() + ")";
    }

    // Sets the icon of every entry with the given type id
    public final void setIcon(int itemId, Image image) {
        for (int i = 0; i < entries.size(); i++) {
            Item entry;
            if ((entry = (Item) entries.elementAt(i)).typeId == itemId) {
                entry.icon = image;
            }
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);

        // Items
        g.setColor(0x3A7AB8);
        g.fillRoundRect(width / 2 - 85, panelY + 23, 170, 78, 6, 6);

        int pos = selected;
        // posX holds the vertical origin of the grid and posY the horizontal one, and the cell
        // math below uses them that way.
        int posX = panelY + 29;
        int posY = width / 2 - 78;
        int iterRow = 0;
        int iterCol = 0;

        // Clips drawing to the list box so scrolled cells outside it are hidden.
        g.setClip(posY - 2, posX - 2, 170, 72);

        // Shifts the whole grid up by the current scroll offset.
        g.translate(0, -scrollY);
        g.setColor(0xFFDB49);
        for (int i = 0; i < entries.size(); i++) {
            Item e = (Item) entries.elementAt(i);
            int ix = posY + iterRow * cellSize + offsetX;
            int iy = posX + iterCol * cellSize + offsetY;

            // The highlight extends past the 16-pixel icon: 2 pixels around it with keypad, 12
            // with touch to fill the larger cell.
            if (i == pos) {
                // background for selected item
                g.fillRect(ix - (GameCanvas.touchMode ? 12 : 2), iy - (GameCanvas.touchMode ? 12 : 2),
                        GameCanvas.touchMode ? 40 : 20, GameCanvas.touchMode ? 40 : 20);

                if (!GameCanvas.touchMode) {
                    // Keeps the selected row one cell below the top of the view. For row 3 in
                    // keypad mode iy is posX + 60, so the target is 40.
                    scrollTarget = iy - (posX + 20);
                }
            }

            if (e.marked) {
                g.setColor(0x55A4F2);
                g.fillRect(ix, iy, 16, 16);
            }

            e.drawItem(g, ix, iy);

            // iterRow steps across the columns and wraps at the end of the row, where iterCol
            // moves down a row.
            iterRow++;
            if (iterRow == columns) {
                iterRow = 0;
                iterCol++;
            }
        }

        g.setClip(0, 0, 1000, 1000);
        // Translating by minus the current translation returns the origin to zero, undoing the
        // scroll shift.
        g.translate(0, -g.getTranslateY());

        // BG frame
        int boxY = panelY + 103;
        int boxX = width / 2 - 85;
        PlayerData pd = TerrainMidlet.player;

        String coins = Strings.balanceLabel() + ": " + pd.gold + Strings.goldUnit() + "-" + pd.gems + Strings.gemUnit();
        int nameLen = Fonts.mainFont.getWidth(nameText); // name

        // Notes wider than 155 pixels pass their overflow beyond 150 to GameMath.bounce, and the
        // resulting nameScroll offset shifts the note line sideways.
        if (nameLen > 155) {
            GameMath.bounce(nameScroll, nameLen - 150);
        }

        int off = nameScroll.offset;
        Fonts.mainFont.drawString(g, coins, width / 2, boxY - 1, 3);

        g.setColor(0x24496D);
        g.fillRoundRect(boxX, boxY + 14, 170, 16, 6, 6);
        g.fillRoundRect(boxX, boxY + 34, 170, 16, 6, 6);
        g.fillRoundRect(boxX, boxY + 54, 170, 16, 6, 6);

        Fonts.nameFont.drawString(g, subText, boxX + 6, boxY + 15, 0);
        Fonts.detailFont.drawString(g, infoText, boxX + 6, boxY + 35, 0);

        // Clips the note to the info box so a shifted note does not draw outside the panel.
        g.setClip(boxX, boxY, 170, panelHeight);

        Fonts.detailFont.drawString(g, nameText, boxX + 6 + off, boxY + 55, 0);
        g.setClip(0, 0, 1000, 1000);

        paintCommands(g);
        // The quantity picker is drawn after the commands so it sits on top of the rest of the
        // panel.
        if (quantityMode) {
            int midY = GameCanvas.height / 2;

            int midX = GameCanvas.width / 2;
            Screen.drawPanel(midX - 75, midY - 30, 150, 60, g);

            Fonts.mainFont.drawString(g, Strings.quantityTitle(), GameCanvas.centerX, midY - 15, 2);
            Fonts.mainFont.drawString(g, repeat + " " + Strings.quantityUnit(), midX, midY + 18 - 15, 2);

            // The two arrow images are offset by tick % 3, so they move by up to 2 pixels in
            // opposite directions each frame.
            g.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 4, midX - 40 + GameCanvas.tick % 3, midY + 20 - 15, 0);
            g.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 7, midX + 30 - GameCanvas.tick % 3, midY + 20 - 15, 0);
        }

    }

    public final void update() {
        super.update();

        if (scrollY != scrollTarget) {
            // The gap is multiplied by 4 and added to the velocity, and the velocity moves scrollY
            // in units of 16, so each frame covers about a quarter of the gap. From 0 toward 40:
            // 160 gives a step of 10, then 120 gives 7 with 8 carried.
            scrollDelta = scrollTarget - scrollY << 2;
            scrollVel += scrollDelta;
            scrollY += scrollVel >> 4;

            // Only the remainder below 16 is kept, carrying the fraction into the next frame
            // instead of building momentum.
            scrollVel &= 0xf;
        }

        if (scrollY > maxScroll) {
            scrollY = maxScroll;
        }

        // This clamp runs after the maxScroll one, so a negative maxScroll still leaves scrollY at
        // 0.
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    /**
     * Refreshes everything that depends on the selected index, and must follow any change to
     * selected.
     */
    private void selectItem() {
        repeat = 1;

        Item e;
        // Clears the quantity badge and mark on every entry, so a quantity picked earlier does not
        // stay on another item.
        for (int i = 0; i < entries.size(); i++) {
            (e = (Item) entries.elementAt(i)).badge = 0;
            e.marked = false;
        }

        current = (Item) entries.elementAt(selected);

        nameText = current.note;
        subText = current.name;

        // The gem part starts with "-" only when a gold price exists. Gold 100 and gem 5 give
        // "100" gold unit then "-5" gem unit, while gold -1 and gem 5 give just the gem part.
        String buer = String.valueOf(current.goldPrice == -1 ? "" : "-")
                + current.gemPrice + Strings.gemUnit();
        if (current.gemPrice == -1) {
            buer = "";
        }
        String cost = String.valueOf(current.goldPrice) + Strings.goldUnit();
        if (current.goldPrice == -1) {
            cost = "";
        }

        // A days suffix is added only for positive daysLeft.
        detail = current.daysLeft <= 0 ? "" : "(" + current.daysLeft + Strings.daysUnit() + ")";
        infoText = Strings.priceLabel() + ": " + cost + buer + detail;

        // Rebuilt here because the right soft key depends on which prices the new item has.
        buildActions();
        nameScroll.offset = 0;
    }

    public final void handleInput() {
        super.handleInput();
        if (quantityMode) {
            Item item = currentItem();

            // Each key flag is cleared once it is handled, so a press counts once; a tap in the
            // left half of the 200-pixel square around the centre acts as left.
            if (GameCanvas.keys[4] || GameCanvas.pointerReleased
                    && GameCanvas.isPointerIn(GameCanvas.width / 2 - 100,
                            GameCanvas.height / 2 - 100, 100, 200)) {
                GameCanvas.keys[4] = false;
                repeat--;
                // The count cannot fall below 0, and reaching 0 also clears the item's mark.
                if (repeat <= 0) {
                    item.marked = false;
                    repeat = 0;
                }
                item.badge = repeat;
            }
            if (GameCanvas.keys[6] || GameCanvas.pointerReleased
                    && GameCanvas.isPointerIn(GameCanvas.width / 2,
                            GameCanvas.height / 2 - 100, 100, 200)) {
                GameCanvas.keys[6] = false;
                // Items with a stack of 5 or less are capped: a press at 101 sets the count back
                // to 100, and any lower count just gains one. Larger stacks have no cap.
                if (item.stack <= 5 && repeat > 100) {
                    repeat = 100;
                } else {
                    repeat++;
                }

                item.badge = repeat;
                item.marked = true;
            }
            // The picker consumes all input, so the grid cannot move while it is open.
            return;
        } else {

            // Left and right wrap around the whole list: left from 0 goes to the last entry.
            if (GameCanvas.keys[4]) {
                GameCanvas.keys[4] = false;
                selected = selected - 1;
                if (selected < 0) {
                    selected = count - 1;
                }

                selectItem();
            }
            if (GameCanvas.keys[6]) {
                GameCanvas.keys[6] = false;
                selected = selected + 1;
                if (selected > count - 1) {
                    selected = 0;
                }

                selectItem();
            }
            // Up and down move one row and clamp at the ends. With 10 entries and 8 columns, down
            // from 5 gives 13, which becomes 9.
            if (GameCanvas.keys[8]) {
                GameCanvas.keys[8] = false;
                selected = selected + columns;
                if (selected > count - 1) {
                    selected = count - 1;
                }

                selectItem();
            }
            if (GameCanvas.keys[2]) {
                GameCanvas.keys[2] = false;
                selected = selected - columns;
                if (selected < 0) {
                    selected = 0;
                }

                selectItem();
            }
            if (GameCanvas.pointerDragging) {
                // Drag and drop
                int num2 = rows;
                // The scroll offset is captured on the first dragged frame, so the drag moves
                // relative to where it began.
                if (!scrollStarted) {
                    savedScroll = scrollY;
                    scrollStarted = true;
                }

                // Dragging the pointer up by 30 pixels raises the target by 30, which scrolls the
                // list down.
                scrollTarget = savedScroll + (GameCanvas.pressY - GameCanvas.pointerY);
                if (scrollTarget < 0) {
                    scrollTarget = 0;
                }

                // This limit assumes 40-pixel rows and stops one row short of the full height.
                if (scrollTarget > num2 * 40 - 40) {
                    scrollTarget = num2 * 40 - 40;
                }
            }

            if (GameCanvas.pointerReleased) {
                int pby = panelY;
                int pbx = panelX;
                scrollStarted = false;

                int num2 = -1;

                // Item list
                if (Math.abs(GameCanvas.pressY - GameCanvas.pointerY) < 10) {
                    if (GameCanvas.isPointerIn(pbx, pby + 20, 160, 80)) {
                        // The row comes from the scrolled y and the column from x minus an 8-pixel
                        // inset. In touch mode with no scroll, a tap 45 pixels down and 90 across
                        // gives row 1 and column 2, so index 6.
                        num2 = (scrollTarget + GameCanvas.pointerY - pby - 20) / cellSize * columns
                                + (GameCanvas.pointerX - pbx - 8) / cellSize;
                    }
                }

                if (num2 == -1) {
                    return;
                }

                // A second tap on the selected item triggers its main action
                if (num2 == selected && leftCommand != null) {
                    leftCommand.action.perform();
                }

                selected = num2;
                if (selected < 0) {
                    selected = 0;
                }

                // Clamped against the static items vector, which holds the same elements as
                // entries after setItems.
                if (selected > items.size() - 1) {
                    selected = items.size() - 1;
                }

                selectItem();
            }

            return;
        }
    }

    /**
     * Resets the scroll target, so the list eases back to the top when the screen opens.
     * selectItem needs a non-empty entries list.
     */
    public final void show(Screen screen_) {
        super.show(screen_);

        scrollTarget = 0;

        buildActions();
        selectItem();
    }

    /**
     * Drops the shared state. cinitclone must run again before setItems, because setItems empties
     * the static items vector.
     */
    public static void clears() {
        instance = null;
        items = null;
        columns = 0;
        rows = 0;
        cellSize = 0;
        offsetX = 0;
        offsetY = 0;
        scrollTarget = 0;
        scrollY = 0;
        scrollVel = 0;
        scrollDelta = 0;
        maxScroll = 0;
        savedScroll = 0;
        scrollStarted = false;
    }

    static {
        // Registers this class under id 50, then sets the static defaults.
        Static.regClass(50);
        cinitclone();
    }

    public static void cinitclone() {
        items = new Vector();
        columns = 8;
        savedScroll = 0;
        scrollStarted = false;
    }

}
