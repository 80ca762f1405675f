/*
 * Sends useItem with the selected row's id and shows a loading message. It relies on a valid
 * selectedIndex, which OpenMenuAction checks before offering it.
 */
package game.ui;

import game.ui.coreLG.GameCanvas;

// Sends a use request for the currently selected item.
public final class UseItemAction implements Action {
    private ItemListScreen owner;

    UseItemAction(ItemListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        GameState gameState = (GameState)owner.items.elementAt(owner.selectedIndex);
        int itemIndex = gameState.id;
        NetSender.getInstance().useItem(itemIndex);
        GameCanvas.showLoading(Strings.useSentText());
    }
}
