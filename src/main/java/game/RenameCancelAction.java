/*
 * Only closes the open dialog; the RenameAction argument is not kept.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Cancel of the rename prompt that RenameAction opens: closes it without sending anything.
 */
public final class RenameCancelAction implements Action {

    RenameCancelAction(RenameAction renameAction) {
    }

    public final void perform() {
        GameCanvas.closeDialog();
    }
}
