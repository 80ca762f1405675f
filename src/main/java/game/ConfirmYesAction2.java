/*
 * Accepting the special-item confirmation sets selecting, closes the dialog and reruns the
 * screen's buy command, which with selecting set goes straight to payment.
 */
package game;

import game.coreLG.GameCanvas;

public final class ConfirmYesAction2 implements Action {
    private BuyAction2 parent;

    ConfirmYesAction2(BuyAction2 parent) {
        this.parent = parent;
    }

    public final void perform() {
        this.parent.screen.selecting = true;
        GameCanvas.closeDialog();
        this.parent.screen.leftCommand.action.perform();
    }
}
