/*
 * Lists the other seated players in a popup, skipping the local player and dbId -1 slots. Choosing
 * a name runs ReassignAction, which sends a reassign request for that id and shows a confirmation.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

public final class PlayerPickerAction implements Action {
    private BattleScreen2 game;

    PlayerPickerAction(BattleScreen2 screen) {
        this.game = screen;
    }

    public final void perform() {
        Vector options = new Vector();
        for(int i = 0; i < game.slots.size(); i++){
            PlayerData pd = (PlayerData)game.slots.elementAt(i);
            if(pd.dbId != TerrainMidlet.player.dbId && pd.dbId != -1) {
                options.addElement(new MenuItem(pd.name, new ReassignAction(this, pd)));
            }
        }
        GameCanvas.popupMenu.layout(options, 0);
    }
}
