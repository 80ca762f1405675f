/*
 * After confirmation, shows a wait message and sends the same buy request as a gold purchase but
 * with last byte 1. It uses the selected item's cost cast to short.
 */
package game;

import game.coreLG.GameCanvas;

public final class UpgradeConfirmAction implements Action
{
	private UpgradeAction upgrader;

	UpgradeConfirmAction(UpgradeAction upgrader)
	{
		this.upgrader = upgrader;
	}

	public final void perform()
	{
		GameCanvas.showMessage(Strings.waitText());
		UpgradeAction upgradeAction;
		Network.getInstance().buyItem((byte) 0, null, (short) (upgradeAction = this.upgrader).list.selected().cost, (byte) 1);
	}
}
