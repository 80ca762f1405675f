/*
 * Back command of the item list: when fromMenu is set it requests details for the player's clanId
 * and clears returnedFromGame, otherwise it shows GameMenu.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;


public final class MenuAction2 implements Action {
    MenuAction2(ItemListScreen4 screen) {
    }

    public final void perform() {
        if (ItemListScreen4.fromMenu) {
            GameCanvas.showMessage(Strings.pleaseWaitText());
            Network.getInstance().requestDetail(TerrainMidlet.player.clanId);
            ItemListScreen4.returnedFromGame = false;
        } else {
            GameMenu.instance.show();
        }
    }
}
