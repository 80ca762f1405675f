/*
 * Saves the input box text as the player name, sending it to the network and storing it in
 * ChatState.playerName. Empty text is ignored without any alert.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class SaveNameCommand implements Action {
		SaveNameCommand(NameMenu parent) {
		}

		public final void execute() {
			if (!GameCanvas.inputBox.field.getText().equals("")) {
				String newName = GameCanvas.inputBox.field.getText();
				Network.getInstance().setName(newName);
				ChatState.playerName = newName;
				GameCanvas.showAlert(Strings.nameSaved());
			}
		}
	}
