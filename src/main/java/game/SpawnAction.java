/*
 * Toggles the local player's ready state, and does nothing while readyDelay is nonzero. When the
 * player is not yet ready, it checks their money against the screen's money figure and sets
 * readyDelay to 30. It then sends the item slots and ready true. When the player is already ready,
 * it only sends false.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

public final class SpawnAction implements Action {
    private BattleScreen2 game;

    SpawnAction(BattleScreen2 screen) {
        this.game = screen;
    }

    public final void perform() {
        if(game.readyDelay != 0) return;

        // isEmpty is true while the local slot is not yet ready.
        boolean isEmpty = !((PlayerData)game.slots.elementAt(BattleScreen2.getMyIndex(game))).isReady;

        if(isEmpty) {
            if(TerrainMidlet.player.money < BattleScreen2.getMoney(game)) {
                GameCanvas.showMessage(Strings.readyFundsErrorText());
                return;
            }
            game.readyDelay = 30;
        }

        GameCanvas.showMessage(Strings.readySentText());

        if(isEmpty) Network.getInstance().sendItems(game.itemSlots);

        Network.getInstance().sendReady(isEmpty);
    }
}
