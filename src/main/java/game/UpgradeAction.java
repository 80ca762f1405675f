/*
 * Asks the player to confirm paying the current item's gem price. If they accept,
 * UpgradeConfirmAction runs.
 */
package game;

import game.coreLG.GameCanvas;

public final class UpgradeAction implements Action
{
	final ItemListScreen2 list;

	UpgradeAction(ItemListScreen2 list)
	{
		this.list = list;
	}

	public final void perform()
	{
		GameCanvas.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPricePrompt())).append(this.list.current.gemPrice).append(Strings.gemUnit()).toString(), new UpgradeConfirmAction(this));
	}
}
