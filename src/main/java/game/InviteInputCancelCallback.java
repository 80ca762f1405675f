/*
 * Closes the current dialog when the invite message prompt is cancelled. The command passed in is
 * not kept.
 */
package game;

import game.coreLG.GameCanvas;

public final class InviteInputCancelCallback implements Action {

    InviteInputCancelCallback(InviteInputCommand command) {
    }

    /**
     * Cancel of the message prompt: closes it without sending.
     */
    public final void perform() {
        GameCanvas.closeDialog();
    }
}
