/*
 * Shows a list of RankEntry rows that slides in from the right on enter and scrolls with keys or
 * touch drags; the left command sends targetId to the server through confirmSelection. setItems
 * must run first, because it stores the list and computes scrollLimit, which bounds maxScroll.
 * maxScroll is the scroll destination that input sets and updateScroll eases scrollOffset toward,
 * and paintList draws from scrollOffset. Most state is static, so all instances share it and
 * clears wipes it.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.coreLG.GameCanvas;

// Displays a list of entries and submits the selected target to the server.
public final class RankListScreen extends BaseScreen {
    /**
     * Set in cinitclone from BattleScreen images; itemIcon is a vertical strip of 18x17 cells, and
     * each entry's iconRow picks its cell.
     */
    private static Image itemIcon;
    private static Image bonusIcon;
    public static String message;
    public static int selected;
    public static RankListScreen instance;
    public static Vector items;
    public static int maxScroll;
    public static int scrollOffset;
    /**
     * Fixed-point accumulator for updateScroll with 4 fractional bits; only the remainder below 16
     * carries over between frames.
     */
    private static int scrollVelocity;
    private static int scrollDelta;
    private static int scrollLimit;
    /**
     * Shown in the title and sent by confirmSelection; it is set from outside.
     */
    public byte targetId;
    /**
     * Horizontal offset of the list; it starts at the screen width on enter and shrinks toward 0
     * in refresh.
     */
    private int slideOffset;
    static boolean showMessage;
    /**
     * Set true by cinitclone and false by clears; paint draws the list only while it is true.
     */
    private static boolean listVisible;
    /**
     * Captured from MenuScreen2.instance.items by setItems and read by paint at MenuScreen2's
     * selected index.
     */
    private static Vector listSource;
    /**
     * scrollOffset at the moment the current drag began; the drag moves maxScroll relative to it.
     */
    private int pressStartScroll = 0;  // Scroll position when press begins
    private boolean dragging = false;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public static void cinitclone()
    {
        listVisible = true;
        itemIcon = BattleScreen.modeImage;
        bonusIcon = BattleScreen.lock2Image;
    }

    /**
     * Eases in sixteenths: the gap times 4 is added to the accumulator, and the accumulator
     * divided by 16 moves the offset. For example, a gap of 40 moves 10 px, and a gap of 2 adds 8
     * per frame, so it moves 1 px every second frame.
     */
    public final void updateScroll() {
        if(scrollOffset != maxScroll) {
            scrollDelta = maxScroll - scrollOffset << 2;
            scrollVelocity += scrollDelta;
            scrollOffset += scrollVelocity >> 4;
            scrollVelocity &= 0xf;
        }
    }

    public RankListScreen() {
        // Left sends the selection to the server; center and right use RankCloseAction and
        // RankOptionsAction.
        left = new MenuItem(Strings.selectLabel(), new RankConfirmAction(this));
        center = new MenuItem(Strings.closeLabel(), new RankCloseAction(this));
        right = new MenuItem(Strings.optionsLabel(), new RankOptionsAction(this));
    }

    /**
     * Uses the name after the prefix, or the rank number when the name is null or empty.
     */
    public static void setMessage(int rank, String name) {
        if(name != null && !name.equals("")) {
            message = Strings.entryPrefix() + ": " + name;
            return;
        } else {
            message = Strings.entryPrefix() + ": " + rank;
            return;
        }
    }

    /**
     * Starts the slide from the right edge and selects row 0. maxScroll is computed for row 0 and
     * clamped to the range 0 to scrollLimit, and because selected is 0, scrollOffset snaps to it
     * at once. The snap test reads items, so setItems must have run.
     */
    public final void enter() {
        super.enter();
        this.slideOffset = GameCanvas.width;
        showMessage = true;
        selected = 0;
        maxScroll = 0 * BaseScreen.lineHeight - (GameCanvas.halfHeight - 2 * BaseScreen.lineHeight);
        if(maxScroll > scrollLimit) {
            maxScroll = scrollLimit;
        }
        if(maxScroll < 0) {
            maxScroll = 0;
        }
        if(selected == items.size() - 1 || selected == 0) {
            scrollOffset = maxScroll;
        }
    }

    public final void refresh() {
        ScrollBackground.update();
        updateScroll();
        if(showMessage && this.slideOffset > 0) {
            // Halves the remaining slide each frame, with at least 1 px; for example, 240 becomes
            // 120, 60, 30, 15, 8, 4, 2, 1, 0.
            this.slideOffset -= Math.max(this.slideOffset / 2, 1);
        }
    }

    public final void paint(Graphics g) {
        Graphics _g = g;
        Hud.paintBackground(g);
        ScrollBackground.paint(g);

        // Draw ground tiles
        for(int x = 0; x <= GameCanvas.width; x += 32) {
            g.drawImage(BattleScreen2.groundTile, x, GameCanvas.height - 62, 0);
        }

        // Set clip - origin at (0, 0)
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        listSource.elementAt(MenuScreen2.instance.selected);

        Fonts.title.drawString(g, Strings.titlePrefix() + " " + this.targetId, 10, 3, 0);

        // Draw title bar background
        g.setColor(0x24496D);  // Dark blue
        g.fillRect(0, 25, GameCanvas.width, BaseScreen.lineHeight);

        Fonts.header.drawString(g, Strings.rankHeader(), 10, 28, 0);

        if(listVisible) {
            RankListScreen.paintList(this.slideOffset, g);
        }

        super.paint(g);
    }

    /**
     * Draws each row that lies between scrollOffset - rowHeight and scrollOffset + height, shifted
     * right by xOffset while the list slides in. The translation is reset at the end so
     * super.paint draws at the origin.
     */
    private static void paintList(int xOffset, Graphics g) {
        int rowHeight = GameCanvas.touchScreen ? 40 : BaseScreen.lineHeight;
        int labelCurY = GameCanvas.touchScreen ? 14 : 25;
        g.translate(xOffset, rowHeight + labelCurY);
        g.setClip(xOffset, 0 + (GameCanvas.touchScreen ? -10 : 1), GameCanvas.width, GameCanvas.height);
        g.translate(xOffset, 0 - scrollOffset);
        // Starts one row above 0 because the loop adds rowHeight first, so row i sits at i *
        // rowHeight.
        int currentY = 0 - rowHeight;

        for(int i = 0; i < items.size(); i++) {
            currentY += rowHeight;

            // Only render visible items
            if(currentY >= scrollOffset - rowHeight && currentY <= scrollOffset + GameCanvas.height) {
                if(i == selected) {
                    g.setColor(0xFFDB49);  // Yellow for selected item
                    // On touch screens the highlight starts 10 px above the row's text.
                    g.fillRect(xOffset, currentY - (GameCanvas.touchScreen ? 10 : 0), GameCanvas.width, rowHeight);
                }

                RankEntry entry = (RankEntry)items.elementAt(i);
                // The prefix and the entry's index are shown unless the entry has a non-empty
                // title.
                String displayName = Strings.entryPrefix() + " " + entry.index;

                if(!entry.title.equals("")) {
                    displayName = entry.title;
                }

                // Picks the cell at iconRow in the icon strip, 17 px per row.
                g.drawRegion(itemIcon, 0, entry.iconRow * 17, 18, 17, 0, xOffset + 8, currentY + 1, 0);
                Fonts.normal.drawString(g, displayName, xOffset + 30, currentY + 2, 0);

                Fonts.normal.drawString(g, entry.current + "/" + entry.total, xOffset + GameCanvas.width - 3, currentY + 2, 1);

                Fonts.normal.drawString(g, entry.score + Strings.rankSuffix(), xOffset + GameCanvas.width - 30, currentY + 2, 1);
                if(((RankEntry)RankListScreen.items.elementAt(i)).hasBonus) {
                    g.drawImage(RankListScreen.bonusIcon, xOffset + GameCanvas.width - 30 - Fonts.normal.getWidth(entry.score + Strings.rankSuffix()) - 5, currentY + 1, 24);
                }
            }
        }

        // Reset translation
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Does nothing when the list is missing or empty. Otherwise up and down wrap the selection, a
     * drag moves maxScroll with the finger, a short release selects the tapped row, and key moves
     * re-center the destination.
     */
    public final void handleInput() {
        super.handleInput();
        if(RankListScreen.items == null) {
            return;
        }

        if(RankListScreen.items.size() == 0) {
            return;
        }

        boolean scrollChanged = false;

        // --- Keyboard navigation: ↓ / ↑ ---
        if(GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            selected++;

            if(selected >= RankListScreen.items.size()) {
                selected = 0;
            }

            scrollChanged = true;
        } else if(GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            selected--;
            if(selected < 0) {
                selected = RankListScreen.items.size() - 1;
            }
            scrollChanged = true;
        }

        // --- Touch drag handling ---
        if(GameCanvas.pointerDragged) {
            if(!this.dragging) {
                // When drag begins record baseline values
                this.pressStartScroll = scrollOffset;
                this.dragging = true;
            }
            
            // Update scroll during drag
            RankListScreen.maxScroll = this.pressStartScroll + (GameCanvas.pressY - GameCanvas.pointerY);
            // Clamp scroll range
            if(RankListScreen.maxScroll > scrollLimit) {
                RankListScreen.maxScroll = scrollLimit;
            }
            
            if(RankListScreen.maxScroll < 0) {
                RankListScreen.maxScroll = 0;
            }
        }

        // Same row height as paintList, so taps map onto the drawn rows.
        int rowHeight = GameCanvas.touchScreen ? 40 : BaseScreen.lineHeight;

        // --- Touch tap selection ---
        if(GameCanvas.pointerReleased) {
            // Drag finished
            this.dragging = false;
            int touchDelta = GameCanvas.pressY - GameCanvas.pointerY;
            if(Math.abs(touchDelta) < 10) {
                // Tap gesture
                int tappedIndex = (RankListScreen.maxScroll + GameCanvas.pointerY - (25 + BaseScreen.lineHeight)) / rowHeight;
                // Tapping the selected row runs the primary command
                if(tappedIndex == selected) {
                    if(left != null) {
                        left.action.run();
                    } else if(center != null) {
                        center.action.run();
                    }
                }
                selected = tappedIndex;
                if(tappedIndex < 0) {
                    selected = 0;
                }
                if(selected >= RankListScreen.items.size()) {
                    selected = RankListScreen.items.size() - 1;
                }
            }
        }

        // --- Apply scroll ---
        if(scrollChanged) {
            // For example, selected 6, rowHeight 40 and halfHeight 160 give 240 - (160 - 80) =
            // 160.
            RankListScreen.maxScroll = selected * rowHeight - (GameCanvas.halfHeight - (rowHeight << 1));
            if(maxScroll > scrollLimit) {
                maxScroll = scrollLimit;
            }
            if(maxScroll < 0) {
                maxScroll = 0;
            }

            // At either end scrollOffset jumps straight to the destination, so a wrap is not
            // animated.
            if(selected == RankListScreen.items.size() - 1 || selected == 0) {
                scrollOffset = maxScroll;
            }
        }
    }

    /**
     * scrollLimit is the rows times rowHeight, minus the screen height less 4 * lineHeight and a 5
     * px touch margin. For example, 10 touch rows, height 320 and lineHeight 20 give 400 - 235 =
     * 165. A short list gives a negative limit; the clamps apply the upper bound first and 0 last,
     * so maxScroll ends at 0.
     */
    public static void setItems(Vector items) {
        listSource = MenuScreen2.instance.items;
        RankListScreen.items = items;

        int rowHeight = GameCanvas.touchScreen ? 40 : BaseScreen.lineHeight;
        int bottomMargin = GameCanvas.touchScreen ? 5 : 0;
        scrollLimit = RankListScreen.items.size() * rowHeight - (GameCanvas.height - (BaseScreen.lineHeight << 2) - (byte)bottomMargin);
    }

    /**
     * Shows the waiting text as a progress dialog, then sends targetId.
     */
    static void confirmSelection(RankListScreen screen) {
        GameCanvas.showProgress(Strings.waitingText());
        NetSender.getInstance().selectTarget(screen.targetId);
    }

    static void cancelSelection(RankListScreen screen) {
        NetSender.getInstance().cancelTarget();
        GameCanvas.showLoading(Strings.waitingText());
    }

    /**
     * Resets every static field, including the icons and listVisible; calling cinitclone sets
     * those three again.
     */
    public static void clears()
    {
        RankListScreen.instance = null;
        RankListScreen.itemIcon = null;
        RankListScreen.bonusIcon = null;
        RankListScreen.message = null;
        RankListScreen.items = null;
        RankListScreen.selected = 0;
        RankListScreen.maxScroll = 0;
        RankListScreen.scrollOffset = 0;
        RankListScreen.scrollVelocity = 0;
        RankListScreen.scrollDelta = 0;
        RankListScreen.scrollLimit = 0;
        RankListScreen.showMessage = false;
        RankListScreen.listVisible = false;
        RankListScreen.listSource = null;
    }

}
