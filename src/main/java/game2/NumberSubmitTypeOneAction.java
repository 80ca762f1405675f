/*
 * Sends the input dialog's text to the server as a number tagged 1 and closes the dialog; null or
 * empty text does nothing, and non-numeric text makes parseInt throw.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class NumberSubmitTypeOneAction implements Action {
   NumberSubmitTypeOneAction(MenuHolder2 holder) {
   }

   public final void execute() {
      if (GameCanvas.inputDialog.textField.getText() != null && !GameCanvas.inputDialog.textField.getText().equals("")) {
         NetworkClient.getInstance().sendNumber((byte)1, Integer.parseInt(GameCanvas.inputDialog.textField.getText()));
         GameCanvas.closeDialog();
      }

   }
}
