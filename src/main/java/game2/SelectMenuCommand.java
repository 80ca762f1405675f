/*
 * Opens a menu with one numbered entry per ScrollMenu item. Labels count from 1 while the stored
 * index starts at 0, and choosing an entry runs a SelectItemCommand for that index.
 */
package game2;

import game2.coreLG.GameCanvas;

import java.util.Vector;

/*
Lists the entries of the ScrollMenu to jump to one.
*/
public final class SelectMenuCommand implements Action {
    final ScrollMenu owner;

    SelectMenuCommand(ScrollMenu menu) {
        this.owner = menu;
    }

    public void execute() {
        Vector vector = new Vector();
        for (int i = 0; i < this.owner.items.size(); i++) {
            vector.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.itemLabel())).append(" ").append(i + 1).toString(), new SelectItemCommand(this, i)));
        }
        GameCanvas.menu.show(vector, 0);
    }
}
