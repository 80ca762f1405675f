/*
 * Draws frames cut from one image in one of two ways. The first constructor treats the image as a
 * vertical strip of equal-height frames. The second treats the whole image as one picture shown at
 * evenly spaced rotation angles, and renders the off-right-angle rotations ahead of time with
 * GameCanvas.rotateImage. drawRotated then draws a strip slice, a drawRegion transform for 0, 90,
 * 180 or 270 degrees, or a cached rotated image.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game2.coreLG.GameCanvas;

public final class AnimatedSprite {
    private int frameHeight;
    public int frameCount;
    private Image image;
    private int frameWidth;
    private Image[] rotatedFrames;
    private boolean rotatable;

    public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Integer division drops any leftover rows; for example, a 100 px tall image with 24 px
        // frames gives 4 frames.
        this.frameCount = image.getHeight() / frameHeight;
        this.rotatable = false;
    }

    public AnimatedSprite(Image image, int frameCount) {
        this.image = image;
        this.frameWidth = image.getWidth();
        this.frameHeight = image.getHeight();
        this.frameCount = frameCount;
        // Index 0 is the unrotated angle and stays null because the loop starts at 1; right-angle
        // entries also stay null, and drawRotated never reads them.
        this.rotatedFrames = new Image[frameCount];
        this.rotatable = true;

        // Right angles are drawn with transforms; other angles are pre-rendered
        int angleStep = 360 / frameCount;
        for (int i = 1; i < frameCount; i++) {
            int angle = i * angleStep;
            // With 8 frames the step is 45, so indices 2, 4 and 6 (90, 180, 270) are skipped and
            // indices 1, 3, 5 and 7 are rendered.
            if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
                this.rotatedFrames[i] = GameCanvas.rotateImage(image, i * angleStep, null, -1, -1, false);
            }
        }
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int currentAnimationFrame,
                                int animationCycleLength, int row, int framesPerRow) {
        // The source slice is square with the image width as its side, and its top is (row *
        // framesPerRow + frame) times that width; anchor 3 centers it on (x, y).
        g.drawRegion(image, 0, (row * framesPerRow + frame) * image.getWidth(),
                image.getWidth(), image.getWidth(), 0, x, y, 3);
    }

    public final void drawRotated(int frameIndex, int x, int y, int mirrorMode, int anchor, Graphics g) {
        // In strip mode an out-of-range index draws nothing.
        if (!rotatable) {
            if (frameIndex >= 0 && frameIndex < frameCount) {
                g.drawRegion(image, 0, frameIndex * frameHeight, frameWidth, frameHeight, mirrorMode, x, y, anchor);
            }
            return;
        }

        if (frameIndex >= 0 && frameIndex < frameCount) {
            int angle = frameIndex * (360 / frameCount);
            if (angle == 0) {
                // Angle 0 draws the whole image centered; the mirrorMode and anchor arguments are
                // not applied here.
                g.drawImage(image, x, y, 3);
            } else if (angle == 90) {
                // Transforms 5, 6 and 3 are the MIDP Sprite rotations by 90, 270 and 180 degrees;
                // mirrorMode is not applied to them.
                g.drawRegion(image, 0, 0, frameWidth, frameHeight, 5, x, y, anchor);
            } else if (angle == 270) {
                g.drawRegion(image, 0, 0, frameWidth, frameHeight, 6, x, y, anchor);
            } else if (angle == 180) {
                g.drawRegion(image, 0, 0, frameWidth, frameHeight, 3, x, y, anchor);
            } else {
                g.drawRegion(rotatedFrames[frameIndex], 0, 0, frameWidth, frameHeight, mirrorMode, x, y, anchor);
            }
        }
    }
}
