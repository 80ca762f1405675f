/*
 * Runs after a coin purchase is confirmed: shows a wait message, clears the item's badge and sends
 * the purchase request.
 */
package game.ui;

import game.ui.GameCanvas;

public final class ConfirmBuyXAction implements Action {
	private BuyItemXAction buyAction;

	ConfirmBuyXAction(BuyItemXAction p1) {
		buyAction=p1;
	}

	public final void execute() {
		GameCanvas.showMessage(Strings.pleaseWaitText());
		((BuyItemXAction) buyAction).owner.getSelectedItem().badge = 0;
		// The second argument is 0 here and 1 in the gem variant; the quantity is narrowed to a
		// byte.
		NetSender.getInstance().buyItem((byte)1,(byte)0,(byte) ((BuyItemXAction) buyAction).owner.getSelectedItem().type,(byte)((BuyItemXAction) buyAction).owner.quantity);
	}
}
