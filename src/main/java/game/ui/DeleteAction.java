/*
 * Deletes the entry highlighted in the owning list screen. The selection must be in range and must
 * not be the current account's own entry; the request goes to the network sender by entry id.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

public final class DeleteAction implements Action {
   private ShowCommandsAction parent;

   DeleteAction(ShowCommandsAction parent) {
      this.parent = parent;
   }

   public final void perform() {
      if(this.parent.screen.selected >= 0 && this.parent.screen.selected < this.parent.screen.items.size()) {
         Entry entry = (Entry)this.parent.screen.items.elementAt(this.parent.screen.selected);
         // the own entry cannot be removed
         if(entry.id != TerrainMidlet.account.id) {
            NetSender.getInstance().delete(entry.id);
            // The waiting text is the localized deleting label followed by three dots.
            GameCanvas.showWaiting(new StringBuffer(String.valueOf(Strings.deletingText())).append("...").toString());
         }

      }
   }
}
