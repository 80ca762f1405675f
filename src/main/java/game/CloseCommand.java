/*
 * Passes the popup's ItemMenu to the static finishSelection, the same step CloseListCommand takes
 * for the mode 3 list.
 */
package game;

public final class CloseCommand implements Action {

    private ItemMenu menu;

    CloseCommand(ItemMenu menu) {
        this.menu = menu;
    }

    /**
     * Close entry of the list popup (modes other than 2; back re-requests the page instead):
     * leaves the list for the screen it was opened from.
     */
    public final void perform() {
        ItemMenu.finishSelection(this.menu);
    }
}
