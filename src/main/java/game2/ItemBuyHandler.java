/*
 * Asks for confirmation, showing the selected item's gold cost. Accepting runs
 * ItemBuyConfirmHandler, which reads the selection back through the list kept in the field.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ItemBuyHandler implements Action {

    final ItemListScreen list;

    ItemBuyHandler(ItemListScreen list) {
        this.list = list;
    }

    public final void run() {
        GameCanvas.showPrompt(new StringBuffer()
                .append(Lang.promptPrefix())
                .append(this.list.selectedItem.goldCost).append(Lang.goldUnit()).toString(),
                new ItemBuyConfirmHandler(this));
    }
}
