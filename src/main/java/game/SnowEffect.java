/*
 * Simulates falling particles over the map in one of two modes and draws them in layers. init must
 * run first: it chooses the particle count, allocates the per-particle arrays and scatters the
 * positions. update moves each particle down by its own fall step and sideways by a drift taken
 * from BattleScreen.windDx, recycling any that leave the area. Kind-2 particles are drawn by
 * render and the others by renderDots, while renderTrails streaks all of them in mode 1.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SnowEffect {

    public int phase = 0;
    /**
     * Mode 1 draws its count from maxCount to maxX-1, which with the defaults is always 99.
     */
    public int maxCount = 99;
    public int maxX = 100;
    private int count;
    /**
     * Mode 1 fall steps range from minSpeed to maxSpeed-1, which is 15 to 19 by default.
     */
    public int minSpeed = 15;
    public int maxSpeed = 20;
    /**
     * Horizontal step in mode 1 whenever windDx is non-zero, signed by the wind's direction.
     */
    public int wind = 7;
    private static Image image;
    private boolean[] flagged;
    private int[] xs;
    private int[] ys;
    private int[] speeds;
    private int[] sizes;
    private int[] kinds;
    /**
     * Only 0 and 1 set a count and fall steps; any other value keeps the previous count with zero
     * fall steps.
     */
    private int mode;

    static {
        Static.regClass(58);
        cinitclone();
    }

    /**
     * Reallocates every array, which discards earlier particles; mode 0 gets 150 to 199 particles
     * with fall steps of 1 or 2.
     */
    public final void init(int m) {
        this.mode = m;
        if (this.mode == 0) {
            this.count = GameMath.randomRange(150, 200);
        }
        if (this.mode == 1) {
            this.count = GameMath.randomRange(this.maxCount, this.maxX);
        }
        // A failed load leaves image null, and the next init tries again.
        if (image == null) {
            try {
                image = Image.createImage("/tuyet.png");
            } catch (IOException e) {
            }
        }
        this.xs = new int[this.count];
        this.ys = new int[this.count];
        this.speeds = new int[this.count];
        this.sizes = new int[this.count];
        this.kinds = new int[this.count];
        this.flagged = new boolean[this.count];
        for (int i = 0; i < this.count; i++) {
            this.xs[i] = GameMath.randomRange(-10, LevelLoader.mapWidth);
            // Start heights span -100 up to mapHeight - phase, so a larger phase keeps particles
            // higher.
            this.ys[i] = GameMath.randomRange(-100, LevelLoader.mapHeight - this.phase);
            this.speeds[i] = 0;
            if (this.mode == 0) {
                this.sizes[i] = GameMath.randomRange(1, 3);
            }
            if (this.mode == 1) {
                this.sizes[i] = GameMath.randomRange(this.minSpeed, this.maxSpeed);
            }
            this.kinds[i] = GameMath.randomRange(1, 3);
            if (this.kinds[i] == 2 && i % 2 == 0) {
                this.flagged[i] = true;
            }
        }
    }

    public final void update() {
        for (int i = 0; i < this.count; i++) {
            this.ys[i] = this.ys[i] + this.sizes[i];
            if (this.mode == 0) {
                // The arithmetic shift rounds down: windDx 40 gives 2, and -40 gives -3.
                this.speeds[i] = BattleScreen.windDx >> 4;
            }
            if (this.mode == 1) {
                // The magnitude is fixed: 1 to the right with no wind, otherwise wind in windDx's
                // direction.
                this.speeds[i] = BattleScreen.windDx == 0 ? 1 : BattleScreen.windDx > 0 ? this.wind : -this.wind;
            }
            this.xs[i] = this.xs[i] + this.speeds[i];
            // A particle respawns when it is outside -200..groundY+40 vertically or -10..mapWidth
            // horizontally. Those that passed the ground first leave an Effect of type 6 where
            // they landed, and the new height uses groundY rather than mapHeight.
            if (this.ys[i] < -200 || this.ys[i] > Sprites.groundY + 40 || this.xs[i] > LevelLoader.mapWidth || this.xs[i] < -10) {
                if (this.ys[i] > Sprites.groundY + 40) {
                    new Effect(this.xs[i], this.ys[i], (byte) 6);
                }
                this.xs[i] = GameMath.randomRange(-10, LevelLoader.mapWidth);
                this.ys[i] = GameMath.randomRange(-100, Sprites.groundY + 40);
            }
        }
    }

    public final void render(Graphics graphics) {
        int i = 0;
        while (i < this.count) {
            if (this.kinds[i] != 2) {
                i++;
            } else {
                if (this.mode == 0) {
                    graphics.drawImage(image, this.xs[i], this.ys[i], 0);
                }
                if (this.mode == 1) {
                    graphics.setColor(15987699);
                    int abs = Math.abs(BattleScreen.windDx);
                    int windX = BattleScreen.windDx;
                    if (abs == 0) {
                        graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 4);
                    }
                    if (abs > 0) {
                        graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + (windX > 0 ? 4 : -4), this.ys[i] + 4);
                        graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + (windX > 0 ? 3 : -3), this.ys[i] + 4);
                    }
                }
                i++;
            }
        }
    }

    /**
     * Draws in mode 1 only, for every particle whatever its kind: a streak 2 pixels tall leaning
     * with the wind.
     */
    public final void renderTrails(Graphics graphics) {
        for (int i = 0; i < this.count; i++) {
            if (this.mode == 1) {
                graphics.setColor(10921638);
                int abs = Math.abs(BattleScreen.windDx);
                int windX = BattleScreen.windDx;
                if (abs == 0) {
                    graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
                }
                if (abs > 0) {
                    graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + (windX > 0 ? 2 : -2), this.ys[i] + 2);
                }
            }
        }
    }

    /**
     * Draws particles other than kind 2: 2x2 squares in mode 0. In mode 1 each streak resets the
     * color, overriding the one set before the loop.
     */
    public final void renderDots(Graphics graphics) {
        graphics.setColor(10742731);
        for (int i = 0; i < this.count; i++) {
            if (this.kinds[i] != 2) {
                if (this.mode == 0) {
                    graphics.fillRect(this.xs[i], this.ys[i], 2, 2);
                }
                if (this.mode == 1) {
                    graphics.setColor(11908790);
                    int abs = Math.abs(BattleScreen.windDx);
                    int windX = BattleScreen.windDx;
                    if (abs == 0) {
                        graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
                    }
                    if (abs > 0) {
                        graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + (windX > 0 ? 2 : -2), this.ys[i] + 2);
                    }
                }
            }
        }
    }

    /**
     * Behind the map objects: the small particles (streaks and dots). No copy declares the two
     * layer methods that BattleScreen calls; they draw the render methods above.
     */
    public final void paintBack(Graphics graphics) {
        renderTrails(graphics);
        renderDots(graphics);
    }

    /** In front of the sprites: the kind-2 flakes. */
    public final void paintFront(Graphics graphics) {
        render(graphics);
    }

    public static void cinitclone() {
    }

    /**
     * The next init reloads the image.
     */
    public static void clears() {
        image = null;
    }
}
