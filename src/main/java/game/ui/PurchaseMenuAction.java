/*
 * Opens a popup that lets the wheel player pay with coins or gems. Each option's action writes the
 * matching price into the screen's selectedPrize.
 */
package game.ui;

import game.ui.GameCanvas;

import java.util.Vector;

public final class PurchaseMenuAction
        implements Action {
    final LuckyWheelScreen screen;

    PurchaseMenuAction(LuckyWheelScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        Vector vector;
        (vector = new Vector()).addElement(
                new MenuItem(new StringBuffer("1000 ").append(Strings.coinUnit()).toString(), new SelectCoinsAction(this)));
        vector.addElement(
                new MenuItem(new StringBuffer("1 ").append(Strings.gemUnit()).toString(), new SelectGemsAction(this)));
        GameCanvas.popupMenu.show(vector, 0);
    }
}
