/*
 * Shows the sent message through GameCanvas.showMessage; the controller argument is not kept.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Run when the SMS of ServerController.sendSmsIfAllowed went out.
 */
public final class SmsSentAction implements Action {

    SmsSentAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.showMessage(Strings.sentText());
    }
}
