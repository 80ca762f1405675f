/*
 * Secondary action of the first value prompt: restarts the menu's open animation, then closes the
 * dialog.
 */
package game.ui;

import b.coreLG.GameCanvas;

public final class MenuBackCallback implements Action {
   private ModeMenu menu;

   MenuBackCallback(ModeMenu var1) {
      this.menu = var1;
   }

   public final void perform() {
      this.menu.updateScrollLimit();
      GameCanvas.closeDialog();
   }
}
