/*
 * Opens a two-entry popup for choosing a slot: the first entry requests the owner's current
 * category and the second the next one, each then showing the waiting message.
 */
package game;

import java.util.Vector;

public final class SelectMenu implements Action {
    final ItemListScreen4 owner;

    SelectMenu(ItemListScreen4 gameCanvas) {
        this.owner = gameCanvas;
    }

    public final void perform() {
        Vector<MenuItem> vector = new Vector<>();
        vector.addElement(new MenuItem(Strings.currentSlotLabel(), new ConfirmAction2(this)));
        vector.addElement(new MenuItem(Strings.nextSlotLabel(), new IncrementAction(this)));
        game.coreLG.GameCanvas.popupMenu.layout(vector, 0);
    }
}
