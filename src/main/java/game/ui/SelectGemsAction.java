/*
 * Chosen from the price popup; it makes the wheel charge gems, so settleReward sends request 1.
 */
package game.ui;

public final class SelectGemsAction
        implements Action {
    private PurchaseMenuAction menu;


    SelectGemsAction(PurchaseMenuAction menu) {
        this.menu = menu;
    }


    public final void perform() {
        PurchaseMenuAction action;
        (action = this.menu).screen.selectedPrize = action.screen.gemPrice;
    }
}
