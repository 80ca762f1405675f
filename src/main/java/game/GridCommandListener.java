/*
 * Action for the item grid: in read-only mode it shows the screen the grid came from, or
 * MenuScreen2.instance if there is none; otherwise it sends box command -2 through the Network
 * singleton.
 */
package game;

public final class GridCommandListener implements Action {

    private ItemGridScreen screen;

    GridCommandListener(ItemGridScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        if (screen.readOnly) {
            if (screen.previousScreen != null) {
                screen.previousScreen.show();
            } else {
                MenuScreen2.instance.show();
            }
        } else {
            Network.getInstance().sendBoxCommand((byte) -2);
        }
    }
}
