package game2;

import game2.coreLG.GameCanvas;

/**
* Sends confirmSelect and returns to the chat or Screen2; refused for a ready
* player who is not the host.
*
*/
public final class ConfirmSelectCommand implements Action {
	
	private BattleScreen2 screen;

	ConfirmSelectCommand(BattleScreen2 screen) {
		this.screen = screen;
	}

	public final void execute() {
		GameData d = (GameData) this.screen.players.elementAt(BattleScreen2.getMyIndex(this.screen));
		// A ready player is refused unless its id equals getTurn. After confirming, Screen2 opens
		// when rankList is null, otherwise the chat screen.
		if (d.ready && d.id != BattleScreen2.getTurn(this.screen)) {
			GameCanvas.showAlert(Strings.selectFirst());
			return;
		}
		Network.getInstance().confirmSelect();
		if (ChatState.rankList == null) {
			Screen2.instance.enter();
		} else {
			ChatState.instance.enter();
		}
	}
}
