/*
 * Opens the shared text input dialog, prompting for a new name for the selected entry. The confirm
 * and cancel actions are given this object so they reach the same selection.
 */
package game;

import game.coreLG.GameCanvas;

public final class RenameAction implements Action {

    final ItemDetailAction detailAction;

    RenameAction(ItemDetailAction detailAction) {
        super();
        this.detailAction = detailAction;
    }

    public final void perform() {
        if (detailAction.owner.selected < 0 || detailAction.owner.selected >= detailAction.owner.menuItems.size()) {
            return;
        }

        // RenameConfirmAction sets cooldown to 100 after a rename, so while it stays above zero a
        // further rename only shows the cooldown message.
        if (GameCanvas.cooldown > 0) {
            GameCanvas.showMessage(Strings.cooldownText());
            return;
        }

        Item2 selectedItem = (Item2) detailAction.owner.menuItems.elementAt(detailAction.owner.selected);
        GameCanvas.inputDialog.a(Strings.renamePrompt() + selectedItem.title + ":",
                new RenameConfirmAction(this),
                new RenameCancelAction(this), 0);
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }

}
