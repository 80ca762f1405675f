/*
 * Final prompt of the three-step name entry: empty input shows a retry dialog; otherwise the text
 * is stored as the third value and checked against the second.
 */
package game2;

import d.coreLG.GameCanvas;

public final class ConfirmNameCallback implements Action {

    private final String[] values;

    ConfirmNameCallback(NameStepCallback parent, String[] values) {
        this.values = values;
    }

    public void run() {
        if (GameCanvas.inputBox.field.getText().equals("")) {
            GameCanvas.showDialog(Texts.nameConfirmEmpty(), new NameEmptyRetryCallback(this));
        } else {
            values[2] = GameCanvas.inputBox.field.getText();
            // Only an exact match of the second and third entries sends the invite and pops the
            // prompt.
            if (values[2].equals(values[1])) {
                NetworkClient.getInstance().sendInvite(values[0], values[1]);
                GameCanvas.popScreen();
                GameCanvas.showInfo(Texts.requestSentText());
            } else {
                GameCanvas.showInfo(Texts.nameMismatch());
            }
        }
    }
}
