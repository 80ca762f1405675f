/*
 * Runs when the player accepts a gem-price quote. It shows a sent notice, clears the quantity
 * badge on the shop's current item, and requests that item type in the chosen quantity with
 * currency flag 1.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyCountConfirmAction implements Action {

    private BuyCountAction owner;

    BuyCountConfirmAction(BuyCountAction list) {
        owner = list;
    }

    public final void perform() {
        GameCanvas.showMessage(Strings.purchaseSentText());
        BuyCountAction action;
        (action = owner).owner.currentItem().badge = 0;
        BuyCountAction action2;
        BuyCountAction action3;
        // The type id and repeat count both come from the shop screen reached through the owning
        // BuyCountAction, and each is cast to a byte.
        Network.getInstance().buyItem((byte) 1, (byte) 1, (byte) (action2 = owner).owner.currentItem().typeId,
                (byte) (action3 = owner).owner.repeat);
    }

}
