/*
 * Menu action that shows a wait message, then sends a renew request carrying the selected item's
 * group id.
 */
package game;

import game.coreLG.GameCanvas;

public final class RenewAction implements Action {
    private EquipMenu menu;

    RenewAction(final EquipMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        GameCanvas.showMessage(Strings.waitText());
        Network.getInstance().requestRenew((byte)0, this.menu.owner.getSelectedEquip().groupId);
    }
}
