/*
 * Cancel action of the showConfirm dialog: it closes the dialog, then drops every mark and chosen
 * quantity.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class EquipCancelListener implements Action {
	private EquipScreen screen;

	EquipCancelListener(EquipScreen s) {
		screen = s;
	}

	public final void perform() {
		GameCanvas.closeDialog();
		screen.clearSelection();
	}
}
