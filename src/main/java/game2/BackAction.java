/*
 * Re-requests the page the owning list is already on, with the request chosen by mode. Zero or
 * negative modes fetch ranking category -mode, mode 3 refetches the invite list, mode 5 fetches
 * the member page of the open detail entry, and any other mode sends a plain page request.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class BackAction implements Action {
    private ItemListScreen2 owner;
    
    BackAction(final ItemListScreen2 outer) {
        this.owner = outer;
    }
    
    public final void perform() {
        // Clearing dirty makes the list's onShow keep its current selection and scroll instead of
        // resetting them.
        this.owner.dirty = false;
        if (this.owner.mode <= 0) {
        	NetworkClient.getInstance().requestRanking((byte)(-this.owner.mode), this.owner.page);
        }
        else if (this.owner.mode == 3) {
        	NetworkClient.getInstance().invite(true, -1);
            GameCanvas.showLoading(Strings.loadingText());
        }
        else if (this.owner.mode == 5) {
        	NetworkClient.getInstance().requestMembers((byte)this.owner.page, LevelListScreen.detailScreen.entry.id);
            GameCanvas.showLoading(Strings.loadingText());
        }
        else {
        	NetworkClient.getInstance().requestPage(this.owner.page);
            GameCanvas.showLoading(Strings.loadingText());
        }
    }
}
