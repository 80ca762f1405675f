/*
 * Closes the open dialog, then shows the ranking list if RankingScreen.entries holds one, or else
 * the main menu. The controller passed in is not kept.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * OK of the message ServerController.showErrorDialog shows when the local player was removed from
 * the room (he left, or was put out): closes it and goes back where StartAction goes, the room
 * list when one was loaded, else the main menu.
 */
public final class ErrorOkAction implements Action {

    ErrorOkAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.closeDialog();
        // A null entries means no list has been fetched yet, so the main menu is the only screen
        // to return to.
        if (RankingScreen.entries == null) {
            GameMenu.instance.show();
        } else {
            RankingScreen.instance.show();
        }
    }
}
