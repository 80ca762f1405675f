/*
 * Runs after the fusion-price prompt is accepted: it shows a wait message, then sends an item
 * request with mode byte 1 and the selected visible item's price.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ItemEquipConfirmHandler implements Action {

    private ItemEquipHandler parent;

    ItemEquipConfirmHandler(ItemEquipHandler parent) {
        this.parent = parent;
    }

    public final void run() {
        GameCanvas.showMessage(Lang.waitMessage());
        NetworkClient.getInstance().sendItemRequest((byte) 0, null,
                (short) this.parent.list.getSelected().price, (byte) 1);
    }
}
