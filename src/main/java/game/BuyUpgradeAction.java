/*
 * Checks the player's gold against the gold cost of the class selected in UpgradeCarousel, then
 * either sends a class purchase with currency flag 0 or shows a shortage message.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

public final class BuyUpgradeAction implements Action {

    BuyUpgradeAction(BuyUpgradePromptAction prompt) {
    }

    public final void perform() {
        if (TerrainMidlet.player.gold >= UpgradeCarousel.costsA[UpgradeCarousel.selected]) {
            // The index sent is selected minus baseLevel, the same offset the gem path uses.
            Network.getInstance().buyClass((byte) (UpgradeCarousel.selected - UpgradeCarousel.baseLevel), (byte) 0);
            GameCanvas.showMessage(Strings.buyingText());
        } else {
            GameCanvas.showMessage(Strings.notEnoughText());
        }
    }

}
