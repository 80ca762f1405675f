package game;

import game.coreLG.GameCanvas;

public final class NameVerifyAction implements Action {

    private final String[] values;

    NameVerifyAction(NameConfirmAction confirmAction, String[] values) {
        this.values = values;
    }

    /**
     * Last step. The repeat must equal values[1] before the old and new values are submitted; on a
     * mismatch nothing is sent, and the alert's OK asks for the repeat again.
     */
    public final void perform() {
        if (GameCanvas.inputDialog.textArea.getText().equals("")) {
            GameCanvas.showMessage(Strings.repeatValueEmpty(), new RepeatValueRetryAction(this));
        } else {
            values[2] = GameCanvas.inputDialog.textArea.getText();
            if (values[2].equals(values[1])) {
                Network.getInstance().submitChange(values[0], values[1]);
                GameCanvas.closeDialog();
                GameCanvas.showWaiting(Strings.pleaseWait());
            } else {
                GameCanvas.showMessage(Strings.valueMismatch(), new RepeatValueRetryAction(this));
            }
        }
    }
}
