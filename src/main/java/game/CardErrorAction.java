/*
 * Ends the card entry by closing GameCanvas's current dialog; nothing is sent.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Cancel of the second card prompt that GiftCodeAction opens: closes the dialog.
 */
public final class CardErrorAction implements Action {

    CardErrorAction(GiftCodeAction parent) {
    }

    public final void perform() {
        GameCanvas.closeDialog();
    }
}
