/*
 * Shows the request-failed message through GameCanvas.showMessage; nothing is retried, and the
 * controller argument is not kept.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Run when the SMS of ServerController.sendSmsIfAllowed could not be sent.
 */
public final class SmsFailedAction implements Action {

    SmsFailedAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.showMessage(Strings.requestFailedText());
    }
}
