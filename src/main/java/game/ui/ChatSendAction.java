package game.ui;

import game.ui.GameCanvas;

public final class ChatSendAction implements Action {

	ChatSendAction(MessageInputAction parent) {
	}

	@Override
    public final void perform() {
        // Empty input sends nothing and shows no alert. Whitespace-only text is still sent. The
        // sent text is kept in RankListScreen.message.
        if (!GameCanvas.inputDialog.textField.getText().equals("")) {
            String msg = GameCanvas.inputDialog.textField.getText();
            NetSender.getInstance().sendMessage(msg);
            RankListScreen.message = msg;
            GameCanvas.showAlert(Strings.messageSentText());
        }
    }
}
