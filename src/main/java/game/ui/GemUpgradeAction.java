/*
 * Buys the centred upgrade with gems when the gem balance covers its gem cost; otherwise it shows
 * a not-enough-money message.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

public final class GemUpgradeAction implements Action {
    GemUpgradeAction(GemUpgradeMenuAction p1) {
    }

	public final void execute() {
		if(TerrainMidlet.state.gems >= UpgradeScreen.gemCosts[UpgradeScreen.selected]) {
			// The same id as the coin path, carousel index minus typeOffset, with currency flag 1.
			NetSender.getInstance().buyUpgrade((byte)(UpgradeScreen.selected-UpgradeScreen.typeOffset),(byte) 1);
			GameCanvas.showInfo(Strings.requestSentText());
		} else {
			GameCanvas.showMessage(Strings.notEnoughMoneyText());
		}
	}
}
