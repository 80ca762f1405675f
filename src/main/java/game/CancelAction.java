/*
 * Cancels the repeat prompt: it reaches the menu through the confirm and input steps, restarts the
 * panel's opening animation and closes the dialog.
 */
package game;

import game.coreLG.GameCanvas;

public final class CancelAction implements Action {

    private NameConfirmAction confirmAction;

    CancelAction(NameConfirmAction confirmAction) {
        this.confirmAction = confirmAction;
    }

    public final void perform() {
        confirmAction.inputAction.menu.openPanel();
        GameCanvas.closeDialog();
    }
}
