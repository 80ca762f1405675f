/*
 * Secondary action of the third value prompt: reaches the menu through both parent callbacks,
 * reopens it, closes the dialog.
 */
package game.ui;

import b.coreLG.GameCanvas;

public final class ConfirmCallback implements Action {
   private NameCheckCallback parent;

   ConfirmCallback(NameCheckCallback var1) {
      this.parent = var1;
   }

   public final void perform() {
      this.parent.parent.menu.updateScrollLimit();
      GameCanvas.closeDialog();
   }
}
