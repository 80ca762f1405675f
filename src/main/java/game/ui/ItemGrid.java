package game.ui;

import game.ui.GameCanvas;
import javax.microedition.lcdui.Graphics;

// ---------------------------------------------------------------------------
// ItemGrid – a scrollable icon grid used by ShopScreen and BattleScreen.
//
// Displays itemIds[] in a columns-wide grid, highlighting the selected cell.
//
// SCROLLING:
//   scrollY follows scrollPos with a spring-damping formula:
//     velocity += (scrollPos - scrollY) << 2
//     scrollY  += velocity >> 4
//     velocity &= 0x0F   (keep only the sub-integer part as friction)
//   Dragging updates scrollPos directly; a release selects the tapped cell.
// ---------------------------------------------------------------------------
public final class ItemGrid {
    private int[] itemIds;
    public int    selected;

    // Number of columns and rows
    private int columns;
    private int rows;
    // Total pixel width and visible height of the clipped viewport
    public int gridWidth;
    private int viewHeight;

    // Icon size, padding around it and half of the padding
    private int cellSize;
    private int cellPad;
    private int halfPad;

    // Pixel distance between adjacent cells (cellPad + cellSize)
    private int rowStride;

    // Distance (two rows) the selection may lie below scrollY before the grid scrolls
    private int scrollLimit;
    private boolean scrollable;

    private int itemCount;
    private int iconOffset = 4;

    // ---- spring-scroll state, shared by all grids --------------------------
    private static int scrollPos; // target scroll offset (px)
    private static int scrollY;    // spring-damped display offset
    private static int scrollVel;   // spring velocity
    private static int scrollDelta;
    // Scroll offset at the start of the current drag
    private int pendingScroll = 0;
    private boolean scrollPending = false;

    // Screen-space origin of the grid, stored by draw() for use in handleInput()
    private int originX;
    private int originY;

    static {
        Static.regClass(22);
        cinitclone();
    }

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    public ItemGrid(int[] items, int cols, int visibleRows) {
        itemIds = items;
        cellPad = 4;
        itemCount = itemIds.length;
        halfPad = cellPad / 2;

        // Choose icon size based on display mode
        if (!GameCanvas.wide) {
            cellSize = 16;   // standard 16×16 icon
            iconOffset = 0;
        } else {
            cellSize   = 37;  // scaled-up icon in wide mode
            iconOffset = 9;
        }

        rowStride  = cellPad + cellSize;
        columns    = cols;
        // Rounds up: 17 items in 6 columns give 2 full rows plus 1 partial, so 3 rows. cols must
        // be positive.
        rows       = itemIds.length / columns;

        // Add one row if there is a leftover partial row
        if (items.length % columns != 0) {
            rows++;
        }

        // Pixel width of the grid and height of the visible area
        gridWidth  = columns * (cellPad + cellSize);
        // Compact, 3 visible rows: 3 × 20 = 60 px. Wide, 2 rows: 2 × 41 - 2 = 80 px.
        viewHeight = visibleRows * (cellPad + cellSize);
        if (GameCanvas.wide) {
            viewHeight -= 2;
        }

        scrollLimit = (cellPad + cellSize) << 1;
        scrollable  = true;
    }

    // -----------------------------------------------------------------------
    // handleInput — process d-pad keys, drag, and release for item selection.
    //
    // Left/right movement wraps around; up/down stops at the first/last item.
    // Touch: tapping the selected item again runs the command of the current screen.
    // -----------------------------------------------------------------------
    public final void handleInput() {
        // Arrow up — move selection one row up
        if (GameCanvas.keys[2]) {
            BaseScreen.upConsumed = false;
            // Above the first row this clamps to item 0 rather than keeping the column.
            selected -= columns;
            if (selected < 0) {
                selected = 0;
            }
        }

        // Arrow down — move selection one row down
        if (GameCanvas.keys[8]) {
            BaseScreen.downConsumed = false;
            selected += columns;
            if (selected > itemIds.length - 1) {
                selected = itemIds.length - 1;
            }
        }

        // Arrow left — move selection one item left (wraps to last on underflow)
        if (GameCanvas.keys[4]) {
            BaseScreen.leftConsumed = false;
            if (--selected < 0) {
                selected = itemIds.length - 1;
            }
        }

        // Arrow right — move selection one item right (wraps to first on overflow)
        if (GameCanvas.keys[6]) {
            BaseScreen.rightConsumed = false;
            if (++selected > itemIds.length - 1) {
                selected = 0;
            }
        }

        // In compact mode keep the scroll position synced to the selection
        if (!GameCanvas.wide && scrollable) {
            // Top of the selected row in content pixels. Example: compact, 6 columns, item 19 is
            // row 3 at y 60; with scrollY 0 that exceeds 40, so scrollPos becomes 20.
            int targetY = (selected / columns) * (cellPad + cellSize);
            // If selection moved below the visible window, scroll down
            if (targetY > scrollY + scrollLimit) {
                scrollPos = targetY - scrollLimit;
            } else {
                // If selection moved above the visible window, scroll up
                if (targetY < scrollY) {
                    scrollPos = targetY;
                }
            }
        }

        int stride = cellPad + 37; // in wide mode stride = spacing + icon

        // ----- Touch drag scrolling ------------------------------------
        if (GameCanvas.dragging) {
            // Snapshot scrollY at drag start so subsequent pointerY deltas are additive
            if (!scrollPending) {
                // Anchors the drag to where the content was when the finger went down; cleared on
                // release.
                pendingScroll  = scrollY;
                scrollPending = true;
            }
            // Move content in the same direction as the finger
            scrollPos = pendingScroll + (GameCanvas.dragY - GameCanvas.pointerY);
            if (scrollPos < 0) {
                scrollPos = 0;
            }
            // Clamp to the bottom of the grid
            if (scrollPos > rows * stride - viewHeight) {
                scrollPos = rows * stride - viewHeight;
            }
        }

        // ----- Touch release — select / second tap activates -----------
        if (GameCanvas.released) {
            scrollPending = false;
            // Only treat as a tap if the finger barely moved (< 10 px)
            if (Math.abs(GameCanvas.dragY - GameCanvas.pointerY) < 10 && GameCanvas.hitTest(originX, originY, gridWidth, viewHeight)) {
                // Adding scrollPos turns screen y into content y; integer division picks the cell.
                // Example: x offset 90 gives column (90 - 2) / 41 = 2.
                int newSelected = ((scrollPos + GameCanvas.pointerY - originY - halfPad) / stride * columns)
                                 + ((GameCanvas.pointerX - originX  - halfPad) / stride);

                // A second tap on the already-selected item fires the screen's command
                if (newSelected == selected) {
                    if (GameCanvas.currentScreen == ShopScreen.instance
                            && ShopScreen.instance.rightCommand != null) {
                        ShopScreen.instance.rightCommand.action.onSelect();
                    }

                    if (GameCanvas.currentScreen == BattleScreen.instance
                            && BattleScreen.instance.leftCommand != null) {
                        BattleScreen.instance.leftCommand.action.onSelect();
                    }
                }

                selected = newSelected;
                // A tap on the empty part of the last row lands past the end and clamps to the
                // last item.
                if (selected < 0) {
                    selected = 0;
                }
                if (selected > itemIds.length - 1) {
                    selected = itemIds.length - 1;
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // draw — render the grid onto graphics at screen position (x, y).
    //
    // overlayData[] is parallel to itemIds[]; values >= 0 are drawn as
    // small badge numbers.
    // -----------------------------------------------------------------------
    public final void draw(int x, int y, Graphics g, int[] overlayData) {
        // handleInput maps taps against these, so taps use the position from the most recent draw.
        originX = x;
        originY = y;

        if (scrollable) {
            // Set up a clipped scrolling viewport with a rounded background panel
            g.setClip(x - 2, y - 2, gridWidth + 4, viewHeight + 18);
            g.setColor(0x3F6C9B);
            g.fillRoundRect(x - 2, y - 2, gridWidth + 4, viewHeight + 6, 6, 7);
            g.translate(0, -scrollY); // shift all subsequent draws up by scroll offset
        }

        // Pick highlight colour — yellow in wide mode, flashing black/white otherwise
        g.setColor(GameCanvas.wide ? 0xFFDB49
                        : (GameCanvas.frameCounter % 5 <= 2 ? 0 : 0xffffff));

        int stride    = GameCanvas.wide ? 37 + cellPad : rowStride;
        int col       = 0;
        int row       = 0;

        for (int i = 0; i < itemCount; i++) {
            int tx = x + col * stride + halfPad;
            int ty = y + row * stride + halfPad;

            // Selection highlight — drawn behind the icon
            if (selected == i) {
                g.fillRect(tx - (GameCanvas.wide ? 2 : 1), ty - (GameCanvas.wide ? 2 : 1),
                        cellSize + halfPad, cellSize + halfPad);
            }

            // Icon — drawn with an additional clip to prevent bleeding outside the grid
            g.setClip(x, y + scrollY, gridWidth, viewHeight);
            ShopItem.drawIconById(g, itemIds[i], tx + iconOffset, ty + iconOffset);

            // Badge number
            if (i <= overlayData.length - 1 && overlayData[i] >= 0) {
                Fonts.textFont.drawString(g,
                        String.valueOf(overlayData[i]),
                        tx + 9 + iconOffset, ty + 10 + iconOffset, 0);
            }

            // Advance to next cell; wrap column when end of row reached
            if (++col > columns - 1) {
                col = 0;
                row++;
            }
        }

        if (scrollable) {
            // Restore the scroll translation and reset the clip to full screen
            g.translate(0, scrollY);
            // Any clip the caller had set is replaced by the full screen.
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
    }

    // -----------------------------------------------------------------------
    // updateScroll — advance the spring-damped scroll animation each frame.
    //
    // velocity += (target - current) * 4
    // current  += velocity / 16
    // velocity &= 0x0F  (keep only the fractional bits as friction / momentum)
    // -----------------------------------------------------------------------
    public final void updateScroll() {
        // Example: target 40, scrollY 0, velocity 0 gives force 160, step 10, velocity 0; the next
        // frame gives force 120, step 7, velocity 8. Each frame covers about a quarter of the
        // remaining gap.
        if (scrollable && scrollY != scrollPos) {
            scrollDelta = (scrollPos - scrollY) << 2; // force accumulates
            scrollVel  += scrollDelta;
            scrollY    += scrollVel >> 4;              // integrate velocity
            // Keeping the low four bits carries the part below one pixel, so a 1 px gap still
            // closes after four frames.
            scrollVel  &= 0x0F;                        // retain fractional bits
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        scrollPos = 0;
        scrollY = 0;
        scrollVel = 0;
        scrollDelta = 0;
    }
}
