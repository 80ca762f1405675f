/*
 * Cancels the new-value prompt by restarting the menu panel's opening animation and closing the
 * input dialog.
 */
package game;

import game.coreLG.GameCanvas;

public final class DeclineAction implements Action {

    private NameInputAction inputAction;

    DeclineAction(NameInputAction inputAction) {
        this.inputAction = inputAction;
    }

    public final void perform() {
        inputAction.menu.openPanel();
        GameCanvas.closeDialog();
    }
}
