/*
 * Lists every other room player, skipping the local player and empty slots with id -1. Picking one
 * runs ViewPlayerCommand for that player.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

/**
* menu to handle user selecting player
*
*/
public final class SelectPlayerMenu implements Action {
	
	private BattleScreen2 screen;

	SelectPlayerMenu(BattleScreen2 screen) {
		this.screen = screen;
	}

	public final void execute() {
		Vector items = new Vector();
		for (int i = 0; i < this.screen.players.size(); i++) {
			GameData p = (GameData) this.screen.players.elementAt(i);
			if (p.id == TerrainMidlet.localPlayer.id || p.id == -1) {
				continue;
			}
			items.addElement(new MenuItem(p.name, new ViewPlayerCommand(this, p)));
		}
		GameCanvas.menu.show(items, 0);
	}
}
