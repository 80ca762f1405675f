/*
 * Asks the player to confirm a gold purchase of the shop's current item, quoting the total price,
 * and attaches a BuyQuantityConfirmAction that sends the purchase once the player accepts.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyQuantityAction implements Action {

    final ItemListScreen3 owner;

    BuyQuantityAction(ItemListScreen3 list) {
        owner = list;
    }

    public final void perform() {
        String message;
        // Flagged items are sold in quantity, so the quote is goldPrice times repeat: 20 gold with
        // repeat 4 shows 80.
        if (owner.currentItem().flag) {
            message = Strings.confirmPrefix() + owner.current.goldPrice * owner.repeat + " " + Strings.goldUnit();
        } else {
            message = Strings.confirmPrefix() + owner.current.goldPrice + " " + Strings.goldUnit();
        }

        GameCanvas.showMessage(message, new BuyQuantityConfirmAction(this));
    }

}
