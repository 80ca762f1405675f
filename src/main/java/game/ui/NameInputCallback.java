/*
 * First step of the value change: empty text shows a message with a retry action; otherwise it
 * stores the current value in values[0] and shows the second prompt. The values and prompts arrays
 * pass along the chain, and CancelCallback reads menu.
 */
package game.ui;

import b.coreLG.GameCanvas;

public final class NameInputCallback implements Action {
   final ModeMenu menu;
   private final String[] values;
   private final String[] prompts;

   NameInputCallback(ModeMenu var1, String[] var2, String[] var3) {
      this.menu = var1;
      this.values = var2;
      this.prompts = var3;
   }

   public final void perform() {
      if(GameCanvas.inputDialog.textField.getText().equals("")) {
         GameCanvas.showMessage(Strings.oldValueEmptyMessage(), new NameInputRetryAction(this));
      } else {
         this.values[0] = GameCanvas.inputDialog.textField.getText();
         GameCanvas.inputDialog.show(this.prompts[1], new NameCheckCallback(this, this.values, this.prompts), new CancelCallback(this), 2);
         GameCanvas.activeDialog = GameCanvas.inputDialog;
      }
   }
}
