/*
 * Builds a pop-up menu of every other occupied slot in the lobby; picking a name runs
 * KickPlayerAction for that slot.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

public final class KickMenuAction implements Action {

	KickMenuAction(PlayerMenuAction instance) {
		this.menu = instance;
	}

	@Override
    public final void perform() {
        Vector items = new Vector();
        int i = 0;
        while (i < menu.screen.slots.size()) {
            GameState s = (GameState) menu.screen.slots.elementAt(i);
            // A userId of -1 marks an empty slot; the local user is left out so it can never pick
            // itself. With no other players the menu is shown empty.
            if (s.userId != TerrainMidlet.currentUser.userId && s.userId != -1) {
                items.addElement(new MenuItem(s.name, new KickPlayerAction(this, s)));
            }
            i++;
        }
        GameCanvas.menu.showItems(items, 0);
    }

    private PlayerMenuAction menu;
}
