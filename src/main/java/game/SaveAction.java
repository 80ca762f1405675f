/*
 * Shows a waiting message and sends the panel's pending slot ids over the network. It does not
 * leave the panel itself.
 */
package game;

import game.coreLG.GameCanvas;

public final class SaveAction implements Action
{
	private DirtyCheckAction check;

	SaveAction(DirtyCheckAction check)
	{
		this.check = check;
	}

	public final void perform()
	{
		EquipPanel panel = this.check.item;
		GameCanvas.showWaiting(Strings.waitText());
		Network.getInstance().sendEquipment(panel.pendingIds);
	}
}
