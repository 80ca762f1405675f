/*
 * Info action of the item menu. An item without an icon shows its stats text. An item with an icon
 * whose description starts with the usable prefix shows the wait message and sends a command
 * carrying its itemId. Any other item with an icon shows its description.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ItemActionListener implements Action {
	private MenuOpenListener parent;

	ItemActionListener(MenuOpenListener p) {
		parent = p;
	}

	public final void perform() {
		MenuOpenListener menu1;
		// Assumes a selected item exists; getSelectedItem returns null when the list is empty.
		if (!(menu1 = parent).screen.getSelectedItem().hasIcon) {
			MenuOpenListener menu2;
			((GameCanvas) null).showText((menu2 = parent).screen
					.getSelectedItem().buildStatsText());
			return;
		}
		MenuOpenListener menu2;
		if ((menu2 = parent).screen.getSelectedItem().description
				.startsWith(Strings.usablePrefix())) {
			((GameCanvas) null).showText(Strings.waitMessage());
			MenuOpenListener menu3;
			NetworkClient.getInstance().sendCommand(
					(byte) (menu3 = parent).screen.getSelectedItem().itemId,
					(byte) 1, (byte) -1);
			return;
		}
		MenuOpenListener menu3;
		((GameCanvas) null).showText((menu3 = parent).screen
				.getSelectedItem().description);
	}
}
