/*
 * Tells the player the SMS failed by showing the request-failed text through
 * GameCanvas.showMessage; nothing is retried.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Run when the SMS of ServerController.sendSms could not be sent.
 */
public final class DirectSmsFailedAction implements Action {

    DirectSmsFailedAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.showMessage(Strings.requestFailedText());
    }
}
