/*
 * Second action of the showPrompt dialog: it closes the dialog and puts the cursor back on the
 * first item.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class EquipResetListener implements Action {
	private EquipScreen screen;

	EquipResetListener(EquipScreen s) {
		screen = s;
	}

	public final void perform() {
		GameCanvas.closeDialog();
		screen.selectedIndex = 0;
	}
}
