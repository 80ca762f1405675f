/*
 * Sends sendAnswer with false and the selected row's dbId, then shows the invite-sent message. It
 * does nothing when there is no list, the index is past the end or the row is null.
 */
package game;


import game.coreLG.GameCanvas;

public final class InviteCommand implements Action {

    private ItemMenu menu;

    InviteCommand(ItemMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        if (this.menu.items != null && this.menu.items.size() > this.menu.selectedIndex) {
            PlayerData player;
            if ((player = (PlayerData) this.menu.items.elementAt(this.menu.selectedIndex)) == null) {
                return;
            }
            Network.getInstance().sendAnswer(false, player.dbId);
            GameCanvas.showMessage(Strings.getInviteSentMessage());
        }
    }
}
