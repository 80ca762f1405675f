/*
 * Runs when the text prompt is confirmed. It sends the prompt's text to the selected row's dbId
 * and shows the sent message, but empty text sends nothing.
 */
package game;

import game.coreLG.GameCanvas;

public final class InviteInputCallback implements Action {

    private InviteInputCommand command;

    InviteInputCallback(InviteInputCommand command) {
        this.command = command;
    }

    public final void perform() {
        PlayerData player = (PlayerData) this.command.menu.items.elementAt(this.command.menu.selectedIndex);
        String message = GameCanvas.inputDialog.textArea.getText();
        if (message.length() != 0) {
            Network.getInstance().sendInviteMessage(player.dbId, message);
            GameCanvas.showMessage(Strings.getSentMessage());
        }
    }
}
