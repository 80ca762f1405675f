/*
 * Builds the equip screen's popup menu on each run: a renew entry only when the selected item has
 * no duration left, a use entry whenever the list is non-empty, and a cancel entry every time.
 */
package game3;

import java.util.Vector;

import game3.coreLG.GameCanvas;

public final class EquipMenuBuilder implements Action {

    final EquipScreen owner;

    EquipMenuBuilder(EquipScreen screen) {
        owner = screen;
    }

    public final void run() {
        Vector items = new Vector();
        if (owner.visible.size() != 0) {
            if (owner.selectedItem().durationLeft == 0) {
                items.addElement(new MenuItem("Gia h\u1ea1n", new RenewAction(this)));
            }
            items.addElement(new MenuItem(Strings.useLabel(), new UseAction(this)));
        }
        items.addElement(new MenuItem(Strings.cancelLabel(), new CancelAction(this)));
        GameCanvas.menuHost.showMenu(items, 0);
    }
}
