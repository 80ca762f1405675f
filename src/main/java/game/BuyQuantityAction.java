package game;

import game.coreLG.GameCanvas;

public final class BuyQuantityAction implements Action {

    final ItemListScreen3 owner;

    BuyQuantityAction(ItemListScreen3 list) {
        owner = list;
    }

    public final void run() {
        String message;
        // Stackable items show the gold price times repeat, others a single price. Confirming
        // sends repeat in either case.
        if (owner.currentItem().stackable) {
            message = Strings.confirmPrefix() + owner.current.goldPrice * owner.repeat + " " + Strings.goldUnit();
        } else {
            message = Strings.confirmPrefix() + owner.current.goldPrice + " " + Strings.goldUnit();
        }

        GameCanvas.showMessage(message, new BuyQuantityConfirmAction(this));
    }

}
