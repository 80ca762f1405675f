/*
 * setItems sizes a command menu from its labels and marks it visible at the top of its scroll
 * range.
 */
import coreLG.GameCanvas;

import java.util.Vector;

public final class MenuLayout {

    public boolean visible;
    public Vector items;
    public int scrollOffset;
    public int left;
    private int maxItemWidth;
    public int height;
    public int footerY;

    public final void setItems(Vector v)
    {
        // Rows are 30 px on touch screens and 24 px otherwise.
        byte itemHeight = (byte)(GameCanvas.isTouch ? 30 : 24);
        items = v;
        int totalWidth = 0;
        int totalHeight = 0;
        for(int i = 0; i < items.size(); i++)
        {
            Command item;
            int itemWidth;
            if((itemWidth = GameFont.menuFont.stringWidth((item = (Command)items.elementAt(i)).label)) > totalWidth)
                totalWidth = itemWidth;
            totalHeight += itemHeight;
        }

        // Width is the widest label plus 10, at least 100.
        totalWidth += 10;
        if(totalWidth < 100)
            totalWidth = 100;
        totalHeight += 4;
        maxItemWidth = totalWidth;
        height = totalHeight;
        // Half the space left over under the menu height. Example: 5 touch rows give 154, so a 320
        // px screen gives (320-154)>>1 = 83.
        left = GameCanvas.screenHeight - totalHeight >> 1;
        footerY = GameCanvas.screenHeight - 24;
        visible = true;
        scrollOffset = 0;
    }
}
