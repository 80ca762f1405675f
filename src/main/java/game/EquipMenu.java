/*
 * Builds the Menu popup for the equipment panel: renew and info entries only when the list has
 * items, then a start entry every time.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class EquipMenu implements Action {
    final EquipPanel owner;

    EquipMenu(final EquipPanel owner) {
        this.owner = owner;
    }

    public final void perform() {
        final Vector list = new Vector();
        if (this.owner.equips.size() != 0) {
            // Renew is offered only for an expired selection, daysLeft 0.
            if (this.owner.getSelectedEquip().daysLeft == 0) {
                list.addElement(new MenuItem("Gia h\u1ea1n", new RenewAction(this)));
            }
            list.addElement(new MenuItem(Strings.infoText(), new InfoAction(this)));
        }
        list.addElement(new MenuItem(Strings.startText(), new StartButtonAction(this)));
        GameCanvas.popupMenu.layout(list, 0);
    }
}
