/*
 * Delegates to GameMenu.closePanel, and the false argument is what leaves out the confirm.
 */
package game;

/**
 * Right command of GameMenu on the submenu levels: closes the panel without confirm, which goes
 * back one level.
 */
public final class ModeAction implements Action {

    private GameMenu menu;

    ModeAction(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        menu.closePanel(false);
    }
}
