/*
 * Sends the text typed into the input dialog for the selected entry's id, marks that entry, shows
 * a confirmation and starts the send delay.
 */
package game.ui;

import game.ui.GameCanvas;

public final class RenameConfirmAction implements Action {
   private RenameAction parent;

   RenameConfirmAction(RenameAction parent) {
      this.parent = parent;
   }

   public final void perform() {
      Entry entry = (Entry)this.parent.parent.screen.items.elementAt(this.parent.parent.screen.selected);
      String text;
      // Empty input does nothing: no send, no mark and no delay.
      if((text = GameCanvas.inputDialog.field.getText()).length() != 0) {
         NetSender.getInstance().send(entry.id, text);
         entry.marked = true;
         GameCanvas.showMessage(Strings.renameDoneText());
         GameCanvas.sendDelay = 100;
      }
   }
}
