/*
 * Opens the shared popup menu listing the two given items, first then second, so the player picks
 * one; LevelSelectScreen uses it when a level has both prices.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class ChoiceMenuAction implements Action {

   private final MenuItem first;
   private final MenuItem second;


   ChoiceMenuAction(LevelSelectScreen screen, MenuItem first, MenuItem second) {
      this.first = first;
      this.second = second;
   }

   public final void perform() {
      Vector options;
      (options = new Vector()).addElement(this.first);
      options.addElement(this.second);
      GameCanvas.popupMenu.layout(options, 2);
   }
}
