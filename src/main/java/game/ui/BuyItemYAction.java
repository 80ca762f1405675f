/*
 * Asks the player to confirm a gem purchase of the shop's selected item, then hands the
 * confirmation to ConfirmBuyYAction.
 */
package game.ui;

import game.ui.GameCanvas;

public final class BuyItemYAction implements Action {
 final ItemListScreen2 owner;
 BuyItemYAction(ItemListScreen2 p1) { owner = p1; }

	public final void execute() {
		String q;
		// The gem amount comes from the item's minLevel field, multiplied by quantity only when
		// the item is selected.
		if (owner.getSelectedItem().selected)
			q=Strings.confirmBuyText() + (owner.selectedItem.minLevel * owner.quantity) + " " + Strings.gemUnit();
		else
			q=Strings.confirmBuyText() + owner.selectedItem.minLevel + " " + Strings.gemUnit();
		GameCanvas.showConfirm(q,new ConfirmBuyYAction(this));
	}
}
