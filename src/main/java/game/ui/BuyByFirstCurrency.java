package game.ui;

// ---------------------------------------------------------------------------
// BuyByFirstCurrency – sub-menu option: pay with currency A.
// Calls screen.purchase(0, item, quantity).
// ---------------------------------------------------------------------------
public final class BuyByFirstCurrency implements Action {
    private ShopActions owner;

    BuyByFirstCurrency(ShopActions owner) {
        this.owner = owner;
    }

    public final void onSelect() {
        // Reads the selected item and quantity when chosen; the casts lose nothing, since quantity
        // is at most 99.
        owner.screen.purchase((byte) 0, ShopScreen.selectedItem().type, (byte) ShopScreen.quantity);
    }
}
