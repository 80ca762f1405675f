/*
 * Opens a confirmation with the confirm text and a SendModeOneAction that buys the selected level;
 * LevelSelectScreen binds it to the second-currency command.
 */
package game;

import game.coreLG.GameCanvas;

public final class SelectModeOneAction implements Action {

   final LevelSelectScreen levelMenu;

   SelectModeOneAction(LevelSelectScreen levelMenu) {
      this.levelMenu = levelMenu;
   }

   public final void perform() {
      GameCanvas.showConfirm(Strings.confirmText(), new SendModeOneAction(this));
   }
}
