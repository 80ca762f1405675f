/*
 * A popup entry that sets the owning list menu's selected index and then rebuilds that menu's
 * soft-key commands for the new selection.
 */
package game;

public final class ItemIndexAction implements Action {
    private ItemsListAction owner;
    private final int index;

    ItemIndexAction(ItemsListAction parent, int itemIndex) {
        this.owner = parent;
        this.index = itemIndex;
    }

    public final void perform() {
        ItemsListAction parent = owner;
        parent.menu.selected = this.index;
        parent = owner;
        parent.menu.refreshItems();
    }
}
