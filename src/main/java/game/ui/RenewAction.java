/*
 * Menu action that shows a renewing message, then sends a renew request for the selected item's
 * slot through NetSender.
 */
package game.ui;

import game.ui.GameCanvas;

public final class RenewAction implements Action {

    private EquipMenu2 menu;

    RenewAction(EquipMenu2 menu) {
       this.menu = menu;
    }

    public final void perform() {
       GameCanvas.showMessage(Strings.renewingMessage());
       NetSender.getInstance().sendRenew((byte)0, this.menu.screen.selectedItem().slot);
    }
 }
