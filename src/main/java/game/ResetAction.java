/*
 * Back command for MenuScreen2: clears GameCanvas.currentScreen and shows the shared GameMenu.
 */
package game;

import game.coreLG.GameCanvas;

public final class ResetAction implements Action {
    ResetAction(MenuScreen2 menu) {
    }

    public final void perform() {
        GameCanvas.currentScreen = null;
        GameMenu.instance.show();
    }
}
