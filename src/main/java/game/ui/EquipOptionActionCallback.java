/*
 * Shows information on the menu's selected item: base stats for non-sprite items, otherwise its
 * description, except that a description starting with the configured prefix shows the success
 * message and sends an action request with the item's type instead.
 */
package game.ui;

public final class EquipOptionActionCallback implements Action {
    private EquipOptionsCallback owner;

    EquipOptionActionCallback(EquipOptionsCallback o) {
        owner = o;
    }

    public final void perform() {
        if(!owner.menu.getSelectedItem().usesSprite) {
            game.coreLG.GameCanvas.showMessage(owner.menu.getSelectedItem().describeBaseStats());
            return;
        } else if(owner.menu.getSelectedItem().description.startsWith(Strings.getPrefix())) {
            game.coreLG.GameCanvas.showMessage(Strings.getSuccessMessage());
            NetSender.getInstance().sendAction((byte) (owner.menu.getSelectedItem()).type, (byte) 1, (byte) -1);
            return;
        } else {
            game.coreLG.GameCanvas.showMessage(owner.menu.getSelectedItem().description);
            return;
        }
    }
}
