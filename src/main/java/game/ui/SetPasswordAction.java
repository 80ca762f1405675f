/*
 * Opens the money-entry dialog whose confirm step is ConfirmPointsAction, and makes it the current
 * dialog so it receives input.
 */
package game.ui;

import game.ui.GameCanvas;

public final class SetPasswordAction implements Action {

	SetPasswordAction(MainMenuAction instance) {
		this.menu = instance;
	}

	@Override
    public final void perform() {
        GameCanvas.inputDialog.open(Strings.enterMoneyText(), new ConfirmPointsAction(this), new CancelInputAction(this), 1);
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }

    final MainMenuAction menu;
}
