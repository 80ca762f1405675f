package game.ui;

import game.ui.GameCanvas;

import java.util.Vector;

// ---------------------------------------------------------------------------
// ShopActions – action of the shop's left command.
//
// State machine:
//   1. Not currently buying AND item type is 36 or 37:
//      show a YES/NO confirmation dialog (BuyConfirmAction / BuyCancelAction).
//   2. Not buying AND item is purchasable (count < 99):
//      enter buying mode; set the first purchase step quantity.
//   3. Already buying AND item has both currency types:
//      show a sub-menu asking which currency to use (BuyByFirstCurrency / BuyBySecondCurrency).
//   4. Already buying AND item has only one currency type:
//      immediately call screen.purchase() with that currency.
// ---------------------------------------------------------------------------
public final class ShopActions implements Action {
    /**
     * Package-visible, so the confirm and currency actions reach the same screen.
     */
    final ShopScreen screen;

    ShopActions(ShopScreen screen) {
        this.screen = screen;
    }

    public final void onSelect() {
        // Item types 36 and 37 require a confirmation first
        if (!screen.buying
                && (ShopScreen.selectedItem().type == 36
                        || ShopScreen.selectedItem().type == 37)) {
            // There is no return after the dialog: execution continues below, so buying mode is
            // entered while the dialog is open and the rerun from BuyConfirmAction takes the
            // buying branch.
            GameCanvas.showConfirm(Strings.confirmBuyText(),
                    new BuyConfirmAction(this),
                    new BuyCancelAction(this));
        }

        if (!screen.buying) {
            if (screen.buying || ShopScreen.selectedItem().isLabelOnly) {
                // Cannot buy label-only items — do nothing
                return;
            }

            ShopScreen.selectedItem();
            if (ShopScreen.selectedItem().count < 99) {
                // Enter the quantity-selection buying mode
                screen.buying = true;
                // Default to one purchase step, or whatever remains below 99
                if (99 - ShopScreen.selectedItem().count < ShopScreen.selectedItem().purchaseStep) {
                    // Example: count 97 and step 5 leave room for 2, so quantity starts at 2.
                    ShopScreen.quantity = 99 - ShopScreen.selectedItem().count;
                } else {
                    ShopScreen.quantity = ShopScreen.selectedItem().purchaseStep;
                }
            } else {
                // Already at maximum — cannot buy more
                GameCanvas.showMessage(Strings.maxCountText());
                return;
            }
        } else {
            // In buy mode and quantity is confirmed
            // Check how many currency options are available for this item
            if (ShopScreen.selectedItem().costA != -1 && ShopScreen.selectedItem().costB != -1) {
                // Item has both a currency-A price and a currency-B price —
                // show a two-option sub-menu
                Vector currencyMenu = new Vector();
                // The purchase happens later in BuyByFirstCurrency or BuyBySecondCurrency; buying
                // mode stays open until then.
                currencyMenu.addElement(new MenuItem(Strings.payWithCurrencyALabel(), new BuyByFirstCurrency(this)));
                currencyMenu.addElement(new MenuItem(Strings.payWithCurrencyBLabel(), new BuyBySecondCurrency(this)));
                GameCanvas.popup.show(currencyMenu, 2);
                return;
            }

            if (ShopScreen.selectedItem().costA != -1) {
                // Only currency A is accepted — purchase immediately
                screen.purchase((byte) 0, ShopScreen.selectedItem().type, (byte) ShopScreen.quantity);
                return;
            }

            // With neither price set, nothing happens and buying mode stays open.
            if (ShopScreen.selectedItem().costB != -1) {
                // Only currency B is accepted — purchase immediately
                screen.purchase((byte) 1, ShopScreen.selectedItem().type, (byte) ShopScreen.quantity);
            }
        }
    }
}
