/*
 * Backs the main list's exit command. Instead of leaving at once, it fills the shared dialog with
 * the exit question, wiring yes and the unlabelled middle entry to ExitConfirmAction and no to
 * RetryAction, then makes that dialog current.
 */
package game;

import game.coreLG.GameCanvas;

public final class SubmenuOpenAction implements Action {

    private GameMenu menu;

    SubmenuOpenAction(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        GameMenu gameMenu = this.menu;
        ExitConfirmAction confirm = new ExitConfirmAction(gameMenu);
        GameCanvas.dialog.setMessage(Strings.exitQuestion(), new MenuItem(Strings.yesLabel(), confirm), new MenuItem("", confirm), new MenuItem(Strings.noLabel(), new RetryAction(gameMenu)));
        GameCanvas.currentDialog = GameCanvas.dialog;
    }
}
