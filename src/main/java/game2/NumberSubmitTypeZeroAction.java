/*
 * Same as the type 1 action, but tags the number 0: empty text does nothing, and non-numeric text
 * makes parseInt throw.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class NumberSubmitTypeZeroAction implements Action {
   NumberSubmitTypeZeroAction(MenuHolder holder) {
   }

   public final void execute() {
      if (GameCanvas.inputDialog.textField.getText() != null && !GameCanvas.inputDialog.textField.getText().equals("")) {
         NetworkClient.getInstance().sendNumber((byte)0, Integer.parseInt(GameCanvas.inputDialog.textField.getText()));
         GameCanvas.closeDialog();
      }

   }
}
