/*
 * Lays out and drives a vertical popup list of labelled entries. layout sizes and places the box
 * from its labels and the screen size, then resets the scroll. update runs each frame to move the
 * selection with keys, scroll by drag and fire the chosen entry's action. The scroll fields are
 * static, so every instance shares one scroll state, which layout and clears both reset.
 */
package game;

import java.util.Vector;

import game.coreLG.GameCanvas;

public final class ListLayout2 {

    public int itemX;
    public int itemY;
    public int itemWidth;
    public int listHeight;
    public int baseY;
    public int padding;
    public Vector items;
    public int selected;
    public boolean visible;
    private int dragOrigin = 0;
    private boolean dragging = false;
    public static int scrollOffset;
    public static int savedScroll;
    public static int anchor;
    public static int dragStart;
    public static int maxScroll;

    static {
        Static.regClass(32);
        cinitclone();
    }

    /**
     * Style 0 puts the box at the left edge, 1 at the right edge, and any other value centres it.
     * The width is the widest label plus 10, with a floor of 115.
     */
    public final void layout(Vector entries, int style) {
        items = entries;

        if (GameCanvas.touchMode) {
            padding = 10;
        } else {
            padding = 0;
        }

        int maxW = 0;
        int totalH = 0;
        for (int k = 0; k < entries.size(); k++) {
            MenuItem mi = (MenuItem) entries.elementAt(k);
            int tw;
            if ((tw = Fonts.menuFont.getWidth(mi.label)) > maxW) {
                maxW = tw;
            }
            totalH += Screen.lineHeight + padding;
        }

        itemWidth = maxW + 10;
        if (itemWidth < 115) {
            itemWidth = 115;
        }
        listHeight = totalH + 4;

        if (style == 0) {
            itemX = 2;
        } else if (style == 1) {
            itemX = GameCanvas.width - itemWidth - 2;
        } else {
            itemX = (GameCanvas.width >> 1) - (itemWidth >> 1);
        }

        itemY = GameCanvas.height - 21 - listHeight - 6 - padding;
        baseY = GameCanvas.height - (Screen.lineHeight + padding);

        // how many items fit on screen
        int visibleItems = (GameCanvas.height - Screen.lineHeight - 10) / (Screen.lineHeight + padding);
        // Touch screens show as many rows as fit; key screens show at most seven. Example: height
        // 320, line height 20 and padding 10 give (320 - 20 - 10) / 30 = 9 rows.
        int maxVisible = GameCanvas.touchMode ? visibleItems : 7;

        // A longer list gets a box of exactly maxVisible rows pinned to the bottom, and the rest
        // is reached by scrolling.
        if (entries.size() > maxVisible) {
            itemY = GameCanvas.height - (Screen.lineHeight + padding) * maxVisible - 31 - padding;
            listHeight = (Screen.lineHeight + padding) * maxVisible + 4;
        }

        if (GameCanvas.height < 200 && !GameCanvas.touchMode) {
            itemY += 10;
        }

        visible = true;
        selected = 0;
        // Pixels the list can scroll: 12 rows of 30 pixels with 9 visible gives 360 - 270 = 90,
        // and a short list clamps to 0.
        maxScroll = items.size() * (Screen.lineHeight + padding) - (Screen.lineHeight + padding) * maxVisible;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollOffset = 0;
        savedScroll = 0;
    }

    public final void update() {
        if (GameCanvas.keys[2]) {
            // up
            selected--;
            if (selected < 0) {
                selected = items.size() - 1;
            }
            // Keeps the selection two rows below the top: row 5 of 30-pixel rows gives 150 - 60 =
            // 90, which is clamped to 0..maxScroll further down.
            scrollOffset = selected * (Screen.lineHeight + padding) - 2 * (Screen.lineHeight + padding);
        } else if (GameCanvas.keys[8]) {
            // down
            selected++;
            if (selected > items.size() - 1) {
                selected = 0;
            }
            scrollOffset = selected * (Screen.lineHeight + padding) - 2 * (Screen.lineHeight + padding);
        } else if (GameCanvas.keys[5] || GameCanvas.keys[12] || Screen.isCommandTapped((byte) 2)
                || Screen.isCommandTapped((byte) 0)) {
            // select
            visible = false;
            if (items.size() > 0) {
                ((MenuItem) items.elementAt(selected)).action.perform();
            }
        } else if (GameCanvas.keys[13] || Screen.isCommandTapped((byte) 1)) {
            // back
            visible = false;
        }

        // A drag moves the list by the finger's travel from the press point, starting from
        // savedScroll.
        if (GameCanvas.pointerDragging) {
            if (!dragging) {
                dragOrigin = savedScroll;
                dragging = true;
            }
            scrollOffset = dragOrigin + (GameCanvas.pressY - GameCanvas.pointerY);
        }

        if (GameCanvas.pointerReleased) {
            dragging = false;
            // A release within 10 pixels of the press, inside the box, counts as a tap. A tap on a
            // new row only selects it, capped at the last index, while a tap on the row already
            // selected closes the list and runs its action.
            if (Math.abs(GameCanvas.pointerY - GameCanvas.pressY) < 10
                    && GameCanvas.isPointerIn(itemX, itemY, itemWidth, listHeight)) {
                dragging = false;
                // Row under the original press point, counted from the top row (GameCanvas draws
                // the rows from itemY + 2; baseY, the bottom row of the screen, gave a negative
                // row for every tap inside the list) plus the drawn scroll offset.
                int clicked = (GameCanvas.pressY - (itemY + 2) + scrollOffset) / (Screen.lineHeight + padding);
                if (selected != clicked) {
                    selected = Math.min(clicked, items.size() - 1);
                } else {
                    visible = false;
                    if (items.size() > 0) {
                        ((MenuItem) items.elementAt(selected)).action.perform();
                    }
                }
            }
        }

        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        // savedScroll is refreshed only while the first or last entry is selected, and it is the
        // origin the next drag starts from.
        if (selected == items.size() - 1 || selected == 0) {
            savedScroll = scrollOffset;
        }

        // Called last so that every key and tap check above reads this frame's input before it is
        // reset.
        Screen.resetKeys();
    }

    public static void cinitclone() {}

    public static void clears() {
        scrollOffset = 0;
        savedScroll = 0;
        anchor = 0;
        dragStart = 0;
        maxScroll = 0;
    }

}
