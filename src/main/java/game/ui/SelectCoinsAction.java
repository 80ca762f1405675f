/*
 * Chosen from the price popup; it makes the wheel charge coins, so settleReward sends request 0.
 */
package game.ui;

public final class SelectCoinsAction
        implements Action {
    private PurchaseMenuAction menu;


    SelectCoinsAction(PurchaseMenuAction menu) {
        this.menu = menu;
    }


    public final void perform() {
        PurchaseMenuAction action;
        (action = this.menu).screen.selectedPrize = action.screen.coinPrice;
    }
}
