/*
 * Builds the main room popup for the battle screen. The host gets mode-toggle and return entries,
 * plus options. Exit appears for the host or while the local player is not ready. The select, kick
 * (host only) and remove entries appear only when another real player is seated. Reset, stats and
 * confirm always end the list, which goes to the shared popup menu.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

public final class PlayerMenuBuilder implements Action {
    final BattleScreen2 game;

    PlayerMenuBuilder(BattleScreen2 screen) {
        this.game = screen;
    }

    public final void perform() {
        Vector items = new Vector();

        if(BattleScreen2.getHostId(game) == TerrainMidlet.player.dbId) {
            items.addElement(BattleScreen2.getToggleModeCommand(game));
            items.addElement(BattleScreen2.getReturnCommand(game));
        }

        MenuItem skipItem = new MenuItem(Strings.optionsText(), new PlayerOptionsAction(this));
        MenuItem transferItem = new MenuItem("Kick..", new KickListAction(this));
        boolean others = false;

        // getMyIndex must point at an existing slot, because its entry is cast and read directly.
        if(!((PlayerData)game.slots.elementAt(BattleScreen2.getMyIndex(game))).isReady || BattleScreen2.getHostId(game) == TerrainMidlet.player.dbId) {
            items.addElement(BattleScreen2.getExitCommand(game));
        }
        if(BattleScreen2.getHostId(game) == TerrainMidlet.player.dbId) {
            items.addElement(skipItem);
        }

        // Stops at the first slot held by someone else; dbId -1 marks an empty slot.
        for(int i = 0; i < game.slots.size(); i++){
            PlayerData pd = (PlayerData)game.slots.elementAt(i);
            if(pd.dbId != TerrainMidlet.player.dbId && pd.dbId != -1) {
                others = true;
                break;
            }
        }

        if(others) items.addElement(BattleScreen2.getSelectPlayerCommand(game));
        if(others && BattleScreen2.getHostId(game) == TerrainMidlet.player.dbId) {
            items.addElement(transferItem);
        }
        if(others) {
            items.addElement(new MenuItem(Strings.removeOptionText(), new TransferListAction(this)));
        }

        items.addElement(BattleScreen2.getResetCommand(game));
        items.addElement(BattleScreen2.getStatsCommand(game));
        items.addElement(BattleScreen2.getConfirmCommand(game));

        GameCanvas.popupMenu.layout(items, 0);
    }
}
