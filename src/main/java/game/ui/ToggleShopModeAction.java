package game.ui;

// ---------------------------------------------------------------------------
// ToggleShopModeAction – action of the shop's current command.
// When pressed while in buying mode, cancel buying and return to browse mode.
// When pressed in normal browse mode, request leaving the screen.
// ---------------------------------------------------------------------------
public final class ToggleShopModeAction implements Action {
    private ShopScreen screen;

    ToggleShopModeAction(ShopScreen screen) {
        this.screen = screen;
    }

    public final void onSelect() {
        // The first press only closes the quantity popup; leaving the screen takes a second press.
        if (screen.buying) {
            screen.buying = false;
            return;
        }
        screen.exitRequested = true;
    }
}
