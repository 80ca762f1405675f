/*
 * Final step of the value change: empty text shows a message with a retry action. Otherwise the
 * text goes into values[2]; if it equals values[1], the old and new values are sent, the dialog
 * closes and a waiting notice appears. A mismatch shows a notice instead.
 */
package game.ui;

import b.coreLG.GameCanvas;

public final class NameVerifyCallback implements Action {
   private final String[] values;

   NameVerifyCallback(NameCheckCallback owner, String[] var2) {
      this.values = var2;
   }

   public final void perform() {
      if(GameCanvas.inputDialog.textField.getText().equals("")) {
         GameCanvas.showMessage(Strings.confirmValueEmptyMessage(), new NameVerifyRetryAction(this));
      } else {
         this.values[2] = GameCanvas.inputDialog.textField.getText();
         if(this.values[2].equals(this.values[1])) {
            NetSender.getInstance().sendChangeRequest(this.values[0], this.values[1]);
            GameCanvas.closeDialog();
            GameCanvas.showNotice(Strings.waitingText());
         } else {
            GameCanvas.showNotice(Strings.mismatchMessage());
         }
      }
   }
}
