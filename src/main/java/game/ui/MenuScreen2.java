/*
 * Shows a scrolling list of entries grouped under header rows and lets the user pick one by keys
 * or taps. setItems builds items from a raw vector: it sorts by group, adds a header entry (id -1)
 * at each new group and orders each group by id, then resets selection and maxScroll. handleInput
 * moves selected past headers and sets targetScroll, tick eases scrollOffset toward it, and paint
 * draws rows from that offset. Icon images come from BattleScreen statics bound in cinitclone and
 * dropped by clears.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.ui.GameCanvas;

public final class MenuScreen2 extends BaseScreen {

    /**
     * Extra height added below each header row when painting.
     */
    private static final int SEPARATOR_HEIGHT = 3;
    private static final byte ITEM_LABEL_LEFT_MARGIN = 10;
    private static final byte ITEM_LABEL_RIGHT_MARGIN = 20;
    /**
     * tick pulls an overshoot back only once the scroll is within this many pixels of its target.
     */
    private static final int SCROLL_SETTLE_THRESHOLD = 15;

    public static MenuScreen2 instance;

    private int targetScroll;
    private int scrollOffset;
    private int scrollVelocity;
    private int scrollDelta;
    private int maxScroll;
    /**
     * scrollStart holds scrollOffset at the first drag event; scrollStarted stays true until
     * release so the whole drag is measured from it.
     */
    private int scrollStart = 0;
    private boolean scrollStarted = false;

    /**
     * Built by setItems; when the lowest group is 0 or more, index 0 is a header, which is why
     * selection starts and wraps at 1.
     */
    public Vector items;
    public int selected;
    /**
     * Header titles, indexed by group.
     */
    public static String[] labels = null;

    private static Image icons;
    private static Image separatorImage;
    private static Image levelIcons;

    /**
     * Each action gets this screen; MenuItemAction reads items and selected from it.
     */
    public MenuScreen2() {
        this.leftCommand = new MenuItem(Strings.selectLabel(), new MenuItemAction(this));
        this.middleCommand = new MenuItem(Strings.optionsLabel(), new MenuOptionAction(this));
        this.rightCommand = new MenuItem(Strings.backLabel(), new MenuBackAction(this));
    }

    public final void paint(Graphics graphics){
        Hud.paintBackground(graphics);

        ScrollBackground.paint(graphics);

        // Ground tiles every 32 px along a strip 62 px above the bottom, drawn before the clip and
        // translation so they do not scroll.
        for(int x = 0; x <= GameCanvas.screenWidth; x+=32) {
            graphics.drawImage(BattleScreen2.groundTile, x, GameCanvas.screenHeight - 62, Graphics.TOP | Graphics.LEFT);
        }

        // Leaves the soft-key area unclipped; screens narrower than 150 px get 10 px more list
        // height.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 15 - BaseScreen.lineHeight + (GameCanvas.screenWidth >= 150 ? 0 : 10));

        if (GameCanvas.touchMode) {
            graphics.translate(0, 6);
        }
        graphics.translate(0, -this.scrollOffset);

        int y = 0;

        // In touch mode rows are 40 px tall and the highlight reaches 10 px above and below the
        // line.
        byte entryExtraHeight = (byte) (GameCanvas.touchMode ? 10 : 0);

        for(int i = 0; i < this.items.size(); ++i) {
            MenuEntry sep = (MenuEntry)this.items.elementAt(i);

            // Header rows are never highlighted.
            if (i == this.selected && sep.id != -1) {
                graphics.setColor(16767817);
                graphics.fillRect(1, y + 3 - entryExtraHeight, GameCanvas.screenWidth - 2, BaseScreen.lineHeight + (entryExtraHeight << 1));
            }

            // An id of -1 marks a group header
            if(sep.id == -1) {

                if (!GameCanvas.touchMode) {
                    // Tiling up to screenWidth / tileWidth inclusive covers the full width, the
                    // last tile running past the edge.
                    for (int k = 0; k <= GameCanvas.screenWidth / separatorImage.getWidth(); ++k) {
                        graphics.drawImage(separatorImage, k * separatorImage.getWidth(), y + 2, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    for (int k = 0; k <= GameCanvas.screenWidth / separatorImage.getWidth(); ++k) {
                        graphics.drawImage(separatorImage, k * separatorImage.getWidth(), y - 9, Graphics.TOP | Graphics.LEFT);
                    }
                    for (int k = 0; k <= GameCanvas.screenWidth / separatorImage.getWidth(); ++k) {
                        graphics.drawImage(separatorImage, k * separatorImage.getWidth(), y + 13, Graphics.TOP | Graphics.LEFT);
                    }
                }


                Fonts.bold.drawString(graphics, labels[sep.group], ITEM_LABEL_LEFT_MARGIN, y + SEPARATOR_HEIGHT, 0);

                // Header rows advance by the row height plus SEPARATOR_HEIGHT.
                y += GameCanvas.touchMode ? 40 + SEPARATOR_HEIGHT : BaseScreen.lineHeight + SEPARATOR_HEIGHT;
            } else {

                try {
                    // levelIcons is a column of 12 x 14 frames picked by group; if the region
                    // falls outside the image drawRegion throws, and the fallback draws the first
                    // frame, since 0 * group is always 0.
                    graphics.drawRegion(levelIcons, 0, 14 * sep.group, 12, 14, Sprite.TRANS_NONE, ITEM_LABEL_LEFT_MARGIN, y + 6, Graphics.TOP | Graphics.LEFT);
                } catch(Exception e){
                    graphics.drawRegion(levelIcons, 0, 0 * sep.group, 12, 14, Sprite.TRANS_NONE, ITEM_LABEL_LEFT_MARGIN, y + 6, Graphics.TOP | Graphics.LEFT);
                }


                // An empty or null label falls back to the prefix and the entry id.
                if (sep.label == null || sep.label.equals("")) {
                    Fonts.regular.drawString(graphics, new StringBuffer(String.valueOf(Strings.entryPrefix())).append(" ").append(sep.id).toString(), 30, y + 5, 0);
                } else {
                    Fonts.regular.drawString(graphics, sep.label, 30, y + 5, 0);
                }

                // Status 0, 1 or 2 picks a 7 x 7 icon from a vertical strip; any other value draws
                // none.
                if(sep.status >= 0 && sep.status <= 2){
                    graphics.drawRegion(icons, 0, sep.status * 7, 7, 7, Sprite.TRANS_NONE, GameCanvas.screenWidth - ITEM_LABEL_RIGHT_MARGIN, y + 9, Graphics.TOP | Graphics.LEFT);
                }

                y += GameCanvas.touchMode ? 40 : BaseScreen.lineHeight;
            }
        }

        super.paint(graphics);
    }

    /**
     * The index counts header rows too.
     */
    public final void setItemLabel(int index, String label) {
        ((MenuEntry)this.items.elementAt(index)).label = label;
    }

    public final void handleInput() {
        super.handleInput();
        boolean changed = false;

        if (GameCanvas.keys[8]) {
            // Clearing the key flag makes one press move the selection one step.
            GameCanvas.keys[8] = false;

            ++this.selected;
            if (this.selected >= this.items.size()) {
                // Wrapping goes to 1, past the header at 0; one header is then stepped over, and
                // the wrap is repeated if that runs past the end.
                this.selected = 1;
            }

            if(this.selected < this.items.size() && ((MenuEntry)this.items.elementAt(this.selected)).id == -1){
                ++this.selected;
            }

            if (this.selected >= this.items.size()) {
                this.selected = 1;
            }

            changed = true;
        }else if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;

            // Going up wraps to the last row; if a header is hit, one more step is taken, and 0
            // wraps to the end again.
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }

            if(this.selected < this.items.size() && ((MenuEntry)this.items.elementAt(this.selected)).id == -1){
                --this.selected;
            }

            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }

            changed = true;
        }

        if (GameCanvas.pointerDragged) {
            if (!this.scrollStarted) {
                this.scrollStart = this.scrollOffset;
                this.scrollStarted = true;
            }

            // The scroll follows the pointer's travel since the drag started, clamped to
            // 0..maxScroll.
            this.targetScroll = this.scrollStart + (GameCanvas.pointerY - GameCanvas.pointerStartY);
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }

            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
        }

        int itemHeight = GameCanvas.touchMode ? 40 : BaseScreen.lineHeight;

        if (GameCanvas.pointerReleased) {
            this.scrollStarted = false;

            // A release within 10 px of its start counts as a tap, and only above the soft-key
            // area, matching the clip in paint.
            if (Math.abs(GameCanvas.pointerY - GameCanvas.pointerStartY) < 10
                    && GameCanvas.pointerStartY < GameCanvas.screenHeight - 15 - BaseScreen.lineHeight + (GameCanvas.screenWidth >= 150 ? 0 : 10)) {
                // Every row is taken as itemHeight tall here. E.g. targetScroll 0, startY 85,
                // itemHeight 40: (0 + 85 - 5) / 40 = 2.
                int sel = (this.targetScroll + GameCanvas.pointerStartY - 5) / itemHeight;

                // Tapping the row already selected runs leftCommand, otherwise middleCommand; any
                // other tap only selects.
                if (sel == this.selected) {
                    if(this.leftCommand != null) {
                        this.leftCommand.action.execute();
                    } else if(this.middleCommand != null) {
                        this.middleCommand.action.execute();
                    }
                }

                // A tap can land on a header row; MenuItemAction ignores id -1.
                this.selected = sel;
                if (this.selected < 0) {
                    this.selected = 0;
                }
                if (this.selected >= this.items.size()) {
                    this.selected = this.items.size() - 1;
                }
            }
        }

        if (changed) {
            // Centres the selection. E.g. selected 10, itemHeight 20, screenHeight 320, lineHeight
            // 20: 200 - (320 - 35 - 20) / 2 = 200 - 132 = 68, then clamped; the first and last
            // rows jump at once.
            this.targetScroll = this.selected * itemHeight - (GameCanvas.screenHeight - 35 - BaseScreen.lineHeight) / 2;
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }

            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }

            if (this.selected == this.items.size() - 1 || this.selected == 0 ) {
                this.scrollOffset = this.targetScroll;
            }
        }
    }

    /**
     * Same easing as in GridScreen: a quarter of the remaining distance per tick, with sixteenths
     * of a pixel carried in scrollVelocity.
     */
    public final void animateScroll() {
        if (this.scrollOffset != this.targetScroll) {
            this.scrollDelta = this.targetScroll - this.scrollOffset << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollOffset += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }
    }

    public final void tick() {
        ScrollBackground.update();

        this.animateScroll();

        // If the offset sits outside 0..maxScroll once close to its target, the target is moved to
        // the nearest bound so the list springs back.
        if (Math.abs(this.targetScroll - this.scrollOffset) < SCROLL_SETTLE_THRESHOLD && this.scrollOffset < 0) {
            this.targetScroll = 0;
        }

        if (Math.abs(this.targetScroll - this.scrollOffset) < 10 && this.scrollOffset > this.maxScroll) {
            this.targetScroll = this.maxScroll;
        }
    }

    /**
     * Replaces items and resets scrolling and selection; vec itself is reordered in place by the
     * sort.
     */
    public final void setItems(Vector vec) {
        this.items = new Vector();
        byte currentGroup = -1;
        // The sort is not stable, so order within a group is arbitrary until the loop below orders
        // it by id.
        sortItems(vec, 0, vec.size() - 1);
        // A header entry is inserted before each new group; entries are kept ordered by id within a group
        for (int e = 0; e < vec.size(); e++) {
            MenuEntry entry = (MenuEntry) vec.elementAt(e);
            byte group;
            // Groups arrive in ascending order, so each distinct group gets one header; groups
            // below 0 get none, as currentGroup starts at -1.
            if (currentGroup < (group = entry.group)) {
                this.items.addElement(new MenuEntry(group));
                currentGroup = group;
            }
            // Insertion by id inside the current group, stopping at its header. E.g. header then
            // id 5, adding id 2: index 1 holds 5 > 2, step to 0, stop, insert at 1, giving header,
            // 2, 5.
            int insertAt = this.items.size() - 1;
            MenuEntry cur;
            while (insertAt > 0) {
                if (((cur = (MenuEntry) this.items.elementAt(insertAt)).id == -1) || (cur.id <= entry.id)) {
                    break;
                }
                insertAt--;
            }
            this.items.insertElementAt(entry, insertAt + 1);
        }

        this.targetScroll = 0;
        this.scrollOffset = 0;
        // Index 1 is the first entry after the first header.
        this.selected = 1;

        int itemHeight = GameCanvas.touchMode ? 40 : BaseScreen.lineHeight;

        // E.g. 12 rows of 20 px on a 320 px screen: 240 - 250 = -10, clamped to 0.
        this.maxScroll = this.items.size() * itemHeight - (GameCanvas.screenHeight - 70);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    // In-place quicksort of the entries by group
    private static void sortItems(Vector v, int lo, int hi) {
        // Partitions around the group of the element at hi, recurses into the left part and loops
        // on the right part. The pivot at hi stops the upward scan; the downward scan stops at the
        // first element whose group is at most the pivot's.
        while (hi - lo > 0) {
            byte groupP = ((MenuEntry) v.elementAt(hi)).group;
            int i = hi;
            int i2 = lo;
            int i3 = i2 - 1;
            int j = i;
            while (true) {
                i3++;
                if (((MenuEntry) v.elementAt(i3)).group >= groupP) {
                    while (j > 0) {
                        j--;
                        if (((MenuEntry) v.elementAt(j)).group <= groupP) {
                            break;
                        }
                    }
                    // Once the scans meet, everything left of i3 is at most the pivot and
                    // everything from i3 on is at least it.
                    if (i3 >= j) {
                        break;
                    }
                    swap(v, i3, j);
                }
            }
            // Moves the pivot into its final slot i3, which splits the two parts.
            swap(v, i3, i);
            int i4 = i3;
            sortItems(v, lo, i4 - 1);
            lo = i4 + 1;
        }
    }

    private static void swap(Vector v, int i, int j) {
        Object o = v.elementAt(j);
        v.setElementAt(v.elementAt(i), j);
        v.setElementAt(o, i);
    }

    /**
     * Asks the server to leave and shows a wait message until the reply arrives.
     */
    static void leave(MenuScreen2 menu) {
        NetSender.getInstance().sendLeave();
        GameCanvas.showProgress(Strings.waitText());
    }

    /**
     * Drops the shared labels and images; cinitclone binds the images again from BattleScreen.
     */
    public static void clears() {
        instance = null;
        labels = null;
        icons = null;
        separatorImage = null;
        levelIcons = null;
    }

    static { Static.regClass(47); cinitclone(); }

    public static void cinitclone() {
        labels = null;
        icons = BattleScreen.statImage;
        separatorImage = BattleScreen.trsImage;
        levelIcons = BattleScreen.iconImage;
    }
}
