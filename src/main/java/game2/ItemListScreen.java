/*
 * Grid screen for the item list. setItems filters the shared item vector down to the player's
 * current category, and key and pointer input move a selection index through that filtered list.
 * Each move rebuilds the title, price and detail lines and the center command from the selected
 * item's costs. Scrolling is shared static state: input and paint set the target scrollDelta,
 * update eases scrollY toward it, and paint translates the grid by scrollY. setItems must run with
 * at least one matching item before onEnter or any input, because the selection is read by index.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends BaseScreen2 {

	private int screenWidth = GameCanvas.width;
	/**
	 * Replaced by the filtered count in setItems; left, right and down wrap or clamp against it.
	 */
	private int itemCount;
	/**
	 * Marquee offsets: nameScroll shifts the detail line and goldScroll the price line.
	 */
	private Point nameScroll;
	private Point goldScroll;
	
	ItemData selectedItem;
	private String detailText;
	private String titleText;
	private String goldText;
	
    private static Vector items;
    private Vector visibleItems;
    private int selected;
    /**
     * Grid columns, set by screen size in the constructor and by cinitclone.
     */
    private static int perRow;
    private static int rowCount;
    /**
     * Cell pitch in pixels, used for both columns and rows.
     */
    private static int rowHeight;
    public static int offsetX;
    public static int offsetY;
    /**
     * Target scroll in pixels. scrollY is the displayed scroll that update eases toward it, and
     * scrollVelocity carries the fractional remainder between ticks.
     */
    public static int scrollDelta;
    private static int scrollY;
    private static int scrollVelocity;
    private static int scrollStep;
    private static int maxScroll;
    /**
     * Scroll position captured when a drag starts, so drag distance is measured from where the
     * grid was.
     */
    private static int savedScroll;
    private static boolean scrollSaved;

    public static ItemListScreen instance;

    static {
        Static.regClass(9);
        cinitclone();
    }

    /**
     * Restores the shared list and the column default; this is also the way to refill items after
     * clears set it to null.
     */
    public static void cinitclone() {
        items = new Vector();
        perRow = 8;
        savedScroll = 0;
        scrollSaved = false;
    }

    public ItemListScreen() {
        this.visibleItems = new Vector();
        this.itemCount = BattleScreen.itemImage.getHeight() / 16;
        this.nameScroll = new Point(0, 1);
        this.goldScroll = new Point(0, 1);
        this.detailText = "";
        this.titleText = "";
        this.goldText = "";
        this.leftCommand = new MenuItem(Lang.itemListLabel(), new ItemListHandler(this));
        // A 170 px wide panel, centered horizontally and vertically in the space above the bottom
        // bar.
        this.panelX = GameCanvas.width / 2 - 85;
        this.panelY = (GameCanvas.height - BaseScreen.barHeight) / 2 - 85;
        this.viewHeight = 180;
        this.listGap = 4;
        this.hintText = Lang.defaultHint();
        this.initLayout();
        // Large screens get 4 columns with a 40 px pitch and a small inset; others get 8 columns
        // of 20 px.
        if (GameCanvas.largeScreen) {
            perRow = 4;
            offsetX = 9;
            offsetY = 5;
            rowHeight = 40;
        } else {
            perRow = 8;
            offsetX = 0;
            offsetY = 0;
            rowHeight = 20;
        }
    }

    /**
     * A cost of -1 means that price is not offered. Both costs present opens a menu with both
     * commands, only a fusion cost gives the equip command, and every other case falls back to
     * buy; for example, goldCost -1 with fusionCost 50 picks equip.
     */
    private void buildMenu() {
        MenuItem buyCmd = new MenuItem(Lang.buyLabel(), new ItemBuyHandler(this));
        MenuItem equipCmd = new MenuItem(Lang.equipLabel(),
                new ItemEquipHandler(this));
        MenuItem altCmd = new MenuItem("Menu", new MenuOpenHandler(this, buyCmd,
                equipCmd));
        if (this.selectedItem == null) {
            this.centerCommand = buyCmd;
        } else if (this.selectedItem.fusionCost != -1
                && this.selectedItem.goldCost != -1) {
            this.centerCommand = altCmd;
        } else if (this.selectedItem.goldCost == -1
                && this.selectedItem.fusionCost != -1) {
            this.centerCommand = equipCmd;
        } else {
            this.centerCommand = buyCmd;
        }
    }

    /**
     * Reads the visible list at the current index, so the list must not be empty.
     */
    public final ItemData getSelected() {
        return (ItemData) this.visibleItems.elementAt(this.selected);
    }

    public final void setItems(Vector newItems) {
        // Selection restarts at the first item on every new list.
        this.selected = 0;
        items.removeAllElements();
        items = newItems;
        this.visibleItems.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            ItemData item = (ItemData) items.elementAt(i);
            // Only items whose category matches the player's current category become visible and
            // selectable.
            if (item.category == TerrainMidlet.player.currentCategory) {
                this.visibleItems.addElement(item);
            }
        }
        this.itemCount = this.visibleItems.size();
        // Rows round up: 9 items at 8 per row give 1 + 1 = 2 rows.
        rowCount = this.visibleItems.size() / perRow;
        if (this.visibleItems.size() % perRow != 0) {
            rowCount++;
        }
        // Total row height minus 70. With 2 rows of 20 px this is -30, and update's final clamp to
        // 0 keeps the grid unscrolled.
        maxScroll = rowCount * rowHeight - 70;
        // Index 0 is read directly, so the filtered list must hold at least one item.
        this.selectedItem = (ItemData) this.visibleItems.elementAt(this.selected);
        this.detailText = this.selectedItem.buildBaseStatsText();
        this.titleText = this.selectedItem.name;
        this.goldText = new StringBuffer().append("Giá: ")
                .append(this.selectedItem.goldCost).append(Lang.goldUnit())
                .append("(").append(this.selectedItem.daysLeft).append("ngày)")
                .toString();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(3832504);
        g.fillRoundRect(this.screenWidth / 2 - 85, this.panelY + 23, 170, 78, 6, 6);
        int selIdx = this.selected;
        int top = this.panelY + 29;
        int startX = this.screenWidth / 2 - 78;
        int col = 0;
        int row = 0;
        // Clips to the grid box and shifts drawing up by scrollY, so rows scrolled past the top
        // are cut off.
        g.setClip(startX - 2, top - 2, 170, 72);
        g.translate(0, -scrollY);
        g.setColor(16767817);
        for (int i = 0; i < this.visibleItems.size(); i++) {
            ItemData item = (ItemData) this.visibleItems.elementAt(i);
            // Cell position uses rowHeight as the pitch on both axes, plus the screen-size inset.
            int x = startX + col * rowHeight + offsetX;
            int y = top + row * rowHeight + offsetY;
            if (i == selIdx) {
                g.fillRect(x
                        - (GameCanvas.largeScreen ? 12 : 2),
                        y
                                - (GameCanvas.largeScreen ? 12 : 2),
                        GameCanvas.largeScreen ? 40 : 20,
                        GameCanvas.largeScreen ? 40 : 20);
                // On small screens the highlight also sets the scroll target, so the selected row
                // sits 20 px below the grid top. A selection on row 3 (y = top + 60) targets 40.
                if (!GameCanvas.largeScreen) {
                    scrollDelta = y - (top + 20);
                }
            }
            // Marked items get a colored backdrop under their cell.
            if (item.marked) {
                g.setColor(5612786);
                g.fillRect(x, y, 16, 16);
            }
            item.drawSlot(g, x, y);
            col++;
            if (col == perRow) {
                col = 0;
                row++;
            }
        }
        // Restores a wide clip and cancels the grid translation before drawing the info panel.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        int infoY = this.panelY + 103;
        int infoX = this.screenWidth / 2 - 85;

        PlayerState player = TerrainMidlet.player;
        String levelText = new StringBuffer().append(Lang.levelLabel()).append(": ")
                .append(player.stage).append(Lang.goldUnit()).append("-")
                .append(player.level).append(Lang.fusionUnit()).toString();
        int nameWidth = TextRenderer.baseFont.getStringWidth(this.detailText);
        int goldWidth = TextRenderer.baseFont.getStringWidth(this.goldText);
        // A line wider than 155 px is given a scroll range of the overflow plus 5 px, and the
        // offset read back shifts that line's x.
        if (nameWidth > 155) {
            MathUtil.setScroll(this.nameScroll, nameWidth - 155 + 5);
        }
        if (goldWidth > 155) {
            MathUtil.setScroll(this.goldScroll, goldWidth - 155 + 5);
        }
        int nameOffset = this.nameScroll.offset;
        int goldOffset = this.goldScroll.offset;
        TextRenderer.baseFont.drawText(g, levelText, this.screenWidth / 2,
                infoY - 1, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(2378093);
        g.fillRoundRect(infoX, infoY + 14, 170, 16, 6, 6);
        g.fillRoundRect(infoX, infoY + 34, 170, 16, 6, 6);
        g.fillRoundRect(infoX, infoY + 54, 170, 16, 6, 6);
        // Info text is clipped to the panel width, so scrolled text does not spill past it.
        g.setClip(infoX, infoY, 170, this.viewHeight);
        TextRenderer.titleFont.drawText(g, this.titleText, infoX + 6,
                infoY + 15, 0);
        TextRenderer.smallFont.drawText(g, this.goldText,
                infoX + 6 + goldOffset, infoY + 35, 0);
        TextRenderer.smallFont.drawText(g, this.detailText,
                infoX + 6 + nameOffset, infoY + 55, 0);
        // The overlay is drawn last so it sits above the panel.
        this.drawOverlay(g);
    }

    public final void update() {
        super.update();
        if (scrollY != scrollDelta) {
            // Eases scrollY toward scrollDelta by a quarter of the remaining distance per tick,
            // with a 4-bit fractional carry. From 0 to 40, the first tick adds 160 >> 4 = 10 and
            // keeps 0; the next adds 120 >> 4 = 7 and keeps 8.
            scrollStep = scrollDelta - scrollY << 2;
            scrollVelocity += scrollStep;
            scrollY += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }
        // Clamps to maxScroll first and 0 last, so 0 wins when the list is shorter than the view.
        if (scrollY > maxScroll) {
            scrollY = maxScroll;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    /**
     * Rebuilds the selected item's texts and center command after any change of index; only the
     * detail line's marquee is reset.
     */
    private void refreshSelection() {
        this.selectedItem = (ItemData) this.visibleItems.elementAt(this.selected);
        this.detailText = this.selectedItem.buildBaseStatsText();
        this.titleText = new StringBuffer().append(this.selectedItem.name)
                .append(" (lvl ").append(this.selectedItem.rank).append(")")
                .toString();
        // Fusion part, prefixed with "-" when a gold cost also shows, and blanked when fusionCost
        // is -1.
        String gold = new StringBuffer()
                .append(this.selectedItem.goldCost == -1 ? "" : "-")
                .append(this.selectedItem.fusionCost).append(Lang.fusionUnit())
                .toString();
        if (this.selectedItem.fusionCost == -1) {
            gold = "";
        }
        // Gold part, blanked when goldCost is -1. For example, gold 100 and fusion 5 read
        // "<price>: 100<gold>-5<fusion>" before the day count.
        String fusion = new StringBuffer()
                .append(this.selectedItem.goldCost).append(Lang.goldUnit())
                .toString();
        if (this.selectedItem.goldCost == -1) {
            fusion = "";
        }
        // A negative daysLeft hides the day count.
        String days = this.selectedItem.daysLeft < 0 ? "" : new StringBuffer()
                .append("(").append(this.selectedItem.daysLeft).append(Lang.daysUnit())
                .append(")").toString();
        this.goldText = new StringBuffer().append(Lang.priceLabel()).append(": ")
                .append(fusion).append(gold).append(days).toString();
        this.buildMenu();
        this.nameScroll.offset = 0;
    }

    public final void handleInput() {
        super.handleInput();
        // Each key flag is cleared once consumed, so one press moves the selection one step. Left
        // wraps from the first item to the last.
        if (GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }

            this.refreshSelection();
        }

        // Right wraps from the last item to the first.
        if (GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
            ++this.selected;
            if (this.selected > this.itemCount - 1) {
                this.selected = 0;
            }

            this.refreshSelection();
        }

        // Down jumps one row and stops at the last item instead of wrapping.
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            this.selected += perRow;
            if (this.selected > this.itemCount - 1) {
                this.selected = this.itemCount - 1;
            }

            this.refreshSelection();
        }

        // Up jumps one row and stops at the first item.
        if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            this.selected -= perRow;
            if (this.selected < 0) {
                this.selected = 0;
            }

            this.refreshSelection();
        }

        // Dragging scrolls by the pointer's vertical travel from the saved start, clamped between
        // 0 and (rows - 1) * 40 px.
        if (GameCanvas.dragging) {
            int rows = rowCount;
            if (!scrollSaved) {
                savedScroll = scrollY;
                scrollSaved = true;
            }

            scrollDelta = savedScroll - (GameCanvas.pointerY - GameCanvas.pointerStartY);
            if (scrollDelta < 0) {
                scrollDelta = 0;
            }

            if (scrollDelta > rows * 40 - 40) {
                scrollDelta = rows * 40 - 40;
            }
        }

        if (GameCanvas.pointerPressed) {
            int top = this.panelY;
            int left = this.panelX;
            // Releases the drag anchor, so the next drag captures a fresh start position.
            scrollSaved = false;
            int index = -1;
            // A short tap inside the grid selects the cell under the pointer
            if (Math.abs(GameCanvas.pointerY - GameCanvas.pointerStartY) < 10
                    && GameCanvas.contains(left, top + 20, 160, 80)) {
                // Row comes from the scrolled tap height and column from the x offset past an 8 px
                // margin. On a small screen with scrollDelta 0, a tap 45 px below the panel top
                // and 50 px right of its left edge gives row 1, column 2, index 10.
                index = (scrollDelta + GameCanvas.pointerStartY - top - 20) / rowHeight
                        * perRow
                        + (GameCanvas.pointerX - left - 8)
                        / rowHeight;
            }

            // -1 means the press moved too far or fell outside the grid, so the selection stays.
            if (index == -1) {
                return;
            }

            // Tapping the already selected cell acts as confirm by running the center command.
            if (index == this.selected && this.centerCommand != null) {
                this.centerCommand.action.run();
            }

            // Taps past the last item clamp to the list bounds.
            this.selected = index;
            if (this.selected < 0) {
                this.selected = 0;
            }

            if (this.selected > this.visibleItems.size() - 1) {
                this.selected = this.visibleItems.size() - 1;
            }

            this.refreshSelection();
        }

    }

    /**
     * Entering resets the scroll target to the top and rebuilds the selection texts, so the
     * visible list must not be empty.
     */
    public final void onEnter(BaseScreen previous) {
        super.onEnter(previous);
        scrollDelta = 0;
        this.buildMenu();
        this.refreshSelection();
    }

    /**
     * Drops the shared instance and list and zeroes the grid and scroll state. cinitclone must run
     * again before setItems, which empties items and divides by perRow.
     */
    public static void clears() {
        instance = null;
        items = null;
        perRow = 0;
        rowCount = 0;
        rowHeight = 0;
        offsetX = 0;
        offsetY = 0;
        scrollDelta = 0;
        scrollY = 0;
        scrollVelocity = 0;
        scrollStep = 0;
        maxScroll = 0;
        savedScroll = 0;
        scrollSaved = false;
    }
}
