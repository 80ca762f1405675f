/*
 * Builds the gold-priced confirm text for the class selected in UpgradeCarousel and shows it with
 * a buy action attached.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyUpgradePromptAction implements Action {

    /**
     * The carousel is not kept; the price comes from UpgradeCarousel's static fields.
     */
    BuyUpgradePromptAction(UpgradeCarousel carousel) {
    }

    /**
     * Asks to confirm the gold price of the selected class; BuyUpgradeAction buys it.
     */
    public final void perform() {
        GameCanvas.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPricePrompt())).append(UpgradeCarousel.costsA[UpgradeCarousel.selected]).append(Strings.goldUnit()).toString(), new BuyUpgradeAction(this));
    }
}
