/*
 * Select command of the item list: requests details for the selected item, shows a wait message
 * and sets returnedFromGame so that Back from the details reopens the list.
 */
package game;

import game.coreLG.GameCanvas;

public final class ItemConfirmAction implements Action {
    private ItemListScreen4 screen;

    ItemConfirmAction(ItemListScreen4 screen) {
        this.screen = screen;
    }

    public final void perform() {
        Network.getInstance().requestDetail(((ItemInfo) this.screen.items
                .elementAt(this.screen.selectedIndex)).id);
        GameCanvas.showMessage(Strings.pleaseWaitText());
        ItemListScreen4.returnedFromGame = true;
    }
}
