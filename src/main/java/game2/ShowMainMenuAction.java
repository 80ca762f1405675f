/*
 * Enters MainMenu.instance; the screen argument is not stored.
 */
package game2;

public final class ShowMainMenuAction implements Action {

    ShowMainMenuAction(LevelSelectScreen screen) {
    }

    @Override
    public void run() {
        MainMenu.instance.enter();
    }
}
