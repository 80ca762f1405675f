/*
 * Lays item icons out in a fixed-column grid, moves a cursor through it by keys or taps, and
 * scrolls it vertically. update turns input into a scroll target, animateScroll eases the drawn
 * offset toward it, and paint draws the cells. paint also saves the origin that update's tap test
 * uses. Scroll state is static, so every grid instance shares one position until clears resets it.
 */
package game;

import game.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class ItemGrid {
    private int[] items;
    public int cursor;
    private int spacing;
    private int halfSpacing;
    private int columns;
    private int originX;
    private int rowCount;
    private int scrollMargin;
    public int totalWidth;
    private int visibleHeight;
    private int stride;
    private int cellSize;
    private int itemCount;
    private boolean scrollable;
    private int iconOffset = 4;
    private int dragStart = 0;
    private boolean dragging;
    private static int targetScroll;
    private static int scrollVelocity;
    private static int scroll;
    private static int scrollStep;
    private int originY;

    static {
        Static.regClass(22);
        cinitclone();
    }

    public ItemGrid(int[] items, int cols, int rows) {
        this.dragging = false;
        this.items = items;
        this.spacing = 4;
        this.itemCount = this.items.length;
        this.halfSpacing = this.spacing / 2;
        // Touch mode uses larger 37-pixel cells with the icon inset 9 pixels; key mode packs
        // 16-pixel cells with no inset.
        if (!GameCanvas.touchMode) {
            this.cellSize = 16;
            this.iconOffset = 0;
        } else {
            this.cellSize = 37;
            this.iconOffset = 9;
        }
        this.stride = this.spacing + this.cellSize;
        this.columns = cols;
        // Rows round up: 10 items in 4 columns give 2 full rows plus 1 for the remainder, 3 in
        // all.
        this.rowCount = this.items.length / this.columns;
        if (items.length % this.columns != 0) {
            this.rowCount++;
        }
        this.totalWidth = this.columns * (this.spacing + this.cellSize);
        this.visibleHeight = rows * (this.spacing + this.cellSize);
        if (GameCanvas.touchMode) {
            this.visibleHeight -= 2;
        }
        this.scrollMargin = (this.spacing + this.cellSize << 1);
        this.scrollable = true;
    }

    public final void update() {
        // Indexes 2 and 8 move a row up or down and clamp at the first or last item; 4 and 6 move
        // one cell and wrap from first to last and back.
        if (GameCanvas.keys[2]) {
            Screen.holdUp = false;
            this.cursor -= this.columns;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
        }
        if (GameCanvas.keys[8]) {
            Screen.holdDown = false;
            this.cursor += this.columns;
            if (this.cursor > this.items.length - 1) {
                this.cursor = this.items.length - 1;
            }
        }
        if (GameCanvas.keys[4]) {
            Screen.holdLeft = false;
            --this.cursor;
            if (this.cursor < 0) {
                this.cursor = this.items.length - 1;
            }
        }
        if (GameCanvas.keys[6]) {
            Screen.holdRight = false;
            ++this.cursor;
            if (this.cursor > this.items.length - 1) {
                this.cursor = 0;
            }
        }
        // In key mode the view follows the cursor. A cursor row more than two row pitches below
        // scroll pulls the target down, and a row above scroll pulls it up to that row.
        if (!GameCanvas.touchMode && this.scrollable) {
            int cursorY = this.cursor / this.columns * (this.spacing + this.cellSize);
            if (cursorY > scroll + this.scrollMargin) {
                targetScroll = cursorY - this.scrollMargin;
            } else if (cursorY < scroll) {
                targetScroll = cursorY;
            }
        }
        // 41-pixel row pitch used for drag limits and tap hit tests; it equals the touch-mode
        // stride.
        int totalH = (46 - 9) + this.spacing;
        if (GameCanvas.pointerDragging) {
            // The scroll at the start of a drag is the anchor, so the view follows the finger's
            // total travel since the press.
            if (!this.dragging) {
                this.dragStart = scroll;
                this.dragging = true;
            }
            targetScroll = this.dragStart + (GameCanvas.pressY - GameCanvas.pointerY);
            // The lower clamp runs last, so content shorter than the view pins the target at 0.
            if (targetScroll > this.rowCount * totalH - this.visibleHeight) {
                targetScroll = this.rowCount * totalH - this.visibleHeight;
            }
            if (targetScroll < 0) {
                targetScroll = 0;
            }
        }
        if (GameCanvas.pointerReleased) {
            this.dragging = false;
            int moveY = GameCanvas.pressY - GameCanvas.pointerY;
            // A release that moved under 10 pixels inside the grid counts as a tap rather than the
            // end of a drag.
            if (Math.abs(moveY) < 10 && GameCanvas.isPointerIn(this.originX, this.originY, this.totalWidth, this.visibleHeight)) {
                // Converts the tap to a cell. With origin y 100, pointer y 150, target scroll 0
                // and half spacing 2, the row is 48/41 = 1. An x offset of 92 gives column 90/41 =
                // 2, so with 4 columns the cell is 6.
                int newCursor = (targetScroll + GameCanvas.pointerY - this.originY - this.halfSpacing) / totalH * this.columns + (GameCanvas.pointerX - this.originX - this.halfSpacing) / totalH;
                // tapping the already selected cell activates it
                if (newCursor == this.cursor) {
                    if (GameCanvas.currentScreen == ShopScreen.instance && ShopScreen.instance.centerCommand != null) ShopScreen.instance.centerCommand.action.perform();
                    if (GameCanvas.currentScreen == BattleScreen2.instance && BattleScreen2.instance.leftCommand != null) BattleScreen2.instance.leftCommand.action.perform();
                }
                // A tap on an empty slot in the last row computes an index past the end and is
                // clamped to the last item below.
                this.cursor = newCursor;
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                if (this.cursor > this.items.length - 1) {
                    this.cursor = this.items.length - 1;
                }
            }
        }
    }

    public final void animateScroll() {
        // Moves a quarter of the remaining distance per call in sixteenths of a pixel, keeping the
        // low four bits as carry. From 0 toward 40 it steps 10, then 7 with 8/16 carried, so the
        // view eases in.
        if (this.scrollable && scroll != targetScroll) {
            scrollStep = targetScroll - scroll << 2;
            scrollVelocity += scrollStep;
            scroll += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }
    }

    public final void paint(int baseX, int baseY, Graphics g, int[] counts) {
        this.originX = baseX;
        this.originY = baseY;
        if (this.scrollable) {
            g.setClip(baseX - 2, baseY - 2, this.totalWidth + 4, this.visibleHeight + 18);
            g.setColor(0x3f6c9b);
            g.fillRoundRect(baseX - 2, baseY - 2, this.totalWidth + 4, this.visibleHeight + 6, 6, 7);
            g.translate(0, -scroll);
        }
        // Touch mode highlights the cursor in steady yellow; key mode blinks it between black and
        // white with the frame tick.
        g.setColor(GameCanvas.touchMode ? 0xffdb49 : ((GameCanvas.tick % 5 <= 2) ? 0 : 0xffffff));
        int step = GameCanvas.touchMode ? (46 - 9) + this.spacing : this.stride;
        int col = 0, row = 0;
        for (int idx = 0; idx < this.itemCount; ++idx) {
            int ipx = baseX + col * step + this.halfSpacing;
            int ipy = baseY + row * step + this.halfSpacing;
            if (this.cursor == idx) {
                int inset = GameCanvas.touchMode ? 2 : 1;
                g.fillRect(ipx - inset, ipy - inset, this.cellSize + this.halfSpacing, this.cellSize + this.halfSpacing);
            }
            // With the translation in effect, a clip at baseY plus scroll is the visible window,
            // so rows scrolled out of view are cut off.
            g.setClip(baseX, baseY + scroll, this.totalWidth, this.visibleHeight);
            ShopItem.drawIcon(g, this.items[idx], ipx + this.iconOffset, ipy + this.iconOffset);
            // A count is printed only when counts covers this index and the value is not negative,
            // so -1 hides the number.
            if (idx <= counts.length - 1 && counts[idx] >= 0) {
                String num = String.valueOf(counts[idx]);
                Fonts.digits.drawString(g, num, ipx + 9 + this.iconOffset, ipy + 10 + this.iconOffset, 0);
            }
            col++;
            if (col > this.columns - 1) {
                col = 0;
                row++;
            }
        }
        if (this.scrollable) {
            g.translate(0, scroll);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
    }

    public static void clears() {
        targetScroll = scrollVelocity = scroll = scrollStep = 0;
    }

    public static void cinitclone() {
    }
}
