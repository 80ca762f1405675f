package game;

import game.coreLG.GameCanvas;

/**
 * OK of the message ServerController.showErrorDialog shows when the local player was removed from
 * the room: closes it and goes back to the room list.
 */
public final class ErrorOkAction implements Action {

    ErrorOkAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.closeDialog();
        RankingScreen.instance.show();
    }
}
