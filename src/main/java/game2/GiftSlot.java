/*
 * A single gift cell that shakes sideways while it waits and then reveals its contents. `draw`
 * records the cell position that `tick` later uses to place the reveal explosion. `tick` advances
 * the shake frame and reveals once more than 15 ticks have passed and `ready` is set; state 2 also
 * waits for `icon`. After the reveal, `draw` shows text for states 0 and 1, a shop icon for state
 * 3, or the icon image for state 2.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GiftSlot {
    public boolean active;
    public boolean ready;
    public int state;

    public GiftSlot() {
        // horizontal shake offsets, the tail entries stay at rest
        bobOffsets = new int[]{-2, 2, -2, 2, -2, 2, 0, 0, 0, 0};
    }

    public final void draw(Graphics g, int i, int j) {
        posX = i;
        posY = j;
        // A revealed slot with a state other than 0 to 3 draws nothing.
        if (showing) {
            if (state == 0 || state == 1) {
                TextRenderer.smallFont.drawString(g, text, i, j, 3);
            }
            if (state == 3) {
                ShopItem.drawIcon(g, value, i - 8, j - 8);
                TextRenderer.smallFont.drawString(g, text, i + 8, j + 6, 3);
            }
            if (state == 2 && icon != null) {
                g.drawImage(icon, i, j, 3);
                TextRenderer.smallFont.drawString(g, text, i + 8, j + 6, 3);
            }
        } else {
            g.drawImage(((Tower) null).image, i + bobOffsets[frame], j, 3);
        }
    }

    public final void tick() {
        if (active) {
            timer++;
            frame++;
            // `frame` cycles 0 to 9 through the offset table.
            if (frame == bobOffsets.length) {
                frame = 0;
            }
            if (state != 2) {
                // The reveal needs both the delay and an external `ready` signal. Clearing
                // `active` stops all further ticking.
                if (timer > 15 && ready) {
                    active = false;
                    showing = true;
                    ready = false;
                    new Explosion(posX, posY + 6, (byte) 1);
                }
            } else if (timer > 15 && icon != null && ready) {
                active = false;
                showing = true;
                ready = false;
                new Explosion(posX, posY + 6, (byte) 1);
            }
        }
    }

    private int[] bobOffsets;
    public int value;
    public String text;
    public Image icon;
    private int timer;
    private boolean showing;
    private int posX;
    private int posY;
    private int frame;
    public int slotId;

    {
        value = -1;
        timer = 0;
        // A random starting frame staggers the shake between slots.
        frame = MathUtil.random(0, 5);
        active = false;
        ready = false;
        showing = false;
    }
}
