/*
 * Opens the shared choice dialog for the Settings list's selected entry, titled with that entry's
 * text. The reply option and the blank option both run a RenameAction, and back runs a
 * DismissAction. The dialog is then made active.
 */
package game2;

import game2.coreLG.GameCanvas;

// Shows a choice dialog with the selected entry's text.

public final class ItemSelectAction implements Action {
    final Settings menu;

    ItemSelectAction(Settings menu) {
        this.menu = menu;
    }

    public final void execute() {
        // With a negative index or an out-of-range one, such as on an empty list, nothing is
        // shown.
        if (menu.selected >= 0 && menu.selected < menu.items.size()) {
            ListEntry entry = (ListEntry) menu.items.elementAt(menu.selected);
            RenameAction rename = new RenameAction(this);
            Action dismiss = new DismissAction(this);

            GameCanvas.choiceDialog.showChoices(
                entry.text,
                new MenuItem(Strings.replyLabel(), rename),
                new MenuItem("", rename),             // empty label
                new MenuItem(Strings.backLabel(), dismiss)
            );
            GameCanvas.activeDialog = GameCanvas.choiceDialog;
        }
    }
}
