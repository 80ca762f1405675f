/*
 * Opens a list of two commands for the equip menu: its shared select command and a show command
 * that displays details of the selected item.
 */
package game.ui;

import java.util.Vector;

public final class EquipOptionsCallback implements Action 
{
    final EquipMenu menu;

    EquipOptionsCallback(EquipMenu m) {
        menu = m;
    }

    public final void perform() {
        Vector Commands = new Vector();
        Commands.addElement(menu.actionMenu);
        Commands.addElement(new MenuItem(Strings.getShowLabel(), new EquipOptionActionCallback(this)));
        game.coreLG.GameCanvas.listScreen.showList(Commands, 0);
    }
}
