/*
 * Builds the popup for the center command. In mode 2 it always offers info. When a valid row is
 * selected, use comes first, preceded by invite input if the menu was opened from the battle
 * screen. Every other mode offers back and close.
 */
package game;

import java.util.Vector;

import game.coreLG.GameCanvas;

public final class ItemMenuCommand implements Action {

    private ItemMenu menu;

    ItemMenuCommand(ItemMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        Vector items = new Vector();
        if (this.menu.mode == 2) {
            if (this.menu.selectedIndex >= 0 && this.menu.selectedIndex < this.menu.items.size()) {
                if (this.menu.previousScreen == BattleScreen2.instance) {
                    items.addElement(this.menu.inviteInputButton);
                }
                items.addElement(this.menu.useButton);
            }
            items.addElement(this.menu.infoButton);
        } else {
            items.addElement(this.menu.backButton);
            items.addElement(this.menu.closeButton);
        }

        GameCanvas.popupMenu.layout(items, 0);
    }

}
