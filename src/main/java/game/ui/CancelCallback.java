/*
 * Secondary action of the second value prompt: restarts the menu's open animation, then closes the
 * dialog.
 */
package game.ui;

import b.coreLG.GameCanvas;

public final class CancelCallback implements Action {
   private NameInputCallback parent;

   CancelCallback(NameInputCallback var1) {
      this.parent = var1;
   }

   public final void perform() {
      this.parent.menu.updateScrollLimit();
      GameCanvas.closeDialog();
   }
}
