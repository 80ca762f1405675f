/*
 * Sends the owning screen's selected category, together with its detail item's value, to the
 * network as a slot command.
 */
package game;

public final class ApplyAction implements Action {

    private MainMenu menu;

    ApplyAction(MainMenu mainMenu) {
        this.menu = mainMenu;
    }

    public final void perform() {
        Network network = Network.getInstance();
        byte slot = this.menu.owner.category;
        ItemInfo battle = this.menu.owner.detailItem;
        network.sendSlotCommand(slot, battle.value);
    }
}
