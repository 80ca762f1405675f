/*
 * Makes the shared input dialog current again, which brings back the same dialog object that was
 * open before the alert.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * OK of the alert that the old value was left empty: the same prompt of the change dialog opens again.
 */
public final class NameAction implements Action {

    NameAction(NameInputAction parent) {
    }

    public final void perform() {
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
