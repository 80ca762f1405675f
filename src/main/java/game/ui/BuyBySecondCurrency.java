package game.ui;

// ---------------------------------------------------------------------------
// BuyBySecondCurrency – sub-menu option: pay with currency B.
// Calls screen.purchase(1, item, quantity).
// ---------------------------------------------------------------------------
public final class BuyBySecondCurrency implements Action {
    private ShopActions owner;

    BuyBySecondCurrency(ShopActions owner) {
        this.owner = owner;
    }

    public final void onSelect() {
        // Same as the currency A option, with currency 1; purchase checks the balance before
        // sending.
        owner.screen.purchase((byte) 1, ShopScreen.selectedItem().type, (byte) ShopScreen.quantity);
    }
}
