/*
 * Handles the no answer to showPrompt: closes the dialog and moves the item list selection back to
 * the first item.
 */
package game;

import game.coreLG.GameCanvas;

public final class ResetSelectionAction implements Action {

    ResetSelectionAction(ItemListScreen itemlistscreen) {
        screen = itemlistscreen;
    }

    public final void perform() {
        GameCanvas.closeDialog();
        screen.selectedIndex = 0;
    }

    private ItemListScreen screen;
}
