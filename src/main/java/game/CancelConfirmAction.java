/*
 * Dismisses the dialog by closing GameCanvas's current one, without the link request that
 * ConfirmAction3 makes.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Cancel of ServerController.askConfirm's dialog: closes it.
 */
public final class CancelConfirmAction implements Action {

    CancelConfirmAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.closeDialog();
    }
}
