/*
 * Applies the text typed into the input dialog as the new name of the selected entry. Empty text
 * does nothing; otherwise the rename is sent, the entry is marked, a message is shown and cooldown
 * is set to 100, which RenameAction checks.
 */
package game;

import game.coreLG.GameCanvas;

public final class RenameConfirmAction implements Action {

    private RenameAction renameAction;

    RenameConfirmAction(RenameAction renameAction) {
        super();
        this.renameAction = renameAction;
    }

    public final void perform() {
        Item2 item = (Item2) renameAction.detailAction.owner.menuItems
                .elementAt(renameAction.detailAction.owner.selected);
        String newName;
        if ((newName = GameCanvas.inputDialog.textArea.getText()).length() != 0) {
            Network.getInstance().rename(item.id, newName);
            item.marked = true;
            GameCanvas.showMessage(Strings.renamedText());
            GameCanvas.cooldown = 100;
        }
    }

}
