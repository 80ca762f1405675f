/*
 * Leaves the equipment panel at once unless a pending slot id differs from its saved one. In that
 * case it first asks whether to save or discard.
 */
package game;

import game.coreLG.GameCanvas;

public final class DirtyCheckAction implements Action
{
	final EquipPanel item;

	DirtyCheckAction(EquipPanel item)
	{
		this.item = item;
	}

	public final void perform()
	{
		for (int i = 0; i < item.slotIds.length; i++)
		{
			if (item.pendingIds[i] != item.slotIds[i])
			{
				GameCanvas.showConfirm(Strings.saveChangesText(), new SaveAction(this), new SaveCancelAction(this));
				return;
			}
		}
		item.leave();
	}
}
