/*
 * First step of the three-step name entry: empty text shows a retry dialog. Otherwise the text
 * goes into values[0], and the same input box shows the second prompt, options[1], and is made the
 * active menu.
 */
package game2;

import d.coreLG.GameCanvas;

public final class NameEntryCallback implements Action {

    final MainMenu owner;
    private final String[] values;
    private final String[] options;

    NameEntryCallback(MainMenu owner, String[] values, String[] options) {
        this.owner = owner;
        this.values = values;
        this.options = options;
    }

    public void run() {
        if (GameCanvas.inputBox.field.getText().equals("")) {
            GameCanvas.showDialog(Texts.nameEntryEmpty(), new NameCallback(this));
        } else {
            values[0] = GameCanvas.inputBox.field.getText();
            GameCanvas.inputBox.show(options[1], new NameStepCallback(this, values, options), new NameEntryCancelCallback(this), 2);
            GameCanvas.activeMenu = GameCanvas.inputBox;
        }
    }
}
