/*
 * Checks the name typed in the input dialog. Fewer than four characters only shows a too-short
 * message; otherwise it shows a waiting notice and sends a player search for that text.
 */
package game;

import game.coreLG.GameCanvas;

public final class SubmitNameAction implements Action {
    public SubmitNameAction(final InfoCommand outer) {
    }
    
    public final void perform() {
        if (GameCanvas.inputDialog.textArea.getText().length() < 4) {
            GameCanvas.showMessage(Strings.nameTooShortText());
        }
        else {
            GameCanvas.showWaiting(Strings.submittingText());
            Network.getInstance().searchPlayer(GameCanvas.inputDialog.textArea.getText());
        }
    }
}
