package game;

import c.coreLG.GameCanvas;

public final class ShowInputAction implements Action {
    final PlayerOptionsAction menu;

    ShowInputAction(PlayerOptionsAction parent) {
        this.menu = parent;
    }

    /**
     * Opens the bet prompt. activeDialog is set so input goes to it.
     */
    public final void onAction() {
        GameCanvas.inputDialog.open(Strings.betPromptText(),
            new ConfirmInputAction(this), new CancelPinCommand(this), 1);
        GameCanvas.activeDialog = GameCanvas.inputDialog;
    }
}
