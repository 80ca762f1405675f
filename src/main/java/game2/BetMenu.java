/*
 * Opens a two-entry bet menu for a wheel screen; each entry's action writes its stake into that
 * screen's bet field.
 */
package game2;

import java.util.Vector;

public final class BetMenu implements game.Action {
    BetMenu(final game2.WheelScreen wheelScreen) {
        this.owner = wheelScreen;
    }
    public final void perform() {
        final Vector menuItems = new Vector();
        // The label hard-codes 1000, the value WheelScreen gives highBet, so the two must change
        // together.
        menuItems.addElement(new game.MenuItem("1000 " + Strings.moneyUnit(), new game2.SelectHighBet(this)));
        menuItems.addElement(new game.MenuItem("1 " + Strings.goldUnit(), new game2.SelectLowBet(this)));
        game.coreLG.GameCanvas.instance.showMenu(menuItems, 0);
    }
    final game2.WheelScreen owner;
}
