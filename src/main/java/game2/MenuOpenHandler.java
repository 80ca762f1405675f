/*
 * Opens the shared popup menu listing the two given commands in the order they were passed.
 * ItemListScreen uses it when an item offers both a gold and a fusion price.
 */
package game2;

import game2.coreLG.GameCanvas;

import java.util.Vector;

public final class MenuOpenHandler implements Action {

    private final MenuItem firstOption;
    private final MenuItem secondOption;

    MenuOpenHandler(ItemListScreen list, MenuItem firstOption,
            MenuItem secondOption) {
        this.firstOption = firstOption;
        this.secondOption = secondOption;
    }

    public final void run() {
        Vector options = new Vector();
        options.addElement(this.firstOption);
        options.addElement(this.secondOption);
        GameCanvas.popupMenu.show(options, 0);
    }
}
