/*
 * Shows a message when no equipment exists. Otherwise it marks the owner's owner as confirmed and
 * opens ItemListScreen over GameMenu.
 */
package game;

import game.coreLG.GameCanvas;

public final class StartButtonAction implements Action
{
	private EquipMenu owner;

	StartButtonAction(EquipMenu owner)
	{
		this.owner = owner;
	}

	public final void perform()
	{
		if (EquipPanel.allEquips.size() == 0)
		{
			GameCanvas.showMessage(Strings.noItemsText());
			return;
		}
		this.owner.owner.confirmed = true;
		ItemListScreen.instance.show(GameMenu.instance);
	}
}
