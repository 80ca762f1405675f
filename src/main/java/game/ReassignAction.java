/*
 * Sends a reassign request for the chosen player's database id, then shows the reassign text, a
 * space and that player's name.
 */
package game;

import game.coreLG.GameCanvas;

public final class ReassignAction implements Action {
    private final PlayerData player;

    ReassignAction(PlayerPickerAction action, PlayerData target) {
        this.player = target;
    }

    public final void perform() {
        Network.getInstance().reassignPlayer(player.dbId);
        GameCanvas.showMessage(new StringBuffer(String.valueOf(Strings.reassignText())).append(" ").append(player.name).toString());
    }
}
