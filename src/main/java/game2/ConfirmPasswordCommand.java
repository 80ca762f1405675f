package game2;

import game2.coreLG.GameCanvas;

/*Sends the entered room password*/
public final class ConfirmPasswordCommand implements Action {
	ConfirmPasswordCommand(SetPasswordCommand parent) {
	}

	/**
	 * Sends the text as typed, empty included; the input box is not closed here.
	 */
	public final void execute() {
		Network.getInstance().setPassword(GameCanvas.inputBox.field.getText());
		GameCanvas.showAlert(Strings.passwordSaved());
	}
}
