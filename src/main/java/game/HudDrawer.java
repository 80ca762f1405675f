/*
 * Keeps the stat icon strip as one shared image and draws the player's experience bar. The static
 * block registers the class as 60 and loads the icons, clears drops the image, and cinitclone
 * loads it again.
 */
package game;

import game.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Small HUD pieces: the player's experience bar and the strip of stat icons (16 x 16 each,
 * stacked vertically; row i << 4 is stat i).
 */
public final class HudDrawer {

    public static Image statIcons;

    static {
        Static.regClass(60);
        cinitclone();
    }

    public static void cinitclone() {
        statIcons = Images.load("/statIcons.png");
    }

    public static void clears() {
        statIcons = null;
    }

    /** The experience bar, 100 px wide and 6 px tall, filled to the player's percent. */
    public static void drawBar(Graphics g, int x, int y) {
        g.setColor(0x000000);
        g.fillRect(x, y, 102, 8);
        // With no player the bar draws empty. The clamp below keeps the fill inside the 100 px
        // interior, so 130 fills 100 px and -5 fills nothing, and the black frame, 2 px larger
        // each way, leaves a 1 px border.
        int percent = TerrainMidlet.player != null ? TerrainMidlet.player.expPercent : 0;
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        g.setColor(0xF0C000);
        g.fillRect(x + 1, y + 1, percent, 6);
    }
}
