/*
 * Sends a player action request for the chosen slot's user id and confirms with a notice. Unlike
 * KickPlayerAction it does not check the target's ready flag.
 */
package game.ui;

import game.ui.GameCanvas;

public final class PlayerKickAction implements Action {

	PlayerKickAction(BattleScreen2 battleScreen2, GameState instance) {
		this.target = instance;
	}

	@Override
    public final void perform() {
        NetSender.getInstance().sendPlayerAction(target.userId);
        GameCanvas.showNotice(Strings.playerActionSentText());
    }

    private final GameState target;
}
