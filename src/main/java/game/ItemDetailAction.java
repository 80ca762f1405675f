/*
 * Opens the shared dialog with the selected entry's full text and offers rename and back. The
 * owner screen is kept here so that the rename and close actions can reach its selection through
 * this object.
 */
package game;

import game.coreLG.GameCanvas;

public final class ItemDetailAction implements Action {

    final MenuScreen owner;

    ItemDetailAction(MenuScreen screen) {
        owner = screen;
    }

    public final void perform() {
        if (owner.selected < 0 || owner.selected >= owner.menuItems.size()) {
            return;
        }

        Item2 selectedItem = (Item2) owner.menuItems.elementAt(owner.selected);
        RenameAction renameAction = new RenameAction(this);
        GameCanvas.dialog.setMessage(selectedItem.text,
                new MenuItem(Strings.labelRename(), renameAction),
                new MenuItem("", renameAction),
                new MenuItem(Strings.labelBack(), new DetailCloseAction(this)));
        GameCanvas.currentDialog = GameCanvas.dialog;
    }

}
