package game;

import game.coreLG.GameCanvas;

public final class NameInputAction implements Action {

    final GameMenu menu;

    private final String[] values;

    private final String[] prompts;

    NameInputAction(GameMenu menu, String[] values, String[] prompts) {
        this.menu = menu;
        this.values = values;
        this.prompts = prompts;
    }

    /**
     * First step of the change dialog. An empty entry raises an alert; otherwise values[0] is
     * stored and the same arrays pass to the next prompt.
     */
    public final void perform() {
        if (GameCanvas.inputDialog.field.getText().equals("")) {
            GameCanvas.showAlert(Strings.oldValueEmpty(), new NameAction(this));
        } else {
            values[0] = GameCanvas.inputDialog.field.getText();
            GameCanvas.inputDialog.showInput(prompts[1], new NameConfirmAction(this, values, prompts), new DeclineAction(this), 2);
            GameCanvas.currentDialog = GameCanvas.inputDialog;
        }
    }
}
