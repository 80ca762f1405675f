/*
 * Close action of the equip screen. Outside quantity mode it enters EquipScreen2 with MainMenu as
 * parent and reloadOnEnter cleared; in quantity mode it only leaves that mode.
 */
package game2;

public final class ToggleListener implements Action {
	private EquipScreen screen;

	ToggleListener(EquipScreen s) {
		screen = s;
	}

	public final void perform() {
		if (!screen.quantityMode) {
			EquipScreen2.instance.reloadOnEnter = false;
			EquipScreen2.instance.enter(MainMenu.instance);
		} else {
			screen.quantityMode = false;
		}
	}
}
