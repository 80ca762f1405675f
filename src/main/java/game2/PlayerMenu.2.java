package game2;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

public final class PlayerMenu
    implements Action
{

    PlayerMenu(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    /**
     * Builds the room menu. Which items appear depends on whether getTurn equals the local user's
     * id.
     */
    public final void perform()
    {
        Vector vector = new Vector();
        if(BattleScreen2.getTurn(screen) == TerrainMidlet.user.id)
        {
            vector.addElement(BattleScreen2.getAttackButton(screen));
            vector.addElement(BattleScreen2.getEndButton(screen));
        }
        MenuItem menuitem = new MenuItem(Strings.optionsText(), new PlayerOptionsMenu(this));
        MenuItem menuitem1 = new MenuItem("Kick..", new KickMenu(this));
        // Back is shown unless the local player is pending and getTurn is someone else.
        if(!((GameData)screen.players.elementAt(BattleScreen2.getMyIndex(screen))).pending || BattleScreen2.getTurn(screen) == TerrainMidlet.user.id)
            vector.addElement(BattleScreen2.getBackButton(screen));
        if(BattleScreen2.getTurn(screen) == TerrainMidlet.user.id)
            vector.addElement(menuitem);
        // True if any entry is neither the local user nor empty (-1).
        boolean othersPresent = false;
        for(int i = 0; i < screen.players.size(); i++)
        {
            GameData data = (GameData)screen.players.elementAt(i);
            if(data.id == TerrainMidlet.user.id || data.id == -1)
                continue;
            othersPresent = true;
            break;
        }

        if(othersPresent)
            vector.addElement(BattleScreen2.getInfoButton(screen));
        // Kicking is offered only when getTurn is the local user and someone else is present.
        if(othersPresent && BattleScreen2.getTurn(screen) == TerrainMidlet.user.id)
            vector.addElement(menuitem1);
        if(othersPresent)
            vector.addElement(new MenuItem(Strings.targetMenuText(), new SelectTargetMenu(this)));
        // Help, stats and surrender are always added last.
        vector.addElement(BattleScreen2.getHelpButton(screen));
        vector.addElement(BattleScreen2.getStatsButton(screen));
        vector.addElement(BattleScreen2.getSurrenderButton(screen));
        MainCanvas.menu.show(vector, 0);
    }

    final BattleScreen2 screen;
}
