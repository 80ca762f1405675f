/*
 * Compares each slot id with the equipped id at the same index. At the first difference it asks
 * whether to save, routing to SaveConfirmHandler or ChangeDeclineHandler; with no differences it
 * closes directly.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ChangeCheckHandler implements Action {

    final EquipScreen2 target;

    ChangeCheckHandler(EquipScreen2 target) {
        this.target = target;
    }

    public final void run() {
        // The loop length comes from equippedIds, so slotEquipIds must be at least as long.
        for (int i = 0; i < this.target.equippedIds.length; i++) {
            if (this.target.slotEquipIds[i] != this.target.equippedIds[i]) {
                GameCanvas.showConfirm(Lang.saveConfirmPrompt(),
                        new SaveConfirmHandler(this),
                        new ChangeDeclineHandler(this));
                return;
            }
        }
        this.target.close();
    }
}
