/*
 * Asks the player to confirm a gem purchase of the shop's current item, quoting the total price,
 * and attaches a BuyCountConfirmAction that sends the purchase once the player accepts.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyCountAction implements Action {

    final ItemListScreen3 owner;

    BuyCountAction(ItemListScreen3 list) {
        owner = list;
    }

    public final void perform() {
        String message;
        // Flagged items are sold in quantity, so the quote is gemPrice times repeat: 5 gems with
        // repeat 3 shows 15.
        if (owner.currentItem().flag) {
            message = Strings.confirmPrefix() + owner.current.gemPrice * owner.repeat + " " + Strings.gemUnit();
        } else {
            message = Strings.confirmPrefix() + owner.current.gemPrice + " " + Strings.gemUnit();
        }

        GameCanvas.showMessage(message, new BuyCountConfirmAction(this));
    }

}
