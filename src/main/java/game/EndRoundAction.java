package game;

import c.coreLG.GameCanvas;
import c.coreLG.TerrainMidlet;

public final class EndRoundAction implements Action {
    private BattleScreen2 game;

    EndRoundAction(BattleScreen2 screen) {
        this.game = screen;
    }

    /**
     * Items are sent before the end-round request.
     */
    public final void onAction() {
        if(BattleScreen2.getPendingReward(game) > TerrainMidlet.profile.money) {
            GameCanvas.showAlert(Strings.endRoundFundsErrorText());
        }

        GameCanvas.showInfo(Strings.endRoundText());
        Network.getInstance().sendItems(game.cardIds);
        Network.getInstance().endRound();
    }
}
