/*
 * Builds the popup menu behind the screen's center command with open, refresh, clear and delete
 * entries. Each action gets this object so it can reach the owning screen and its selection.
 */
package game;

import java.util.Vector;

import game.coreLG.GameCanvas;

public final class ItemMenuAction implements Action {

    final MenuScreen owner;

    ItemMenuAction(MenuScreen screen) {
        owner = screen;
    }

    public final void perform() {
        Vector items = new Vector();
        items.addElement(new MenuItem(Strings.labelOpen(), new OpenEntryAction(this)));
        items.addElement(new MenuItem(Strings.labelRefresh(), new RefreshListAction(this)));
        items.addElement(new MenuItem(Strings.labelClear(), new ClearListAction(this)));
        items.addElement(new MenuItem(Strings.labelDelete(), new DeleteItemAction(this)));
        GameCanvas.popupMenu.layout(items, 0);
    }

}
