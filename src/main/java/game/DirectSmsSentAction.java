/*
 * Confirms the send by showing the sent text in a GameCanvas message; nothing else changes.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Run when the SMS of ServerController.sendSms went out.
 */
public final class DirectSmsSentAction implements Action {

    DirectSmsSentAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.showMessage(Strings.sentText());
    }
}
