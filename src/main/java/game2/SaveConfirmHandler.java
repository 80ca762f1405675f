/*
 * Accepting the save prompt shows a wait status and sends the edited slot ids; this handler does
 * not close the screen.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class SaveConfirmHandler implements Action {

    private ChangeCheckHandler parent;

    SaveConfirmHandler(ChangeCheckHandler parent) {
        this.parent = parent;
    }

    public final void run() {
        EquipScreen2 target = this.parent.target;
        GameCanvas.showStatus(Lang.waitMessage());
        NetworkClient.getInstance().sendSlots(target.slotEquipIds);
    }
}
