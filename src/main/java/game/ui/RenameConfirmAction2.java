/*
 * Sends the input box text as the new name for the row selected in the owning list, then shows an
 * alert; empty text sends nothing.
 */
package game.ui;

import game.ui.coreLG.GameCanvas;

// Sends the rename request to the server for the currently selected item.
public final class RenameConfirmAction2 implements Action {
    private RenameAction2 owner;

    RenameConfirmAction2(RenameAction2 owner) {
        this.owner = owner;
    }

    public final void run() {
        GameState gameState = (GameState)owner.owner.items.elementAt(owner.owner.selectedIndex);
        String newName = GameCanvas.inputBox.textField.getText();
        if(newName.length() != 0) {
            NetSender.getInstance().rename(gameState.id, newName);
            GameCanvas.showAlert(Strings.renameSentText());
        }
    }
}
