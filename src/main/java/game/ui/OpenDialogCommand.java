/*
 * Shows a confirmation dialog whose confirm and cancel actions both receive the same Arena panel.
 */
package game.ui;

public final class OpenDialogCommand implements Action {

    private Arena panel;

    OpenDialogCommand(Arena ap) {
        panel = ap;
    }

    public final void perform() {
        game.ui.coreLG.GameCanvas.showDialog(Strings.getConfirmText(), new ConfirmDialogAction(panel), new CancelDialogAction(panel));
    }
}
