package game.ui;

import game.ui.GameCanvas;

/**
 * Shows a wait screen and sends the raw selected index, without typeOffset.
 */
public final class UpgradeAction2 implements Action {
    UpgradeAction2(UpgradeScreen p1) {
    }

	public final void execute() {
		GameCanvas.showWaiting(Strings.pleaseWaitText());
		NetSender.getInstance().selectUpgrade((byte)UpgradeScreen.selected);
	}
}
