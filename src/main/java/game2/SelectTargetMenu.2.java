package game2;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

public final class SelectTargetMenu
    implements Action
{

    SelectTargetMenu(PlayerMenu menu)
    {
        this.menu = menu;
    }

    /**
     * Lists other occupied entries. Choosing one runs a KickPlayerCommand for that player.
     */
    public final void perform()
    {
        BattleScreen2 screen = menu.screen;
        Vector vector = new Vector();
        for(int i = 0; i < screen.players.size(); i++)
        {
            GameData data = (GameData)screen.players.elementAt(i);
            if(data.id == TerrainMidlet.user.id || data.id == -1)
                continue;
            MenuItem menuitem = new MenuItem(data.name, new KickPlayerCommand(screen, data));
            vector.addElement(menuitem);
        }

        MainCanvas.menu.show(vector, 0);
    }

    private PlayerMenu menu;
}
