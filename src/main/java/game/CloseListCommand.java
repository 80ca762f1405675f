/*
 * Calls the static ItemMenu.finishSelection with the list it was built for, as CloseCommand does.
 */
package game;

public final class CloseListCommand implements Action {

    private ItemMenu menu;

    CloseListCommand(ItemMenu menu) {
        this.menu = menu;
    }

    /**
     * Right command of the mode 3 list (setSubItems): leaves it for the screen it was opened from.
     */
    public final void perform() {
        ItemMenu.finishSelection(this.menu);
    }
}
