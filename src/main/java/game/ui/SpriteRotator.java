/*
 * Draws numbered frames of a sprite in one of two modes chosen by the constructor: a vertical
 * strip of frameH-high frames, or numFrames evenly spaced rotations of one image. In rotation mode
 * right angles use drawRegion transforms and other angles use images rendered once by
 * GameCanvas.rotateImage; the rotating flag tells drawRotated which mode applies.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.GameCanvas;

/**
 * Sprite rotation animator.
 */
public final class SpriteRotator {

   private Image image;
   // pre-rendered images for angles that are not a multiple of 90 degrees
   private Image[] rotatedImages;
   private boolean rotating;
   private int frameWidth;
   private int frameHeight;
   public int frames;
   
   public SpriteRotator(Image sprite, int frameW, int frameH) {
      this.image = sprite;
      this.frameWidth = frameW;
      this.frameHeight = frameH;
      // Integer division drops a partial frame: a 100-pixel strip of 32-pixel frames gives 3.
      this.frames = sprite.getHeight() / frameH;
      this.rotating = false;
   }

   public SpriteRotator(Image sprite, int numFrames) {
      this.image = sprite;
      this.frameWidth = sprite.getWidth();
      this.frameHeight = sprite.getHeight();
      this.frames = numFrames;
      this.rotatedImages = new Image[this.frames];
      this.rotating = true;
      
      // With 8 frames the step is 45, so frames 2, 4 and 6 skip pre-rendering; slot 0 is never
      // filled because angle 0 draws the original; a count of 0 throws ArithmeticException here.
      int step = 360 / numFrames;
      
      for(int i = 1; i < this.frames; ++i) {
         int angle = i * step;
         if(angle != 0 && angle != 90 && angle != 180 && angle != 270) {
            this.rotatedImages[i] = GameCanvas.rotateImage(
            		sprite, i * step, null, -1, -1, false);
         }
      }
   }

   public final void drawFrame(Graphics g, int x, int y, int w, int h, int frame, int numFrames, int offset) {
      // Treats the image as a column of squares as tall as it is wide, takes square numFrames *
      // offset + x, and draws it centred (anchor 3) at (y, w).
      g.drawRegion(this.image, 0, 
    		  (numFrames * offset + x) * this.image.getWidth(), 
    		  this.image.getWidth(), this.image.getWidth(), 0, y, w, 3);
   }

   public final void drawRotated(int frame, int x, int y, int flip, 
		   int anchor, Graphics g) {
      if(!this.rotating) {
         if(frame >= 0 && frame < this.frames) {
            g.drawRegion(this.image, 0, frame * this.frameHeight, 
            		this.frameWidth, this.frameHeight, 
            		flip, x, y, anchor);
         }
      } else if(frame >= 0 && frame < this.frames) {
         int angle = frame * (360 / this.frames);
         if(angle == 0) {
            g.drawImage(this.image, x, y, 3);
         } else if(angle == 90) {
            // Transforms 5, 6 and 3 are TRANS_ROT90, TRANS_ROT270 and TRANS_ROT180; these branches
            // ignore flip.
            g.drawRegion(this.image, 0, 0, 
            		this.frameWidth, this.frameHeight, 5, x, y, anchor);
         } else if(angle == 270) {
            g.drawRegion(this.image, 0, 0, 
            		this.frameWidth, this.frameHeight, 6, x, y, anchor);
         } else if(angle == 180) {
            g.drawRegion(this.image, 0, 0, 
            		this.frameWidth, this.frameHeight, 3, x, y, anchor);
         } else {
            g.drawRegion(this.rotatedImages[frame], 0, 0, 
            		this.frameWidth, this.frameHeight, flip, x, y, anchor);
         }
      }
   }

}
