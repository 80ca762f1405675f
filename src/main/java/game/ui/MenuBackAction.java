/*
 * Returns to ModeMenu after clearing the current screen; the menu argument is not stored.
 */
package game.ui;

import game.ui.GameCanvas;

public final class MenuBackAction implements Action {
    MenuBackAction(MenuScreen2 menu) {  }

    public final void execute() {
        GameCanvas.currentScreen =null;
        ModeMenu.instance.enter();
    }
}
