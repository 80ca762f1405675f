package game2;

public final class SecondCurrencyBuyCallback implements Action
{
	private ShopScreenCallback callback;

	SecondCurrencyBuyCallback(ShopScreenCallback callback)
	{
		this.callback = callback;
	}

	public final void run()
	{
		// Passes 1 as buy's first argument, the value used for priceB-only items.
		this.callback.screen.buy((byte)1, Tiles.getSelectedItem().id, (byte)Tiles.quantity);
	}
}
