/*
 * Runs a field of falling particles. The init method picks mode 0, a slow fall drawn from a shared
 * image, or mode 1, a fast fall drawn as short lines. The update method moves every particle each
 * frame and recycles those that leave the area, and the three paint methods draw different
 * subsets. Horizontal drift and the slant of the lines follow BattleScreen.aimX. Set the public
 * tuning fields before init, because init reads them to size and seed the arrays.
 */
package game.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Particle effect that simulates snowflakes or rain depending on the draw mode.
 */
public final class SnowEffect {

    /**
     * Loaded once and shared by all instances; a failed load leaves it null, and clears resets it
     * so the next init loads it again.
     */
    private static Image sp;
    private int mScale;
    private int index;
    public int topMargin = 0;
    private int[] x;
    private int[] y;
    private int[] my;
    private int[] mx; // horizontal drift applied to each particle
    /**
     * Each particle gets 1 or 2: a 2 sends it to paintFlakes and a 1 to paintSpecks.
     */
    private int[] mi;
    private boolean[] tt;
    public int minFrame = 99;
    public int maxFrame = 100;
    public int minSpeed = 15;
    public int maxSpeed = 20;
    public int windStrength = 7;

    static {
        Static.regClass(58);
        cinitclone();
    }

    /**
     * Mode 0 uses 150 to 199 particles and mode 1 uses minFrame up to maxFrame - 1, only 99 with
     * the defaults. Any other type keeps the previous count, zero on a fresh object, and
     * reallocates the arrays at that size.
     */
    public final void init(int itemType) {
        mScale = itemType;
        if (mScale == 0) {
            index = MathUtil.randomRange(150, 200);
        }
        if (mScale == 1) {
            index = MathUtil.randomRange(minFrame, maxFrame);
        }
        if (sp == null) {
            try {
                sp = Image.createImage("/tuyet.png");
            } catch (IOException e) {
            }
        }
        x = new int[index];
        y = new int[index];
        mx = new int[index];
        my = new int[index];
        mi = new int[index];
        tt = new boolean[index];
        for (int i = 0; i < index; i++) {
            x[i] = MathUtil.randomRange(-10, SpriteLoader.mapWidth);
            // Start heights reach 100 above the top, so particles enter over time rather than all
            // at once.
            y[i] = MathUtil.randomRange(-100, SpriteLoader.mapHeight - topMargin);
            mx[i] = 0;
            if (mScale == 0) {
                my[i] = MathUtil.randomRange(1, 3);
            }
            if (mScale == 1) {
                my[i] = MathUtil.randomRange(minSpeed, maxSpeed);
            }
            mi[i] = MathUtil.randomRange(1, 3);
            if (mi[i] == 2 && i % 2 == 0) {
                tt[i] = true;
            }
        }
    }

    public final void update() {
        for (int i = 0; i < index; i++) {
            y[i] += my[i];
            if (mScale == 0) {
                // Mode 0 drifts by aimX/16, so aimX 48 gives 3 per frame; mode 1 drifts by
                // windStrength toward the sign of aimX, or by 1 when aimX is zero.
                mx[i] = (BattleScreen.aimX >> 4);
            }
            if (mScale == 1) {
                mx[i] = (BattleScreen.aimX == 0) ? 1 : (BattleScreen.aimX <= 0) ? -windStrength : windStrength;
            }
                x[i] += mx[i];
                // A particle that leaves the area respawns at a random spot, with heights measured
                // against the viewport rather than the map height used in init.
                if (((y[i] < -200) || (y[i] > Viewport.height + 40) || (x[i] > SpriteLoader.mapWidth) || (x[i] < -10))) {
                    if (y[i] > Viewport.height + 40) {
                        new Effect(x[i], y[i], (byte) 6); // splash effect where the particle reaches the ground
                    }
                    x[i] = MathUtil.randomRange(-10, SpriteLoader.mapWidth);
                    y[i] = MathUtil.randomRange(-100, Viewport.height + 40);
                }
        }
    }

    /**
     * Draws the snowflakes onto the graphics buffer.
     */
    public final void paintFlakes(Graphics g) {
        for (int i = 0; i < index; i++) {
            if (mi[i] == 2) {
                if (mScale == 0) {
                    g.drawImage(sp, x[i], y[i], 0);
                }
                if (mScale == 1) {
                    g.setColor(0x00f3f3f3);
                    // A zero aimX draws a near-vertical line; otherwise the line leans 4 and then
                    // 3 pixels toward the sign of aimX, drawn twice to thicken it.
                    int direction = Math.abs(BattleScreen.aimX);
                    int direction2 = BattleScreen.aimX;
                    if (direction == 0) {
                        g.drawLine(x[i], y[i], x[i] + 1, y[i] + 4);
                    }
                    if (direction > 0) {
                        g.drawLine(x[i], y[i], x[i] + (direction2 <= 0 ? -4 : 4), y[i] + 4);
                        g.drawLine(x[i], y[i], x[i] + (direction2 <= 0 ? -3 : 3), y[i] + 4);
                    }
                }
            }
        }
    }

    public final void paintStreaks(Graphics g) {
        for (int i = 0; i < index; i++) {
            // In mode 1 this draws every particle, whatever its mi value, as a shorter, darker
            // line; mode 0 draws nothing here.
            if (mScale == 1) {
                g.setColor(0x00a6a6a6);
                int direction = Math.abs(BattleScreen.aimX);
                int direction2 = BattleScreen.aimX;
                if (direction == 0) {
                    g.drawLine(x[i], y[i], x[i] + 1, y[i] + 2);
                }
                if (direction > 0) {
                    g.drawLine(x[i], y[i], x[i] + (direction2 <= 0 ? -2 : 2), y[i] + 2);
                }
            }
        }
    }

    public final void paintSpecks(Graphics g) {
        // The first color serves the 2x2 squares of mode 0; mode 1 resets to its own gray inside
        // the loop.
        g.setColor(0x00a3ebcb);
        for (int i = 0; i < index; i++) {
            if (mi[i] != 2) {
                if (mScale == 0) {
                    g.fillRect(x[i], y[i], 2, 2);
                }
                if (mScale == 1) {
                    g.setColor(0x00b5b6b6);
                    int direction = Math.abs(BattleScreen.aimX);
                    int direction2 = BattleScreen.aimX;
                    if (direction == 0) {
                        g.drawLine(x[i], y[i], x[i] + 1, y[i] + 2);
                    }
                    if (direction > 0) {
                        g.drawLine(x[i], y[i], x[i] + (direction2 <= 0 ? -2 : 2), y[i] + 2);
                    }
                }
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        sp = null;
    }
}
