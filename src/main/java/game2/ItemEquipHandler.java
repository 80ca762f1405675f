/*
 * Asks for confirmation, showing the selected item's fusion cost. Accepting runs
 * ItemEquipConfirmHandler, which reads the selection back through the list kept in the field.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ItemEquipHandler implements Action {

    final ItemListScreen list;

    ItemEquipHandler(ItemListScreen list) {
        this.list = list;
    }

    public final void run() {
        GameCanvas.showPrompt(new StringBuffer()
                .append(Lang.promptPrefix())
                .append(this.list.selectedItem.fusionCost).append(Lang.fusionUnit()).toString(),
                new ItemEquipConfirmHandler(this));
    }
}
