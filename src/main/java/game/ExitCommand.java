/*
 * Keeps the ItemMenu it was built for and hands it to ItemMenu.finishSelection when the command
 * fires.
 */
package game;

public final class ExitCommand implements Action {

    private ItemMenu menu;

    ExitCommand(ItemMenu menu) {
        this.menu = menu;
    }

    /**
     * Right command of a paged list: leaves it for the screen it was opened from.
     */
    public final void perform() {
        ItemMenu.finishSelection(this.menu);
    }
}
