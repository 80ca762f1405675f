/*
 * Declining the special-item confirmation turns quantity selection off and closes the dialog.
 */
package game;

import game.coreLG.GameCanvas;

public final class ConfirmNoAction2 implements Action {
    private BuyAction2 parent;

    ConfirmNoAction2(BuyAction2 parent) {
        this.parent = parent;
    }

    public final void perform() {
        this.parent.screen.selecting = false;
        GameCanvas.closeDialog();
    }
}
