/*
 * First action of the showPrompt dialog: it sends equip request type 2 with no ids, shows the wait
 * message, and zeroes the cursor and selected count.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class EquipSellListener implements Action {
	private EquipScreen screen;

	EquipSellListener(EquipScreen s) {
		screen = s;
	}

	public final void perform() {
		NetworkClient.getInstance().sendEquipRequest((byte) 2, null, (short) -1, (byte) -1);
		GameCanvas.showMessage(Strings.waitMessage());
		screen.selectedIndex = 0;
		screen.selectedCount = 0;
	}
}
