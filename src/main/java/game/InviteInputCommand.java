package game;

import game.coreLG.GameCanvas;

public final class InviteInputCommand implements Action {

    final ItemMenu menu;

    InviteInputCommand(ItemMenu itemMenu) {
        this.menu = itemMenu;
    }

    /**
     * Needs a valid selection and is refused with a warning while the send cooldown (GameCanvas.cooldown) runs. It opens
     * a text prompt naming the row and makes that box current.
     */
    public final void perform() {
        if (this.menu.selectedIndex >= 0 && this.menu.selectedIndex < this.menu.items.size()) {
            if (GameCanvas.cooldown > 0) {
                GameCanvas.showMessage(Strings.getCoinWarning());
                return;
            }
            PlayerData data = (PlayerData) this.menu.items.elementAt(this.menu.selectedIndex);
            GameCanvas.inputDialog.a(Strings.getNamePrompt() + data.name + ":", new InviteInputCallback(this), new InviteInputCancelCallback(this), 0);
            GameCanvas.currentDialog = GameCanvas.inputDialog;
        }
    }
}
