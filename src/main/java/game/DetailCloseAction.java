/*
 * One step, GameCanvas.closeDialog; nothing else of the list is touched.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Back of the dialog that ItemDetailAction shows for a MenuScreen entry: closes it.
 */
public final class DetailCloseAction implements Action {

    DetailCloseAction(ItemDetailAction detailAction) {
    }

    public final void perform() {
        GameCanvas.closeDialog();
    }
}
