/*
 * Takes the GameState selected in the owner list, sends sendInvite(false, id) with its id and
 * shows a confirmation alert.
 */
package game.ui;

import java.io.PrintStream;

import game.ui.coreLG.GameCanvas;

// Sends an invite request for the selected entry.
public final class InviteAction implements Action {
    private ItemListScreen owner;

    InviteAction(ItemListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // Returns without acting when there is no list or the selection is past its end, so
        // elementAt does not throw.
        if(owner.items == null || owner.items.size() <= owner.selectedIndex) {
            return;
        }
        GameState gameState = (GameState)owner.items.elementAt(owner.selectedIndex);
        if(gameState == null){
            return;
        }
        PrintStream out = System.out;
        new StringBuffer("[fy] ID invite = ").append(gameState.id);
        NetSender.getInstance().sendInvite(false, gameState.id);
        GameCanvas.showAlert(Strings.inviteSentText());
    }
}
