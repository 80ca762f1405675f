/*
 * Shows a scrollable list of player entries whose title, row layout and commands depend on mode.
 * Zero or negative modes are ranking categories, goNext and goPrev never page modes 2 and 3, and
 * mode 5 lists members of the entry open in LevelListScreen's detail screen. open or openTrade
 * install the items and the scroll limit; update turns keys, drags and taps into selection,
 * scrolling and page requests; reset eases scrollPos toward scrollTarget each frame. The action
 * classes read items and selected to act on the highlighted entry.
 */
package game2;

import java.util.Vector;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen2 extends BaseScreen {
    /**
     * Index into items of the highlighted row. The action classes read it, so it should stay
     * within 0..items.size()-1 while items is non-empty.
     */
    public int selected;
    /**
     * Page number sent with requests. goNext and goPrev send page plus or minus one, and
     * BackAction resends it unchanged; nothing in this class changes it.
     */
    public int page;
    /**
     * The scrollPos captured on the first drag frame; the drag distance is added to it.
     */
    private int lastDragPos = 0;
    private boolean dragging = false;
    /**
     * Holds the pointer's x at the start of a drag, compared on release to detect a sideways
     * swipe.
     */
    private int dragStartY;
    /**
     * Pixel height of one row, set by open: 40, or 70 in mode 5, where each row carries two extra
     * text lines.
     */
    private int rowHeight;
    public static ItemListScreen2 instance;
    public int mode;
    public Vector items;
    MenuItem cmdFirst;
    MenuItem cmdBack;
    MenuItem cmdInfo;
    MenuItem cmdUse;
    private MenuItem cmdAlt;
    MenuItem cmdTrade;
    /**
     * Set by page navigation and cleared by BackAction. While set, onShow resets selection and
     * scroll to the top.
     */
    boolean dirty;
    private String[] titles;
    public String playerName;
    /**
     * scrollPos is the offset actually drawn and scrollTarget is where it is heading. The input
     * code clamps the target to 0..maxScroll, the amount the content exceeds the visible area.
     */
    private int scrollPos;
    private int scrollTarget;
    private int scrollStep;
    private int maxScroll;
    
    static {
        Static.regClass(44);
        cinitclone();
    }
    
    /**
     * Each command is built once so open, openTrade and ShowMenuAction can reuse the same MenuItem
     * objects; every action keeps a reference to this screen.
     */
    public ItemListScreen2() {
    	this.mode = 0;
        this.titles = Strings.listTitles();
        this.cmdFirst = new MenuItem(Strings.enterNameLabel(), new EnterNameAction(this));
        this.cmdBack = new MenuItem(Strings.backLabel(), new BackAction(this));
        this.cmdInfo = new MenuItem(Strings.infoLabel(), new InfoAction(this));
        this.cmdUse = new MenuItem(Strings.useLabel(), new ActivateItemAction(this));
        this.cmdAlt = new MenuItem(Strings.inviteLabel(), new InviteAction(this));
        this.cmdTrade = new MenuItem(Strings.requestLabel(), new RequestAction(this));
    }
    
    /**
     * Requests the next page. Modes 2 and 3 send nothing but still set dirty; ranking requests
     * show no loading notice, the other branches do.
     */
    protected final void goNext() {
        this.dirty = true;
        if (this.mode == 2 || this.mode == 3) {
            return;
        }
        if (this.mode <= 0) {
        	// Ranking modes are zero or negative, so -mode is the category byte; mode -2 asks for
        	// category 2.
        	NetworkClient.getInstance().requestRanking((byte)(-this.mode), this.page + 1);
        }
        else if (this.mode == 5) {
        	NetworkClient.getInstance().requestMembers((byte)(this.page + 1), LevelListScreen.detailScreen.entry.id);
            ((GameCanvas)null).showLoading(Strings.loadingText());
        }
        else {
        	NetworkClient.getInstance().requestPage(this.page + 1);
            ((GameCanvas)null).showLoading(Strings.loadingText());
        }
    }
    
    /**
     * Mirror of goNext for the previous page; it also sends nothing while page is negative.
     */
    private void goPrev() {
        this.dirty = true;
        if (this.mode == 2 || this.mode == 3) {
            return;
        }
        if (this.page < 0) {
            return;
        }
        if (this.mode <= 0) {
        	NetworkClient.getInstance().requestRanking((byte)(-this.mode), this.page - 1);
        }
        else if (this.mode == 5) {
        	NetworkClient.getInstance().requestMembers((byte)(this.page - 1), LevelListScreen.detailScreen.entry.id);
            ((GameCanvas)null).showLoading(Strings.loadingText());
        }
        else {
        	NetworkClient.getInstance().requestPage(this.page - 1);
            ((GameCanvas)null).showLoading(Strings.loadingText());
        }
    }
    
    /**
     * Draws the backdrop, the scenery, and the BattleScreen2 background image tiled every 32
     * pixels at 62 pixels above the bottom. It then draws a header bar at y=25, one lineHeight
     * tall, whose text depends on mode.
     */
    public final void paint(final Graphics gg) {
        gg.setClip(0, 0, ((GameCanvas)null).width, ((GameCanvas)null).height);
        final ItemListScreen2 itemListScreen = this;
        Backdrop.fill(gg);
        Scenery.drawBackground(gg);
        for (int i = 0; i <= ((GameCanvas)null).width; i += 32) {
            gg.drawImage(BattleScreen2.background, i, ((GameCanvas)null).height - 62, 0);
        }
        gg.setColor(1407674);
        gg.fillRect(0, 25, ((GameCanvas)null).width, itemListScreen.lineHeight);
        if (itemListScreen.mode == 5) {
            String title = LevelListScreen.detailScreen.entry.name;
            TextRenderer.titleFont.draw(gg, Strings.detailTitle(), 10, 3, 0);
            // A long entry name is cut to its first wrapped line plus "..." so the title fits
            // between 10-pixel margins.
            if (TextRenderer.headerFont.getWidth(title) > ((GameCanvas)null).width - 20) {
                title = String.valueOf(TextRenderer.headerFont.wrap(title, ((GameCanvas)null).width - 20)[0]) + "...";
            }
            TextRenderer.headerFont.draw(gg, title, 10, 28, 0);
        }
        else {
            if (itemListScreen.mode > 0) {
                TextRenderer.titleFont.draw(gg, itemListScreen.titles[itemListScreen.mode], ((GameCanvas)null).width / 2, 3, 17);
                TextRenderer.headerFont.draw(gg, Strings.listHeader(), 10, 28, 0);
            }
            else {
                // Ranking titles come from menu row 7, indexed by -mode; the honor icon is added
                // only for the title equal to that fixed label.
                TextRenderer.titleFont.draw(gg, MainMenu.menuItems[7][-itemListScreen.mode], ((GameCanvas)null).width / 2, 3, 17);
                if (MainMenu.menuItems[7][-itemListScreen.mode].equals("DANH D\u1ef0")) {
                    gg.drawImage(BaseScreen.honorIcon, ((GameCanvas)null).width / 2 - 60, 4, 0);
                }
                TextRenderer.headerFont.draw(gg, Strings.listHeader(), 10, 28, 0);
                TextRenderer.headerFont.draw(gg, itemListScreen.playerName, ((GameCanvas)null).width - 10, 28, 1);
            }
        }
        // Mode 2 with no entries shows three explanatory lines; paintItems then draws no rows.
        if (itemListScreen.items.size() == 0 && itemListScreen.mode == 2) {
            TextRenderer.bodyFont.draw(gg, Strings.emptyLine1(), ((GameCanvas)null).halfWidth, 50, 2);
            TextRenderer.bodyFont.draw(gg, Strings.emptyLine2(), ((GameCanvas)null).halfWidth, 75, 2);
            TextRenderer.bodyFont.draw(gg, Strings.emptyLine3(), ((GameCanvas)null).halfWidth, 90, 2);
        }
        this.paintItems(gg);
        super.paint(gg);
    }
    
    /**
     * Moves the origin below the header bar and clips to the area above the softkey strip. It then
     * shifts up by scrollPos so that row i sits at y = i*rowHeight. A row's contents are drawn
     * only when the row overlaps the window given by the total translation, but the selected row's
     * highlight is filled whether visible or not.
     */
    private void paintItems(final Graphics gg) {
        gg.translate(0, this.lineHeight + 25);
        gg.setClip(0, 1, ((GameCanvas)null).width, ((GameCanvas)null).height - 25 - 21 - this.lineHeight);
        gg.translate(0, -this.scrollPos);
        PlayerState pst = null;
        byte indent = 0;
        int y = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            if (i == this.selected) {
                gg.setColor(16765440);
                gg.fillRect(0, y, ((GameCanvas)null).width, this.rowHeight);
            }
            if (i * this.rowHeight + this.rowHeight > -gg.getTranslateY() && i * this.rowHeight < -gg.getTranslateY() + ((GameCanvas)null).height) {
                pst = (PlayerState)this.items.elementAt(i);
                final String nm = pst.name;
                // Modes 2 and 5 indent the title 9 pixels to leave room for the online/offline
                // icon drawn at x=33.
                indent = (byte)((this.mode == 2 || this.mode == 5) ? 9 : 0);
                String n = String.valueOf(pst.rank) + "." + PlayerState.indexLabels[pst.index];
                if (pst.value != 0) {
                    // The suffix appears only for a nonzero value: value 3 with percent 10 gives "
                    // (3+10%)", and percent -5 gives " (3-5%)".
                    n = String.valueOf(n) + " (" + pst.value + ((pst.percent < 0) ? "" : "+") + pst.percent + "%)";
                }
                TextRenderer.bodyFont.draw(gg, n, indent + 30, y + 3, 0);
                if (pst.note != null && pst.note != "") {
                    TextRenderer.bodyFont.draw(gg, pst.note, ((GameCanvas)null).width - 5, y + 19, 1);
                }
                // An entry icon pushes the name right from x=30 to x=45.
                if (pst.icon != null) {
                    gg.drawImage(pst.icon, 30, y + 20, 0);
                    TextRenderer.bodyFont.draw(gg, nm, 45, y + 19, 0);
                }
                else {
                    TextRenderer.bodyFont.draw(gg, nm, 30, y + 19, 0);
                }
                // Mode 5 draws the sprite and value 5 pixels higher; the extra 30 pixels of row
                // height hold topLine and bottomLine below.
                Shooter.drawSprite(gg, pst.appearance, 0, 12, (this.mode == 5) ? (y + 30) : (y + 35), 2, pst.spriteVariant);
                BattleScreen2.drawValue(gg, pst.index, 22, (this.mode == 5) ? (y + 5) : (y + 10), 3);
                if (this.mode == 2 || this.mode == 5) {
                    gg.drawImage(BattleScreen2.rankIcons[pst.online ? 0 : 1], 33, y + 12, 3);
                }
                if (this.mode == 5) {
                    TextRenderer.bodyFont.draw(gg, pst.topLine, 5, y + 35, 0);
                    TextRenderer.bodyFont.draw(gg, pst.bottomLine, 5, y + 51, 0);
                    gg.drawImage(BaseScreen.honorIcon, ((GameCanvas)null).width - 5, y + 20, 24);
                    TextRenderer.bodyFont.draw(gg, String.valueOf(pst.honor), ((GameCanvas)null).width - 10, y + 40, 1);
                }
            }
            y += this.rowHeight;
        }
    }
    
    /**
     * Handles one frame of input. Each key flag is cleared once read so a press acts only once,
     * and only the first set flag among keys 8, 2, 4 and 6 is handled per frame.
     */
    public final void update() {
        super.update();
        boolean changedSelection = false;
        if (((GameCanvas)null).keys[8]) {
            ((GameCanvas)null).keys[8] = false;
            // Key 8 moves to the next row, wrapping from the last row to 0; key 2 moves back,
            // wrapping from 0 to the last row.
            ++this.selected;
            if (this.selected == this.items.size()) {
                this.selected = 0;
            }
            changedSelection = true;
        }
        else if (((GameCanvas)null).keys[2]) {
            ((GameCanvas)null).keys[2] = false;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }
            changedSelection = true;
        }
        else if (((GameCanvas)null).keys[4]) {
            ((GameCanvas)null).keys[4] = false;
            goPrev();
        }
        else if (((GameCanvas)null).keys[6]) {
            ((GameCanvas)null).keys[6] = false;
            goNext();
        }
        if (changedSelection) {
            // Places the selection about three lines above mid-screen. With rowHeight 40,
            // halfHeight 160 and lineHeight 20, row 5 gives 200 - 100 = 100, which is then clamped
            // to 0..maxScroll.
            this.scrollTarget = this.selected * this.rowHeight - (((GameCanvas)null).halfHeight - 3 * this.lineHeight);
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            // A wrap to the first or last row snaps scrollPos at once instead of easing across the
            // whole list.
            if (this.selected == this.items.size() - 1 || this.selected == 0) {
                this.scrollPos = this.scrollTarget;
            }
        }
        if (((GameCanvas)null).pointerDragged) {
            if (!this.dragging) {
                this.lastDragPos = this.scrollPos;
                this.dragging = true;
                this.dragStartY = ((GameCanvas)null).pointerX;
            }
            // Moving the pointer up scrolls down: a press at y=200 dragged to y=150 adds 50 to the
            // scroll captured at drag start.
            this.scrollTarget = this.lastDragPos + (((GameCanvas)null).pointerPressY - ((GameCanvas)null).pointerY);
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }
        if (((GameCanvas)null).pointerReleased) {
            final boolean wasDragging = this.dragging;
            this.dragging = false;
            // A drag released more than 50 px sideways from its start counts as a page swipe:
            // rightward goes next, leftward goes previous.
            if (wasDragging && Math.abs(((GameCanvas)null).pointerX - this.dragStartY) > 50) {
                if (((GameCanvas)null).pointerX > this.dragStartY) {
                    goNext();
                }
                else {
                    goPrev();
                }
            }
            else {
                // A release that moved less than 10 pixels vertically, inside the area above the
                // softkeys, counts as a tap.
                final int px = ((GameCanvas)null).pointerPressY - ((GameCanvas)null).pointerY;
                if (((GameCanvas)null).isPointerInside(0, 0, ((GameCanvas)null).width, ((GameCanvas)null).height - this.softkeyHeight) && Math.abs(px) < 10) {
                    final int abs = 2 * this.lineHeight;
                    // Maps the tap to a row, with the list top at 2*lineHeight. For example,
                    // scrollTarget 100, pointerY 90, lineHeight 20 and rowHeight 40 give
                    // (100+90-40)/40 = 3.
                    final int row = (this.scrollTarget + ((GameCanvas)null).pointerY - abs) / this.rowHeight;
                    // Tapping the row already highlighted performs the left command, or the centre
                    // one when there is no left command; tapping another row only selects it.
                    if (row == this.selected) {
                        if (this.leftCmd != null) {
                            this.leftCmd.action.perform();
                        }
                        else if (this.centerCmd != null) {
                            this.centerCmd.action.perform();
                        }
                    }
                    // The row is clamped into the item range, so a tap below the last row selects
                    // the last item.
                    this.selected = row;
                    if (this.selected < 0) {
                        this.selected = 0;
                    }
                    if (this.selected >= this.items.size()) {
                        this.selected = this.items.size() - 1;
                    }
                }
            }
        }
    }
    
    
    /**
     * Called each frame: advances the scenery layers and takes one easing step of the scroll.
     */
    public final void reset() {
        Scenery.updateLayers();
        this.updateScroll();
    }
    
    public final void updateScroll() {
        if (this.scrollPos != this.scrollTarget) {
            // Moves a quarter of the remaining distance, with the shift rounding toward negative
            // infinity; from 0 toward 100 the positions run 25, 43, 57.
            this.scrollStep = this.scrollTarget - this.scrollPos >> 2;
            this.scrollPos += this.scrollStep;
        }
    }
    
    /**
     * After a page change the list starts at the top, while a return through BackAction keeps its
     * place. Each show requests the resource of every listed entry.
     */
    public final void onShow(final BaseScreen prev) {
        if (this.dirty) {
            this.scrollTarget = 0;
            this.scrollPos = 0;
            this.selected = 0;
        }
        super.onShow(prev);
        for (int i = 0; i < this.items.size(); ++i) {
            final PlayerState pst = (PlayerState)this.items.elementAt(i);
            NetworkClient.getInstance().requestResource(pst.resourceId);
        }
    }
    
    /**
     * Installs a new item vector for category and resets the selection to 0, but leaves the scroll
     * position as it was.
     */
    public final void open(final int category, final Vector items) {
        this.mode = category;
        this.items = items;
        this.selected = 0;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        // Unless the screen has fixed commands, the left command is invite when shown over a
        // BattleScreen2 and request otherwise. Category 2 gets a Menu popup in the centre slot
        // instead of back.
        if (!this.hasFixedCommands()) {
            if (((GameCanvas)null).activeScreen instanceof BattleScreen2) {
                this.leftCmd = this.cmdAlt;
            }
            else {
                this.leftCmd = this.cmdTrade;
            }
            if (category == 2) {
                this.centerCmd = new MenuItem("Menu", new ShowMenuAction(this));
            }
            else {
                this.centerCmd = this.cmdBack;
            }
            this.rightCmd = new MenuItem(Strings.closeLabel(), new ListCloseAction(this));
        }
        this.rowHeight = 40 + ((category == 5) ? 30 : 0);
        // maxScroll is content height minus visible height, plus 10 pixels. Ten rows of 40 with
        // height 320, lineHeight 20 and softkeyHeight 21 give 400 - 259 + 10 = 151; a short list
        // clamps to 0.
        this.maxScroll = this.items.size() * this.rowHeight - (((GameCanvas)null).height - ((this.lineHeight << 1) + this.softkeyHeight)) + 10;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }
    
    /**
     * Shows the trade list as mode 3, using 57 pixels per entry in the scroll limit, and resets
     * selection and scroll. It always installs invite, back and a trade-specific close; rowHeight
     * is left at its last value from open.
     */
    public final void openTrade(final Vector items) {
        this.mode = 3;
        this.items = items;
        this.maxScroll = items.size() * 57 - (((GameCanvas)null).height - this.lineHeight * 3 - 7);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.selected = 0;
        this.scrollTarget = 0;
        this.scrollPos = 0;
        this.leftCmd = this.cmdAlt;
        this.centerCmd = this.cmdBack;
        this.rightCmd = new MenuItem(Strings.closeLabel(), new TradeCloseAction(this));
    }
    
    /**
     * Clears the canvas's active screen and re-lays out the screen this list was opened over, so
     * target.previous must be non-null.
     */
    static void closeAndRefresh(final ItemListScreen2 target) {
        ((GameCanvas)null).activeScreen = null;
        target.previous.onLayout();
    }
    
    public static void cinitclone() {
    }

    public static void clears() {
        ItemListScreen2.instance = null;
    }
}
