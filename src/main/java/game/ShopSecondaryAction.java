/*
 * Back command of ShopScreen, keyed on its selecting flag. When selecting is set it only clears
 * the flag. Otherwise it sets released, and the screen acts on that later rather than being closed
 * here.
 */
package game;

// ---------------------------------------------------------------------------
// ShopSecondaryAction – action of the shop's current command.
// When pressed while in buying mode, cancel buying and return to browse mode.
// When pressed in normal browse mode, request leaving the screen.
// ---------------------------------------------------------------------------
public final class ShopSecondaryAction implements Action {
    private ShopScreen screen;

    ShopSecondaryAction(ShopScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        // The first press only closes the quantity popup; leaving the screen takes a second press.
        if (screen.selecting) {
            screen.selecting = false;
            return;
        }
        // Only a request: the screen is not changed by this action itself.
        screen.released = true;
    }
}
