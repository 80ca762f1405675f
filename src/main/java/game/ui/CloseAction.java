/*
 * Close command of the download screen, which returns to the mode menu.
 */
package game.ui;

public final class CloseAction
        implements Action {
    CloseAction(DownloadScreen screen) {
    }

    public final void perform() {
        ModeMenu.instance.enter();
    }
}
