/*
 * Centre command that runs whatever action the shop's left command holds at the moment of the
 * press, so both keys always do the same thing. leftCommand and its action must be non-null, or
 * this throws NullPointerException.
 */
package game;

/**
 * Action of the shop's third command, its centre one: the fire key, the middle soft key and a
 * second tap on the selected cell (ItemGrid) run it. It runs the buy command (the other copy's
 * grid: "a second tap on the selected cell runs the current screen's buy command"): the first
 * press opens the quantity, the next pays.
 */
public final class ShopTertiaryAction implements Action {
    private ShopScreen screen;

    ShopTertiaryAction(ShopScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        screen.leftCommand.action.perform();
    }
}
