/*
 * Requests stats for its stored player by id and shows a notice built from the view label, a space
 * and the player's name.
 */
package game2;

import game2.coreLG.GameCanvas;

/**
* Requests stats for the chosen player.
*
*/
public final class ViewPlayerCommand implements Action {
	
	private final GameData target;

	ViewPlayerCommand(SelectPlayerMenu parent, GameData p) {
		this.target = p;
	}

	public final void execute() {
		Network.getInstance().requestStats(this.target.id);
		GameCanvas.showNotice(new StringBuffer(String.valueOf(Strings.viewLabel())).append(" ").append(this.target.name).toString());
	}
}
