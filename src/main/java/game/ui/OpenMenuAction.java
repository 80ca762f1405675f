/*
 * Builds the popup for the center command. In mode 2 it offers trade (only when previous is
 * BattleScreen2's instance) and use when a valid row is selected, plus invite in every case; other
 * modes offer close and cancel. The popup opens at index 0.
 */
package game.ui;

import java.util.Vector;

import game.ui.coreLG.GameCanvas;

// Opens a context menu with Trade/Use/Invite options based on current selection.
public final class OpenMenuAction implements Action {
    private ItemListScreen owner;

    OpenMenuAction(ItemListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        Vector menuItems = new Vector();
        if(owner.mode == 2) {
            if(owner.selectedIndex >= 0 && owner.selectedIndex < owner.items.size()) {
                if(owner.previous == BattleScreen2.instance) {
                    menuItems.addElement(owner.menuTrade);
                }

                menuItems.addElement(owner.menuUse);
            }

            menuItems.addElement(owner.menuInvite);
        } else {
            menuItems.addElement(owner.menuClose);
            menuItems.addElement(owner.menuCancel);
        }

        GameCanvas.menu.show(menuItems, 0);
    }
}
