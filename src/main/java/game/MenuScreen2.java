/*
 * Lists areas grouped under header rows and lets the player pick one, open options or go back.
 * setItems builds the list from a flat vector by sorting on group, inserting a header row (id -1)
 * for each group and ordering each group by id. handleInput moves selectedIndex past header rows
 * by key, or sets it by tap, and sets targetScroll. update then eases scrollOffset toward that
 * target each frame, and paint draws the rows at that offset. cinitclone takes the static images
 * from BattleScreen and clears drops them; labels must hold a name for every group shown.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.coreLG.GameCanvas;

public final class MenuScreen2 extends Screen {
    public static MenuScreen2 instance;
    private int targetScroll;
    private int scrollOffset;
    private int scrollVelocity;
    private int scrollDelta;
    private int maxScroll;
    /**
     * Index into items, header rows included; setItems starts it at 1, the first row after the
     * first header.
     */
    public int selectedIndex;
    /**
     * Header text for each group, indexed by ListItem.group.
     */
    public static String[] labels;
    private static Image iconImage;
    private static Image separatorImage;
    private static Image statusIcons;
    public Vector items;
    private int dragStartOffset = 0;
    private boolean dragging = false;

    static {
        Static.regClass(47);
        cinitclone();
    }

    public static void cinitclone() {
        labels = null;
        iconImage = BattleScreen.statImage;
        separatorImage = BattleScreen.trsImage;
        statusIcons = BattleScreen.iconImage;
    }

    /**
     * Left runs MenuItemAction on the selected row, centre opens options through MenuOptionAction,
     * and right goes back through ResetAction.
     */
    public MenuScreen2() {
        this.leftCommand = new MenuItem(Strings.selectText(), new MenuItemAction(this));
        this.centerCommand = new MenuItem(Strings.optionText(), new MenuOptionAction(this));
        this.rightCommand = new MenuItem(Strings.backText(), new ResetAction(this));
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);
        TitleScreen.render(g);
        // Tiles the ground strip every 32 pixels, up to one tile past the width so the right edge
        // is covered.
        for (int x = 0; x <= GameCanvas.width; x += 32) {
            g.drawImage(BattleScreen2.groundTile, x, GameCanvas.height - 62, 0);
        }

        // Clips off the command bar area; screens narrower than 150 pixels get 10 more pixels of
        // list.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height - 15 - lineHeight + (GameCanvas.width >= 150 ? 0 : 10));
        // Touch mode shifts the list down 6 pixels and uses taller rows: 40 pixels for items and
        // 43 for headers.
        if (GameCanvas.touchMode) {
            g.translate(0, 6);
        }

        g.translate(0, -this.scrollOffset);
        int y = 0;
        byte highlightPad = (byte) (GameCanvas.touchMode ? 10 : 0);

        for (int index = 0; index < this.items.size(); index++) {
            ListItem item = (ListItem) this.items.elementAt(index);
            if (index == this.selectedIndex && item.id != -1) {
                g.setColor(16767817);
                // Only item rows are highlighted; in touch mode the highlight grows 10 pixels
                // above and below to fill the taller row.
                g.fillRect(1, y + 3 - highlightPad, GameCanvas.width - 2, lineHeight + (highlightPad << 1));
            }

            // An id of -1 marks a group header row
            if (item.id == -1) {
                int tile;
                if (!GameCanvas.touchMode) {
                    // Draws width / imageWidth + 1 copies of the separator to cover the full
                    // width. Touch mode draws one strip above the header and one below it.
                    for (tile = 0; tile <= GameCanvas.width / separatorImage.getWidth(); tile++) {
                        g.drawImage(separatorImage, tile * separatorImage.getWidth(), y + 2, 0);
                    }
                } else {
                    for (tile = 0; tile <= GameCanvas.width / separatorImage.getWidth(); tile++) {
                        g.drawImage(separatorImage, tile * separatorImage.getWidth(), y - 9, 0);
                    }

                    for (tile = 0; tile <= GameCanvas.width / separatorImage.getWidth(); tile++) {
                        g.drawImage(separatorImage, tile * separatorImage.getWidth(), y + 13, 0);
                    }
                }

                Fonts.header.drawString(g, labels[item.group], 10, y + 3, 0);
                y += GameCanvas.touchMode ? 43 : lineHeight + 3;
            } else {
                try {
                    // Icons are 12 by 14 cells stacked by group; if the group's cell lies outside
                    // the image, the first cell is drawn instead.
                    g.drawRegion(statusIcons, 0, 14 * item.group, 12, 14, 0, 10, y + 6, 0);
                } catch (Exception ex) {
                    g.drawRegion(statusIcons, 0, 0 * item.group, 12, 14, 0, 10, y + 6, 0);
                }

                // A row without a name shows the prefix text followed by its id.
                if (item.name != null && item.name.length() != 0) {
                    Fonts.text.drawString(g, item.name, 30, y + 5, 0);
                } else {
                    Fonts.text.drawString(g, String.valueOf(Strings.itemPrefix()) + " " + item.id, 30, y + 5, 0);
                }

                // Only statuses 0 to 2 have a 7 by 7 icon, drawn 20 pixels from the right edge.
                if (item.status >= 0 && item.status <= 2) {
                    g.drawRegion(iconImage, 0, item.status * 7, 7, 7, 0, GameCanvas.width - 20, y + 9, 0);
                }

                y += GameCanvas.touchMode ? 40 : lineHeight;
            }
        }

        super.paint(g);
    }

    /**
     * The index counts header rows too, as items does.
     */
    public final void setItemLabel(int index, String label) {
        ((ListItem) this.items.elementAt(index)).name = label;
    }

    public final void handleInput() {
        super.handleInput();
        boolean moved = false;
        // Clearing the key flag makes one press move one row. Down past the end wraps to 1, the
        // row after the first header, and a header row is skipped with one more step. setItems
        // always puts at least one item after each header, so one skip is enough.
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            this.selectedIndex++;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 1;
            }

            if (this.items.size() > 0 && ((ListItem) this.items.elementAt(this.selectedIndex)).id == -1) {
                this.selectedIndex++;
            }

            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 1;
            }

            moved = true;
        } else if (GameCanvas.keys[2]) {
            // Up from the first item reaches the header at 0, steps once more to -1 and wraps to
            // the last row.
            GameCanvas.keys[2] = false;
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }

            if (this.items.size() > 0 && ((ListItem) this.items.elementAt(this.selectedIndex)).id == -1) {
                this.selectedIndex--;
            }

            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }

            moved = true;
        }

        if (GameCanvas.pointerDragging) {
            // The offset at the start of a drag is kept so the target follows the finger, clamped
            // to 0..maxScroll.
            if (!this.dragging) {
                this.dragStartOffset = this.scrollOffset;
                this.dragging = true;
            }

            this.targetScroll = this.dragStartOffset + (GameCanvas.pressY - GameCanvas.pointerY);
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }

            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
        }

        int rowHeight = GameCanvas.touchMode ? 40 : lineHeight;
        if (GameCanvas.pointerReleased) {
            this.dragging = false;
            // A short movement above the command bar counts as a tap on a row
            if (Math.abs(GameCanvas.pressY - GameCanvas.pointerY) < 10 && GameCanvas.pointerY < GameCanvas.height - commandBarHeight) {
                int tapped;
                // Tap rows use a uniform rowHeight and a 5 pixel top margin: scroll 80, pointer y
                // 125 and rowHeight 40 give row 5. Tapping the selected row runs its command, and
                // any tap then selects the tapped row, clamped to the list.
                if ((tapped = (this.targetScroll + GameCanvas.pointerY - 5) / rowHeight) == this.selectedIndex) {
                    if (this.leftCommand != null) {
                        this.leftCommand.action.perform();
                    } else if (this.centerCommand != null) {
                        this.centerCommand.action.perform();
                    }
                }

                this.selectedIndex = tapped;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }

                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
        }

        if (moved) {
            // Centres the selected row. For example, index 6, rowHeight 40, height 320 and
            // lineHeight 20 give 240 - 132 = 108, then clamped to 0..maxScroll.
            this.targetScroll = this.selectedIndex * rowHeight - (GameCanvas.height - 35 - lineHeight) / 2;
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }

            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }

            // At either end the view jumps instead of easing, so a wrap does not sweep across the
            // whole list.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                this.scrollOffset = this.targetScroll;
            }
        }

    }

    /**
     * Uses the same eased step as GalleryScreen: about a quarter of the gap per frame, with the
     * low four bits of velocity carried to the next frame.
     */
    public final void smoothScroll() {
        if (this.scrollOffset != this.targetScroll) {
            this.scrollDelta = this.targetScroll - this.scrollOffset << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollOffset += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }

    }

    public final void update() {
        TitleScreen.update();
        this.smoothScroll();
        // When the eased offset has gone below 0 or above maxScroll and is close to its target,
        // the target is reset to that bound so the view settles there.
        if (Math.abs(this.targetScroll - this.scrollOffset) < 15 && this.scrollOffset < 0) {
            this.targetScroll = 0;
        }

        if (Math.abs(this.targetScroll - this.scrollOffset) < 10 && this.scrollOffset > this.maxScroll) {
            this.targetScroll = this.maxScroll;
        }

    }

    public final void setItems(Vector list) {
        this.items = new Vector();
        byte lastGroup = -1;
        // The sort only groups the rows and keeps no order within a group, so the loop below
        // orders the ids.
        quickSort(list, 0, list.size() - 1);

        // Adds a header row before each new group and keeps items ordered by id within a group
        for (int i = 0; i < list.size(); i++) {
            ListItem item;
            byte group;
            // A header is added only when the group rises above the last one, so each group of 0
            // or more gets one header just before its first item. Each item is then inserted after
            // the last row of its group whose id is not larger, so equal ids keep their arrival
            // order. For example, (group 1, id 5), (0, 3), (1, 2) become header 0, 3, header 1, 2,
            // 5.
            if (lastGroup < (group = (item = (ListItem) list.elementAt(i)).group)) {
                lastGroup = group;
                this.items.addElement(new ListItem(group));
            }

            ListItem other;
            int pos;
            for (pos = this.items.size() - 1; pos > 0; pos--) {
                if ((other = (ListItem) this.items.elementAt(pos)).id == -1 || other.id <= item.id) {
                    break;
                }
            }

            this.items.insertElementAt(item, pos + 1);
        }

        this.targetScroll = 0;
        this.scrollOffset = 0;
        this.selectedIndex = 1;
        int rowHeight = GameCanvas.touchMode ? 40 : lineHeight;
        // For example, 12 rows of 40 on a 320 pixel screen give 480 - 250 = 230; a short list
        // clamps to 0.
        this.maxScroll = this.items.size() * rowHeight - (GameCanvas.height - 70);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

    }

    // Sorts the items by group in place
    private static void quickSort(Vector list, int low, int high) {
        // Partitions around the group of the row at high, then recurses on the left part and loops
        // on the right part by moving low, so only one side adds stack depth.
        while (high - low > 0) {
            byte pivot = ((ListItem) list.elementAt(high)).group;
            int left = low - 1;
            int right = high;

            while (true) {
                // Rows below the pivot are passed over; the pivot row at high always stops this
                // scan.
                left++;
                if (((ListItem) list.elementAt(left)).group >= pivot) {
                    // The right scan stops at a row not above the pivot, or at index 0.
                    while (right > 0) {
                        --right;
                        if (((ListItem) list.elementAt(right)).group <= pivot) {
                            break;
                        }
                    }

                    // Once the scans cross, the pivot is swapped into left, its final place.
                    if (left >= right) {
                        swap(list, left, high);
                        quickSort(list, low, left - 1);
                        low = left + 1;
                        break;
                    }

                    swap(list, left, right);
                }
            }
        }

    }

    private static void swap(Vector list, int first, int second) {
        Object held = list.elementAt(second);
        list.setElementAt(list.elementAt(first), second);
        list.setElementAt(held, first);
    }

    static void exitToMain(MenuScreen2 screen) {
        // Sends a leave request and shows the waiting message until the server replies.
        Network.getInstance().sendLeave();
        GameCanvas.showMessage(Strings.waitingText());
    }

    /**
     * Drops the static labels and images; cinitclone reloads the images from BattleScreen.
     */
    public static void clears() {
        instance = null;
        labels = null;
        iconImage = null;
        separatorImage = null;
        statusIcons = null;
    }
}
