/*
 * Builds a popup of the other seated players, skipping the local player and empty slots marked by
 * dbId -1. Choosing a name runs LockedPlayerAction, which kicks that player unless they are ready.
 * An empty popup is laid out when nobody else is seated.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

public final class KickListAction implements Action {
    private PlayerMenuBuilder menu;

    KickListAction(PlayerMenuBuilder menu) {
        this.menu = menu;
    }

    public final void perform() {
        Vector options = new Vector();
        for(int i = 0; i < menu.game.slots.size(); i++){
            PlayerData pd = (PlayerData)menu.game.slots.elementAt(i);
            if(pd.dbId != TerrainMidlet.player.dbId && pd.dbId != -1) {
                options.addElement(new MenuItem(pd.name, new LockedPlayerAction(this, pd)));
            }
        }
        GameCanvas.popupMenu.layout(options, 0);
    }
}
