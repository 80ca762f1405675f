package game2;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

public final class SelectPlayerMenu
    implements Action
{

    SelectPlayerMenu(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    /**
     * Same filter as the kick list: skips the local user and empty (-1) entries.
     */
    public final void perform()
    {
        Vector vector = new Vector();
        for(int i = 0; i < screen.players.size(); i++)
        {
            GameData data = (GameData)screen.players.elementAt(i);
            if(data.id == TerrainMidlet.user.id || data.id == -1)
                continue;
            MenuItem menuitem = new MenuItem(data.name, new ViewPlayerCommand(this, data));
            vector.addElement(menuitem);
        }

        MainCanvas.menu.show(vector, 0);
    }

    private BattleScreen2 screen;
}
