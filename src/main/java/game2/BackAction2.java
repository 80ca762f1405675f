/*
 * Clears the open popup, then returns to the main menu screen.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class BackAction2 implements Action
{
    BackAction2(final MenuScreen menu) {
        super();
    }

    public final void perform() {
        GameCanvas.popup = null;
        MainMenu.instance.enter();
    }
}
