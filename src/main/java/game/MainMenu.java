/*
 * Opens a popup of actions for the owning screen's detail item. Option and apply are always
 * listed; the two manage entries are added only when that item's value equals the session player's
 * dbId. ApplyAction reads the category and item through this menu's owner field.
 */
package game;

import game.coreLG.TerrainMidlet;

import java.util.Vector;

public final class MainMenu implements Action {
    final ItemListScreen4 owner;

    MainMenu(ItemListScreen4 gameCanvas) {
        this.owner = gameCanvas;
    }

    public final void perform() {
        Vector<MenuItem> vector = new Vector<>();
        vector.addElement(new MenuItem(Strings.optionLabel(), new OptionAction(this)));
        vector.addElement(new MenuItem(Strings.applyLabel(), new ApplyAction(this)));
        // the extra entries are offered only when the battle's command matches the session's
        if (this.owner.detailItem.value == TerrainMidlet.player.dbId) {
            vector.addElement(new MenuItem(Strings.manageLabel(), new ManageAction(this)));
            vector.addElement(new MenuItem(Strings.manageExtraLabel(), new ManageExtraAction(this)));
        }
        game.coreLG.GameCanvas.popupMenu.layout(vector, 0);
    }
}
