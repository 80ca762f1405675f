/*
 * Lets the local player toggle their own ready state from the battle lobby. Becoming ready costs
 * money and starts a cooldown, and then the chosen card ids are sent before the ready flag.
 * Clearing ready sends only the flag.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

public final class BuyItemAction implements Action {

	BuyItemAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	@Override
    public final void perform() {
        // While the cooldown set below is non-zero every press is ignored, so repeated taps cannot
        // send duplicate requests.
        if (screen.timer != 0) {
            return;
        }
        // True when the local slot is not yet ready, so this press asks to become ready; false
        // means it cancels ready.
        boolean isHost = !((GameState) screen.slots.elementAt(BattleScreen2.getMyIndex(screen))).ready;
        if (isHost) {
            if (TerrainMidlet.currentUser.money < BattleScreen2.getBonus(screen)) {
                GameCanvas.showAlert(Strings.notEnoughMoneyText());
                return;
            } else {
                screen.timer = 30;
            }
        }
        GameCanvas.showNotice(Strings.readyChangedText());
        if (isHost) {
            NetSender.getInstance().sendItems(screen.cardIds);
        }
        // Sent after the item list so the items are already known when the ready request arrives.
        NetSender.getInstance().sendReady(isHost);
    }

    private BattleScreen2 screen;
}
