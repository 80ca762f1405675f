/*
 * Popup menu that setItems sizes and places from its items' labels, and that update drives with
 * keys and pointer. Keys move a wrapping selection, dragging scrolls, and choosing by key or by a
 * second tap on the same row runs that item's action. Choosing or cancelling clears active. The
 * scroll fields are static, so every instance shares them, and setItems and clears reset them.
 */
package game2;

import java.util.Vector;

import game2.coreLG.GameCanvas;

// Scrollable popup list of menu items.
public final class ScrollList {
    public Vector items;
    public int selected;
    public static int scrollX;
    public static int savedScrollX;
    public int padding;
    public static int maxScroll;
    public boolean active;
    public static int scrollY;
    public static int savedScroll;

    // Layout (computed by setItems).
    public int left, top, height, itemWidth, baseY;

    private int dragStartY = 0;
    private boolean dragging = false;

    static {
        Static.regClass(32);
        cinitclone();
    }

    public ScrollList() {}

    public final void setItems(Vector items, int align) {
        this.items = items;
        padding = GameCanvas.isTouch ? 10 : 0;

        // Calculate width and height.
        itemWidth = 0;
        height = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            int w = TextRenderer.menuFont.getWidth(item.label);
            if (w > itemWidth) itemWidth = w;
            height += BaseScreen.lineHeight + padding;
        }
        // The width is the widest label plus 10, but never under 115. For example, labels of 60
        // and 90 pixels give 100, which is raised to 115.
        itemWidth += 10;
        if (itemWidth < 115) itemWidth = 115;
        height += 4;

        // Horizontal position based on alignment.
        // 0 = left, 1 = right, any other value = center
        if (align == 0) left = 2;
        else if (align == 1) left = GameCanvas.width - itemWidth - 2;
        else left = (GameCanvas.width >> 1) - (itemWidth >> 1);

        // Vertical position (bottom-aligned).
        top = GameCanvas.height - 21 - height - 6 - padding;

        // Limit visible height.
        int maxItems = (GameCanvas.height - BaseScreen.headerHeight - 10) / (BaseScreen.lineHeight + padding);
        // Non-touch screens show at most 7 rows, whatever the screen height.
        int visibleItems = GameCanvas.isTouch ? maxItems : 7;
        if (items.size() > visibleItems) {
            // This is the same bottom-anchored formula as above, applied to the shortened height,
            // so the popup's bottom edge stays where it was.
            top = GameCanvas.height - (BaseScreen.lineHeight + padding) * visibleItems - 31 - padding;
            height = (BaseScreen.lineHeight + padding) * visibleItems + 4;
        }

        // Low screen adjustment.
        if (GameCanvas.height < 200 && !GameCanvas.isTouch) {
            top += 10;
        }
        baseY = top;

        active = true;
        selected = 0;

        // The scroll range is the height of the rows that don't fit. For example, 10 items, 7
        // visible and 20-pixel rows give 60. When all items fit, the value is negative and is
        // clamped to 0.
        maxScroll = items.size() * (BaseScreen.lineHeight + padding) - (BaseScreen.lineHeight + padding) * visibleItems;
        if (maxScroll < 0) maxScroll = 0;
        scrollY = 0;
        savedScroll = 0;
    }

    public final void update() {
        if (GameCanvas.keyPressed[2]) {
            selected--;
            if (selected < 0) selected = items.size() - 1;
            // This keeps the selected row two rows below the top; the clamp at the end of update
            // holds it within 0..maxScroll.
            scrollY = selected * (BaseScreen.lineHeight + padding) - 2 * (BaseScreen.lineHeight + padding);
        } else if (GameCanvas.keyPressed[8]) {
            selected++;
            if (selected > items.size() - 1) selected = 0;
            scrollY = selected * (BaseScreen.lineHeight + padding) - 2 * (BaseScreen.lineHeight + padding);
        } else if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || BaseScreen.isCommandPressed((byte) 2) || BaseScreen.isCommandPressed((byte) 0)) {
            active = false;
            if (items.size() > 0) {
                MenuItem item = (MenuItem) items.elementAt(selected);
                // setItems sets active back to true, so an action that calls setItems reopens the
                // popup even though active was cleared just before.
                item.action.execute();
            }
        } else if (GameCanvas.keyPressed[13] || BaseScreen.isCommandPressed((byte) 1)) {
            active = false;
        }

        // Drag scrolling.
        if (GameCanvas.pointerDragging) {
            if (!dragging) {
                // Each drag starts from savedScroll, so the list moves by the pointer's travel
                // since press. For example, pressing at y 200 and dragging to y 150 adds 50.
                dragStartY = savedScroll;
                dragging = true;
            }
            scrollY = dragStartY + (GameCanvas.pointerDownY - GameCanvas.pointerY);
        }

        // Pointer release: a tap selects or activates an item.
        if (GameCanvas.pointerReleased) {
            dragging = false;
            // Movement under 10 pixels counts as a tap. The first tap on a row selects it, and a
            // second tap on that row runs its action.
            if (Math.abs(GameCanvas.pointerDownY - GameCanvas.pointerY) < 10) {
                if (GameCanvas.isPointerIn(left, top, itemWidth, height)) {
                    dragging = false;
                    // Maps the tap to a row from its offset inside the popup plus savedScroll. For
                    // example, baseY 100, rows of 20, pointer at 145 and savedScroll 40 give
                    // (45+40)/20 = 4.
                    int clickedItem = (GameCanvas.pointerY - baseY + savedScroll) / (BaseScreen.lineHeight + padding);
                    if (this.selected != clickedItem) {
                        this.selected = clickedItem;
                    } else {
                        active = false;
                        if (items.size() > 0) {
                            MenuItem item = (MenuItem) items.elementAt(this.selected);
                            item.action.execute();
                        }
                    }
                }
            }
        }

        // Clamp scroll.
        if (scrollY > maxScroll) scrollY = maxScroll;
        if (scrollY < 0) scrollY = 0;

        // savedScroll, which the drag base and tap hit test read, is updated from scrollY only
        // while the first or last row is selected.
        if (selected == items.size() - 1 || selected == 0) {
            savedScroll = scrollY;
        }

        BaseScreen.clearKeys();
    }

    public static void cinitclone() {}

    /**
     * Resets all the static scroll state that instances share.
     */
    public static void clears() {
        scrollY = 0;
        savedScroll = 0;
        scrollX = 0;
        savedScrollX = 0;
        maxScroll = 0;
    }
}
