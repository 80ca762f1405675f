/*
 * Handles the Menu command: opens the popup menu with the screen's action button first, then an
 * entry that runs EquipOrUseAction on the selected item.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class OpenSubmenuAction implements Action {

    OpenSubmenuAction(ItemListScreen itemlistscreen) {
        screen = itemlistscreen;
    }

    public final void perform() {
        Vector vector;
        (vector = new Vector()).addElement(screen.actionButton);
        vector.addElement(new MenuItem(Strings.getSubmenuLabel(), new EquipOrUseAction(this)));
        GameCanvas.popupMenu.layout(vector, 0);
    }

    final ItemListScreen screen;
}
