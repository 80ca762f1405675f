/*
 * Scrolls queued text messages right to left across a 50-pixel strip at the top of the screen, one
 * message at a time. addMessage queues text, tick moves the head two pixels left per call and
 * drops it once it passes minOffset, and paint draws only the head. When the queue empties, tick
 * removes the popup from GameCanvas.popups. onShow skips showing if any MessagePopup is already
 * listed there.
 */
package game.ui;

import b.coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessagePopup extends Popup2 {
   private Vector messages = new Vector();
   private int offsetX;
   private int minOffset;

   public final void onShow() {
      boolean found = false;

      for(int index = 0; index < GameCanvas.popups.size(); ++index) {
         if((Popup2)GameCanvas.popups.elementAt(index) instanceof MessagePopup) {
            found = true;
            break;
         }
      }

      if(!found) {
         super.onShow();
      }

   }

   public final void addMessage(String var1) {
      // Only the first message of an empty queue sets minOffset and the start position; later
      // messages wait, and tick measures each one when it becomes the head.
      if(this.messages.size() == 0) {
         this.minOffset = -Fonts.normal.stringWidth(var1);
      }

      this.messages.addElement(var1);
      if(this.messages.size() == 1) {
         this.offsetX = GameCanvas.width;
      }

   }

   public final void tick() {
      this.offsetX -= 2;
      // Example: screen width 176 and text width 100 give minOffset -100; after 139 ticks offsetX
      // is -102, so the head is dropped and the next starts at 176.
      if(this.offsetX < this.minOffset) {
         this.offsetX = GameCanvas.width;
         this.messages.removeElementAt(0);
         if(this.messages.size() <= 0) {
            GameCanvas.popups.removeElement(this);
         } else {
            this.minOffset = -Fonts.normal.stringWidth((String)this.messages.elementAt(0));
         }

      }
   }

   public final void paint(Graphics var1) {
      // Translation is undone first so the strip is drawn from the screen origin, whatever the
      // caller translated to.
      var1.translate(-var1.getTranslateX(), -var1.getTranslateY());
      var1.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      var1.setClip(0, 0, GameCanvas.width, 50);
      var1.translate(this.offsetX, 0);
      String text = (String)this.messages.elementAt(0);
      if(GameCanvas.currentScreen == BattleScreen.instance) {
         Fonts.info.drawString(var1, text, 10, 20, 0);
      } else {
         Fonts.info.drawString(var1, text, 10, 2, 0);
      }

   }
}
