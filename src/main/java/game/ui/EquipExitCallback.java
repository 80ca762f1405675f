/*
 * Outside quantity mode, leaves the equip screen for the mode menu; inside it, only quantity mode
 * is left.
 */
package game.ui;

public final class EquipExitCallback implements Action {
	private EquipMenu menu;

	EquipExitCallback(EquipMenu m) {
		menu = m;
	}

	public final void perform() {
		if (!menu.quantityMode) {
			EquipScreen.instance.dirty = false;
            EquipScreen.instance.enter(ModeMenu.instance);
		} else {
			menu.quantityMode = false;
		}
	}
}
