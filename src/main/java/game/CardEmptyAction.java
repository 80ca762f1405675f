/*
 * Reopens the prompt by making GameCanvas's kept input dialog the current dialog again, rather
 * than building a new one.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * OK of the alert that the second card value was empty: the card prompt opens again, the first
 * code kept in CardConfirmAction's array.
 */
public final class CardEmptyAction implements Action {

    CardEmptyAction(CardConfirmAction parent) {
    }

    public final void perform() {
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
