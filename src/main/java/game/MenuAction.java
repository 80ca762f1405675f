/*
 * Opens the popup menu with the buy entry followed by the upgrade entry. ItemListScreen2 installs
 * it as the center command when an item has both a gold and a gem price.
 */
package game;

import java.util.Vector;

import game.coreLG.GameCanvas;

public final class MenuAction implements Action
{
	private final MenuItem buyEntry;
	private final MenuItem upgradeEntry;

	MenuAction(ItemListScreen2 screen, MenuItem buyEntry, MenuItem upgradeEntry)
	{
		this.buyEntry = buyEntry;
		this.upgradeEntry = upgradeEntry;
	}

	public final void perform()
	{
		Vector menu;
		(menu = new Vector()).addElement(this.buyEntry);
		menu.addElement(this.upgradeEntry);
		GameCanvas.popupMenu.layout(menu, 0);
	}
}
