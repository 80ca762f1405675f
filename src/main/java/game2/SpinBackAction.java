/*
 * Back action for the wheel screen that returns to the main menu.
 */
package game2;

public final class SpinBackAction implements game.Action
{
    public final void perform() {
        game2.MainMenu.instance.enter();
    }
    SpinBackAction(final game2.WheelScreen wheelScreen) {
    }
}
