/*
 * Puts GameCanvas's kept input dialog back as the current dialog, the same step CardEmptyAction
 * takes for the second value.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * OK of the alert that the first card code was empty: the code prompt opens again.
 */
public final class CodeEmptyAction implements Action {

    CodeEmptyAction(GiftCodeAction parent) {
    }

    public final void perform() {
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
