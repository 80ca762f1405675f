/*
 * Opens a confirmation dialog showing the selected entry's text. Its first two buttons share one
 * RenameAction, the second having an empty label, and the third cancels. An out-of-range selection
 * does nothing.
 */
package game.ui;

import game.ui.GameCanvas;

public final class SelectAction implements Action {
   final MenuScreen screen;

   SelectAction(MenuScreen screen) {
      this.screen = screen;
   }

   public final void perform() {
      if(this.screen.selected >= 0 && this.screen.selected < this.screen.items.size()) {
         Entry entry = (Entry)this.screen.items.elementAt(this.screen.selected);
         RenameAction rename = new RenameAction(this);
         GameCanvas.confirmDialog.show(entry.text, new MenuItem(Strings.actionText(), rename), new MenuItem("", rename), new MenuItem(Strings.backText(), new CancelAction(this)));
         GameCanvas.activeDialog = GameCanvas.confirmDialog;
      }
   }
}
