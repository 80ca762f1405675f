/*
 * Cancel action for the first name prompt: restarts the menu's opening animation, then pops the
 * input screen.
 */
package game2;

import d.coreLG.GameCanvas;

public final class MenuCloseCallback implements Action {

    private MainMenu menu;

    MenuCloseCallback(MainMenu menu) {
        this.menu = menu;
    }

    public void run() {
        this.menu.resetScroll();
        GameCanvas.popScreen();
    }
}
