/*
 * Popup choice that pays for the selected item with gold, buy type 1, at the current shop
 * quantity.
 */
package game;

public final class BuyWithGoldAction implements Action {
    private BuyAction2 parent;

    BuyWithGoldAction(BuyAction2 parent) {
        this.parent = parent;
    }

    public final void perform() {
        this.parent.screen.purchase((byte)1, ShopScreen.selectedItem().type, (byte)ShopScreen.quantity);
    }
}
