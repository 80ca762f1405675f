/*
 * Second step of the name entry: empty text shows a retry dialog. Otherwise the text is stored in
 * values[1], and the box shows options[2] with the confirm step, which compares its entry against
 * this one.
 */
package game2;

import d.coreLG.GameCanvas;

public final class NameStepCallback implements Action {

    final NameEntryCallback owner;
    private final String[] values;
    private final String[] options;

    NameStepCallback(NameEntryCallback owner, String[] values, String[] options) {
        this.owner = owner;
        this.values = values;
        this.options = options;
    }

    public void run() {
        if (GameCanvas.inputBox.field.getText().equals("")) {
            GameCanvas.showDialog(Texts.nameStepEmpty(), new NameEmptyCallback(this));
        } else {
            values[1] = GameCanvas.inputBox.field.getText();
            GameCanvas.inputBox.show(options[2], new ConfirmNameCallback(this, values), new NameStepCancelCallback(this), 2);
        }
    }
}
