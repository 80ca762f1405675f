/*
 * Sends a use-item request with the selected row's dbId, then shows the done message.
 * selectedIndex must point at an existing row.
 */
package game;

import game.coreLG.GameCanvas;

public final class UseItemCommand implements Action {

    private ItemMenu menu;

    UseItemCommand(ItemMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        int itemId = ((PlayerData) this.menu.items.elementAt(this.menu.selectedIndex)).dbId;

        Network.getInstance().sendUseItem(itemId);
        GameCanvas.showMessage(Strings.getUseDoneMessage());
    }
}
