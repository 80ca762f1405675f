/*
 * Opens a text input dialog for the selected entry, whose prompt ends with the entry's name and a
 * colon. Confirming runs RenameConfirmAction and cancelling runs RenameCancelAction, and the
 * dialog becomes the canvas's active dialog.
 */
package game.ui;

import game.ui.GameCanvas;

public final class RenameAction implements Action {
   final SelectAction parent;

   RenameAction(SelectAction parent) {
      this.parent = parent;
   }

   public final void perform() {
      if(this.parent.screen.selected >= 0 && this.parent.screen.selected < this.parent.screen.items.size()) {
         // RenameConfirmAction sets sendDelay to 100 after sending, so while it stays above zero
         // only a wait message appears.
         if(GameCanvas.sendDelay > 0) {
            GameCanvas.showMessage(Strings.waitText());
            return;
         }

         Entry entry = (Entry)this.parent.screen.items.elementAt(this.parent.screen.selected);
         GameCanvas.inputDialog.show(new StringBuffer(String.valueOf(Strings.renamePrompt())).append(entry.name).append(":").toString(), new RenameConfirmAction(this), new RenameCancelAction(this), 0);
         GameCanvas.activeDialog = GameCanvas.inputDialog;
      }
   }
}
