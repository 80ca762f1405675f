/*
 * Second step of the three-prompt change dialog. An empty entry shows an alert whose action asks
 * again. Otherwise the text is stored in values[1] and the dialog is reused for the repeat prompt,
 * which NameVerifyAction checks or CancelAction abandons.
 */
package game;

import game.coreLG.GameCanvas;

public final class NameConfirmAction implements Action {

    final NameInputAction inputAction;

    private final String[] values;

    private final String[] prompts;

    NameConfirmAction(NameInputAction inputAction, String[] values, String[] prompts) {
        this.inputAction = inputAction;
        this.values = values;
        this.prompts = prompts;
    }

    public final void perform() {
        if (GameCanvas.inputDialog.textArea.getText().equals("")) {
            GameCanvas.showMessage(Strings.newValueEmpty(), new NewValueRetryAction(this));
        } else {
            values[1] = GameCanvas.inputDialog.textArea.getText();
            GameCanvas.inputDialog.a(prompts[2], new NameVerifyAction(this, values), new CancelAction(this), 2);
        }
    }
}
