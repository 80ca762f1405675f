/*
 * Item menu opened by the screen's center command: a list holding the screen's equip button and an
 * info entry run by ItemActionListener.
 */
package game2;

import game2.coreLG.GameCanvas;

import java.util.Vector;

public final class MenuOpenListener implements Action {
	/**
	 * ItemActionListener reaches the screen through this field.
	 */
	final EquipScreen screen;

	MenuOpenListener(EquipScreen s) {
		screen = s;

	}

	public final void perform() {
		Vector items = new Vector();
		items.addElement(screen.equipButton);
		items.addElement(new MenuItem(Strings.infoLabel(),
				new ItemActionListener(this)));
		((GameCanvas) null).screenManager.openList(items, 0);
	}
}
