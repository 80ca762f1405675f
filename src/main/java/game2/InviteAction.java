/*
 * Sends an invite for the player selected in the owning list and confirms it with a message.
 */
package game2;

import java.io.PrintStream;

import game2.coreLG.GameCanvas;

public final class InviteAction implements Action {
    private ItemListScreen2 owner;
    
    InviteAction(final ItemListScreen2 outer) {
        this.owner = outer;
    }
    
    public final void perform() {
        // Returns quietly, sending nothing, when the list is missing, the selection is past its
        // end, or the slot holds null.
        if (this.owner.items == null) {
            return;
        }
        if (this.owner.items.size() <= this.owner.selected) {
            return;
        }
        final PlayerState p;
        if ((p = (PlayerState)this.owner.items.elementAt(this.owner.selected)) == null) {
            return;
        }
        final PrintStream out = System.out;
        new StringBuffer("[fy] ID invite = ").append(p.id);
        // The mode 3 refresh in BackAction passes true and -1; this call passes false and the
        // chosen player's id.
        NetworkClient.getInstance().invite(false, p.id);
        GameCanvas.showMessage(Strings.inviteSentText());
    }
}
