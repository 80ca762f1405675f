/*
 * Screen that draws a list of entries in a panel over its parent screen and moves a selection by
 * keys or taps. Its center, right and left commands run ItemSelectAction, BackAction and
 * OptionsAction2, which read items and selected from this object. handleInput only sets
 * scrollTarget; tick eases scrollPos toward it and paint draws at scrollPos. Rows step 40 pixels
 * in both drawing and hit testing.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game2.coreLG.GameCanvas;

// Screen listing entries in a panel drawn over its parent screen.
public final class Settings extends BaseScreen {
    public Vector items;
    public int selected;
    public BaseScreen parent;

    // Scroll and slide animation state.
    private int slideOffset;
    private int scrollPos;
    private int scrollTarget;
    private int scrollVel;
    private int scrollDelta;

    public int maxScroll;
    public static Settings instance;

    private int savedScroll = 0;
    private boolean dragging = false;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public Settings() {
        items = new Vector();
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }

    /**
     * paint calls parent.paint, so open must run before the first paint. Before activating, it
     * clears the canvas's pending items and resets the overlay state.
     */
    public final void open(BaseScreen fromScreen) {
        parent = fromScreen;
        GameCanvas.pendingItems.removeAllElements();
        GameCanvas.overlay.state = 0;
        super.activate();
    }

    /**
     * Moves about a quarter of the remaining distance per call, counted in sixteenths of a pixel.
     * scrollVel gains 4*dist, scrollPos takes its whole pixels, and &15 keeps the leftover
     * sixteenths. For example, going from 0 toward 100 gives 25, then 43 with 12 left over.
     */
    public final void animateScroll() {
        if (scrollPos != scrollTarget) {
            int dist = scrollTarget - scrollPos;
            scrollDelta = dist << 2;
            scrollVel += scrollDelta;
            scrollPos += scrollVel >> 4;
            scrollVel &= 15;
        }
    }

    {
        // An instance initializer runs before the constructor body, so the commands exist as soon
        // as the screen is built.
        centerCommand = new MenuItem(Strings.selectLabel(), new ItemSelectAction(this));
        rightCommand = new MenuItem(Strings.backLabel(), new BackAction(this));
        leftCommand = new MenuItem("Menu", new OptionsAction2(this));
    }

    public final void paint(Graphics g) {
        // Draw the parent screen behind.
        parent.paint(g);

        // Background panel.
        g.setClip(10, 20, GameCanvas.width - 20 + 1, GameCanvas.height - 60 + 1);
        // The panel is inset 10 pixels at each side and runs from y 20 to 40 pixels above the
        // bottom. The clip is one pixel larger so that drawRect's right and bottom edges are kept.
        g.setColor(13302783);
        g.fillRect(10, 20, GameCanvas.width - 20, GameCanvas.height - 60);
        g.setColor(5215093);
        g.drawRect(10, 20, GameCanvas.width - 20, GameCanvas.height - 60);

        // Content is drawn relative to the panel's top-left plus the slide offset.
        g.translate(10, 20);
        g.translate(slideOffset, 0);

        // Header bar.
        TextRenderer.titleFont.drawString(g, Strings.listTitle(), 10, 3, 0);
        g.setColor(1407674);
        g.fillRect(1, 25, GameCanvas.width - 21, BaseScreen.lineHeight);

        // Column headers.
        TextRenderer.headerFont.drawString(g, Strings.nameColumnLabel(), 10, 28, 0);
        TextRenderer.headerFont.drawString(g, Strings.replyLabel(), GameCanvas.width - 45, 28, 2);

        // Empty state.
        if (items.size() == 0) {
            TextRenderer.bodyFont.drawString(g, Strings.emptyListLine1(),
                GameCanvas.halfWidth - 10, 50, 2);
            TextRenderer.bodyFont.drawString(g, Strings.emptyListLine2(),
                GameCanvas.halfWidth - 10, 75, 2);
            TextRenderer.bodyFont.drawString(g, Strings.emptyListLine3(),
                GameCanvas.halfWidth - 10, 90, 2);
        }

        // Item list.
        g.translate(0, BaseScreen.lineHeight + 25);
        // Rows start below the 25-pixel title area and the header bar. The clip confines them to
        // the list area, and the -scrollPos translate scrolls them.
        g.setClip(0, 0, GameCanvas.width - 20,
            GameCanvas.height - 25 - 21 - 40 - BaseScreen.lineHeight);
        g.translate(0, -scrollPos);

        int y = 0;
        for (int i = 0; i < items.size(); i++) {
            // Selected row highlight.
            if (i == selected) {

                g.setColor(16765440);
                // The highlight is 38 pixels tall inside the 40-pixel row step.
                g.fillRect(2, y, GameCanvas.width - 21 - 2, 38);
            }

            ListEntry entry = (ListEntry) items.elementAt(i);

            // Entry icon.
            g.drawImage(Icons.images[0], 10, y + 4, 0);

            // Name.
            TextRenderer.bodyFont.drawString(g, entry.name, 30, y + 3, 0);

            // First line of the entry's text.
            TextRenderer.bodyFont.drawString(g,
                TextRenderer.bodyFont.wrap(entry.text, GameCanvas.width - 80)[0],
                10, y + BaseScreen.lineHeight, 0);

            // State indicator.
            int natIcon = entry.replied ? 0 : 1;

            // Anchor 3 is HCENTER|VCENTER, so the icon is centered on that point.
            g.drawImage(BattleScreen2.rankIcons[natIcon],
                GameCanvas.width - 40, y + 20, 3);

            y += 40;
        }


        super.paint(g);
    }

    public final void handleInput() {
        super.handleInput();

        boolean selectionChanged = false;

        if (GameCanvas.keyPressed[8]) {
            GameCanvas.keyPressed[8] = false;
            selected++;
            if (selected == items.size()) {
                selected = 0;
            }
            selectionChanged = true;
        } else if (GameCanvas.keyPressed[2]) {
            GameCanvas.keyPressed[2] = false;
            selected--;
            if (selected < 0) {
                selected = items.size() - 1;
            }
            selectionChanged = true;
        }

        // Auto-center scroll when selection changes.
        if (selectionChanged) {
            // Aims to put the selected row near mid-screen. For example, row 5 with halfHeight 160
            // and lineHeight 20 gives 200-120 = 80, which is then clamped to 0..maxScroll.
            scrollTarget = selected * 40 - (GameCanvas.halfHeight - 2 * BaseScreen.lineHeight);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            // At the first or last row, scrollPos jumps straight to the target, so a wrap doesn't
            // ease across the whole list.
            if (selected == items.size() - 1 || selected == 0) {
                scrollPos = scrollTarget;
            }
        }

        // Drag scrolling.
        if (GameCanvas.pointerDragging) {
            if (!dragging) {
                // The drag base is the scroll position at drag start, so moving the pointer up 30
                // pixels raises the target by 30.
                savedScroll = scrollPos;
                dragging = true;
            }
            scrollTarget = savedScroll + (GameCanvas.pointerDownY - GameCanvas.pointerY);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }

        // Pointer tap selection.
        if (GameCanvas.pointerReleased) {
            dragging = false;
            int dragDist = GameCanvas.pointerDownY - GameCanvas.pointerY;
            if (GameCanvas.isPointerIn(0, 20, GameCanvas.width,
                    GameCanvas.height - 60)
                    && Math.abs(dragDist) < 10) {
                // Taps map to 40-pixel rows measured from listTop. For example, lineHeight 20,
                // scrollTarget 80 and a pointer at 150 give (80+150-60)/40 = 4.
                int listTop = 20 + 2 * BaseScreen.lineHeight;
                int hitIndex = (scrollTarget + GameCanvas.pointerY
                    - listTop) / 40;
                // Tapping the already-selected row runs the center command, or the left one if
                // center is null, before the selection is updated and clamped.
                if (hitIndex == selected) {
                    if (centerCommand != null) {
                        centerCommand.action.execute();
                    } else if (leftCommand != null) {
                        leftCommand.action.execute();
                    }
                }
                selected = hitIndex;
                if (selected < 0) selected = 0;
                if (selected >= items.size()) selected = items.size() - 1;
            }
        }
    }

    /**
     * Halves slideOffset toward 0 on each tick, so 16 goes 8, 4, 2, 1, 0. A negative offset stops
     * at -1 under the arithmetic shift, so -1 is set to 0.
     */
    public final void tick() {
        if (slideOffset != 0) {
            slideOffset += -slideOffset >> 1;
        }
        if (slideOffset == -1) {
            slideOffset = 0;
        }
        animateScroll();
    }
}
