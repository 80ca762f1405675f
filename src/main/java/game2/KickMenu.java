/*
 * Builds a menu of every other player in the room, skipping the local player and empty slots with
 * id -1. Each entry runs a PlayerActionCommand for that player, and the list may be empty.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

/**
* Lists the other players for kicking.
*
*/
public final class KickMenu implements Action {
	
	private PlayerMenu menu;

	KickMenu(PlayerMenu parent) {
		this.menu = parent;
	}

	public final void execute() {
		final Vector items = new Vector();
		for (int i = 0; i < this.menu.screen.players.size(); i++) {
			GameData p = (GameData) this.menu.screen.players.elementAt(i);
			if (p.id == TerrainMidlet.localPlayer.id || p.id == -1) {
				continue;
			}
			items.addElement(new MenuItem(p.name, new PlayerActionCommand(this, p)));
		}
		GameCanvas.menu.show(items, 0);
	}
}
