/*
 * Opens the shared popup menu listing the gold purchase item first and the gem purchase item
 * second, laid out with mode 2; the carousel hands these two items in when both prices exist.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class ShowChoiceAction implements Action {

    private final MenuItem goldItem;
    private final MenuItem gemItem;

    ShowChoiceAction(UpgradeCarousel upgradeCarousel, MenuItem menuItem, MenuItem menuItem2) {
        goldItem = menuItem;
        gemItem = menuItem2;
    }

    public final void perform() {
        Vector vector = new Vector();
        vector.addElement(goldItem);
        vector.addElement(gemItem);
        GameCanvas.popupMenu.layout(vector, 2);
    }

}
