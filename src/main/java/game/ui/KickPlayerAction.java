/*
 * Sends a kick request for one chosen slot unless that player has already marked ready.
 */
package game.ui;

import game.ui.GameCanvas;

public final class KickPlayerAction implements Action {

	KickPlayerAction(KickMenuAction parent, GameState player) {
		this.target = player;
	}

	@Override
    public final void perform() {
        // A player who is already ready cannot be kicked; the alert is shown and nothing is sent.
        if (target.ready) {
            GameCanvas.showAlert(Strings.playerReadyText());
        } else {
            NetSender.getInstance().kickPlayer(target.userId);
        }
    }

    private final GameState target;
}
