/*
 * One grid cell that shows a closed box until its content is revealed. While animating, update()
 * steps the box through bobOffsets each frame; after more than 15 frames, with ready set and, for
 * state 2, the icon loaded, it stops, marks the slot finished and creates an Effect where it was
 * last painted. From then on paint() draws the content chosen by state.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridSlot {
    public int state;
    public int iItemId;
    public int iEffectMod;
    public Image icon;
    public String label;
    private boolean finished;
    public boolean ready;
    public boolean animating;
    private int ticks;
    private int frame;
    /**
     * Horizontal shake per frame: six alternating 2-pixel jolts, then four frames at rest.
     */
    private int[] bobOffsets = {-2, 2, -2, 2, -2, 2, 0, 0, 0, 0};
    /**
     * Set by each paint so update can place the reveal effect at the cell centre.
     */
    private int drawX;
    private int drawY;

    public final void paint(Graphics graphics, int i, int i2) {
        this.drawX = i;
        this.drawY = i2;
        if (this.finished) {
            // States 0 and 1 show only the label; 3 shows the shop icon for iEffectMod with the
            // label below right; 2 does the same with icon, if loaded.
            if (this.state == 0 || this.state == 1) {
                Fonts.small.drawString(graphics, this.label, i, i2, 3);
            }
            if (this.state == 3) {
                ShopItem.drawIconById(graphics, this.iEffectMod, i - 8, i2 - 8);
                Fonts.small.drawString(graphics, this.label, i + 8, i2 + 6, 3);
            }
            if (this.state == 2 && this.icon != null) {
                graphics.drawImage(this.icon, i, i2, 3);
                Fonts.small.drawString(graphics, this.label, i + 8, i2 + 6, 3);
                return;
            }
            return;
        }
        graphics.drawImage(Tower.boxImage, i + this.bobOffsets[this.frame], i2, 3);
    }

    public GridSlot() {
        this.iEffectMod = -1;
        this.ticks = 0;
        // A random start frame keeps neighbouring boxes from shaking in step.
        this.frame = GameUtil.randomRange(0, 5);
        this.animating = false;
        this.ready = false;
        this.finished = false;
    }

    public final void update() {
        if (this.animating) {
            this.ticks++;
            this.frame++;
            if (this.frame == this.bobOffsets.length) {
                this.frame = 0;
            }
            if (this.state != 2) {
                if (this.ticks > 15 && this.ready) {
                    this.animating = false;
                    this.finished = true;
                    this.ready = false;
                    new Effect(this.drawX, this.drawY + 6, (byte) 1);
                    return;
                }
                return;
            }
            if (this.ticks > 15 && this.icon != null && this.ready) {
                this.animating = false;
                this.finished = true;
                this.ready = false;
                new Effect(this.drawX, this.drawY + 6, (byte) 1);
            }
        }
    }
}
