/*
 * Checks the player's gem balance against the gem cost of the class selected in UpgradeCarousel,
 * then either sends a class purchase with currency flag 1 or shows a shortage message.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

public final class BuyCoinUpgradeAction implements Action { // buys the selected class with gems

    BuyCoinUpgradeAction(BuyCoinUpgradePromptAction prompt) {
    }

    public final void perform() {
        if (TerrainMidlet.player.gems >= UpgradeCarousel.costsB[UpgradeCarousel.selected]) {
            // The class index is relative to baseLevel: with baseLevel 3 and selected 5, the
            // request carries 2.
            Network.getInstance().buyClass((byte) (UpgradeCarousel.selected - UpgradeCarousel.baseLevel), (byte) 1);
            GameCanvas.showMessage(Strings.buyingText());
        } else {
            GameCanvas.showMessage(Strings.notEnoughText());
        }
    }
}
