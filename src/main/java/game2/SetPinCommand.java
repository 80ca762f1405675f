package game2;

import game2.coreLG.GameCanvas;

/**
* Asks for a number in the input box.
*
*/
public final class SetPinCommand implements Action {
	
	final PlayerOptionsMenu menu;

	SetPinCommand(PlayerOptionsMenu parent) {
		this.menu = parent;
	}

	public final void execute() {
		// activeBox is set after show so keys go to the input box. Confirm and cancel both get
		// this command as parent.
		GameCanvas.inputBox.show(Strings.pinPrompt(), new ConfirmPinCommand(this), new CancelPinCommand(this), 1);
		GameCanvas.activeBox = GameCanvas.inputBox;
	}
}
