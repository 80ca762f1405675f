/*
 * Passes the text typed in the shared input dialog to the network singleton as the password, then
 * shows a confirmation.
 */
package game;

import game.coreLG.GameCanvas;

/*Sends the entered room password*/
public final class ConfirmPasswordCommand implements Action {
	ConfirmPasswordCommand(SetPasswordCommand parent) {
	}

	public final void perform() {
		// Reads the text area of the dialog that is open at the time.
		Network.getInstance().setPassword(GameCanvas.inputDialog.textArea.getText());
		GameCanvas.showMessage(Strings.passwordSaved());
	}
}
