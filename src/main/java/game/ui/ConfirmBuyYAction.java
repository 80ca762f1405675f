/*
 * Runs after a gem purchase is confirmed. It mirrors the coin variant but sends currency flag 1.
 */
package game.ui;

import game.ui.GameCanvas;

public final class ConfirmBuyYAction implements Action {
	private BuyItemYAction buyAction;

	ConfirmBuyYAction(BuyItemYAction p1) {
		buyAction=p1;
	}

	public final void execute() {
		GameCanvas.showMessage(Strings.pleaseWaitText());
		buyAction.owner.getSelectedItem().badge = 0;
		// The item type and quantity are read from the shop at confirm time, not when the dialog
		// opened.
		NetSender.getInstance().buyItem((byte)1,(byte)1,(byte) buyAction.owner.getSelectedItem().type,(byte)buyAction.owner.quantity);
	}
}
