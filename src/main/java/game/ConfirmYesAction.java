/*
 * Handles the yes answer to showConfirm: sends request 1 to the network, clears item marks, badges
 * and the pending count, then closes the dialog.
 */
package game;

import game.coreLG.GameCanvas;

public final class ConfirmYesAction implements Action {

    ConfirmYesAction(ItemListScreen itemlistscreen) {
        screen = itemlistscreen;
    }

    public final void perform() {
        Network.getInstance().sendRequest((byte) 1, (byte) -1, null, null);
        screen.clearItemStates();
        GameCanvas.closeDialog();
    }

    private ItemListScreen screen;
}
