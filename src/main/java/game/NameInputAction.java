/*
 * First step of the change dialog. An empty entry shows an alert; otherwise the text goes into
 * values[0], and the input dialog is reused for prompts[1] with NameConfirmAction and
 * DeclineAction.
 */
package game;

import game.coreLG.GameCanvas;

public final class NameInputAction implements Action {

    /**
     * Read by DeclineAction and CancelAction to reopen the panel.
     */
    final GameMenu menu;

    private final String[] values;

    private final String[] prompts;

    NameInputAction(GameMenu menu, String[] values, String[] prompts) {
        this.menu = menu;
        this.values = values;
        this.prompts = prompts;
    }

    public final void perform() {
        if (GameCanvas.inputDialog.textArea.getText().equals("")) {
            GameCanvas.showMessage(Strings.oldValueEmpty(), new NameAction(this));
        } else {
            values[0] = GameCanvas.inputDialog.textArea.getText();
            GameCanvas.inputDialog.a(prompts[1], new NameConfirmAction(this, values, prompts), new DeclineAction(this), 2);
            GameCanvas.currentDialog = GameCanvas.inputDialog;
        }
    }
}
