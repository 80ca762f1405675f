/*
 * Closes the inventory screen by showing the game menu.
 */
package game;

public final class CloseAction
implements Action {
    CloseAction(InventoryScreen menu) {
    }

    public final void perform() {
        GameMenu.instance.show();
    }
}
