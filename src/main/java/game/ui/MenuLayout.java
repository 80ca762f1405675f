/*
 * Sizes a menu for a list of MenuItem labels, then marks it visible with scroll reset to zero.
 */
package game.ui;

import game.ui.GameCanvas;

import java.util.Vector;

public final class MenuLayout {
    public boolean visible;
    public Vector items;
    public int left;
    public int top;
    public int scroll;
    private int maxWidth;
    public int height;

    public final void setItems(Vector v) {
        // Rows are 30 pixels on touch screens, else 24; height is rows plus 4, so three touch rows
        // give 94.
        byte itemHeight = (byte) (GameCanvas.touchScreen ? 30 : 24);
        this.items = v;
        this.maxWidth = 0;
        this.height = 0;
        for (int i2 = 0; i2 < v.size(); i2++) {
            MenuItem menuItem = (MenuItem) v.elementAt(i2);
            int textWidth;
            if ((textWidth = Fonts.menu.getWidth(menuItem.label)) > this.maxWidth) {
                this.maxWidth = textWidth;
            }
            this.height += itemHeight;
        }
        // Width is the widest label plus 10, but never under 100.
        this.maxWidth += 10;
        if (this.maxWidth < 100) {
            this.maxWidth = 100;
        }
        this.height += 4;
        this.left = (GameCanvas.h - this.height) >> 1;
        this.top = GameCanvas.h - 24;
        this.visible = true;
        this.scroll = 0;
    }
}
