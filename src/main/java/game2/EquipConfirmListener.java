/*
 * Confirm action of the showConfirm dialog: it sends request type 1 with no arrays, then clears
 * marks and quantities and closes the dialog.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class EquipConfirmListener implements Action {
	private EquipScreen screen;

	EquipConfirmListener(EquipScreen s) {
		screen = s;
	}

	public final void perform() {
		NetworkClient.getInstance().sendRequest((byte) 1, (byte) -1, null,
				null);
		screen.clearSelection();
		GameCanvas.closeDialog();
	}
}
