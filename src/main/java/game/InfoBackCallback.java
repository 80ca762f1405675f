/*
 * Action that returns to the game menu by showing GameMenu.instance.
 */
package game;

public final class InfoBackCallback implements Action {
    InfoBackCallback(InfoScreen outer) {
    }

    public final void perform() {
        GameMenu.instance.show();
    }
}
