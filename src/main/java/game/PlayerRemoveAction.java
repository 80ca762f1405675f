/*
 * Sends a remove request for one chosen player's database id, then shows the removal-done message.
 */
package game;

import game.coreLG.GameCanvas;

public final class PlayerRemoveAction implements Action {
    private final PlayerData target;

    PlayerRemoveAction(BattleScreen2 game, PlayerData target) {
        this.target = target;
    }

    public final void perform() {
        Network.getInstance().removePlayer(target.dbId);
        GameCanvas.showMessage(Strings.removeDoneText());
    }
}
