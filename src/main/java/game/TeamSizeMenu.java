/*
 * Builds a popup of four team-size choices; each entry's command passes its matching room player
 * limit to Network when chosen.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

/**
 * Total player limits are twice the team size, e.g. 3 vs 3 sends 6.
 */
public final class TeamSizeMenu
    implements Action
{

    TeamSizeMenu(PlayerOptionsAction pom)
    {
    }

    public final void perform()
    {
        // Entries are added largest first and reach the popup in that order.
        Vector vector = new Vector();
        vector.addElement(new MenuItem("4 vs 4", new Select4v4Command(this)));
        vector.addElement(new MenuItem("3 vs 3", new Select3v3Command(this)));
        vector.addElement(new MenuItem("2 vs 2", new Select2v2Command(this)));
        vector.addElement(new MenuItem("1 vs 1", new Select1v1Command(this)));
        GameCanvas.popupMenu.layout(vector, 0);
    }
}
