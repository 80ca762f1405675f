/*
 * Runs when the player accepts a gold-price quote. It shows a sent notice, clears the quantity
 * badge on the shop's current item, and requests that item type in the chosen quantity with
 * currency flag 0.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyQuantityConfirmAction implements Action {

    private BuyQuantityAction owner;

    BuyQuantityConfirmAction(BuyQuantityAction list) {
        owner = list;
    }

    public final void perform() {
        GameCanvas.showMessage(Strings.purchaseSentText());
        BuyQuantityAction action;
        (action = owner).owner.currentItem().badge = 0;
        BuyQuantityAction action2;
        BuyQuantityAction action3;
        // This request is the same as the gem confirm's except for its second argument, 0 here and
        // 1 there.
        Network.getInstance().buyItem((byte) 1, (byte) 0, (byte) (action2 = owner).owner.currentItem().typeId,
                (byte) (action3 = owner).owner.repeat);
    }

}
