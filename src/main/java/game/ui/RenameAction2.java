/*
 * Opens the input box with a prompt built from the selected row's name; confirming runs
 * RenameConfirmAction2 and cancelling runs PromptCancelAction. Without a valid selection nothing
 * happens, and while GameCanvas.lockTime is positive an alert is shown instead.
 */
package game.ui;

import game.ui.coreLG.GameCanvas;

// Opens the prompt to edit the selected item's display name.
public final class RenameAction2 implements Action {
    /**
     * Read by RenameConfirmAction2 to reach the list and its selection.
     */
    final ItemListScreen owner;

    RenameAction2(ItemListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if(owner.selectedIndex >= 0 && owner.selectedIndex < owner.items.size()) {
            if(GameCanvas.lockTime > 0) {
                GameCanvas.showAlert(Strings.renameBlockedText());
                return;
            }
            GameState gameState = (GameState)owner.items.elementAt(owner.selectedIndex);
            String renamePrompt = new StringBuffer(String.valueOf(Strings.renamePrompt())).append(gameState.name).append(":").toString();
            Action _action = new RenameConfirmAction2(this);
            Action _action1 = new PromptCancelAction(this);
            GameCanvas.inputBox.show(renamePrompt, _action, _action1, 0);
            GameCanvas.activeDialog = GameCanvas.inputBox;
        }
    }
}
