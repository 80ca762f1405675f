package game;

import c.coreLG.GameCanvas;
import c.coreLG.TerrainMidlet;

public final class SpawnAction implements Action {
    private BattleScreen2 game;

    SpawnAction(BattleScreen2 screen) {
        this.game = screen;
    }

    /**
     * Presses are ignored while delayTicks is nonzero.
     */
    public final void onAction() {
        if(game.delayTicks != 0) return;

        // A slot that is not ready means this press readies up; otherwise it sends not-ready.
        boolean isEmpty = !((PlayerData)game.slots.elementAt(BattleScreen2.getMyIndex(game))).ready;

        if(isEmpty) {
            // Readying needs money at least equal to the pending reward. The 30-tick delay blocks
            // repeat presses.
            if(TerrainMidlet.profile.money < BattleScreen2.getPendingReward(game)) {
                GameCanvas.showAlert(Strings.readyFundsErrorText());
                return;
            }
            game.delayTicks = 30;
        }

        GameCanvas.showInfo(Strings.readySentText());

        // Items reach the server only when readying, and before the ready flag.
        if(isEmpty) Network.getInstance().sendItems(game.cardIds);

        Network.getInstance().sendReady(isEmpty);
    }
}
