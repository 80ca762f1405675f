/*
 * Opens the shared popup menu for the shop's current item. Notes that begin with the special
 * prefix put an extra option first, backed by ExitAction. The two items given at construction
 * follow, and in the shop screen these are the gold and gem purchase entries.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class ShowMenuAction implements Action {

    final ItemListScreen3 owner;
    private final MenuItem viewAction;
    private final MenuItem cancelAction;

    ShowMenuAction(ItemListScreen3 list, MenuItem menuItem, MenuItem menuItem2) {
        owner = list;
        viewAction = menuItem;
        cancelAction = menuItem2;
    }

    public final void perform() {
        Vector vector = new Vector();
        if (owner.currentItem().note.startsWith(Strings.specialPrefix())) {
            vector.addElement(new MenuItem(Strings.specialOptionText(), new ExitAction(this)));
        }

        vector.addElement(viewAction);
        vector.addElement(cancelAction);
        // Unlike the carousel's choice menu, this one is laid out with mode 0.
        GameCanvas.popupMenu.layout(vector, 0);
    }

}
