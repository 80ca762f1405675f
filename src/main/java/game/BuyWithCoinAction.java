/*
 * Popup choice that pays for the selected item with coin, buy type 0, at the quantity already
 * chosen on the shop screen.
 */
package game;

public final class BuyWithCoinAction implements Action {
    private BuyAction2 parent;

    BuyWithCoinAction(BuyAction2 parent) {
        this.parent = parent;
    }

    public final void perform() {
        this.parent.screen.purchase((byte)0, ShopScreen.selectedItem().type, (byte)ShopScreen.quantity);
    }
}
