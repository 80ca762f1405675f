/*
 * Ignores the grid it is given and sends box command -2 through the Network singleton on every
 * press, with no local state change and no guard against repeats.
 */
package game;

/**
 * Action of the grid's "Xong" (done) command, offered only while the grid is not read-only. It
 * sends box command -2, the same request GridCommandListener sends outside read-only mode.
 */
public final class GridDoneListener implements Action {

    private ItemGridScreen screen;

    GridDoneListener(ItemGridScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        Network.getInstance().sendBoxCommand((byte) -2);
    }
}
