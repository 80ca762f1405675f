/*
 * Lists every other occupied lobby slot by name; choosing one sends a player action for that user
 * through PlayerKickAction.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

public final class PlayerActionMenuAction implements Action {

	PlayerActionMenuAction(PlayerMenuAction instance) {
		this.menu = instance;
	}

	@Override
    public final void perform() {
        BattleScreen2 screen = menu.screen;
        Vector items = new Vector();
        int i = 0;
        while (i < screen.slots.size()) {
            GameState s = (GameState) screen.slots.elementAt(i);
            // Skips empty slots, which have userId -1, and the local user.
            if (s.userId != TerrainMidlet.currentUser.userId && s.userId != -1) {
                items.addElement(new MenuItem(s.name, new PlayerKickAction(screen, s)));
            }
            i++;
        }
        GameCanvas.menu.showItems(items, 0);
    }

    private PlayerMenuAction menu;
}
