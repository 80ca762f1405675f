package game;

import c.coreLG.GameCanvas;

public final class LockedPlayerAction implements Action {
    private final PlayerData player;

    LockedPlayerAction(KickListAction parent, PlayerData target) {
        this.player = target;
    }

    /**
     * A player already marked ready is not kicked; an alert is shown instead.
     */
    public final void onAction() {
        if(player.ready) {
            GameCanvas.showAlert(Strings.kickReadyErrorText());
        } else {
            Network.getInstance().kickPlayer(player.dbId);
        }
    }
}
