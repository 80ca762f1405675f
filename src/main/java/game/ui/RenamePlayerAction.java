package game.ui;

import game.ui.GameCanvas;

public final class RenamePlayerAction implements Action {

	RenamePlayerAction(SelectPlayerAction parent, GameState player) {
		this.target = player;
	}

	@Override
    public final void perform() {
        // The notice appends a space and the player's name to the selected-player text.
        NetSender.getInstance().selectPlayer(target.userId);
        GameCanvas.showNotice(Strings.playerSelectedText() + new StringBuffer().append(" ").append(((GameState) target).name).toString());
    }

    private final GameState target;
}
