package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

/**
* Sends the entered number if it does not exceed the player's coins and
* clears every player's ready flag.
*
*/
public final class ConfirmPinCommand implements Action {
	
	private SetPinCommand parent;
	
	ConfirmPinCommand(SetPinCommand parent) {
		this.parent = parent;
	}

	/**
	 * Non-numeric or negative input returns with the box still open; only a valid number closes
	 * it. A value above the player's coins shows that maximum and sends nothing.
	 */
	public final void execute() {
		int pin;
		try {
			pin = Integer.parseInt(GameCanvas.inputBox.field.getText());
			if (pin < 0) {
				return;
			}
		} catch (Exception ex) {
			return;
		}
		GameCanvas.closeInput();
		if (pin > TerrainMidlet.localPlayer.coins) {
			GameCanvas.showAlert(new StringBuffer(String.valueOf(Strings.maxPlayerPrefix())).append(TerrainMidlet.localPlayer.coins).toString());
			return;
		}
		Network.getInstance().setPin(pin);
		// After a pin is sent, every player's ready flag is cleared locally.
		for (int i = 0; i < this.parent.menu.menu.screen.players.size(); i++) {
			((GameData) this.parent.menu.menu.screen.players.elementAt(i)).ready = false;
		}
	}
}
