package game2;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

public final class KickMenu
    implements Action
{

    KickMenu(PlayerMenu menu)
    {
        this.menu = menu;
    }

    /**
     * Lists every other occupied entry. Id -1 marks an empty entry and is skipped.
     */
    public final void perform()
    {
        Vector vector = new Vector();
        for(int i = 0; i < menu.screen.players.size(); i++)
        {
            GameData data = (GameData)menu.screen.players.elementAt(i);
            if(data.id == TerrainMidlet.user.id || data.id == -1)
                continue;
            MenuItem menuitem = new MenuItem(data.name, new PlayerActionCommand(this, data));
            vector.addElement(menuitem);
        }

        MainCanvas.menu.show(vector, 0);
    }

    private PlayerMenu menu;
}
