/*
 * One cell of the item grid. Until revealed it draws the closed box image with a sideways wobble;
 * once revealed it draws its label, shop icon or image according to kind. update advances the
 * wobble each tick while animating. It flips the slot to revealed once more than 15 ticks have
 * passed and ready is set. draw records the last position so the reveal Effect spawns where the
 * slot was drawn.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridSlot {

    public int itemId;
    public String label;
    public Image icon;
    public int kind;
    public int iconId;
    private int timer;
    private int frame;
    public boolean animating;
    public boolean ready;
    private boolean revealed;
    private int[] bobOffsets;
    private int x;
    private int y;

    public GridSlot() {
        // Horizontal offsets cycled by frame: six frames alternating -2 and 2 pixels, then four at
        // rest.
        bobOffsets = new int[]{-2, 2, -2, 2, -2, 2, 0, 0, 0, 0};
        iconId = -1;
        timer = 0;
        // A random starting frame keeps boxes that animate together from wobbling in step, and
        // sets the offset an idle box sits at.
        frame = GameMath.randomRange(0, 5);
        animating = false;
        ready = false;
        revealed = false;
    }

    public final void draw(Graphics g, int cx, int cy) {
        x = cx;
        y = cy;

        if (revealed) {
            if (kind == 0 || kind == 1) {
                Fonts.smallFont.drawString(g, label, cx, cy, 3);
            }
            if (kind == 3) {
                ShopItem.drawIcon(g, iconId, cx - 8, cy - 8);
                Fonts.smallFont.drawString(g, label, cx + 8, cy + 6, 3);
            }
            if (kind == 2 && icon != null) {
                g.drawImage(icon, cx, cy, 3);
                Fonts.smallFont.drawString(g, label, cx + 8, cy + 6, 3);
            }
        } else {
            g.drawImage(ObserverUnit.boxImage, cx + bobOffsets[frame], cy, 3);
        }
    }

    public final void update() {
        if (animating) {
            timer++;
            // frame wraps at 10, so one wobble cycle lasts ten ticks, while timer keeps counting
            // up.
            frame++;
            if (frame == bobOffsets.length) {
                frame = 0;
            }

            // Kinds other than 2 need only ready after 15 ticks; kind 2 also waits for its icon
            // image to be non-null, so it keeps wobbling until the image arrives.
            if (kind != 2) {
                if (timer > 15 && ready) {
                    animating = false;
                    revealed = true;
                    ready = false;
                    new Effect(x, y + 6, (byte) 1);
                }
            } else if (timer > 15 && icon != null && ready) {
                animating = false;
                revealed = true;
                ready = false;
                new Effect(x, y + 6, (byte) 1);
            }
        }
    }
}
