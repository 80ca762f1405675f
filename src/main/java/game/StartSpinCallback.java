/*
 * Action that shows GameMenu.instance, returning to the game menu.
 */
package game;

public final class StartSpinCallback implements Action {
    StartSpinCallback(WheelScreen outer) {
    }

    public final void perform() {
        GameMenu.instance.show();
    }
}
