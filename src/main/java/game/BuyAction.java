/*
 * Asks the player to confirm paying the current item's gold price. If they accept,
 * BuyConfirmAction runs.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyAction implements Action
{
	final ItemListScreen2 list;

	BuyAction(ItemListScreen2 list)
	{
		this.list = list;
	}

	public final void perform()
	{
		GameCanvas.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPricePrompt())).append(this.list.current.goldPrice).append(Strings.goldUnit()).toString(), new BuyConfirmAction(this));
	}
}
