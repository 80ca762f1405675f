/*
 * Animates a shared title backdrop of drifting sprites and two scrolling banners, all held in
 * static state. cinitclone seeds positions and speeds and takes its images from BattleScreen2, so
 * those images must already exist. update and updateBanners advance the positions on each call,
 * and render and renderForeground draw them. clears nulls the arrays, so cinitclone has to run
 * again before update, render or renderForeground.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen {

   public static Image[] sprites;
   private static Image background;
   /**
    * Per-sprite positions and speeds, indexed 0 to 3; slot 3 has no image of its own and is drawn
    * with sprites[2].
    */
   private static int[] spriteY;
   private static int[] spriteX;
   private static int[] spriteStep;
   /**
    * Horizontal positions of the two banners drawn by renderForeground.
    */
   private static int scrollX1;
   private static int scrollX2;

   public static void cinitclone() {
      scrollX1 = 60;
      scrollX2 = 170;
      spriteX = new int[]{0, GameCanvas.centerX, 20, GameCanvas.width / 2 + 10};
      spriteY = new int[]{30, 80, 40, 0};
      spriteStep = new int[]{2, 1, 1, 1};
      background = BattleScreen2.avatarSheet;
      sprites = BattleScreen2.spriteSet;
   }

   public static void update() {
      // Sprites 0 and 1 advance on every call, by 2 and 1 pixels. Once past the right edge, each
      // restarts one image width left of the screen and slides back in.
      for(int i = 0; i < 2; ++i) {
         spriteX[i] += spriteStep[i];
         if(spriteX[i] > GameCanvas.width) {
            spriteX[i] = -sprites[i].getWidth();
         }
      }

      // Slot 3 moves on every call, while slot 2 moves only on even ticks, at half speed; slot 2's
      // wrap check runs before that move.
      spriteX[3] += spriteStep[3];
      if(spriteX[2] > GameCanvas.width) {
         spriteX[2] = -sprites[2].getWidth();
      }

      if(spriteX[3] > GameCanvas.width) {
         // Slot 3 wraps by the width of sprites[2], the image it is drawn with.
         spriteX[3] = -sprites[2].getWidth();
      }

      if(GameCanvas.tick % 2 == 0) {
         spriteX[2] += spriteStep[2];
      }

   }

   public static void updateBanners() {
      // Banner 2 moves on even ticks and banner 1 on every third tick, so they travel 1/2 and 1/3
      // pixel per tick.
      if(GameCanvas.tick % 2 == 0) {
         ++scrollX2;
      }

      if(GameCanvas.tick % 3 == 0) {
         ++scrollX1;
      }

      if(scrollX1 > GameCanvas.width) {
         scrollX1 = -Sprites.bannerImage.getWidth();
      }

      if(scrollX2 > GameCanvas.width) {
         scrollX2 = -Sprites.bannerImage.getWidth();
      }

   }

   public static void render(Graphics graphics) {
      graphics.drawImage(background, 30, 40, 0);

      // Drawn from 2 down to 0, so sprite 0 ends up on top.
      for(int i = 2; i >= 0; --i) {
         graphics.drawImage(sprites[i], spriteX[i], spriteY[i], 0);
      }

   }

   public static void renderForeground(Graphics graphics) {
      // Anchor 24 is RIGHT|TOP, which puts the corner image's right edge 20 pixels from the
      // screen's right side.
      graphics.drawImage(Sprites.cornerImage, GameCanvas.width - 20, 20, 24);
      // Draw order sets the layering: first the two sprites[2] copies, fixed at y 100 and 20
      // regardless of spriteY, then sprite 1, the banners, and sprite 0 on top.
      graphics.drawImage(sprites[2], spriteX[2], 100, 0);
      graphics.drawImage(sprites[2], spriteX[3], 20, 0);
      graphics.drawImage(sprites[1], spriteX[1], spriteY[1], 0);
      graphics.drawImage(Sprites.bannerImage, scrollX1, 20, 0);
      graphics.drawImage(Sprites.bannerImage, scrollX2, 50, 0);
      graphics.drawImage(sprites[0], spriteX[0], spriteY[0], 0);
   }

   public static void clears() {
      sprites = null;
      background = null;
      spriteY = null;
      spriteX = null;
      spriteStep = null;
      scrollX1 = 0;
      scrollX2 = 0;
   }

   static {
      Static.regClass(52);
      cinitclone();
   }
}
