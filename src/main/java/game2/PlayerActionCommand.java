package game2;

import game2.coreLG.GameCanvas;

/**
* Kicks the chosen player unless that player is ready.
*
*/
public final class PlayerActionCommand implements Action {
	
	private final GameData target;

	PlayerActionCommand(KickMenu parent, GameData p) {
		this.target = p;
	}

	public final void execute() {
		// Uses the ready flag as held locally; a ready target is refused and nothing is sent.
		if (this.target.ready) {
			GameCanvas.showAlert(Strings.cannotKickReady());
			return;
		}
		Network.getInstance().sendKick(this.target.id);
	}
}
