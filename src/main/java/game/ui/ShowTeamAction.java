/*
 * Builds a list of all mission entries labelled "Mission 1", "Mission 2" and so on; picking one
 * selects it on the mission screen.
 */
package game.ui;

import game.ui.GameCanvas;

import java.util.Vector;

public final class ShowTeamAction implements Action {

    final ScrollMenu menu;
    ShowTeamAction(ScrollMenu menu) {
        this.menu = menu;
    }

    public void perform() {
        ScrollMenu menu = this.menu;
        Vector items = new Vector();
        int i = 0;
        while (i < menu.items.size()) {
            // Labels count from 1 while SelectTeamAction gets the 0-based index, so "Mission 1"
            // selects entry 0.
            items.addElement(new MenuItem(new StringBuffer().append(Strings.missionText()).append(" ").append(i + 1).toString(), new SelectTeamAction(this, i)));
            i++;
        }
        GameCanvas.menu.showItems(items, 0);
    }
}
