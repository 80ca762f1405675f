package game;

import game.coreLG.GameCanvas;

/**
 * Yes of the notice that GameMenu's clan entry shows to a player without a clan: the panel,
 * hidden when the entry was chosen, opens again and the dialog closes.
 */
public final class RegisterAction implements Action {

    private GameMenu menu;

    RegisterAction(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        menu.openPanel();
        GameCanvas.closeDialog();
    }
}
