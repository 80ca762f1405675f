/*
 * Hands control back to the menu: restarts its panel's opening animation and closes the active
 * dialog.
 */
package game;

import game.coreLG.GameCanvas;

public final class ReturnAction2 implements Action {

    private GameMenu menu;

    ReturnAction2(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        menu.openPanel();
        GameCanvas.closeDialog();
    }
}
