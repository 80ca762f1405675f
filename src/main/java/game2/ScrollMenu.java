/*
 * Shows one ScrollItem at a time, chosen by selected, with its title, preview, info lines, count
 * and icon rows drawn on a vertically scrolling page. handleInput steps selected with two keys,
 * wrapping at both ends, and moves targetScroll by held keys or a pointer drag. layout eases
 * scrollPos toward targetScroll and recomputes the limit. Each change of selection rebuilds the
 * soft-key commands, and items must hold an entry at selected before open, because rebuildButtons
 * reads it.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * Scrollable screen that shows one entry of a list at a time.
 */
public final class ScrollMenu extends BaseScreen {
    public static ScrollMenu instance;
    public Vector items;
    public int selected;
    public BaseScreen parent;

    /**
     * Drawn offset; it moves toward targetScroll, which input keeps within 0..maxScroll.
     */
    private int scrollPos;
    private int targetScroll;
    private int maxScroll;
    private int savedScroll;
    private boolean dragging;
    /**
     * Leftover of the easing step, in sixteenths of a pixel, carried to the next frame.
     */
    private int scrollVelocity;
    private int scrollDelta;

    public void addItem(ScrollItem item) {
        this.items.addElement(item);
    }

    /**
     * Stores the screen to return to and builds the soft keys before entering.
     */
    public void open(BaseScreen returnTo) {
        PrintStream out = System.out;
        this.parent = returnTo;
        rebuildButtons();
        super.enter();
    }

    public void updateScroll() {
        if (this.scrollPos != this.targetScroll) {
            // Easing in 1/16-pixel units. A gap of 10 adds 40 to the velocity; with velocity 0,
            // scrollPos moves 40 >> 4 = 2 and 40 & 15 = 8 is kept as carry, so each frame closes
            // part of the gap.
            this.scrollDelta = (this.targetScroll - this.scrollPos) << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollPos += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }
    }

   public ScrollMenu() {
        this.items = new Vector();
        this.selected = 0;
        this.savedScroll = 0;
        this.dragging = false;
    }

    public void handleInput() {
        super.handleInput();
        if (GameCanvas.keyPressed[4]) {
            GameCanvas.keyPressed[4] = false;
            // Stepping down from index 0 wraps to the last index, and stepping up past the last
            // wraps back to 0.
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }
            rebuildButtons();
        }
        if (GameCanvas.keyPressed[6]) {
            GameCanvas.keyPressed[6] = false;
            this.selected++;
            if (this.selected > this.items.size() - 1) {
                this.selected = 0;
            }
            rebuildButtons();
        }
        // Held keys move the target 20 pixels per poll, clamped to 0..maxScroll.
        if (GameCanvas.keyHeld[8]) {
            this.targetScroll += 20;
            PrintStream out = System.out;
            new StringBuffer("[ej] cmyLim= ").append(this.maxScroll);
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
        }
        if (GameCanvas.keyHeld[2]) {
            this.targetScroll -= 20;
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
        }
        if (GameCanvas.pointerHeld) {
            // The first held frame records where scrolling stood, and later frames measure from
            // it.
            if (!this.dragging) {
                this.savedScroll = this.scrollPos;
                this.dragging = true;
            }
            // A drag adds the pointer's travel up from its start to the scroll saved when the drag
            // began, then clamps.
            this.targetScroll = this.savedScroll + (GameCanvas.pointerStartY - GameCanvas.pointerY);
            // Example: saved 40, start Y 200 and current Y 170 give 70, which is then capped at
            // maxScroll.
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
        } else {
            // Releasing ends the drag, so the next press records a fresh start.
            this.dragging = false;
        }
    }

    public void rebuildButtons() {
        this.leftCommand = new MenuItem(Strings.startLabel(), new ConfirmScrollCommand(this));
        this.centerCommand = new MenuItem("Menu", new SelectMenuCommand(this));
        // The right key exists only for items with hasExtra; otherwise it is null, which
        // CommandScreen neither draws nor runs.
        if (((ScrollItem) this.items.elementAt(this.selected)).hasExtra) {
            this.rightCommand = new MenuItem(Strings.extraLabel(), new UseItemCommand(this));
        } else {
            this.rightCommand = null;
        }
    }

    public void paint(Graphics g) {
        Sprites.drawBackground(g);
        // Content is drawn shifted up by scrollPos; super.paint then undoes the translation for
        // the soft keys.
        g.translate(0, -this.scrollPos);
        ScrollItem item = (ScrollItem) this.items.elementAt(this.selected);
        Fonts.title.drawText(g, Strings.title(), GameCanvas.screenWidth / 2, 5, 3);
        if (item.preview != null) {
            Fonts.small.drawText(g, item.preview.text, GameCanvas.screenWidth / 2, 30, 3);
            item.preview.draw(g, (GameCanvas.screenWidth / 2) + (Fonts.small.getWidth(item.preview.text) / 2) + 10, 30);
        }
        for (int i = 0; i < item.infoLines.length; i++) {
            Fonts.normal.drawText(g, item.infoLines[i], GameCanvas.screenWidth / 2, ((i * 18) + 50), 3);
        }
        // Rows are placed relative to item.rowY: the count text at +53, the single-icon line at
        // +71, then one 18-pixel row per icons entry starting at +89.
        Fonts.normal.drawText(g, new StringBuffer(String.valueOf(Strings.playersLabel())).append(": ").append(TerrainMidlet.localPlayer.score).append("/").append(item.maxCount).toString(), GameCanvas.screenWidth / 2, item.rowY + 53, 3);
        item.icon.draw(g, (GameCanvas.screenWidth / 2) - 70 - 8, (item.rowY + 78) - 8);
        Fonts.small.drawText(g, new StringBuffer("1x ").append(item.icon.label).toString(), (GameCanvas.screenWidth / 2) - 55, item.rowY + 71, 0);
        Fonts.small.drawText(g, item.owned ? "1/1" : "0/1", (GameCanvas.screenWidth / 2) + 70, item.rowY + 71, 3);
        // leftLabels and rightLabels must be at least as long as icons.
        for (int row = 0; row < item.icons.length; row++) {
            if (item.icons[row] != null) {
                g.drawImage(item.icons[row], (GameCanvas.screenWidth / 2) - 70, (item.rowY + 97) + (row * 18), 3);
            }
            Fonts.small.drawText(g, item.leftLabels[row], (GameCanvas.screenWidth / 2) - 55, (item.rowY + 89) + (row * 18), 0);
            Fonts.small.drawText(g, item.rightLabels[row], (GameCanvas.screenWidth / 2) + 70, (item.rowY + 89) + (row * 18), 3);
        }
        super.paint(g);
    }

    public void layout() {
        updateScroll();
        this.items.elementAt(this.selected);
        // The scroll limit is content height minus visible height. With 3 items, screen height 320
        // and titleHeight 40, 105 + 90 - (280 - 25) = -60, which clamps to 0; with 10 items it is
        // 405 - 255 = 150.
        this.maxScroll = 105 + (this.items.size() * 30) - ((GameCanvas.screenHeight - BaseScreen.titleHeight) - 25);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    public ScrollItem getItem(int index) {
        return (ScrollItem) this.items.elementAt(index);
    }

        /**
         * Drops the shared instance.
         */
        public static void clears() {
        ScrollMenu.instance = null;
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(17);
        cinitclone();
    }
}
