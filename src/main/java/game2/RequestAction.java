/*
 * Opens the message input dialog addressed to the selected player, once the selection is in range
 * and no send cooldown is running. While a cooldown runs it only shows a message; confirming the
 * dialog runs SendMessageAction.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class RequestAction implements Action {
    final ItemListScreen2 owner;
    
    RequestAction(final ItemListScreen2 outer) {
        this.owner = outer;
    }
    
    public final void perform() {
        if (this.owner.selected < 0 || this.owner.selected >= this.owner.items.size()) {
            return;
        }
        if (GameCanvas.sendCooldown > 0) {
            GameCanvas.showMessage(Strings.cooldownText());
            return;
        }
        final PlayerState p = (PlayerState)this.owner.items.elementAt(this.owner.selected);
        GameCanvas.inputDialog.open(String.valueOf(Strings.messagePrompt()) + p.name + ":", new SendMessageAction(this), new CancelMessageAction(this), 0);
        GameCanvas.activeDialog = GameCanvas.inputDialog;
    }
}
