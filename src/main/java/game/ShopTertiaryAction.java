package game;

/**
 * Action of the shop's third command. ShopScreen builds that command without keeping it, so it is
 * never offered and this action does nothing.
 */
public final class ShopTertiaryAction implements Action {
    private ShopScreen screen;

    ShopTertiaryAction(ShopScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
    }
}
