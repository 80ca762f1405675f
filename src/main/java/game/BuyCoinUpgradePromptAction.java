/*
 * Builds the gem-priced confirm text for the class selected in UpgradeCarousel and shows it with a
 * buy action attached.
 */
package game;

import game.coreLG.GameCanvas;

public final class BuyCoinUpgradePromptAction implements Action {

    /**
     * The carousel is not kept; the price comes from UpgradeCarousel's static fields.
     */
    BuyCoinUpgradePromptAction(UpgradeCarousel carousel) {
    }

    /**
     * Asks to confirm the gem price of the selected class; BuyCoinUpgradeAction buys it.
     */
    public final void perform() {
        GameCanvas.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPricePrompt())).append(UpgradeCarousel.costsB[UpgradeCarousel.selected]).append(Strings.gemUnit()).toString(), new BuyCoinUpgradeAction(this));
    }
}
