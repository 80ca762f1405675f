/*
 * After confirmation, shows a wait message and sends a buy request carrying the selected item's
 * cost cast to short, with last byte 0.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyConfirmAction implements Action
{
	private BuyAction buyer;

	BuyConfirmAction(BuyAction buyer)
	{
		this.buyer = buyer;
	}

	public final void perform()
	{
		GameCanvas.showMessage(Strings.waitText());
		BuyAction buyAction;
		Network.getInstance().buyItem((byte) 0, null, (short) (buyAction = this.buyer).list.selected().cost, (byte) 0);
	}
}
