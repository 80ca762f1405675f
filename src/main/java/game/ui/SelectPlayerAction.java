/*
 * Lists every other occupied lobby slot by name; choosing one runs RenamePlayerAction, which sends
 * a select request for that user.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

public final class SelectPlayerAction implements Action {

	SelectPlayerAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	@Override
    public final void perform() {
        Vector items = new Vector();
        int i = 0;
        while (i < screen.slots.size()) {
            GameState s = (GameState) screen.slots.elementAt(i);
            // Empty slots, which have userId -1, and the local user are left out.
            if (s.userId != TerrainMidlet.currentUser.userId && s.userId != -1) {
                items.addElement(new MenuItem(s.name, new RenamePlayerAction(this, s)));
            }
            i++;
        }
        GameCanvas.menu.showItems(items, 0);
    }

    private BattleScreen2 screen;
}
