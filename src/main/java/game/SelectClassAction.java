/*
 * Shows the wait screen, then calls selectUpgrade with UpgradeCarousel.selected cast to a byte, so
 * values above 127 wrap (200 becomes -56).
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Shows a wait screen and sends the raw selected index, without typeOffset.
 */
public final class SelectClassAction implements Action {
    SelectClassAction(UpgradeCarousel p1) {
    }

	public final void perform() {
		GameCanvas.showWaiting(Strings.waitText());
		Network.getInstance().selectUpgrade((byte)UpgradeCarousel.selected);
	}
}
