/*
 * Builds a popup with one numbered entry per item in the menu, counted from 1 (index 0 shows as
 * 1); each entry selects its index through ItemIndexAction.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class ItemsListAction implements Action {
    final ItemListMenu menu;

    ItemsListAction(ItemListMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        Vector options = new Vector();
        for(int i = 0; i < menu.items.size(); i++){
            options.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.entryText())).append(" ").append(i + 1).toString(), new ItemIndexAction(this, i)));
        }
        GameCanvas.popupMenu.layout(options, 0);
    }
}
