/*
 * Sends a network request, clears every item's highlight and badge on the menu, then closes the
 * prompt.
 */
package game.ui;

public final class EquipBackCallback implements Action {
	private EquipMenu menu;

	EquipBackCallback(EquipMenu m) {
		menu = m;
	}

	public final void perform() {
		NetSender.getInstance().send((byte) 1, (byte) -1, null, null);
		menu.clearSelection();
		game.coreLG.GameCanvas.closePrompt();
	}
}
