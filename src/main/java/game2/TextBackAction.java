/*
 * Close action for the text screen that returns to the main menu.
 */
package game2;

public final class TextBackAction implements Action {
    TextBackAction(TextScreen textScreen) {
    }
    public final void perform() {
        game2.MainMenu.instance.enter();
    }
}
