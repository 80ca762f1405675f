/*
 * Builds the room screen's options menu. Its entries depend on whether the local player holds the
 * turn id from BattleScreen2.getTurn, whether that player is ready, and whether any other player
 * is present. Help, stats and surrender always close the list. Attack, end and player options
 * appear only for the turn holder, and kick appears only for the turn holder when someone else is
 * present.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

/**
* Builds the options menu of the room screen.
*
*/
public final class PlayerMenu implements Action {
	final BattleScreen2 screen;

	PlayerMenu(BattleScreen2 screen) {
		this.screen = screen;
	}

	public final void execute() {
		final Vector items = new Vector();
		if (BattleScreen2.getTurn(this.screen) == TerrainMidlet.localPlayer.id) {
			items.addElement(BattleScreen2.getAttackButton(this.screen));
			items.addElement(BattleScreen2.getEndButton(this.screen));
		}
		MenuItem playerOptionsMenu = new MenuItem(Strings.playerOptions(), new PlayerOptionsMenu(this));
		// Built up front but added only when the local player holds the turn and another player is
		// present.
		MenuItem menuItem = new MenuItem("Kick..", new KickMenu(this));
		// Back shows for a player who is not yet ready, or for the turn holder even when ready.
		if (!((GameData) this.screen.players.elementAt(BattleScreen2.getMyIndex(this.screen))).ready || BattleScreen2.getTurn(this.screen) == TerrainMidlet.localPlayer.id) {
			items.addElement(BattleScreen2.getBackButton(this.screen));
		}
		if (BattleScreen2.getTurn(this.screen) == TerrainMidlet.localPlayer.id) {
			items.addElement(playerOptionsMenu);
		}
		// Stops at the first other player; the local player and slots with id -1 do not count.
		boolean hasOther = false;
		for (int i = 0; i < this.screen.players.size(); i++) {
			GameData p = (GameData) this.screen.players.elementAt(i);
			if (p.id == TerrainMidlet.localPlayer.id || p.id == -1) {
				continue;
			}
			hasOther = true;
			break;
		}
		if (hasOther) {
			items.addElement(BattleScreen2.getInfoButton(this.screen));
		}
		if (hasOther && BattleScreen2.getTurn(this.screen) == TerrainMidlet.localPlayer.id) {
			items.addElement(menuItem);
		}
		if (hasOther) {
			items.addElement(new MenuItem(Strings.selectTarget(), new SelectTargetMenu(this)));
		}
		items.addElement(BattleScreen2.getHelpButton(this.screen));
		items.addElement(BattleScreen2.getStatsButton(this.screen));
		items.addElement(BattleScreen2.getSurrenderButton(this.screen));
		GameCanvas.menu.show(items, 0);
	}
}
