package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

/**
 * Starts the match: it sends the selected card ids and then the start request.
 */
public final class TimeLimitAction implements Action {

	TimeLimitAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	@Override
    public final void perform() {
        // The low-money alert does not end the method, so the notice and both requests follow
        // either way.
        if (BattleScreen2.getBonus(screen) > TerrainMidlet.currentUser.money) {
            GameCanvas.showAlert(Strings.lowMoneyText());
        }
        GameCanvas.showNotice(Strings.startingText());
        // Items go out before the start request.
        NetSender.getInstance().sendItems(screen.cardIds);
        NetSender.getInstance().sendStart();
    }

    private BattleScreen2 screen;
}
