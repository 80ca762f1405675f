/*
 * Only closes the open dialog; no screen is shown and nothing is sent.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * No of the exit question: closes the dialog and leaves the menu as it is.
 */
public final class RetryAction implements Action {

    private GameMenu menu;

    RetryAction(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        GameCanvas.closeDialog();
    }
}
