package game.ui;

import game.ui.GameCanvas;

// ---------------------------------------------------------------------------
// BuyCancelAction – NO response from the confirmation dialog.
// Exits buying mode and returns to item browsing.
// ---------------------------------------------------------------------------
public final class BuyCancelAction implements Action {
    private ShopActions owner;

    BuyCancelAction(ShopActions owner) {
        this.owner = owner;
    }

    public final void onSelect() {
        // Leaves the buying mode that ShopActions entered while the dialog was open; nothing is
        // bought.
        owner.screen.buying = false;
        GameCanvas.refresh();
    }
}
