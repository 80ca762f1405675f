/*
 * Lists the other room players the same way, skipping self and id -1, but each entry runs
 * KickPlayerCommand, so picking a name sends a kick for that player.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

/**
* Lists the other players to pick one.
*
*/
public final class SelectTargetMenu implements Action {
	
	private PlayerMenu menu;

	SelectTargetMenu(PlayerMenu parent) {
		this.menu = parent;
	}

	public final void execute() {
		BattleScreen2 screen = this.menu.screen;
		Vector items = new Vector();
		for (int i = 0; i < screen.players.size(); i++) {
			GameData p = (GameData) screen.players.elementAt(i);
			if (p.id == TerrainMidlet.localPlayer.id || p.id == -1) {
				continue;
			}
			items.addElement(new MenuItem(p.name, new KickPlayerCommand(screen, p)));
		}
		GameCanvas.menu.show(items, 0);
	}
}
