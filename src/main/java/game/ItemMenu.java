/*
 * Shows a paged, scrolled list of PlayerData rows loaded by setItems or setSubItems, which also
 * choose the row height, scroll limit and soft commands. show can put the selection and scroll
 * back at the top, and it asks for a sync of every row. update eases the drawn offset toward the
 * target. handleInput turns keys, drags, taps and horizontal swipes into selection, scrolling or
 * page requests. The command actions read mode, items, selectedIndex and pageIndex from this
 * object.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.coreLG.GameCanvas;

/**
 * Paged list of PlayerData rows. The value of mode picks the header, the row layout and which
 * network request a page change sends. Mode 0 and below index GameMenu.subMenus[7] by -mode, and
 * positive modes index labels.
 */
public final class ItemMenu extends Screen {

    public static ItemMenu instance;
    public int mode;
    public Vector items;
    public int selectedIndex;
    /**
     * Page number sent back, plus or minus one, in page requests. This class never changes it.
     */
    public int pageIndex;
    /**
     * scrollOffset is the drawn vertical offset and eases toward scrollTarget on each update.
     * Input always clamps scrollTarget into 0..maxScroll.
     */
    private int scrollTarget;
    private int scrollOffset;
    private int scrollDelta;
    /**
     * Largest scroll offset, worked out by setItems or setSubItems and never left below 0.
     */
    private int maxScroll;
    MenuItem infoButton;
    MenuItem useButton;
    MenuItem backButton;
    MenuItem closeButton;
    private MenuItem inviteButton;
    MenuItem inviteInputButton;
    private String[] labels;
    private int rowHeight;
    /**
     * Set by every page request and cleared by BackCommand. When it is set, show moves the
     * selection and scroll back to the top.
     */
    boolean needsReset;
    public String subtitle;
    /**
     * Drag state: the scroll offset and pointer x captured on the first dragging frame, held until
     * the pointer is released.
     */
    private int dragStartOffset;
    private boolean dragging;
    private int dragStartX;

    public final void updateScroll() {
        if (scrollOffset != scrollTarget) {
            // Subtraction binds tighter than the shift, so each update moves a quarter of the gap.
            // A gap of 100 moves 25, then 18 of the 75 left.
            scrollDelta = scrollTarget - scrollOffset >> 2;
            scrollOffset += scrollDelta;
        }
    }

    public ItemMenu() {
        mode = 0;
        labels = Strings.getOptionLabels();
        dragStartOffset = 0;
        dragging = false;
        infoButton = new MenuItem(Strings.getSelectLabel(), new InfoCommand(this));
        backButton = new MenuItem(Strings.getBackLabel(), new BackCommand(this));
        closeButton = new MenuItem(Strings.getCloseLabel(), new CloseCommand(this));
        useButton = new MenuItem(Strings.getUseItemLabel(), new UseItemCommand(this));
        inviteButton = new MenuItem(Strings.getInviteLabel(), new InviteCommand(this));
        inviteInputButton = new MenuItem(Strings.getInviteInputLabel(), new InviteInputCommand(this));
    }

    /**
     * Asks for the page after pageIndex, using the request that fits the mode. Modes 2 and 3 have
     * no paging and only set needsReset. Mode 0 and below send -mode as the category byte. Mode 5
     * sends the page as a byte along with the detail item's id.
     */
    protected final void nextPage() {
        needsReset = true;
        if (mode == 2 || mode == 3) {
            return;
        }
        if (mode <= 0) {
            Network.getInstance().sendSelect((byte) -mode, pageIndex + 1);
            return;
        }
        if (mode == 5) {
            Network.getInstance().sendPick((byte) (pageIndex + 1), ItemListScreen4.altInstance.detailItem.id);
            GameCanvas.showMessage(Strings.getLoadingText());
            return;
        } else {
            Network.getInstance().sendIndex(pageIndex + 1);
            GameCanvas.showMessage(Strings.getLoadingText());
            return;
        }
    }

    /**
     * Mirror of nextPage for the previous page. Only a pageIndex of zero or below stops the request.
     */
    private void prevPage() {
        needsReset = true;
        if (mode == 2 || mode == 3) {
            return;
        }
        if (pageIndex <= 0) {
            return;
        }
        if (mode <= 0) {
            Network.getInstance().sendSelect((byte) -mode, pageIndex - 1);
            return;
        }
        if (mode == 5) {
            Network.getInstance().sendPick((byte) (pageIndex - 1), ItemListScreen4.altInstance.detailItem.id);
            GameCanvas.showMessage(Strings.getLoadingText());
            return;
        } else {
            Network.getInstance().sendIndex(pageIndex - 1);
            GameCanvas.showMessage(Strings.getLoadingText());
            return;
        }
    }

    public final void paint(Graphics g) {
        // The clip is reset to the full screen first because paintList narrows it.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Sprites.drawBackground(g);
        TitleScreen.render(g);
        for (int i = 0; i <= GameCanvas.width; i += 32) {
            g.drawImage(BattleScreen2.groundTile, i, GameCanvas.height - 62, 0);
        }
        g.setColor(0x157aba);
        g.fillRect(0, 25, GameCanvas.width, Screen.lineHeight);
        if (mode != 5) {
            if (mode > 0) {
                Fonts.titleFont.drawString(g, labels[mode], GameCanvas.width / 2, 3, 17);
                Fonts.bodyFont.drawString(g, Strings.getHeaderText(), 10, 28, 0);
            } else {
                Fonts.titleFont.drawString(g, GameMenu.subMenus[7][-mode], GameCanvas.width / 2, 3, 17);
                // One particular heading also gets the arrow image drawn to its left.
                if (GameMenu.subMenus[7][-mode].equals("DANH D\u1ef0")) {
                    g.drawImage(Screen.arrowImage, GameCanvas.width / 2 - 60, 4, 0);
                }
                Fonts.bodyFont.drawString(g, Strings.getHeaderText(), 10, 28, 0);
                Fonts.bodyFont.drawString(g, subtitle, GameCanvas.width - 10, 28, 1);
            }
        } else {
            String itemName = ItemListScreen4.altInstance.detailItem.name;
            Fonts.titleFont.drawString(g, Strings.getTitle(), 10, 3, 0);
            // A detail item name wider than the screen minus 20 is cut to its first wrapped line
            // plus "...".
            if (Fonts.bodyFont.getWidth(itemName) > GameCanvas.width - 20) {
                itemName = String.valueOf(Fonts.bodyFont.wrap(itemName, GameCanvas.width - 20)[0]) + "...";
            }
            Fonts.bodyFont.drawString(g, itemName, 10, 28, 0);
        }
        // An empty list in mode 2 shows three explanatory lines instead of rows.
        if (items.size() == 0 && mode == 2) {
            Fonts.textFont.drawString(g, Strings.getEmptyLine1(), GameCanvas.centerX, 50, 2);
            Fonts.textFont.drawString(g, Strings.getEmptyLine2(), GameCanvas.centerX, 75, 2);
            Fonts.textFont.drawString(g, Strings.getEmptyLine3(), GameCanvas.centerX, 90, 2);
        }
        paintList(g);
        super.paint(g);
    }

    private void paintList(Graphics g) {

        // Moves the origin below the title and the header bar, then up by scrollOffset, so row k
        // starts at y = k * rowHeight, the value i tracks.
        g.translate(0, Screen.lineHeight + 25);
        g.setClip(0, 1, GameCanvas.width, GameCanvas.height - 25 - 21 - Screen.lineHeight);
        g.translate(0, -scrollOffset);
        int i = 0;
        for (int k = 0; k < items.size(); k++) {
            // The highlight is filled even for a selected row that is off screen.
            if (k == selectedIndex) {
                g.setColor(0xffd200);
                g.fillRect(0, i, GameCanvas.width, rowHeight);
            }
            // only rows inside the visible area are drawn
            if (k * rowHeight + rowHeight > -g.getTranslateY() && k * rowHeight < -g.getTranslateY() + GameCanvas.height) {
                PlayerData data = (PlayerData) items.elementAt(k);
                String name = data.name;
                // Modes 2 and 5 push the header text 9 pixels right to clear the ready portrait
                // centred at x 33.
                String offsetText = (mode == 2 || mode == 5) ? "9" : "0";
                byte offset = Byte.parseByte(offsetText);
                String header = String.valueOf(data.rank) + "." + BattleScreen2.characterNames[data.characterIndex];
                if (data.levelBonus != 0) {
                    // The "+" is added only for a non-negative percent, since a negative number
                    // prints its own minus. levelBonus 3 with bonusPercent 5 gives " (3+5%)", and
                    // with -2 gives " (3-2%)".
                    header = String.valueOf(header) + " (" + data.levelBonus + (data.bonusPercent < 0 ? "" : "+") + data.bonusPercent + "%)";
                }
                Fonts.textFont.drawString(g, header, 30 + offset, i + 3, 0);
                if (data.subtitle != null && data.subtitle != "") {
                    Fonts.textFont.drawString(g, data.subtitle, GameCanvas.width - 5, i + 19, 1);
                }
                // With an avatar, the name moves right to x 45 to clear it.
                if (data.avatar != null) {
                    g.drawImage(data.avatar, 30, 20 + i, 0);
                    Fonts.textFont.drawString(g, name, 45, 19 + i, 0);
                } else {
                    Fonts.textFont.drawString(g, name, 30, 19 + i, 0);
                }
                Character.drawSprite(g, data.characterIndex, 0, 12, i + (mode == 5 ? 30 : 35), 2, data.equipSet);
                BattleScreen2.drawIcon(g, data.characterIndex, 22, i + (mode == 5 ? 5 : 10), 3);
                if (mode == 2 || mode == 5) {
                    // Portrait 0 marks a ready row and portrait 1 any other. Anchor 3 centres it
                    // at x 33.
                    g.drawImage(BattleScreen2.portraits[data.isReady ? 0 : 1], 33, i + 12, 3);
                }
                // Mode 5 rows are 70 pixels high and carry two status lines, an arrow at the right
                // edge (anchor 24, top-right) and the score.
                if (mode == 5) {
                    Fonts.textFont.drawString(g, data.statusLine1, 5, i + 35, 0);
                    Fonts.textFont.drawString(g, data.statusLine2, 5, i + 51, 0);
                    g.drawImage(Screen.arrowImage, GameCanvas.width - 5, i + 20, 24);
                    Fonts.textFont.drawString(g, String.valueOf(data.score), GameCanvas.width - 10, i + 40, 1);
                }
            }
            i += rowHeight;
        }

    }

    public final void handleInput() {
        super.handleInput();
        boolean moved = false;
        // Each flag is cleared when it is read, so one press moves once. The selection wraps,
        // going from the last row to 0 and from 0 to the last row.
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            if (++selectedIndex == items.size()) {
                selectedIndex = 0;
            }
            moved = true;
        } else if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            if (--selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            moved = true;
        } else if (GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
            prevPage();
        } else if (GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
            nextPage();
        }
        if (moved) {
            // Keeps the selected row near the bottom of the view. With rowHeight 40, height 320
            // and lineHeight 20, row 8 gives 320 - 260 = 60.
            scrollTarget = selectedIndex * rowHeight - (GameCanvas.height - 3 * Screen.lineHeight);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            // Wrapping to the first or last row snaps the offset instead of easing across the
            // whole list.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollOffset = scrollTarget;
            }
        }
        if (GameCanvas.pointerDragging) {
            if (!dragging) {
                dragStartOffset = scrollOffset;
                dragging = true;
                dragStartX = GameCanvas.pointerX;
            }
            // Dragging upward raises the target by the distance moved. A start offset of 40 and a
            // 30 pixel upward drag give 70, which is then clamped to 0..maxScroll.
            scrollTarget = dragStartOffset - (GameCanvas.pointerY - GameCanvas.pressY);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
        if (GameCanvas.pointerReleased) {
            dragging = false;
            // a long swipe changes the page
            if (Math.abs(GameCanvas.pointerX - GameCanvas.pressX) > 50) {
                // dragStartX is the pointer x at drag start. A swipe to the right loads the
                // next page, and the return skips tap handling.
                if (GameCanvas.pointerX > dragStartX) {
                    nextPage();
                } else {
                    prevPage();
                }
                return;
            }
            // A tap is a release above the command bar with less than 10 pixels of vertical
            // travel.
            int deltaY = GameCanvas.pointerY - GameCanvas.pressY;
            if (GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - Screen.commandBarHeight) && Math.abs(deltaY) < 10) {
                int top = 2 * Screen.lineHeight;
                int row;
                // Finds the row under the press: with scrollTarget 0, pressY 100, lineHeight 20
                // and rowHeight 40 it is (100 - 40) / 40 = 1. Tapping the row that is already
                // selected runs the left command, or the center one if there is no left command.
                // Only then is the selection set and clamped into the list.
                if ((row = (scrollTarget + GameCanvas.pressY - top) / rowHeight) == selectedIndex) {
                    if (leftCommand != null) {
                        leftCommand.action.perform();
                    } else if (centerCommand != null) {
                        centerCommand.action.perform();
                    }
                }
                selectedIndex = row;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = items.size() - 1;
                }
            }
        }
    }

    public final void update() {
        TitleScreen.update();
        updateScroll();
    }

    public final void show(Screen prev) {
        if (needsReset) {
            scrollTarget = 0;
            scrollOffset = 0;
            selectedIndex = 0;
        }

        // After the base screen is shown, a sync request goes out for each row's sessionId.
        super.show(prev);
        for (int i = 0; i < items.size(); i++) {
            PlayerData data = (PlayerData) items.elementAt(i);
            Network.getInstance().requestSync(data.sessionId);
        }

    }

    /**
     * Loads a page. It sets the mode and rows and selects row 0. When isReady() is false it also
     * picks the commands. The left command is the invite button when the battle screen is current
     * and the invite input button otherwise. Mode 2 gets a popup "Menu" in the center, and every
     * other mode gets back there. Rows are 70 pixels high in mode 5 and 40 otherwise.
     */
    public final void setItems(int mode, Vector items) {
        this.mode = mode;
        this.items = items;

        this.selectedIndex = 0;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        if (!isReady()) {
            if (GameCanvas.currentScreen instanceof BattleScreen2) {
                this.leftCommand = this.inviteButton;
            } else {
                this.leftCommand = this.inviteInputButton;
            }
            if (mode == 2) {
                this.centerCommand = new MenuItem("Menu", new ItemMenuCommand(this));
            } else {
                this.centerCommand = this.backButton;
            }
            this.rightCommand = new MenuItem(Strings.getRightLabel(), new ExitCommand(this));
        }
        this.rowHeight = 40 + ((mode == 5) ? 30 : 0);

        // For example, 10 rows of 40 with height 320, lineHeight 20 and a command bar of 20 give
        // 400 - 260 + 10 = 150.
        this.maxScroll = items.size() * this.rowHeight - (GameCanvas.height - ((Screen.lineHeight << 1) + Screen.commandBarHeight)) + 10;

        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /**
     * Loads rows for mode 3, which has no paging. Its scroll limit counts 57 pixels per row. The
     * selection and scroll go back to the top, and fixed invite, back and close-list commands are
     * set.
     */
    public final void setSubItems(Vector items) {
        this.mode = 3;
        this.items = items;
        this.maxScroll = items.size() * 57 - (GameCanvas.height - (Screen.lineHeight * 3) - 7);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.selectedIndex = 0;
        this.scrollTarget = 0;
        this.scrollOffset = 0;
        this.leftCommand = this.inviteButton;
        this.centerCommand = this.backButton;
        this.rightCommand = new MenuItem(Strings.getRightLabel(), new CloseListCommand(this));
    }

    /**
     * Clears the current screen before showing the screen this menu was opened from.
     */
    static void finishSelection(ItemMenu screen) {
        GameCanvas.currentScreen = null;
        screen.previousScreen.show();
    }

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {

    }

    public static void clears() {
        instance = null;
    }
}
