/*
 * Opens the shared input dialog with the bet prompt, a confirm action that validates and sends the
 * bet, and a cancel action, then marks it as the current dialog.
 */
package game;

import game.coreLG.GameCanvas;

public final class ShowInputAction implements Action {
    final PlayerOptionsAction menu;

    ShowInputAction(PlayerOptionsAction parent) {
        this.menu = parent;
    }

    public final void perform() {
        GameCanvas.inputDialog.a(Strings.betPromptText(),
            new ConfirmInputAction(this), new CancelPinCommand(this), 1);
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
