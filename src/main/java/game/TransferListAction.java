/*
 * Lists the other seated players in a popup, skipping the local player and dbId -1 slots. Each
 * choice runs PlayerRemoveAction for that player. PlayerMenuBuilder attaches this action to its
 * remove option, which appears only when another player is present.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

public final class TransferListAction implements Action {
    private PlayerMenuBuilder menu;

    TransferListAction(PlayerMenuBuilder menu) {
        this.menu = menu;
    }

    public final void perform() {
        Vector options = new Vector();

        BattleScreen2 game = menu.game;
        for(int i = 0; i < game.slots.size(); i++){
            PlayerData player = (PlayerData)game.slots.elementAt(i);
            if(player.dbId != TerrainMidlet.player.dbId && player.dbId != -1) {
                options.addElement(new MenuItem(player.name, new PlayerRemoveAction(game, player)));
            }
        }

        GameCanvas.popupMenu.layout(options, 0);
    }
}
