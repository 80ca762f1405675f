/*
 * Sends a network request, shows the success notice, then moves the menu cursor to the first item
 * and zeroes sendCount.
 */
package game.ui;

public final class EquipConfirmCallback implements Action {
	private EquipMenu menu;

	EquipConfirmCallback(EquipMenu m) {
		menu = m;
	}

	public final void perform() {
		NetSender.getInstance().send((byte) 2, null, (short) -1, (byte) -1);
		game.coreLG.GameCanvas.showNotice(Strings.getSuccessMessage());
		menu.cursor = 0;
		menu.sendCount = 0;
	}
}
