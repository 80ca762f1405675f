/*
 * Empties the owner screen's item list and resets its selection and scroll in the same step, so
 * neither points past the now empty list.
 */
package game;

/**
 * The labelClear entry of the menu that ItemMenuAction opens over MenuScreen (the mailbox): empties
 * the list on the phone (the server keeps the messages; Refresh brings them back).
 */
public final class ClearListAction implements Action {

    private ItemMenuAction menu;

    ClearListAction(ItemMenuAction menu) {
        this.menu = menu;
    }

    public final void perform() {
        MenuScreen box = menu.owner;
        box.menuItems.removeAllElements();
        box.selected = -1;
        box.maxScroll = 0;
    }
}
