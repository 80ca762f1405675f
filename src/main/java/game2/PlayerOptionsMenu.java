/*
 * Opens a submenu of four entries: set pin, set password, team size and name. Each is built with
 * this menu as its parent, so the commands can reach the room screen through menu.screen.
 */
package game2;

import game2.coreLG.GameCanvas;

import java.util.Vector;

/**
* Options menu for pin, password, team size and name.
*
*/
public final class PlayerOptionsMenu implements Action {
	
	final PlayerMenu menu;

	PlayerOptionsMenu(PlayerMenu parent) {
		this.menu = parent;
	}

	public final void execute() {
		Vector items = new Vector();
		items.addElement(new MenuItem(Strings.setPin(), new SetPinCommand(this)));
		items.addElement(new MenuItem(Strings.setPassword(), new SetPasswordCommand(this)));
		items.addElement(new MenuItem(Strings.teamSize(), new TeamSizeMenu(this)));
		items.addElement(new MenuItem(Strings.confirmLabel(), new NameMenu(this)));
		GameCanvas.menu.show(items, 0);
	}
}
