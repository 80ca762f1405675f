/*
 * Closes the given Arena panel, then clears the canvas menu's active flag when performed.
 */
package game.ui;

public final class CloseDialogCommand implements Action {

    private Arena panel;

    CloseDialogCommand(Arena ap) {
        panel = ap;
    }

    public final void perform() {
        panel.close();
        game.ui.coreLG.GameCanvas.menu.active = false;
    }
}
