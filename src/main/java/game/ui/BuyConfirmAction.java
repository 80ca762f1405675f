package game.ui;

import game.ui.GameCanvas;

// ---------------------------------------------------------------------------
// BuyConfirmAction – YES response from the confirmation dialog.
// Enters buying mode, then runs the shop's left command again.
// ---------------------------------------------------------------------------
public final class BuyConfirmAction implements Action {
    private ShopActions owner;

    BuyConfirmAction(ShopActions owner) {
        this.owner = owner;
    }

    public final void onSelect() {
        // Set first, so the rerun below takes the buying branch and purchases or shows the
        // currency menu instead of the dialog again.
        owner.screen.buying = true;
        GameCanvas.refresh();
        // Run the left command, which now takes the buying branch
        owner.screen.leftCommand.action.onSelect();
    }
}
