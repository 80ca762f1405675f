/*
 * A scrollable screen that shows one ItemEntry at a time from a vector of entries. open records
 * the screen to return to, builds the soft-key commands and shows the screen. handleInput steps
 * the selection with keys 4 and 6, wrapping at both ends, and moves a scroll target with held keys
 * 2 and 8 or with pointer drags. layout advances the scroll easing and recomputes the scroll limit
 * from the selected entry; paint draws that entry shifted up by the current scroll offset.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListMenu extends Screen {
    public Vector items = new Vector();
    public Screen parent;
    public int selected = 0;
    /**
     * Pixel offset the view eases toward; handleInput keeps it within 0..scrollLimit.
     */
    private int scrollTarget;
    private int scrollPos;
    /**
     * Carries the sub-pixel remainder between easing steps, in sixteenths of a pixel.
     */
    private int scrollVel;
    private int scrollDelta;
    private int scrollLimit;
    /**
     * Offset captured when a drag begins; scrollSaved records that it was captured for the current
     * drag.
     */
    private int savedScroll = 0;
    private boolean scrollSaved = false;
    public static ItemListMenu instance;

    static {
        Static.regClass(17);
        cinitclone();
    }

    public final void addItem(ItemEntry item) {
        items.addElement(item);
    }

    public final void open(Screen parent) {
        this.parent = parent;
        refreshItems();
        super.show();
    }

    // Eases scrollPos toward scrollTarget in fixed-point steps.
    public final void animateScroll() {
        if(scrollPos != scrollTarget) {
            // Each step covers about a quarter of the remaining gap: from pos 0 toward 100, the
            // delta is 400 and pos gains 25 with no remainder; next, 300 >> 4 moves pos by 18 and
            // keeps 12 sixteenths.
            scrollDelta = scrollTarget - scrollPos << 2;
            scrollVel += scrollDelta;
            scrollPos += scrollVel >> 4;
            scrollVel &= 15;
        }
    }

    public final void handleInput() {
        super.handleInput();

        if(GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
            selected--;
            // refreshItems and paint read the selected entry, so the vector must hold at least one
            // entry.
            if(selected < 0) selected = items.size() - 1;
            // Rebuilt because the left command depends on the new entry's actionable flag.
            refreshItems();
        }

        if(GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
            selected++;
            if(selected > items.size() - 1) selected = 0;
            refreshItems();
        }

        if(GameCanvas.keyHeld[8]) {
            // Each call with the key held adds 20 pixels, capped at the limit computed in layout.
            scrollTarget += 20;
            if(scrollTarget > scrollLimit) scrollTarget = scrollLimit;
        }

        if(GameCanvas.keyHeld[2]) {
            scrollTarget -= 20;
            if(scrollTarget < 0) scrollTarget = 0;
        }

        if(GameCanvas.pointerDragging) {
            if(!scrollSaved) {
                savedScroll = scrollPos;
                scrollSaved = true;
            }
            // Dragging upward raises the target: a saved offset of 40, a press at y 200 and the
            // pointer at y 150 give 90.
            scrollTarget = savedScroll + (GameCanvas.pressY - GameCanvas.pointerY);
            if(scrollTarget < 0) scrollTarget = 0;
            if(scrollTarget > scrollLimit) scrollTarget = scrollLimit;
        } else {
            // Cleared so the next drag captures a fresh starting offset.
            scrollSaved = false;
        }
    }

    public final void refreshItems() {
        rightCommand = new MenuItem(Strings.backText(), new ReturnAction(this));
        centerCommand = new MenuItem("Menu", new ItemsListAction(this));
        // The left command exists only for actionable entries; otherwise it is removed.
        if(((ItemEntry)items.elementAt(selected)).actionable) {
            leftCommand = new MenuItem(Strings.entryActionText(), new EntryConfirmAction(this));
        } else {
            leftCommand = null;
        }
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);

        // All the content below is drawn shifted up by the eased scroll offset.
        g.translate(0, -scrollPos);

        ItemEntry item = (ItemEntry)items.elementAt(selected);
        Fonts.title.drawString(g, Strings.entryListTitleText(), GameCanvas.width / 2, 5, 3);

        if(item.header != null) {
            Fonts.regular.drawString(g, item.header.label, GameCanvas.width / 2, 30, 3);
            item.header.drawAt(g, GameCanvas.width / 2 + Fonts.regular.getWidth(item.header.label) / 2 + 10, 30);
        }

        for(int i = 0; i < item.lines.length; i++){
            // Text lines start at y 50, 18 pixels apart; the rows further down are placed relative
            // to item.textHeight.
            Fonts.body.drawString(g, item.lines[i], GameCanvas.width / 2, 50 + i * 18, 3);
        }

        Fonts.body.drawString(g, new StringBuffer(String.valueOf(Strings.progressText())).append(": ").append(TerrainMidlet.player.progress).append("/").append(item.goal).toString(), GameCanvas.width / 2, item.textHeight + 53, 3);
        item.reward.drawAt(g, GameCanvas.width / 2 - 70 - 8, item.textHeight + 78 - 8);
        Fonts.regular.drawString(g, new StringBuffer("1x ").append(item.reward.label).toString(), GameCanvas.width / 2 - 55, item.textHeight + 71, 0);
        Fonts.regular.drawString(g, item.completed ? "1/1" : "0/1", GameCanvas.width / 2 + 70, item.textHeight + 71, 3);

        // icons, labels and values are read as parallel arrays; a null icon skips only the image,
        // and its row text is still drawn.
        for(int i = 0; i < item.icons.length; i++){
            if(item.icons[i] != null) {
                g.drawImage(item.icons[i], GameCanvas.width / 2 - 70, item.textHeight + 97 + i * 18, 3);
            }
            Fonts.regular.drawString(g, item.labels[i], GameCanvas.width / 2 - 55, item.textHeight + 89 + i * 18, 0);
            Fonts.regular.drawString(g, item.values[i], GameCanvas.width / 2 + 70, item.textHeight + 89 + i * 18, 3);
        }

        super.paint(g);
    }

    public final void layout() {
        // Easing runs before the limit is recomputed. Example: textHeight 100, 3 labels, screen
        // height 320 and command bar 30 give 243 - 265 = -22, which is clamped to 0, so nothing
        // scrolls.
        animateScroll();
        ItemEntry item = (ItemEntry)items.elementAt(selected);
        // Content height is the shown entry's text height plus 89 plus 18 per row, minus the
        // visible area, clamped to 0.
        scrollLimit = item.textHeight + 89 + item.labels.length * 18
            - (GameCanvas.height - Screen.commandBarHeight - 25);
        if(scrollLimit < 0) scrollLimit = 0;
    }

    public final ItemEntry getItem(int index) {
        // An index outside the vector makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
        return (ItemEntry)items.elementAt(index);
    }

    public static void clears() {
        instance = null;
    }
    public static void cinitclone() {
    }
}
