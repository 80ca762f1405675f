/*
 * Closes the prompt and moves the equip menu cursor back to the first item.
 */
package game.ui;

public final class EquipResetCallback implements Action {
	private EquipMenu menu;

	EquipResetCallback(EquipMenu m) {
		menu = m;
	}

	public final void perform() {
		game.coreLG.GameCanvas.closePrompt();
		menu.cursor = 0;
	}
}
