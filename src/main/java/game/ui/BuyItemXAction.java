/*
 * Asks the player to confirm a coin purchase of the shop's selected item, then hands the
 * confirmation to ConfirmBuyXAction.
 */
package game.ui;

import game.ui.GameCanvas;

public final class BuyItemXAction implements Action {
    final ItemListScreen2 owner;
    BuyItemXAction(ItemListScreen2 p1) { owner = p1; }

	public final void execute() {
		String q;

		// Selected items show price times quantity, for example 30 × 3 = 90; other items show the
		// single price.
		if (owner.getSelectedItem().selected)
			q = Strings.confirmBuyText() + (owner.selectedItem.price * owner.quantity) + " " + Strings.coinUnit();
		else
			q = Strings.confirmBuyText() +  owner.selectedItem.price + " " + Strings.coinUnit();
		GameCanvas.showConfirm(q,new ConfirmBuyXAction(this));
	}
}
