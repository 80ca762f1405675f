/*
 * Puts the canvas's input dialog back as the current dialog once the empty-value alert is
 * confirmed.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * OK of the alert that the new value was left empty: the same prompt of the change dialog opens again.
 */
public final class NewValueRetryAction implements Action {

    NewValueRetryAction(NameConfirmAction parent) {
    }

    public final void perform() {
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
