package game;

import game.coreLG.GameCanvas;

public final class ChatSendAction implements Action {

	ChatSendAction(RoomOptionAction parent) {
	}

	@Override
    public final void perform() {
        // Empty input sends nothing and shows no alert. Whitespace-only text is still sent. The
        // sent text is kept in RankingScreen.message, the room's name line.
        if (!GameCanvas.inputDialog.textArea.getText().equals("")) {
            String msg = GameCanvas.inputDialog.textArea.getText();
            Network.getInstance().setName(msg);
            RankingScreen.message = msg;
            GameCanvas.showMessage(Strings.messageSentText());
        }
    }
}
