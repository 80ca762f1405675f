/*
 * Opens the shared popup menu with the start item and then the restart item. LevelSelectScreen
 * binds it as the left command when a level has both values.
 */
package game2;

import java.util.Vector;

import game2.coreLG.GameCanvas;

public final class LevelMenuAction implements Action {

    private final MenuItem startItem;
    private final MenuItem restartItem;

    LevelMenuAction(LevelSelectScreen screen, MenuItem start, MenuItem restart) {
        this.startItem = start;
        this.restartItem = restart;
    }

    @Override
    public void run() {
        Vector menuItems = new Vector();
        menuItems.addElement(startItem);
        menuItems.addElement(restartItem);
        // The menu receives both items in this order.
        GameCanvas.popupMenu.show(menuItems, 2);
    }
}
