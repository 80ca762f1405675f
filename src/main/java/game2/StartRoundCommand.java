/*
 * Flips the local player's ready state, but only while screen.countdown is 0. Becoming ready needs
 * coins of at least getBonus, restarts the countdown at 30, and sends the slot values before the
 * ready flag. Un-readying just sends false, and the purchase notice shows in both cases.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

/**
* Toggles the local player's ready state; getting ready needs enough coins
* and sends the slot values.
*
*/
public final class StartRoundCommand implements Action {
	
	private BattleScreen2 screen;

	StartRoundCommand(BattleScreen2 screen) {
		this.screen = screen;
	}

	public final void execute() {
		if (this.screen.countdown == 0) {
			boolean flag = !((GameData) this.screen.players.elementAt(BattleScreen2.getMyIndex(this.screen))).ready;
			if (flag) {
				if (TerrainMidlet.localPlayer.coins < BattleScreen2.getBonus(this.screen)) {
					GameCanvas.showAlert(Strings.notEnoughCoins());
					return;
				}
				this.screen.countdown = 30;
			}
			GameCanvas.showNotice(Strings.purchaseDone());
			if (flag) {
				Network.getInstance().sendSlots(this.screen.slotValues);
			}
			Network.getInstance().sendReady(flag);
		}
	}
}
