/*
 * Closes the mission menu by showing the game menu.
 */
package game;

public final class MenuCloseAction
implements Action {
    MenuCloseAction(MissionMenu menu) {
    }

    public final void perform() {
        GameMenu.instance.show();
    }
}
