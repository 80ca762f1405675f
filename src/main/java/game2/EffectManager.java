/*
 * Animates and draws the scrolling scenery layers and two clouds, all held in static state.
 * cinitclone runs from the static initializer and copies images from BattleScreen2, so those
 * images must be loaded before this class is first used. updateLayers and updateClouds advance
 * positions once per frame. drawBackground and drawForeground paint with the current positions,
 * and clears drops every reference.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game2.coreLG.GameCanvas;

public final class EffectManager {
    public static Image[] layerImages;
    private static Image sunImage;
    private static int[] layerY;
    /**
     * Entries 0 and 1 position their own layer images; entries 2 and 3 are two copies of
     * layerImages[2].
     */
    private static int[] layerX;
    private static int[] layerSpeed;
    private static int cloudX1;
    private static int cloudX2;

    static {
        Static.regClass(52);
        cinitclone();
    }

    public static void cinitclone() {
        cloudX1 = 60;
        cloudX2 = 170;

        layerY = new int[4];
        layerY[0] = 30;
        layerY[1] = 80;
        layerY[2] = 40;

        layerX = new int[4];
        layerX[1] = GameCanvas.halfWidth;
        layerX[2] = 20;
        layerX[3] = GameCanvas.width / 2 + 10;

        // Pixels added per update to the matching layerX entry.
        layerSpeed = new int[]{2, 1, 1, 1};
        sunImage = BattleScreen2.bannerImage;
        layerImages = BattleScreen2.tileImages;
    }

    /**
     * Layers 0 and 1 move on each call. Once past the right edge they restart one image width left
     * of the screen, so they slide back in; with width 240, a position of 242 becomes -imageWidth.
     */
    public static void updateLayers() {
        for (int i = 0; i < 2; i++) {
            layerX[i] += layerSpeed[i];
            if (layerX[i] > GameCanvas.width) {
                layerX[i] = -layerImages[i].getWidth();
            }
        }

        layerX[3] += layerSpeed[3];
        if (layerX[2] > GameCanvas.width) {
            layerX[2] = -layerImages[2].getWidth();
        }
        if (layerX[3] > GameCanvas.width) {
            layerX[3] = -layerImages[2].getWidth();
        }

        if (GameCanvas.tick % 2 == 0) {
            // Subtracting the negated speed moves layer 2 right, only on even ticks, so it drifts
            // at half the rate of layer 3.
            layerX[2] -= -layerSpeed[2];
        }
    }

    public static void updateClouds() {
        // cloudX2 moves on every second tick and cloudX1 on every third, so the two clouds drift
        // at different speeds and wrap independently.
        if (GameCanvas.tick % 2 == 0) {
            cloudX2++;
        }
        if (GameCanvas.tick % 3 == 0) {
            cloudX1++;
        }
        if (cloudX1 > GameCanvas.width) {
            cloudX1 = -Backdrop.cloudImage.getWidth();
        }
        if (cloudX2 > GameCanvas.width) {
            cloudX2 = -Backdrop.cloudImage.getWidth();
        }
    }

    public static void drawBackground(Graphics g) {
        g.drawImage(sunImage, 30, 40, 0);

        // Painting from index 2 down to 0 leaves layer 0 on top.
        for (int i = 2; i >= 0; i--) {
            g.drawImage(layerImages[i], layerX[i], layerY[i], 0);
        }
    }

    public static void drawForeground(Graphics g) {
        // Anchor 24 is RIGHT|TOP, so the image's right edge sits 20 px from the screen's right
        // edge.
        g.drawImage(Backdrop.cornerImage, GameCanvas.width - 20, 20, 24);

        g.drawImage(layerImages[2], layerX[2], 100, 0);
        g.drawImage(layerImages[2], layerX[3], 20, 0);
        g.drawImage(layerImages[1], layerX[1], layerY[1], 0);
        g.drawImage(Backdrop.cloudImage, cloudX1, 20, 0);
        g.drawImage(Backdrop.cloudImage, cloudX2, 50, 0);
        g.drawImage(layerImages[0], layerX[0], layerY[0], 0);
    }

    /**
     * After this, cinitclone must run again before any update or draw call, because those index
     * the arrays set to null here.
     */
    public static void clears() {
        layerImages = null;
        sunImage = null;
        layerY = null;
        layerX = null;
        layerSpeed = null;
        cloudX1 = cloudX2 = 0;
    }
}
