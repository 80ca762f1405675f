/*
 * Draws frames from a single image in one of two modes. The three-argument constructor treats the
 * image as a vertical strip of equal frames drawn by index. The two-argument constructor treats it
 * as one picture shown at frameCount evenly spaced rotation angles. In rotating mode, right angles
 * are drawn with MIDP drawRegion transforms, and other angles use copies pre-rotated once by
 * GameCanvas.rotate. drawRotated picks the mode from the rotating flag.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
   public int frameCount;
   private int frameWidth;
   private int frameHeight;
   private Image image;
   private Image[] rotatedImages;
   private boolean rotating;

   public SpriteSheet(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      // Frames stack vertically: a 96-pixel-tall image with frameHeight 32 has 3 frames, and any
      // leftover rows are ignored.
      this.frameCount = image.getHeight() / frameHeight;
      this.rotating = false;
   }

   public SpriteSheet(Image image, int frameCount) {
      this.image = image;
      this.frameWidth = image.getWidth();
      this.frameHeight = image.getHeight();
      this.frameCount = frameCount;
      this.rotatedImages = new Image[frameCount];
      this.rotating = true;
      // Integer division: 8 frames give 45-degree steps, and a count that does not divide 360,
      // such as 7, gives 51. A count of 0 throws ArithmeticException.
      int step = 360/frameCount;

      // Right angles are drawn with a transform, so only other angles are pre-rotated
      for(int i = 1; i < frameCount; ++i) {
         int angle;
         // With 8 frames, indices 1, 3, 5 and 7 are pre-rotated; indices 0, 2, 4 and 6 stay null
         // because they fall on right angles.
         if((angle = i * step) != 0 && angle != 90
               && angle != 180 && angle != 270) {
            this.rotatedImages[i] = GameCanvas.rotate(image, i * step, null, -1, -1, false);
         }
      }
   }

   public final void drawFrame(Graphics graphics, int frame, int x, int y, int ignoredWidth, int ignoredHeight, int row, int rowLength) {
      // Treats frames as square tiles of the image's width stacked vertically, indexed row *
      // rowLength + frame, and centers each on x, y with anchor 3. With width 24, row 1, rowLength
      // 4 and frame 2, the source y is 6 * 24 = 144.
      graphics.drawRegion(this.image, 0, (row * rowLength + frame) * this.image.getWidth(), this.image.getWidth(), this.image.getWidth(), 0, x, y, 3);
   }

   public final void drawRotated(int frame, int x, int y, int transform, int anchor, Graphics graphics) {
      if(!this.rotating) {
         // A frame outside 0..frameCount-1 draws nothing, in either mode.
         if(frame >= 0 && frame < this.frameCount) {
            graphics.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
         }
      } else if(frame >= 0 && frame < this.frameCount) {
         int angle;
         if((angle = frame * (360/this.frameCount)) == 0) {
            // Angle 0 draws the original image centered on x, y, ignoring transform and anchor.
            graphics.drawImage(this.image, x, y, 3);
            return;
         }

         // MIDP Sprite transforms 5, 6 and 3 are the 90, 270 and 180 degree rotations, so right
         // angles reuse the original image, and the caller's transform is not applied on these
         // paths.
         if(angle == 90) {
            graphics.drawRegion(this.image, 0, 0, this.frameWidth, this.frameHeight, 5, x, y, anchor);
            return;
         }

         if(angle == 270) {
            graphics.drawRegion(this.image, 0, 0, this.frameWidth, this.frameHeight, 6, x, y, anchor);
            return;
         }

         if(angle == 180) {
            graphics.drawRegion(this.image, 0, 0, this.frameWidth, this.frameHeight, 3, x, y, anchor);
            return;
         }

         // Other angles use the pre-rotated copy, which is still drawn with the caller's
         // transform.
         graphics.drawRegion(this.rotatedImages[frame], 0, 0, this.frameWidth, this.frameHeight, transform, x, y, anchor);
      }

   }
}
