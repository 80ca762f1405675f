/*
 * Menu action that buys the selected item at the current quantity, paying in currency 0 (priceA).
 */
package game2;

public final class FirstCurrencyBuyCallback implements Action
{
	private ShopScreenCallback callback;

	FirstCurrencyBuyCallback(ShopScreenCallback callback)
	{
		this.callback = callback;
	}

	public final void run()
	{
		this.callback.screen.buy((byte)0, Tiles.getSelectedItem().id, (byte)Tiles.quantity);
	}
}
