/*
 * Animates a shared backdrop from static state: a fixed image, four sprite layers and two clouds
 * whose x positions advance per tick and wrap to just left of the screen after passing its right
 * edge. cinitclone copies BattleScreen2's images at call time, so they must already be loaded;
 * clears nulls everything, and cinitclone must run again before update or drawing.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.GameCanvas;

/**
 * Scrolling background renderer.
 */
public final class ScrollBackground {
   
   private static Image background;
   public static Image[] sprites;
   private static int[] rowSpeed;
   /**
    * Four layers; layer 3 has no image of its own and draws sprites[2].
    */
   private static int[] rowX;
   private static int[] rowY;
   private static int cloudX1;
   private static int cloudX2;
   static {
	   Static.regClass(52);
	   cinitclone();
   }

   public static void cinitclone() {
      cloudX1 = 60;
      cloudX2 = 170;
      rowX = new int[]{0, GameCanvas.centerX, 20, 
    		  GameCanvas.width / 2 + 10};
      rowY = new int[]{30, 80, 40, 0};
      rowSpeed = new int[]{2, 1, 1, 1};
      background = BattleScreen2.dotImage;
      sprites = BattleScreen2.sprites;
   }

   public static void update() {
      int i;
      for(i = 0; i < 2; ++i) {
         rowX[i] += rowSpeed[i];
         if(rowX[i] > GameCanvas.width) {
            rowX[i] = -sprites[i].getWidth();
         }
      }

      // Layer 3 advances every call and layer 2 every other tick below; both wrap using the width
      // of sprites[2] because both draw that image.
      rowX[3] += rowSpeed[3];
      if(rowX[2] > GameCanvas.width) {
         rowX[2] = -sprites[2].getWidth();
      }

      if(rowX[3] > GameCanvas.width) {
         rowX[3] = -sprites[2].getWidth();
      }

      // the third row moves only every other tick
      if(GameCanvas.tick % 2 == 0) {
         rowX[2] += rowSpeed[2];
      }

   }

   /**
    * Cloud 2 moves one pixel every second tick and cloud 1 every third, so over six ticks they
    * gain 3 and 2 pixels.
    */
   public static void updateClouds() {
      if(GameCanvas.tick % 2 == 0) {
         ++cloudX2;
      }

      if(GameCanvas.tick % 3 == 0) {
         ++cloudX1;
      }

      if(cloudX1 > GameCanvas.width) {
         cloudX1 = -Hud.cloudImage.getWidth();
      }

      if(cloudX2 > GameCanvas.width) {
         cloudX2 = -Hud.cloudImage.getWidth();
      }

   }

   public static void drawBackground(Graphics g) {
      g.drawImage(background, 30, 40, 0);

      for(int i = 2; i >= 0; --i) {
         g.drawImage(sprites[i], rowX[i], rowY[i], 0);
      }

   }

   public static void drawForeground(Graphics g) {
      // Anchor 24 is TOP | RIGHT, so the image's right edge sits 20 pixels from the screen edge.
      g.drawImage(Hud.cornerImage, GameCanvas.width - 20, 20, 24);
      g.drawImage(sprites[2], rowX[2], 80 + 20, 0);
      g.drawImage(sprites[2], rowX[3], 20, 0);
      g.drawImage(sprites[1], rowX[1], rowY[1], 0);
      g.drawImage(Hud.cloudImage, cloudX1, 20, 0);
      g.drawImage(Hud.cloudImage, cloudX2, 50, 0);
      g.drawImage(sprites[0], rowX[0], rowY[0], 0);

   }

   public static void clears() {
      sprites = null;
      background = null;
      rowX = rowY = rowSpeed = null;
      cloudX2 = cloudX1 = 0;
   }

}
