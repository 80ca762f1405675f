/*
 * Buys the centred upgrade with coins when the balance covers its coin cost; otherwise it shows a
 * not-enough-money message.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

public final class CoinUpgradeAction implements Action {
    /**
     * The menu action argument is not kept.
     */
    CoinUpgradeAction(CoinUpgradeMenuAction p1) {
    }

	public final void execute() {
		if(TerrainMidlet.state.coins >= UpgradeScreen.coinCosts[UpgradeScreen.selected]) {
			// The upgrade id sent is the carousel index minus typeOffset, and 0 marks the coin
			// currency.
			NetSender.getInstance().buyUpgrade((byte)(UpgradeScreen.selected-UpgradeScreen.typeOffset),(byte) 0);
			GameCanvas.showInfo(Strings.requestSentText());
		} else {
			GameCanvas.showMessage(Strings.notEnoughMoneyText());
		}
	}
}
