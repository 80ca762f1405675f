/*
 * Handles the second popup-menu entry for the selected item. An item without an icon shows its gem
 * description. One whose note starts with the pending prefix shows a message and sends an action
 * with its type id. Any other item shows its note.
 */
package game;

import game.coreLG.GameCanvas;

public final class EquipOrUseAction implements Action {

    EquipOrUseAction(OpenSubmenuAction openSubmenuAction) {
        parent = openSubmenuAction;
    }

    public final void perform() {
        if (!parent.screen.getSelectedItem().hasIcon) {
            GameCanvas.showMessage(parent.screen.getSelectedItem().describeGems());
        } else if (parent.screen.getSelectedItem().note.startsWith(Strings.getPendingPrefix())) {
            GameCanvas.showMessage(Strings.getMessageText());
            Network.getInstance().sendAction((byte) parent.screen.getSelectedItem().typeId, (byte) 1, (byte) -1);
        } else {
            GameCanvas.showMessage(parent.screen.getSelectedItem().note);
        }
    }

    private OpenSubmenuAction parent;
}
