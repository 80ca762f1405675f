/*
 * Opens a confirmation with the confirm text and a SendModeZeroAction that buys the selected
 * level; LevelSelectScreen binds it to the first-currency command.
 */
package game;

import game.coreLG.GameCanvas;

public final class SelectModeZeroAction implements Action {

   final LevelSelectScreen levelMenu;

   SelectModeZeroAction(LevelSelectScreen levelMenu) {
      this.levelMenu = levelMenu;
   }

   public final void perform() {
      GameCanvas.showConfirm(Strings.confirmText(), new SendModeZeroAction(this));
   }
}
