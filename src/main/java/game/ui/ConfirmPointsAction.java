/*
 * Handles the confirm button of the money-entry dialog by parsing the typed amount, checking it
 * against the user's money, sending it as the bet and clearing every slot's ready flag. It reaches
 * the lobby's slots through the SetPasswordAction, MainMenuAction and PlayerMenuAction chain that
 * built it.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

public final class ConfirmPointsAction implements Action {

	ConfirmPointsAction(SetPasswordAction parent) {
		this.parent = parent;
	}

	@Override
    public final void perform() {
        int amount;
        try {
            amount = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            // Zero passes this check; a negative or unparsable entry returns before closeDialog,
            // so the dialog stays open for another try.
            if (amount < 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        GameCanvas.closeDialog();
        if (amount > TerrainMidlet.currentUser.money) {
            GameCanvas.showAlert(new StringBuffer().append(Strings.moneyLimitText()).append(TerrainMidlet.currentUser.money).toString());
        } else {
            NetSender.getInstance().sendBetMoney(amount);
            // Every player must confirm ready again after the bet changes, so all ready flags are
            // cleared locally.
            int j = 0;
            while (j < parent.menu.menu.screen.slots.size()) {
                ((GameState) parent.menu.menu.screen.slots.elementAt(j)).ready = false;
                j++;
            }
        }
    }

    private SetPasswordAction parent;
}
