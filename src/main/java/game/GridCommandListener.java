package game;

public final class GridCommandListener implements Action {

    private ItemGridScreen screen;

    GridCommandListener(ItemGridScreen screen) {
        this.screen = screen;
    }

    /**
     * Read-only mode backs out to the previous screen, or to MenuScreen2.instance. Otherwise this
     * sends box command -2.
     */
    public final void onSelect() {
        if (screen.readOnly) {
            if (screen.previous != null) {
                screen.previous.reset();
            } else {
                MenuScreen2.instance.reset();
            }
        } else {
            Network.getInstance().sendBoxCommand((byte) -2);
        }
    }
}
