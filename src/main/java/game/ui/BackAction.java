/*
 * Returns from the lucky wheel screen to the mode menu when its back command is chosen.
 */
package game.ui;

public final class BackAction
        implements Action {
    BackAction(LuckyWheelScreen screen) {
    }

    public final void perform() {
        ModeMenu.instance.enter();
    }
}
