package game;

import game.coreLG.GameCanvas;

public final class ResetAction implements Action {
    ResetAction(MenuScreen2 menu) {
    }

    public final void run() {
        // Clears the active screen before the game menu is shown.
        GameCanvas.activeScreen = null;
        GameMenu.instance.show();
    }
}
