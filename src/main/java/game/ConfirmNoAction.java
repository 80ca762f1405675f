/*
 * Handles the no answer to showConfirm: closes the dialog and clears every item's mark and badge
 * and the pending count.
 */
package game;

import game.coreLG.GameCanvas;

public final class ConfirmNoAction implements Action {

    ConfirmNoAction(ItemListScreen itemlistscreen) {
        screen = itemlistscreen;
    }

    public final void perform() {
        GameCanvas.closeDialog();
        screen.clearItemStates();
    }

    private ItemListScreen screen;
}
