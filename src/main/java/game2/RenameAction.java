/*
 * Opens the shared input dialog so the user can type text for the selected entry. Confirm runs
 * RenameConfirmAction and cancel runs RenameCancelAction, and both hold this object so they can
 * reach the list again.
 */
package game2;

import game2.coreLG.GameCanvas;

// Prompts for text for the selected entry, unless the cooldown is still running.
public final class RenameAction implements Action {
    final ItemSelectAction parent;

    RenameAction(ItemSelectAction parent) {
        this.parent = parent;
    }

    public final void execute() {
        if (parent.menu.selected < 0 || parent.menu.selected >= parent.menu.items.size()) return;

        // Any positive cooldown blocks the prompt. RenameConfirmAction sets the cooldown to 100
        // after each send.
        if (GameCanvas.cooldown > 0) {
            GameCanvas.showMessage(Strings.cooldownMessage());
        } else {
            ListEntry entry = (ListEntry) parent.menu.items.elementAt(parent.menu.selected);
            GameCanvas.inputDialog.showPrompt(
                Strings.promptPrefix() + entry.name + ":",
                new RenameConfirmAction(this),
                new RenameCancelAction(this), 0
            );
            GameCanvas.activeDialog = GameCanvas.inputDialog;
        }
    }
}
