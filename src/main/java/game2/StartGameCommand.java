/*
 * Starts the game only when the local player's coins cover BattleScreen2.getBonus; equal amounts
 * pass, so a bonus of 50 with 50 coins starts. Otherwise it shows an alert. The notice is shown
 * first, then the slot values are sent before the start request.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

/**
* Starts the game with the current slot values.
*
*/
public final class StartGameCommand implements Action {
	
	private BattleScreen2 screen;

	StartGameCommand(BattleScreen2 screen) {
		this.screen = screen;
	}

	public final void execute() {
		if (BattleScreen2.getBonus(this.screen) > TerrainMidlet.localPlayer.coins) {
			GameCanvas.showAlert(Strings.notEnoughToStart());
			return;
		}

		GameCanvas.showNotice(Strings.startedNotice());
		Network.getInstance().sendSlots(this.screen.slotValues);
		Network.getInstance().startGame();
	}
}
