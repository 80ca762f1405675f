/*
 * Sends a network delete for the entry selected in the owning menu screen, which it reaches
 * through the item menu action, and then shows a waiting message.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

public final class DeleteItemAction implements Action {

    private ItemMenuAction menuAction;

    DeleteItemAction(ItemMenuAction menuAction) {
        this.menuAction = menuAction;
    }

    public final void perform() {
        if (menuAction.owner.selected >= 0 && menuAction.owner.selected < menuAction.owner.menuItems.size()) {
            Item2 targetItem = (Item2) menuAction.owner.menuItems.elementAt(menuAction.owner.selected);

            // The entry whose id equals the player's dbId is skipped silently, with no request and
            // no message.
            if (targetItem.id == TerrainMidlet.player.dbId) {
                return;
            }

            Network.getInstance().delete(targetItem.id);
            GameCanvas.showWaiting(Strings.deletingText() + "...");
        }
    }

}
