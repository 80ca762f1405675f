/*
 * Closes the prompt and clears every item's highlight and badge without sending anything.
 */
package game.ui;

public final class EquipCancelCallback implements Action {
	private EquipMenu menu;

	EquipCancelCallback(EquipMenu m) {
		menu = m;
	}

	public final void perform() {
		game.coreLG.GameCanvas.closePrompt();
		menu.clearSelection();
	}
}
