/*
 * Second step of the three-prompt value change: empty text shows a message with a retry action;
 * otherwise it stores the text in values[1] and shows the confirmation prompt handled by
 * NameVerifyCallback. ConfirmCallback reads parent to get back to the menu.
 */
package game.ui;

import b.coreLG.GameCanvas;

public final class NameCheckCallback implements Action {
   final NameInputCallback parent;
   private final String[] values;
   private final String[] prompts;

   NameCheckCallback(NameInputCallback var1, String[] var2, String[] var3) {
      this.parent = var1;
      this.values = var2;
      this.prompts = var3;
   }

   public final void perform() {
      if(GameCanvas.inputDialog.textField.getText().equals("")) {
         GameCanvas.showMessage(Strings.newValueEmptyMessage(), new NameCheckRetryAction(this));
      } else {
         this.values[1] = GameCanvas.inputDialog.textField.getText();
         GameCanvas.inputDialog.show(this.prompts[2], new NameVerifyCallback(this, this.values), new ConfirmCallback(this), 2);
      }
   }
}
