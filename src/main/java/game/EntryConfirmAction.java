/*
 * Sends a mission request for the menu's selected entry, made of the entry's mission id, the fixed
 * value 2 and the selected index.
 */
package game;

public final class EntryConfirmAction implements Action {

    EntryConfirmAction(ItemListMenu menu) {
        this.menu = menu;
    }

    /**
     * Reached only through the center command, which exists only for claimable missions. Each
     * value is narrowed to a byte, so 200 is sent as -56.
     */
    public void perform() {
        ItemListMenu menu = this.menu;
        // selected must be a valid index into items, or elementAt throws.
        ItemEntry event = (ItemEntry) menu.items.elementAt(menu.selected);
        Network.getInstance().requestMissions((byte) event.missionId, (byte) 2, (byte) menu.selected);
    }

    private ItemListMenu menu;
}
