/*
 * Asks the server again for the owner list's current stage and chooses the request by owner.mode.
 * It also clears dirty, so a later onEnter keeps the selection and scroll.
 */
package game.ui;

import game.ui.coreLG.GameCanvas;

// Requests the current page again for the list's mode.
public final class CloseAction2 implements Action {
    private ItemListScreen owner;

    CloseAction2(ItemListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.dirty = false;
        // Tab modes are zero or below, and the negated mode is the tab index; for example, mode -2
        // requests tab 2.
        if(owner.mode <= 0) {
            NetSender.getInstance().requestModePage((byte)(-owner.mode), owner.stage);
            return;
        }

        // Mode 3 re-sends sendInvite(true, -1) instead of a page request.
        if(owner.mode == 3) {
            NetSender.getInstance().sendInvite(true, -1);
            GameCanvas.showLoading(Strings.loadingText());
            return;
        }

        if(owner.mode == 5) {
            NetSender.getInstance().requestItemPage((byte)owner.stage, ItemScreen.detailScreen.detailItem.id);
            GameCanvas.showLoading(Strings.loadingText());
            return;
        } else {
            NetSender.getInstance().requestPage(owner.stage);
            GameCanvas.showLoading(Strings.loadingText());
            return;
        }
    }
}
