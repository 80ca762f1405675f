/*
 * Reads the input dialog's text and, if it is non-empty, sends it for the entry selected in the
 * Settings list. It then marks that entry replied, which switches its row icon in Settings.paint,
 * and sets the cooldown that RenameAction checks.
 */
package game2;

import game2.coreLG.GameCanvas;

// Sends the entered text for the selected entry and starts the cooldown.

public final class RenameConfirmAction implements Action {

    private RenameAction parent;
    RenameConfirmAction(RenameAction parent) {
        this.parent = parent;
    }

    public final void execute() {
        ListEntry entry = (ListEntry) this.parent.parent.menu.items.elementAt(this.parent.parent.menu.selected);
        String newName = GameCanvas.inputDialog.textField.getText();
        if (newName.length() != 0) {
            NetworkClient.getInstance().sendText(entry.id, newName);
            entry.replied = true;
            GameCanvas.showMessage(Strings.sentMessage());
            GameCanvas.cooldown = 100;
        }
    }
}
