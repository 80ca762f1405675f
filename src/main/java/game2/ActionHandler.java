/*
 * When no equipment is loaded, it only shows a notice. Otherwise it flags the owning screen for
 * exit and queues the main menu as the equip screen's next screen.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ActionHandler implements Action {

    private EquipMenu owner;

    ActionHandler(EquipMenu owner) {
        this.owner = owner;
    }

    public final void run() {
        if (EquipScreen2.allEquips.size() == 0) {
            GameCanvas.showMessage(Lang.noItemsMessage());
        } else {
            EquipMenu menu = this.owner;
            menu.owner.exitRequested = true;
            EquipScreen.instance.setNextScreen(MainMenu.instance);
        }
    }
}
