/*
 * Builds the soft-key action menu for the equipment screen and shows it from entry 0. With a
 * non-empty item list it offers a renew entry (only when the selected item has no days left) and
 * info. A back entry is always added last.
 */
package game.ui;

import java.util.Vector;

import game.ui.GameCanvas;

public final class EquipMenu2 implements Action {

    final EquipScreen screen;

    EquipMenu2(EquipScreen screen) {
        this.screen = screen;
    }
    public final void perform() {
        Vector vector = new Vector();
        if (screen.items.size() != 0) {
            if (screen.selectedItem().daysLeft == 0) {
                vector.addElement(new MenuItem("Gia h\u1ea1n", new RenewAction(this)));
            }
            vector.addElement(new MenuItem(Strings.infoLabel(), new InfoAction(this)));
        }
        vector.addElement(new MenuItem(Strings.backLabel(), new ResumeAction(this)));
        GameCanvas.menu.show(vector, 0);
    }
}
