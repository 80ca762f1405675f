/*
 * Measures a vector of MenuItem labels for a vertical menu. Rows are 30 px in touch mode and 24
 * otherwise. Width is the widest label plus 10, with a floor of 100, and total height gets 4 px of
 * padding. setItems also resets scroll and marks the layout ready.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class ListLayout {

    public boolean ready;
    public Vector items;
    public int scroll;
    public int left;
    private int maxWidth;
    public int totalHeight;
    public int footerY;

    public final void setItems(Vector list) {
        byte rowHeight = (byte) (GameCanvas.touchMode ? 30 : 24);
        items = list;
        maxWidth = 0;
        totalHeight = 0;

        for (int i = 0; i < list.size(); i++) {
            MenuItem item = (MenuItem) list.elementAt(i);
            int w;
            if ((w = Fonts.menuFont.getWidth(item.label)) > maxWidth) {
                maxWidth = w;
            }
            totalHeight += rowHeight;
        }

        maxWidth += 10;
        if (maxWidth < 100) {
            maxWidth = 100;
        }

        totalHeight += 4;
        // Half the leftover screen height: 5 items at 24 px give 124, so a 320-high screen gets
        // left = (320 - 124) >> 1 = 98.
        left = (GameCanvas.height - totalHeight) >> 1;
        footerY = GameCanvas.height - 24;
        ready = true;
        scroll = 0;
    }
}
