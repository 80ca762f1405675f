/*
 * Returns to the screen held in MenuScreen.content by showing it.
 */
package game;

/**
 * Back command of MenuScreen: shows again the screen it was opened over.
 */
public final class MenuBackAction implements Action {

    private MenuScreen screen;

    MenuBackAction(MenuScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        screen.content.show();
    }
}
