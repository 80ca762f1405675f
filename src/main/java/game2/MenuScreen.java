/*
 * Shows a list of entries grouped under header rows, with one entry selected; the player can move
 * with keys, drag to scroll or tap to select. setItems sorts the entries by group, inserts a
 * header entry (id -1) before each new group and orders ids within a group, then resets the
 * selection and the scroll range. update changes selected and scrollTarget, tick eases scrollY
 * toward the target, and paint draws the rows at scrollY. The constructor wires the three commands
 * to MenuSelectAction, MenuOptionAction and BackAction2 for this screen.
 */
package game2;

import java.util.Vector;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen
{
    private int scrollTarget;
    private int scrollY;
    private int scrollVelocity;
    private int scrollDelta;
    private int maxScroll;
    public int selected;
    /**
     * Header titles, indexed by group. They must be filled before a list with headers is painted.
     */
    public static String[] labels;
    private static Image statusIcons;
    private static Image separatorIcon;
    private static Image typeIcons;
    /**
     * Display rows built by setItems: header entries with id -1 mixed with real entries. selected
     * indexes into this vector.
     */
    public Vector items;
    /**
     * scrollY as captured at drag start, valid while scrollPending is true.
     */
    private int pendingScroll = 0;
    private boolean scrollPending = false;
    public static MenuScreen instance;

    public final void paint(final Graphics g) {
        ((Backdrop)null).draw(g);
        Scenery.drawBackground(g);
        // Tiles the ground image every 32 px along a strip 62 px above the bottom.
        for (int i = 0; i <= ((GameCanvas)null).screenWidth; i += 32) {
            g.drawImage(BattleScreen2.background, i, ((GameCanvas)null).screenHeight - 62, 0);
        }
        // Clips the list to the area above the command bar. Screens narrower than 150 px get 10 px
        // more list area.
        g.setClip(0, 0, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight - 15 - BaseScreen.lineHeight + (((GameCanvas)null).screenWidth >= 150 ? 0 : 10));
        if (((GameCanvas)null).touchMode) {
            g.translate(0, 6);
        }
        g.translate(0, -this.scrollY);
        int y = 0;
        // In touch mode the highlight extends 10 px above and below the row.
        final byte pad = (byte)(((GameCanvas)null).touchMode ? 10 : 0);
        for (int i = 0; i < this.items.size(); ++i) {
            final MenuEntry entry = (MenuEntry)this.items.elementAt(i);
            // Header rows are never highlighted, even when they are selected.
            if (i == this.selected && entry.id != -1) {
                g.setColor(16767817);
                g.fillRect(1, y + 3 - pad, ((GameCanvas)null).screenWidth - 2, BaseScreen.lineHeight + (pad << 1));
            }
            if (entry.id == -1) {
                // Group header row
                if (!((GameCanvas)null).touchMode) {
                    // Without touch, one separator strip is drawn just under the row top. In touch
                    // mode one strip goes above the title and one below it.
                    for (int j = 0; j <= ((GameCanvas)null).screenWidth / MenuScreen.separatorIcon.getWidth(); ++j) {
                        g.drawImage(MenuScreen.separatorIcon, j * MenuScreen.separatorIcon.getWidth(), y + 2, 0);
                    }
                }
                else {
                    for (int j = 0; j <= ((GameCanvas)null).screenWidth / MenuScreen.separatorIcon.getWidth(); ++j) {
                        g.drawImage(MenuScreen.separatorIcon, j * MenuScreen.separatorIcon.getWidth(), y - 9, 0);
                    }
                    for (int j = 0; j <= ((GameCanvas)null).screenWidth / MenuScreen.separatorIcon.getWidth(); ++j) {
                        g.drawImage(MenuScreen.separatorIcon, j * MenuScreen.separatorIcon.getWidth(), y + 13, 0);
                    }
                }
                // The header title comes from labels by the entry's group. Touch headers are 43 px
                // tall; other headers are lineHeight + 3.
                TextRenderer.titleFont.drawString(g, MenuScreen.labels[entry.group], 10, y + 3, 0);
                y += (((GameCanvas)null).touchMode ? 43 : (BaseScreen.lineHeight + 3));
            }
            else {
                try {
                    // The type icon is a 12×14 cell taken from row group of the icon sheet. If
                    // that region throws, the first cell is drawn instead.
                    g.drawRegion(MenuScreen.typeIcons, 0, 14 * entry.group, 12, 14, 0, 10, y + 6, 0);
                }
                catch (Exception e) {
                    g.drawRegion(MenuScreen.typeIcons, 0, 0 * entry.group, 12, 14, 0, 10, y + 6, 0);
                }
                // An entry with no name shows the prefix followed by its id.
                if (entry.name != null && !entry.name.equals("")) {
                    TextRenderer.smallFont.drawString(g, entry.name, 30, y + 5, 0);
                }
                else {
                    TextRenderer.smallFont.drawString(g, String.valueOf(Strings.entryPrefix()) + " " + entry.id, 30, y + 5, 0);
                }
                // Status icons exist only for values 0 to 2; any other value draws none.
                if (entry.status >= 0 && entry.status <= 2) {
                    g.drawRegion(MenuScreen.statusIcons, 0, entry.status * 7, 7, 7, 0, ((GameCanvas)null).screenWidth - 20, y + 9, 0);
                }
                y += (((GameCanvas)null).touchMode ? 40 : BaseScreen.lineHeight);
            }
        }
        super.paint(g);
    }

    /**
     * i counts header rows too, because it indexes items directly.
     */
    public final void setItemLabel(final int i, final String s) {
        ((MenuEntry)this.items.elementAt(i)).name = s;
    }

    public final void update() {
        super.update();
        boolean hasMoved = false;
        // The key flag is cleared so the press is consumed here. Moving down past the end wraps to
        // 1, the first entry after the leading header, and landing on a header skips one more row.
        if (((GameCanvas)null).keys[8]) {
            ((GameCanvas)null).keys[8] = false;
            ++this.selected;
            if (this.selected >= this.items.size()) {
                this.selected = 1;
            }
            if (((MenuEntry)this.items.elementAt(this.selected)).id == -1) {
                ++this.selected;
            }
            if (this.selected >= this.items.size()) {
                this.selected = 1;
            }
            hasMoved = true;
        }
        else if (((GameCanvas)null).keys[2]) {
            ((GameCanvas)null).keys[2] = false;
            // Moving up past the start wraps to the last row. From 1, the header at 0 is skipped
            // to -1, which then wraps to the end.
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }
            if (((MenuEntry)this.items.elementAt(this.selected)).id == -1) {
                --this.selected;
            }
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }
            hasMoved = true;
        }
        if (((GameCanvas)null).pointerDragged) {
            if (!this.scrollPending) {
                this.pendingScroll = this.scrollY;
                this.scrollPending = true;
            }
            // The target is the scroll at drag start plus the pointer's upward travel since the
            // press, clamped to 0..maxScroll.
            this.scrollTarget = this.pendingScroll + (((GameCanvas)null).pressY - ((GameCanvas)null).pointerY);
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }
        // Row height is 40 px in touch mode, otherwise lineHeight.
        final int h = ((GameCanvas)null).touchMode ? 40 : BaseScreen.lineHeight;
        if (((GameCanvas)null).pointerReleased) {
            this.scrollPending = false;
            if (Math.abs(((GameCanvas)null).pressY - ((GameCanvas)null).pointerY) < 10) {
                // A tap on the already selected row triggers its command
                final int idx = (this.scrollTarget + ((GameCanvas)null).pointerY - 5) / h;
                if (idx == this.selected) {
                    if (this.leftCommand != null) {
                        this.leftCommand.action.perform();
                    }
                    else if (this.centerCommand != null) {
                        this.centerCommand.action.perform();
                    }
                }
                // Any tap then selects the tapped row, clamped to the list.
                this.selected = idx;
                if (this.selected < 0) {
                    this.selected = 0;
                }
                if (this.selected >= this.items.size()) {
                    this.selected = this.items.size() - 1;
                }
            }
        }
        // Only key moves recentre the view: the selected row is placed mid-screen within
        // 0..maxScroll, and the first and last rows jump there at once.
        if (hasMoved) {
            this.scrollTarget = this.selected * h - ((((GameCanvas)null).screenHeight - 35 - BaseScreen.lineHeight) / 2);
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            if (this.selected == this.items.size() - 1 || this.selected == 0) {
                this.scrollY = this.scrollTarget;
            }
        }
    }

    /**
     * Uses the same easing as LevelGridScreen: four times the remaining gap builds up in 4-bit
     * fixed point, and the whole part is applied each call.
     */
    public final void smoothScroll() {
        if (this.scrollY != this.scrollTarget) {
            this.scrollDelta = this.scrollTarget - this.scrollY << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollY += this.scrollVelocity >> 4;
            this.scrollVelocity &= 0xF;
        }
    }

    /**
     * Each frame animates the scenery and the scroll. If scrollY lies outside 0..maxScroll while
     * close to its target, the target is pulled back to the nearest edge.
     */
    public final void tick() {
        Scenery.animate();
        this.smoothScroll();
        if (Math.abs(this.scrollTarget - this.scrollY) < 15 && this.scrollY < 0) {
            this.scrollTarget = 0;
        }
        if (Math.abs(this.scrollTarget - this.scrollY) < 10 && this.scrollY > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
    }

    public final void setItems(final Vector items) {
        this.items = new Vector();
        byte lastGroup = -1;
        // Sorts the caller's vector in place by group only, so the headers can be inserted in
        // group order.
        quickSort(items, 0, items.size() - 1);
        for (int i = 0; i < items.size(); ++i) {
            final MenuEntry entry = (MenuEntry)items.elementAt(i);
            final byte group = entry.group;
            // lastGroup starts at -1, so the first group gets a header, and a new header is added
            // each time the group rises.
            if (lastGroup < group) {
                this.items.addElement(new MenuEntry(lastGroup = group));
            }
            int idx;
            MenuEntry t;
            // Walks back past entries of the current group that have a larger id, then inserts
            // after the first smaller one or after the header, keeping ids ascending. Example: [H,
            // 5] followed by id 2 stops at the header and gives [H, 2, 5].
            for (idx = this.items.size() - 1; idx > 0 && (t = (MenuEntry)this.items.elementAt(idx)).id != -1 && t.id > entry.id; --idx) {}
            this.items.insertElementAt(entry, idx + 1);
        }
        this.scrollTarget = 0;
        this.scrollY = 0;
        // The selection starts at 1, the first entry after the leading header.
        this.selected = 1;
        final int h = ((GameCanvas)null).touchMode ? 40 : BaseScreen.lineHeight;
        // The scroll range is all rows at the uniform height minus the screen height less 70; a
        // short list gets 0.
        this.maxScroll = this.items.size() * h - (((GameCanvas)null).screenHeight - 70);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    // Sorts the entries in place by group
    private static void quickSort(final Vector vector, int left, final int right) {
        // Partitions around the group of the last element in the range, recurses on the part
        // before the pivot and loops on the part after it. Recursion therefore happens only for
        // the left parts.
        int l = left;
        int r = right;
        int n = right - left;
        while (n > 0) {
            final byte pivot = (byte)((MenuEntry)vector.elementAt(r)).group;
            final int pivotIdx = r;
            final int leftIdx = l - 1;
            l = leftIdx;
            int rightIdx = pivotIdx;
            // l scans right for a group at least the pivot, and rightIdx scans left for one at
            // most the pivot. When the scans cross, the pivot is swapped to l; otherwise the two
            // elements are swapped and scanning continues.
            while (true) {
                ++l;
                if (((MenuEntry)vector.elementAt(l)).group >= pivot) {
                    while (rightIdx > 0) {
                        --rightIdx;
                        if (((MenuEntry)vector.elementAt(rightIdx)).group <= pivot) {
                            break;
                        }
                    }
                    if (l >= rightIdx) {
                        swap(vector, l, pivotIdx);
                        final int pivotPos = l;
                        quickSort(vector, left, pivotPos - 1);
                        l = left = pivotPos + 1;
                        n = r - left;
                        break;
                    }
                    swap(vector, l, rightIdx);
                }
            }
        }
    }

    private static void swap(final Vector vector, final int i, final int j) {
        final Object tmp = vector.elementAt(j);
        vector.setElementAt(vector.elementAt(i), j);
        vector.setElementAt(tmp, i);
    }

    public MenuScreen() {
        super();
        this.leftCommand = new MenuItem(Strings.selectLabel(), new MenuSelectAction(this));
        this.centerCommand = new MenuItem(Strings.optionLabel(), new MenuOptionAction(this));
        this.rightCommand = new MenuItem(Strings.backLabel(), new BackAction2(this));
    }

    /**
     * Sends the leave-lobby request and shows a waiting message.
     */
    static void leave(final MenuScreen screen) {
        NetworkClient.getInstance().leaveLobby();
        GameCanvas.showInfo(Strings.waitText());
    }

    /**
     * Drops the instance, the labels and the image references; cinitclone restores the images.
     */
    public static void clears() {
        MenuScreen.instance = null;
        MenuScreen.labels = null;
        MenuScreen.statusIcons = null;
        MenuScreen.separatorIcon = null;
        MenuScreen.typeIcons = null;
    }

    static
    {
        // Class initialization registers the class with Static and loads the shared images through
        // cinitclone.
        Static.regClass(47);
        cinitclone();
    }

    /**
     * Copies BattleScreen's image references as they are when this runs. Those images must already
     * be loaded, and later reassignments are not seen until this runs again.
     */
    public static void cinitclone()
    {
        MenuScreen.labels = null;
        MenuScreen.statusIcons = BattleScreen.statImage;
        MenuScreen.separatorIcon = BattleScreen.trsImage;
        MenuScreen.typeIcons = BattleScreen.iconImage;
    }
}
