/*
 * Builds and opens the popup menu behind the list's Menu command. In mode 2, a valid selection
 * adds request (only when the list was opened over the battle screen) and use, then always
 * enter-name; other modes get back and info.
 */
package game2;

import java.util.Vector;

import game2.coreLG.GameCanvas;

public final class ShowMenuAction implements Action {
    private ItemListScreen2 owner;
    
    ShowMenuAction(final ItemListScreen2 outer) {
        this.owner = outer;
    }
    
    public final void perform() {
        final Vector menu = new Vector();
        if (this.owner.mode == 2) {
            if (this.owner.selected >= 0 && this.owner.selected < this.owner.items.size()) {
                if (this.owner.previous == BattleScreen2.instance) {
                    menu.addElement(this.owner.cmdTrade);
                }
                menu.addElement(this.owner.cmdUse);
            }
            menu.addElement(this.owner.cmdFirst);
        }
        else {
        	menu.addElement(this.owner.cmdBack);
        	menu.addElement(this.owner.cmdInfo);
        }
        GameCanvas.popupMenu.open(menu, 0);
    }
}
