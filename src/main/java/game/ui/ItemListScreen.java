/*
 * Shows a vertically scrolling list of GameState rows whose title, row layout and commands depend
 * on mode: zero or below picks a ModeMenu tab, 2 and 5 add status icons, 5 lists rows for the
 * detail screen's item with taller rows, and setInvites sets 3. setItems or setInvites fills items
 * and computes maxScroll. handleInput moves selectedIndex and scrollTarget from keys, drags and
 * taps; refresh eases scrollOffset toward scrollTarget every frame; paint draws from these fields.
 * Paging asks the server for stage plus or minus one and sets dirty, so the next onEnter resets
 * the selection and scroll.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.ui.coreLG.GameCanvas;

// Scrollable list screen shared by several list modes.
public final class ItemListScreen extends BaseScreen {
    /**
     * The command buttons are built once in the constructor and reused by setItems, setInvites and
     * OpenMenuAction.
     */
    MenuItem menuUse;
    MenuItem menuInvite;
    private MenuItem menuRename;
    MenuItem menuTrade;
    MenuItem menuCancel;
    MenuItem menuClose;
    /**
     * Titles indexed by positive mode when the header is painted.
     */
    private String[] labels;
    /**
     * Drawn right-aligned in the header bar for tab modes only.
     */
    public String nameText;

    /**
     * Holds GameState rows. paint, handleInput and onEnter read it without a null check, so
     * setItems or setInvites must run first.
     */
    public Vector items;
    public int mode;
    public int selectedIndex;
    /**
     * Row height in pixels, set by setItems to 40, or to 70 in mode 5; setInvites does not change
     * it.
     */
    private int itemHeight;
    public static ItemListScreen instance;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public final void updateScroll() {
        if(this.scrollOffset != this.scrollTarget) {
            // The shift applies to the whole difference, so each call moves a quarter of the
            // remaining gap; for example, from 0 toward 100 the offset goes to 25, then 43, then
            // 57.
            this.scrollStep = this.scrollTarget - this.scrollOffset >> 2;
            this.scrollOffset += this.scrollStep;
        }
    }

    public ItemListScreen() {
        this.mode = 0;
        this.labels = Strings.tabTitles();
        this.menuInvite = new MenuItem(Strings.inviteLabel(), new InviteMenuAction(this));
        this.menuClose = new MenuItem(Strings.closeLabel(), new CloseAction2(this));
        this.menuCancel = new MenuItem(Strings.cancelLabel(), new OpenMenuAction2(this));
        this.menuUse = new MenuItem(Strings.useLabel(), new UseItemAction(this));
        // menuRename runs InviteAction and menuTrade runs RenameAction2; setItems and setInvites
        // place these on the left command.
        this.menuRename = new MenuItem(Strings.renameLabel(), new InviteAction(this));
        this.menuTrade = new MenuItem(Strings.tradeLabel(), new RenameAction2(this));
    }

    /**
     * Set by paging and cleared by CloseAction2; while it is true, onEnter resets the selection
     * and scroll to the top.
     */
    boolean dirty;

    /**
     * Requests page stage + 1 according to mode. Tab modes use requestModePage with index -mode,
     * mode 5 uses requestItemPage for the detail screen's item, and other modes use requestPage.
     * stage itself is not advanced here.
     */
    protected final void activateNext() {
        // dirty is set before the mode check, so modes 2 and 3, which do not page, still reset the
        // selection on the next onEnter.
        this.dirty = true;
        if(this.mode == 2 || this.mode == 3) {
            return;
        }

        if(this.mode <= 0) {
            NetSender.getInstance().requestModePage((byte)(-this.mode), this.stage + 1);
            return;
        }

        if(this.mode == 5) {
            NetSender.getInstance().requestItemPage((byte)(this.stage + 1), ItemScreen.detailScreen.detailItem.id);
            GameCanvas.showLoading(Strings.loadingText());
            return;
        } else {
            NetSender.getInstance().requestPage(this.stage + 1);
            GameCanvas.showLoading(Strings.loadingText());
            return;
        }
    }

    /**
     * Current page number, set from outside; paging requests the page on either side of it.
     */
    public int stage;
    /**
     * scrollOffset is the drawn offset, scrollTarget is where refresh eases it toward, and
     * scrollStep is the last eased step.
     */
    private int scrollOffset;
    private int scrollTarget;
    private int scrollStep;

    private void activatePrevious() {
        this.dirty = true;
        // Only a negative stage stops paging back, so from stage 0 page -1 is still requested.
        if(this.mode == 2 || this.mode == 3 || this.stage < 0) {
            return;
        }

        if(this.mode <= 0) {
            NetSender.getInstance().requestModePage((byte)(-this.mode), this.stage - 1);
            return;
        }

        if(this.mode == 5) {
            NetSender.getInstance().requestItemPage((byte)(this.stage - 1), ItemScreen.detailScreen.detailItem.id);
            GameCanvas.showLoading(Strings.loadingText());
            return;
        } else {
            NetSender.getInstance().requestPage(this.stage - 1);
            GameCanvas.showLoading(Strings.loadingText());
            return;
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        Graphics _g = g;
        Hud.paintBackground(g);

        ScrollBackground.paint(g);

        // Draw ground tiles
        for(int x = 0; x <= GameCanvas.width; x += 32) {
            // Ground tiles repeat every 32 px on a strip 62 px above the bottom; x runs up to
            // width inclusive, so the last tile covers any remainder.
            g.drawImage(BattleScreen2.groundTile, x, GameCanvas.height - 62, 0);
        }

        // Draw title bar background
        g.setColor(0x157ABA);
        g.fillRect(0, 25, GameCanvas.width, BaseScreen.lineHeight);

        if(mode != 5) {
            if(mode > 0) {
                // Tab-based title
                Fonts.title.drawString(g, labels[mode], GameCanvas.width / 2, 3, 17);
                Fonts.header.drawString(g, Strings.listHeader(), 10, 28, 0);
            } else {
                // Named tab (from menu)
                Fonts.title.drawString(g, ModeMenu.menuLabels[7][-mode], GameCanvas.width / 2, 3, 17);
                if(ModeMenu.menuLabels[7][-mode].equals("DANH D\u1ef0")) {
                    g.drawImage(BaseScreen.honorIcon, GameCanvas.width / 2 - 60, 4, 0);
                }

                Fonts.header.drawString(g, Strings.listHeader(), 10, 28, 0);
                Fonts.header.drawString(g, nameText, GameCanvas.width - 10, 28, 1);
            }
        } else {
            // Item detail mode - Draw title and truncated item name
            String itemName = ItemScreen.detailScreen.detailItem.name;

            Fonts.title.drawString(g, Strings.detailTitle(), 10, 3, 0);

            if(Fonts.header.getWidth(itemName) > GameCanvas.width - 20) {
                // A name wider than the screen minus 20 px keeps only the first piece split at
                // that width, followed by an ellipsis.
                itemName = Fonts.header.splitToWidth(itemName, GameCanvas.width - 20)[0] + "...";
            }

            Fonts.header.drawString(g, itemName, 10, 28, 0);
        }

        // Draw help text if mode 2 has no items
        if(this.items.size() == 0 && this.mode == 2) {
            Fonts.normal.drawString(g, Strings.emptyHintTop(), GameCanvas.halfWidth, 50, 2);
            Fonts.normal.drawString(g, Strings.emptyHintMiddle(), GameCanvas.halfWidth, 75, 2);
            Fonts.normal.drawString(g, Strings.emptyHintBottom(), GameCanvas.halfWidth, 90, 2);
        }

        // Draw the list
        this.paintItems(g);

        // Call super.paint to render MenuItem buttons
        super.paint(g);
    }

    /**
     * Draws every row in list space, highlights selectedIndex, and fills in text and icons only
     * for rows that overlap the visible band.
     */
    private void paintItems(Graphics g) {
        // Scrolling item list
        g.translate(0, BaseScreen.lineHeight + 25);
        // Moves the origin below the title bar, clips away the 25 px top, the title bar and 21 px
        // at the bottom, then shifts up by scrollOffset so row i sits at y = i * itemHeight.
        g.setClip(0, 1, GameCanvas.width, GameCanvas.height - 25 - 21 - BaseScreen.lineHeight);
        g.translate(0, -this.scrollOffset);

        int currentY = 0;

        for(int i = 0; i < this.items.size(); i++) {
            if(i == this.selectedIndex) {
                g.setColor(0xFFD200);  // Yellow/orange for selected item
                g.fillRect(0, currentY, GameCanvas.width, itemHeight);
            }

            // Only render visible items
            if(i * this.itemHeight + this.itemHeight > -g.getTranslateY()
                    && i * this.itemHeight < -g.getTranslateY() + GameCanvas.height) {
                GameState item = (GameState) this.items.elementAt(i);
                String name = item.name;
                byte labelOffset = (byte)((mode == 2 || mode == 5) ? 9 : 0);
                // The first line reads order.typeName, plus the level and bonus when level is
                // nonzero; for example, order 3, level 5 and expPercent 12 give 3.<type> (5+12%),
                // while a negative expPercent keeps its minus with no plus.
                StringBuffer stringbuffer = new StringBuffer(String.valueOf(item.order)).append(".").append(GameState.typeNames[item.type]);

                if(item.level != 0) {
                    stringbuffer.append(" (").append(item.level).append(item.expPercent < 0 ? "" : "+").append(item.expPercent).append("%)");
                }

                String bonusText = stringbuffer.toString();

                // Render item name and level/bonus text
                Fonts.normal.drawString(g, bonusText, labelOffset + 30, currentY + 3, 0);

                // Render subtitle if present
                if(item.subtitle != null && item.subtitle != "") {
                    Fonts.normal.drawString(g, item.subtitle, GameCanvas.width - 5, currentY + 19, 1);
                }

                // Draw item icon (using image if available)
                if(item.icon != null) {
                    g.drawImage(item.icon, 30, currentY + 20, 0);
                    Fonts.normal.drawString(g, name, 45, currentY + 19, 0);
                } else {
                    Fonts.normal.drawString(g, name, 30, currentY + 19, 0);
                }

                int weaponType = item.weapon;
                // Draw weapon icon
                Unit.drawGun(g, weaponType, 0, 12, currentY + (mode == 5 ? 30 : 35), 2, item.weaponSkin);

                BattleScreen2.drawNumber(g, item.type, 22, currentY + (mode == 5 ? 5 : 10), 3);

                // Draw status icon in modes 2 and 5
                if(mode == 2 || mode == 5) {
                    // heroIcons[0] marks an active entry and heroIcons[1] an inactive one.
                    g.drawImage(BattleScreen2.heroIcons[item.active ? 0 : 1], 33, currentY + 12, 3);
                }

                // Draw item detail info (mode 5)
                if(mode == 5) {
                    Fonts.normal.drawString(g, item.info, 5, currentY + 35, 0);
                    Fonts.normal.drawString(g, item.extraInfo, 5, currentY + 51, 0);

                    // Draw honor icon and value (right side)
                    g.drawImage(BaseScreen.honorIcon, GameCanvas.width - 5, currentY + 20, Graphics.RIGHT | Graphics.TOP);
                    Fonts.normal.drawString(g, String.valueOf(item.honor), GameCanvas.width - 10, currentY + 40, 1);
                }
            }

            // Advances by itemHeight for every row, drawn or not, so y stays equal to i *
            // itemHeight.
            currentY += this.itemHeight;
        }
    }

    private int dragStartScroll = 0;  // Scroll world offset saved when dragging begins
    private boolean dragging = false; // Is user currently dragging?
    /**
     * Records pointerX, not pointerY, when a drag starts; on release it is compared with pointerX
     * to detect a sideways swipe.
     */
    private int dragStartY;

    /**
     * Handles at most one key per call, checked in the order down, up, left, right, then the drag
     * and release. Each key flag is cleared when consumed, so it is not handled again on the next
     * frame.
     */
    public final void handleInput() {
        super.handleInput();
        boolean scrollChanged = false;

        // --- Keyboard navigation: DOWN / UP for selection ---
        if(GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            // Down wraps from the last row to 0, and up wraps from 0 to the last row.
            this.selectedIndex++;

            if(this.selectedIndex == this.items.size()) {
                selectedIndex = 0;
            }

            scrollChanged = true;
        } else if(GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            this.selectedIndex--;

            if(this.selectedIndex < 0) {
                selectedIndex = this.items.size() - 1;
            }

            scrollChanged = true;
        } else if(GameCanvas.keys[4]) {
            // Previous page/item
            GameCanvas.keys[4] = false;
            this.activatePrevious();
        } else if(GameCanvas.keys[6]) {
            // Next page/item
            GameCanvas.keys[6] = false;
            this.activateNext();
        }

        if(scrollChanged) {
            // Aims to keep the selection near mid-screen; for example, halfHeight 160, lineHeight
            // 20, itemHeight 40 and index 5 give 200 - 100 = 100, which is then clamped to the
            // range 0 to maxScroll.
            this.scrollTarget = this.selectedIndex * this.itemHeight
                    - (GameCanvas.halfHeight - 3 * BaseScreen.lineHeight);

            // Clamp scroll range
            if(this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }

            if(this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }

            // Snap when at limits
            if(this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }

        // --- Touch Drag Scroll ---
        if(GameCanvas.pointerDragged) {
            // Drag started
            if(!this.dragging) {
                this.dragStartScroll = this.scrollOffset;
                this.dragging = true;
                this.dragStartY = GameCanvas.pointerX;
            }

            // Move scroll by drag difference
            this.scrollTarget = this.dragStartScroll + (GameCanvas.pressY - GameCanvas.pointerY);

            // Clamp scroll range
            if(this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }

            if(this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }

        // --- Touch End: distinguish drag vs tap ---
        if(GameCanvas.pointerReleased) {
            // Drag finished
            boolean wasDragging = this.dragging;
            this.dragging = false;

            // Horizontal swipe detection (> 50px)
            if(wasDragging && Math.abs(GameCanvas.pointerX - this.dragStartY) > 50) {
                if(GameCanvas.pointerX > this.dragStartY) {
                    activateNext();  // swipe right
                    return;
                }

                activatePrevious(); // swipe left
                return;
            }

            int touchDelta = GameCanvas.pressY - GameCanvas.pointerY;
            // Only treat as tap when finger moved less than 10px
            if(GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - BaseScreen.commandBarHeight) && Math.abs(touchDelta) < 10) {
                // Maps the screen y to a row using scrollTarget and a list top of 2 * lineHeight;
                // for example, lineHeight 20, scrollTarget 80, pointerY 100 and itemHeight 40 give
                // (80 + 100 - 40) / 40 = 3.
                int tappedIndex = (this.scrollTarget + GameCanvas.pointerY - (BaseScreen.lineHeight << 1)) / this.itemHeight;
                // Tapping the selected item runs the primary command
                if(tappedIndex == this.selectedIndex) {
                    if(left != null) {
                        left.action.run();
                    } else if(center != null) {
                        center.action.run();
                    }
                }

                // Clamped to the range 0 to size - 1; for an empty list the second clamp leaves
                // -1.
                this.selectedIndex = tappedIndex;
                if(this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }

                if(this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
        }
    }

    private int maxScroll;

    /**
     * Per-frame step: advances the shared scrolling background, then eases scrollOffset through
     * updateScroll.
     */
    public final void refresh() {
        ScrollBackground.update();
        this.updateScroll();
    }

    /**
     * Resets the position only when paging marked the list dirty, then makes one requestResource
     * call for each row's resourceId.
     */
    public final void onEnter(BaseScreen fromScreen) {
        if(dirty) {
            this.scrollTarget = this.scrollOffset = this.selectedIndex = 0;
        }
        super.onEnter(fromScreen);
        for(int i = 0; i < this.items.size(); i++) {
            GameState item = (GameState) this.items.elementAt(i);
            // Request data for each entry on screen enter
            NetSender.getInstance().requestResource(item.resourceId);
        }
    }

    /**
     * Installs a list for a mode and resets the selection to 0, but keeps scrollOffset and
     * scrollTarget. Commands change only when isCommandLocked() is false: left depends on whether
     * the current screen is a BattleScreen2, and center opens OpenMenuAction in mode 2 and is
     * menuClose otherwise.
     */
    public final void setItems(int mode, Vector items) {
        this.mode = mode;
        this.items = items;
        this.selectedIndex = 0;

        if(this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        if(!isCommandLocked()) {
            if(GameCanvas.currentScreen instanceof BattleScreen2) {
                left = menuRename;
            } else {
                left = menuTrade;
            }

            if(mode == 2) {
                center = new MenuItem("Menu", new OpenMenuAction(this));
            } else {
                center = menuClose;
            }

            right = new MenuItem(Strings.optionsLabel(), new OpenMenuAction3(this));
        }

        // For example, 10 rows, itemHeight 40, height 320, lineHeight 20 and commandBarHeight 30
        // give 400 - (320 - 70) + 10 = 160; a list that fits gives a negative value, which is
        // clamped to 0.
        this.itemHeight = 40 + (mode == 5 ? 30 : 0);
        this.maxScroll = items.size() * this.itemHeight
                - (GameCanvas.height - ((BaseScreen.lineHeight << 1) + BaseScreen.commandBarHeight))
                + 10;

        if(this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /**
     * Switches to mode 3, counts rows as 57 px for maxScroll, resets the selection and scroll to
     * the top, and installs its commands without checking isCommandLocked; itemHeight is left
     * unchanged.
     */
    public final void setInvites(Vector invites) {
        this.mode = 3;
        this.items = invites;
        this.maxScroll = invites.size() * 57 - (GameCanvas.height - BaseScreen.lineHeight * 3 - 7);

        if(this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        this.selectedIndex = 0;
        this.scrollTarget = 0;
        this.scrollOffset = 0;
        left = menuRename;
        center = menuClose;
        right = new MenuItem(Strings.optionsLabel(), new OpenMenuAction4(this));
    }

    /**
     * Clears GameCanvas.currentScreen, then enters the screen recorded in previous.
     */
    static void closeAndRefresh(ItemListScreen screen) {
        GameCanvas.currentScreen = null;
        screen.previous.enter();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
