/*
 * Uses the entry selected in the owning list: it sends a use request with that entry's id, then
 * shows a loading notice.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ActivateItemAction implements Action {
    private ItemListScreen2 owner;
    
    ActivateItemAction(final ItemListScreen2 outer) {
        this.owner = outer;
    }
    
    public final void perform() {
        final PlayerState p = (PlayerState)this.owner.items.elementAt(this.owner.selected);
        NetworkClient.getInstance().requestUse(p.id);
        GameCanvas.showLoading(Strings.useSentText());
    }
}
