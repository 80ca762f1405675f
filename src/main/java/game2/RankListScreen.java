/*
 * Shows the joinable queue entries for one mode with a slide-in animation, keeping almost all list
 * state in statics. setRankList installs the entries and scroll limit, and onLayout restarts the
 * selection and slide-in. Each frame, update turns keys, drags and taps into selection and scroll
 * targets, reset eases the scroll and shrinks the slide offset, and paint draws the header and
 * rows. onConfirm and onCancel send join or cancel requests for modeLabel, and clears returns
 * every static to its empty state.
 */
package game2;

import java.util.Vector;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankListScreen extends BaseScreen {
    public byte modeLabel;
    public static RankListScreen instance;
    /**
     * A strip of 18x17 icon cells stacked vertically, picked by QueueItem.iconIndex.
     */
    private static Image rankIcons;
    private static Image checkIcon;
    public static String statusText;
    public static Vector rankList;
    /**
     * Horizontal slide-in offset in pixels: onLayout sets it to the canvas width and reset shrinks
     * it toward 0.
     */
    private int lastScrollStep;
    public static int selectedIndex;
    static boolean refreshing;
    public static int scrollTarget;
    public static int scrollPos;
    /**
     * A fixed-point accumulator with 4 fractional bits; only the remainder below 16 is kept
     * between steps.
     */
    private static int scrollVelocity;
    private static int scrollDelta;
    private static int maxScroll;
    /**
     * The list is drawn only while this is true; cinitclone sets it and clears resets it.
     */
    private static boolean panelVisible;
    private static Vector menuItems;
    private int dragStartScroll;
    private boolean isDragging;
    
    static {
        Static.regClass(46);
        cinitclone();
    }
    
    /**
     * Runs from the static initializer, and can run again after clears to restore the icon images
     * and show the panel.
     */
    public static void cinitclone() {
    	panelVisible = true;
        rankIcons = BattleScreen.modeImage;
        checkIcon = BattleScreen.lock2Image;
    }
    
    public final void updateScroll() {
        if (RankListScreen.scrollPos != RankListScreen.scrollTarget) {
            // Moves a quarter of the distance per call, carrying the fraction: target - pos is
            // scaled by 4, added to the accumulator, and its whole part (>> 4) applied. From 0
            // toward 10, the accumulator reaches 40, moves 2 and keeps 8; the next call gives 8 +
            // 32 = 40 and moves 2 again.
            RankListScreen.scrollDelta = RankListScreen.scrollTarget - RankListScreen.scrollPos << 2;
            RankListScreen.scrollVelocity += RankListScreen.scrollDelta;
            RankListScreen.scrollPos += RankListScreen.scrollVelocity >> 4;
            RankListScreen.scrollVelocity &= 0xF;
        }
    }

    
    public RankListScreen() {
        dragStartScroll = 0;
        isDragging = false;
        leftCmd = new MenuItem(Strings.selectLabel(), new QueueAdvanceAction(this));
        centerCmd = new MenuItem(Strings.backLabel(), new QueueBackAction(this));
        rightCmd = new MenuItem(Strings.closeLabel(), new QueueCloseAction(this));
    }
    
    public static void setStatus(final int code, final String msg) {
        if (msg != null && !msg.equals("")) {
            RankListScreen.statusText = String.valueOf(Strings.entryPrefix()) + ": " + msg;
        }
        else {
            RankListScreen.statusText = String.valueOf(Strings.entryPrefix()) + ": " + code;
        }
    }
    
    /**
     * Restarts the screen: the list is pushed one screen width to the right to slide in, the
     * selection returns to 0, and the scroll snaps to the clamped target for row 0. rankList must
     * already be set, since its size is read.
     */
    public final void onLayout() {
        super.onLayout();
        this.lastScrollStep = ((GameCanvas)null).width;
        RankListScreen.refreshing = true;
        RankListScreen.selectedIndex = 0;
        // For row 0 the centring formula reduces to -(halfHeight - 2*lineHeight), usually
        // negative, and is clamped to 0.
        RankListScreen.scrollTarget = 0 * this.lineHeight - (((GameCanvas)null).halfHeight - 2 * this.lineHeight);
        if (RankListScreen.scrollTarget > RankListScreen.maxScroll) {
            RankListScreen.scrollTarget = RankListScreen.maxScroll;
        }
        if (RankListScreen.scrollTarget < 0) {
            RankListScreen.scrollTarget = 0;
        }
        if (RankListScreen.selectedIndex == RankListScreen.rankList.size() - 1 || RankListScreen.selectedIndex == 0) {
            RankListScreen.scrollPos = RankListScreen.scrollTarget;
        }
    }
    
    /**
     * Halves the slide offset each frame by at least one pixel until it reaches 0; a width of 240
     * goes 120, 60, 30, 15, 8, 4, 2, 1, 0.
     */
    public final void reset() {
        Scenery.updateLayers();
        this.updateScroll();
        if (RankListScreen.refreshing && this.lastScrollStep > 0) {
            this.lastScrollStep -= Math.max(this.lastScrollStep / 2, 1);
        }
    }

    
    public final void paint(final Graphics gg) {
        final RankListScreen gameScreen = this;
        Backdrop.fill(gg);
        Scenery.drawBackground(gg);
        for (int i = 0; i <= ((GameCanvas)null).width; i += 32) {
            gg.drawImage(BattleScreen2.background, i, ((GameCanvas)null).height - 62, 0);
        }
        gg.setClip(0, 0, ((GameCanvas)null).width, ((GameCanvas)null).height);
        menuItems.elementAt(MenuScreen.instance.selected);
        TextRenderer.titleFont.draw(gg, String.valueOf(Strings.queueTitle()) + " " + gameScreen.modeLabel, 10, 3, 0);
        gg.setColor(2378093);
        gg.fillRect(0, 25, ((GameCanvas)null).width, gameScreen.lineHeight);
        TextRenderer.headerFont.draw(gg, Strings.queueHeader(), 10, 28, 0);
        if (RankListScreen.panelVisible) {
            drawList(gameScreen.lastScrollStep, gg);
        }
        super.paint(gg);
    }
    
    /**
     * Rows are h pixels tall: 40 in touch layout, lineHeight otherwise. After moving below the
     * header and up by scrollPos, rows outside scrollPos - h .. scrollPos + height are skipped.
     * offsetX is added to every x so the list slides in from the right.
     */
    private static void drawList(final int offsetX, final Graphics gg) {
        final int h = ((GameCanvas)null).touchLayout ? 40 : BaseScreen.lineHeight;
        gg.translate(offsetX, h + (((GameCanvas)null).touchLayout ? 14 : 25));
        gg.setClip(offsetX, 0 + (((GameCanvas)null).touchLayout ? -10 : 1), ((GameCanvas)null).width, ((GameCanvas)null).height);
        gg.translate(offsetX, 0 - RankListScreen.scrollPos);
        int y = 0 - h;
        for (int i = 0; i < RankListScreen.rankList.size(); ++i) {
            y += h;
            if (y < RankListScreen.scrollPos - h) {
                continue;
            }
            if (y > RankListScreen.scrollPos + ((GameCanvas)null).height) {
                continue;
            }
            if (i == RankListScreen.selectedIndex) {
                gg.setColor(16767817);
                gg.fillRect(offsetX, y - (((GameCanvas)null).touchLayout ? 10 : 0), ((GameCanvas)null).width, h);
            }
            final QueueItem q = (QueueItem)RankListScreen.rankList.elementAt(i);
            // An entry with a nonempty title shows that title; otherwise it shows the prefix text
            // and the entry number.
            String label = String.valueOf(Strings.entryPrefix()) + " " + q.number;
            if (!q.title.equals("")) {
                label = q.title;
            }
            // Picks the icon cell iconIndex*17 pixels down the strip; index 2 uses the 17-pixel
            // row starting at y=34.
            gg.drawRegion(RankListScreen.rankIcons, 0, q.iconIndex * 17, 18, 17, 0, offsetX + 8, y + 1, 0);
            TextRenderer.bodyFont.draw(gg, label, offsetX + 30, y + 2, 0);
            // Right-aligned text: playerCount/capacity at the edge, and the amount with its unit
            // 30 pixels in. For locked entries the check icon goes 5 pixels left of that amount
            // text.
            TextRenderer.bodyFont.draw(gg, q.playerCount + "/" + q.capacity, offsetX + ((GameCanvas)null).width - 3, y + 2, 1);
            TextRenderer.bodyFont.draw(gg, new StringBuilder().append(q.amount).append(Strings.unitSuffix()).toString(), offsetX + ((GameCanvas)null).width - 30, y + 2, 1);
            if (((QueueItem)RankListScreen.rankList.elementAt(i)).locked) {
                gg.drawImage(RankListScreen.checkIcon, offsetX + ((GameCanvas)null).width - 30 - TextRenderer.bodyFont.getWidth(new StringBuilder().append(q.amount).append(Strings.unitSuffix()).toString()) - 5, y + 1, 24);
            }
        }
        // Undoes all translation so that super.paint draws the softkeys from the screen origin.
        gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
    }
    
    /**
     * Does nothing while the list is missing or empty, which keeps the selection and tap clamping
     * off an empty range.
     */
    public final void update() {
        super.update();
        if (RankListScreen.rankList == null) {
            return;
        }
        if (RankListScreen.rankList.size() == 0) {
            return;
        }
        boolean changedSelection = false;
        if (((GameCanvas)null).keys[8]) {
            ((GameCanvas)null).keys[8] = false;
            if (++RankListScreen.selectedIndex >= RankListScreen.rankList.size()) {
                RankListScreen.selectedIndex = 0;
            }
            changedSelection = true;
        }
        else if (((GameCanvas)null).keys[2]) {
            ((GameCanvas)null).keys[2] = false;
            if (--RankListScreen.selectedIndex < 0) {
                RankListScreen.selectedIndex = RankListScreen.rankList.size() - 1;
            }
            changedSelection = true;
        }
        if (((GameCanvas)null).pointerDragged) {
            if (!this.isDragging) {
                this.dragStartScroll = RankListScreen.scrollPos;
                this.isDragging = true;
            }
            // A drag scrolls by how far the pointer has moved up from its press point, added to
            // the scroll captured on the first drag frame.
            RankListScreen.scrollTarget = this.dragStartScroll + (((GameCanvas)null).pointerPressY - ((GameCanvas)null).pointerY);
            if (RankListScreen.scrollTarget < 0) {
                RankListScreen.scrollTarget = 0;
            }
            if (RankListScreen.scrollTarget > RankListScreen.maxScroll) {
                RankListScreen.scrollTarget = RankListScreen.maxScroll;
            }
        }
        final int h = ((GameCanvas)null).touchLayout ? 40 : BaseScreen.lineHeight;
        if (((GameCanvas)null).pointerReleased) {
            this.isDragging = false;
            // A release within 10 vertical pixels of the press counts as a tap. Taps do not set
            // changedSelection, so they do not recentre the list.
            final int px = ((GameCanvas)null).pointerPressY - ((GameCanvas)null).pointerY;
            if (Math.abs(px) < 10) {
                final int abs = 25 + this.lineHeight;
                // Maps the tap to a row. With h 40, lineHeight 20, scrollTarget 0 and pointerY
                // 130, offset = 130 - 45 = 85, which is row 2; taps above the list give -1, which
                // is clamped to 0.
                final int offset = RankListScreen.scrollTarget + ((GameCanvas)null).pointerY - abs;
                final int row = offset < 0 ? -1 : offset / h;
                // Tapping the highlighted row performs the left command, or the centre one when
                // there is no left command.
                if (row == RankListScreen.selectedIndex) {
                    if (this.leftCmd != null) {
                        this.leftCmd.action.perform();
                    }
                    else if (this.centerCmd != null) {
                        this.centerCmd.action.perform();
                    }
                }
                RankListScreen.selectedIndex = row;
                if (RankListScreen.selectedIndex < 0) {
                    RankListScreen.selectedIndex = 0;
                }
                if (RankListScreen.selectedIndex >= RankListScreen.rankList.size()) {
                    RankListScreen.selectedIndex = RankListScreen.rankList.size() - 1;
                }
            }
        }
        if (changedSelection) {
            // Places the selection two rows above mid-screen and clamps to 0..maxScroll. The first
            // and last rows snap at once, so a wrap does not ease across the whole list.
            RankListScreen.scrollTarget = RankListScreen.selectedIndex * h - (((GameCanvas)null).halfHeight - (h << 1));
            if (RankListScreen.scrollTarget > RankListScreen.maxScroll) {
                RankListScreen.scrollTarget = RankListScreen.maxScroll;
            }
            if (RankListScreen.scrollTarget < 0) {
                RankListScreen.scrollTarget = 0;
            }
            if (RankListScreen.selectedIndex == RankListScreen.rankList.size() - 1 || RankListScreen.selectedIndex == 0) {
                RankListScreen.scrollPos = RankListScreen.scrollTarget;
            }
        }
    }
    
    /**
     * Also captures the menu screen's item vector, which paint reads. maxScroll is the list height
     * minus the visible area below the header and above the softkeys, four lines plus 5 pixels in
     * touch layout; it is not clamped here and is negative for a short list.
     */
    public static void setRankList(final Vector data) {
        RankListScreen.menuItems = MenuScreen.instance.items;
        RankListScreen.rankList = data;
        final int h = ((GameCanvas)null).touchLayout ? 40 : BaseScreen.lineHeight;
        final byte extra = (byte)(((GameCanvas)null).touchLayout ? 5 : 0);
        RankListScreen.maxScroll = RankListScreen.rankList.size() * h - (((GameCanvas)null).height - (BaseScreen.lineHeight << 2) - extra);
    }
    
    /**
     * Shows a waiting notice and sends a join request for modeLabel.
     */
    static void onConfirm(final RankListScreen gameScreen) {
        ((GameCanvas)null).showWaiting(Strings.waitText());
        NetworkClient.getInstance().requestJoin(gameScreen.modeLabel);
    }
    
    /**
     * Sends a cancel for the join request, then shows a loading notice.
     */
    static void onCancel(final RankListScreen gameScreen) {
        NetworkClient.getInstance().cancelJoin();
        ((GameCanvas)null).showLoading(Strings.waitText());
    }

    
    /**
     * Resets every static field. Because panelVisible becomes false, the list stays hidden until
     * cinitclone runs again.
     */
    public static void clears() {
        RankListScreen.instance = null;
        RankListScreen.rankIcons = null;
        RankListScreen.checkIcon = null;
        RankListScreen.statusText = null;
        RankListScreen.rankList = null;
        RankListScreen.selectedIndex = 0;
        RankListScreen.scrollTarget = 0;
        RankListScreen.scrollPos = 0;
        RankListScreen.scrollVelocity = 0;
        RankListScreen.scrollDelta = 0;
        RankListScreen.maxScroll = 0;
        RankListScreen.refreshing = false;
        RankListScreen.panelVisible = false;
        RankListScreen.menuItems = null;
    }
}
