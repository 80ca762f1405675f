/*
 * Ends the round only if the local player can cover the battle screen's money figure; then it
 * shows a notice, sends the item slots and requests the round end, in that order.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

public final class EndRoundAction implements Action {
    private BattleScreen2 game;

    EndRoundAction(BattleScreen2 screen) {
        this.game = screen;
    }

    public final void perform() {
        // Equal amounts pass; only a strictly larger figure is refused.
        if(BattleScreen2.getMoney(game) > TerrainMidlet.player.money) {
            GameCanvas.showMessage(Strings.endRoundFundsErrorText());
            return;
        }

        GameCanvas.showMessage(Strings.endRoundText());
        Network.getInstance().sendItems(game.itemSlots);
        Network.getInstance().endRound();
    }
}
