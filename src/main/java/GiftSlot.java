/*
 * Holds one gift box in the grid: while closed it draws a box that shakes only once marked ready,
 * and after opening it shows a label, an item or an icon according to state. advance steps the
 * shake and opens the box after 15 ready frames when Jopen is set; state 2 also waits for an icon.
 * On opening it spawns an effect just below the position recorded by the last draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GiftSlot {

    // horizontal shake offsets of the closed box
    private static int[] shakeOffsets = {
        -2, 2, -2, 2, -2, 2, 0, 0, 0, 0
    };
    public int giftId;
    public String label;
    public Image icon;
    public int state;
    public int itemId;
    private int tick;
    private int openMode;
    public boolean ready;
    public boolean Jopen;
    private boolean opened;
    private int posX;
    private int posY;

    public GiftSlot()
    {
        itemId = -1;
        tick = 0;
        // Random start index into shakeOffsets, so boxes do not shake in step.
        openMode = GameUtil.random(0, 5);
        ready = false;
        Jopen = false;
        opened = false;
    }

    public final void draw(Graphics g, int x, int y)
    {
        // Saved so advance can place the opening effect where the box was last drawn.
        posX = x;
        posY = y;
        if(opened)
        {
            // States 0 and 1 show only the label, state 3 an item image with the label, and state
            // 2 the icon with the label, once an icon is set.
            if(state == 0 || state == 1)
                GameFont.smallFont.drawString(g, label, x, y, 3);
            if(state == 3)
            {
                ItemData2.drawItem(g, itemId, x - 8, y - 8);
                GameFont.smallFont.drawString(g, label, x + 8, y + 6, 3);
            }
            if(state == 2)
            {
                if( icon != null)
                {
                    g.drawImage( icon, x, y, 3);
                    GameFont.smallFont.drawString(g, label, x + 8, y + 6, 3);
                }
                return;
            }
        } else
        {
            g.drawImage(Tower.image, x + shakeOffsets[openMode], y, 3);
        }
    }

    public final void advance()
    {
        if(ready)
        {
            tick++;
            // openMode wraps over the 10 offsets; the last four are 0, which pauses the shake.
            openMode++;
            if(openMode == shakeOffsets.length)
                openMode = 0;
            if( state != 2)
            {
                if(tick > 15 && Jopen)
                {
                    ready = false;
                    opened = true;
                    Jopen = false;
                    new Effect(posX, posY + 6, (byte)1);
                }
            } else
            if(tick > 15 &&  icon != null && Jopen)
            {
                ready = false;
                opened = true;
                Jopen = false;
                new Effect(posX, posY + 6, (byte)1);
            }
        }
    }

}
