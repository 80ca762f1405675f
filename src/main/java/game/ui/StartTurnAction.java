/*
 * Leaves the battle lobby and returns to the rank list if it has loaded items, or to the mode menu
 * otherwise.
 */
package game.ui;

import game.ui.GameCanvas;

public final class StartTurnAction implements Action {

	StartTurnAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	@Override
    public final void perform() {
        GameState slot = (GameState) screen.slots.elementAt(BattleScreen2.getMyIndex(screen));
        // Leaving is refused while the local slot is ready, unless its userId equals the value
        // from getTurn, where the ready flag does not block.
        if (slot.ready && slot.userId != BattleScreen2.getTurn(screen)) {
            GameCanvas.showAlert(Strings.cancelReadyFirstText());
            return;
        }
        // The leave request is sent before switching screens, in both branches.
        NetSender.getInstance().leaveBoard();
        if (RankListScreen.items == null) {
            ModeMenu.instance.enter();
        } else {
            RankListScreen.instance.onEnter();
        }
    }

    private BattleScreen2 screen;
}
