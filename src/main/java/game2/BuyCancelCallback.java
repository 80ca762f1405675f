/*
 * Cancel handler for the purchase confirmation dialog: clears the shop screen's confirming flag,
 * then closes the dialog.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class BuyCancelCallback implements Action
{
	private ShopScreenCallback callback;

	BuyCancelCallback(ShopScreenCallback callback)
	{
		this.callback = callback;
	}

	public final void run()
	{
		this.callback.screen.confirming = false;
		GameCanvas.closeDialog();
	}
}
