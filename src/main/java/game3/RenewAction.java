/*
 * Menu action that shows a renewal message and then sends a renew request for the item currently
 * selected on the builder's equip screen.
 */
package game3;

import game3.coreLG.GameCanvas;

/**
 * Menu: Renew equipment duration
 */
public final class RenewAction implements Action {

    private EquipMenuBuilder menu;

    RenewAction(EquipMenuBuilder menu) {
        this.menu = menu;
    }

    public final void run() {
        GameCanvas.showMessage(Strings.renewMessage());
        EquipMenuBuilder builder = menu;
        ImageDownloader.getInstance().sendRenew((byte) 0, builder.owner.selectedItem().id);
    }
}
