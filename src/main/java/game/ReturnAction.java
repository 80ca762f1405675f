/*
 * Leaves an item list menu by showing the screen recorded by its last open call.
 */
package game;

public final class ReturnAction implements Action {
    private ItemListMenu menu;

    ReturnAction(ItemListMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        menu.parent.show();
    }
}
