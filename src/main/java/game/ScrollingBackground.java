/*
 * Draws a vertical column of animated sprite frames from the bottom of the view upward, following
 * the camera. Every other tick it cycles each row through three frames. Rows start staggered by i
 * % 3 and advance together, so neighbouring rows stay out of step. tick removes the effect from
 * Hero.effects once lifetime drops below zero.
 */
package game;

import game.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground {
    private int x;
    public int lifetime;
    public static Image sprite;
    private SpriteSheet strip;
    private int rows;
    private int[] rowFrames;
    private int rowHeight;

    static {
        Static.regClass(24);
        cinitclone();
    }

    public ScrollingBackground(int x, int y) {
        this.rowHeight = 20;
        this.x = x - 10;
        this.lifetime = 3;
        // Enough 20-pixel rows to span the screen height, plus two.
        this.rows = GameCanvas.height / this.rowHeight + 2;
        this.rowFrames = new int[this.rows];
        this.strip = new SpriteSheet(sprite, 40, 32);
        for (int i = 0; i < this.rows; ++i) {
            this.rowFrames[i] = i % 3;
        }
    }

    public final void paint(Graphics g) {
        if (this.strip == null) {
            return;
        }
        int cameraY = Camera.y;
        for (int i = 0; i < this.rows; ++i) {
            // Row i sits i row heights above the bottom of the view, offset by the camera's y.
            this.strip.drawRotated(this.rowFrames[i], this.x, GameCanvas.height + cameraY - i * this.rowHeight, 0, 3, g);
        }
    }

    public final void tick() {
        if (this.lifetime < 0) {
            Hero.effects.removeElement(this);
        }
        if (GameCanvas.tick % 2 == 0) {
            for (int i = 0; i < this.rows; ++i) {
                int[] frames = this.rowFrames;
                int idx = i;
                ++frames[idx];
                if (this.rowFrames[i] > 2) {
                    this.rowFrames[i] = 0;
                }
            }
        }
    }

    public static void clears() {
        sprite = null;
    }

    public static void cinitclone() {
    }
}
