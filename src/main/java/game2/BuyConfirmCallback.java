/*
 * Accept handler for the purchase confirmation dialog: sets confirming, closes the dialog, then
 * reruns the shop's buy command.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class BuyConfirmCallback implements Action
{
	private ShopScreenCallback callback;

	BuyConfirmCallback(ShopScreenCallback callback)
	{
		this.callback = callback;
	}

	public final void run()
	{
		this.callback.screen.confirming = true;
		GameCanvas.closeDialog();
		this.callback.screen.leftCommand.action.run();
	}
}
