/*
 * Kicks the chosen player by database id through the network, but only shows an error message
 * while that player is marked ready.
 */
package game;

import game.coreLG.GameCanvas;

public final class LockedPlayerAction implements Action {
    private final PlayerData player;

    LockedPlayerAction(KickListAction parent, PlayerData target) {
        this.player = target;
    }

    public final void perform() {
        if(player.isReady) {
            GameCanvas.showMessage(Strings.kickReadyErrorText());
        } else {
            Network.getInstance().kickPlayer(player.dbId);
        }
    }
}
