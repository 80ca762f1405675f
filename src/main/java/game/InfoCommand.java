/*
 * Opens the shared player search form. The menu passed to the constructor is not kept.
 */
package game;

import game.coreLG.GameCanvas;

public final class InfoCommand implements Action {

    InfoCommand(ItemMenu menu) {
    }

    /**
     * Offered in mode 2 (the friend list) whatever the selection: opens the player search form,
     * whose name ServerController.notifyMatches compares with the results (game2's EnterNameAction;
     * the form's OK runs SubmitNameAction).
     */
    public final void perform() {
        GameCanvas.searchForm.open();
    }
}
