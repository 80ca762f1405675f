/*
 * Fills a rectangle with copies of a shared image, drawing only where that rectangle overlaps the
 * current clip. The image is taken from BattleScreen when the class loads, and clears drops it.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundTiler {

    private static Image image;

    static {
        Static.regClass(57);
        cinitclone();
    }

    public static void cinitclone() {
        image = BattleScreen.transparentImage;
    }

    public static void tileFill(Graphics graphics, int x, int y, int w, int h) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        int cX2 = clipX + clipW;
        int cY2 = clipY + clipH;
        int cX = Math.max(x, clipX);
        int cY = Math.max(y, clipY);
        int cX3 = Math.min(x + w, cX2);
        int cY3 = Math.min(y + h, cY2);
        int cW = cX3 - cX;
        int cH = cY3 - cY;
        if (cW > 0 && cH > 0) {
            graphics.setClip(cX, cY, cW, cH);
            // One extra column and row cover partial tiles: w=250, h=90 gives 3 by 3 tiles at
            // steps of 120 and 40 from x, y.
            int x0 = (w / 120) + 1;
            int y0 = (h / 40) + 1;
            for (int i = 0; i < x0; i++) {
                for (int j = 0; j < y0; j++) {
                    graphics.drawImage(image, x + (i * 120), y + (j * 40), 0);
                }
            }
            // Restores the caller's clip; the whole block is skipped when the overlap is empty.
            graphics.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public static void clears() {
        image = null;
    }
}
