/*
 * Sizes and places a popup menu for a list of MenuItems. The width is the widest label plus 10, at
 * least 100 pixels. The height is one row per item (30 pixels on touch screens, 24 otherwise) plus
 * 4; for example, three touch rows give 94.
 */
package game2;

import d.coreLG.GameCanvas;

import java.util.Vector;

public final class MenuLayout {
    public boolean visible;
    public Vector items;
    public int scroll;
    public int x;
    public int y;
    private int width;
    public int height;



    public final void layout(Vector vItems) {
        byte charHeight = (byte) (GameCanvas.touchScreen ? 30 : 24);
        width = 0;
        height = 0;
        items = vItems;
        for (int i = 0; i < items.size(); i++) {
            int itemWidth;
            if ((itemWidth = TextRenderer.menuFont.getWidth(((MenuItem) items.elementAt(i)).label)) > width) {
                width = itemWidth;
            }
            height += charHeight;
        }
        width += 10;
        if (width < 100) {
            width = 100;
        }
        height += 4;
        x = (GameCanvas.screenHeight - height) >> 1;
        y = GameCanvas.screenHeight - 24;
        visible = true;
        scroll = 0;
    }

}
