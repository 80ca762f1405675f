/*
 * Sends the request for the menu's current page again, picking it by mode. Mode 0 and below send a
 * select with -mode as the category byte. Mode 3 answers true with -1, and mode 5 sends a pick for
 * the detail item. Any other mode sends an index request. Every mode except 0 and below also shows
 * the loading text.
 */
package game;

import game.coreLG.GameCanvas;

public final class BackCommand implements Action {

    private ItemMenu menu;

    BackCommand(ItemMenu screen) {
        this.menu = screen;
    }

    public final void perform() {
        // With needsReset cleared, the next show keeps the current selection and scroll position.
        this.menu.needsReset = false;
        if (this.menu.mode <= 0) {
            Network.getInstance().sendSelect((byte) (-this.menu.mode), this.menu.pageIndex);
        } else if (this.menu.mode == 3) {
            Network.getInstance().sendAnswer(true, -1);
            GameCanvas.showMessage(Strings.getLoadingText());
        } else if (this.menu.mode == 5) {
            Network.getInstance().sendPick((byte) this.menu.pageIndex, ItemListScreen4.altInstance.detailItem.id);
            GameCanvas.showMessage(Strings.getLoadingText());
        } else {
            Network.getInstance().sendIndex(this.menu.pageIndex);
            GameCanvas.showMessage(Strings.getLoadingText());
        }
    }

}
