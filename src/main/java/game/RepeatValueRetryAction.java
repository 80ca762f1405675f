/*
 * Makes the shared input dialog current again. Nothing in the dialog is reset here, so it reopens
 * as it was left.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * OK of the alert that the repeated value was left empty: the same prompt of the change dialog opens again.
 */
public final class RepeatValueRetryAction implements Action {

    RepeatValueRetryAction(NameVerifyAction parent) {
    }

    public final void perform() {
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
