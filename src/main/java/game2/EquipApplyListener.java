/*
 * Packs the equip screen's marked items into parallel id and quantity arrays, unmarks them, and
 * sends one request. If any marked item has an icon, it sends sendRequest type 0 with both arrays.
 * Otherwise, when at least one item is marked, it sends sendEquipRequest type 1 with only the ids.
 */
package game2;

public final class EquipApplyListener implements Action {
	private EquipScreen screen;

	EquipApplyListener(EquipScreen s) {
		screen = s;
	}

	public final void perform() {
		if (screen.items.size() == 0) {
			return;
		}

		screen.selectingEquip = false;
		for (int i = 0; i < screen.items.size(); i++) {
			if (((ItemData) screen.items.elementAt(i)).marked) {
				// selectedCount adds onto its current value and is reset to 0 only at the end, so
				// the array sizes depend on it starting at 0.
				screen.selectedCount++;
			}
		}

		int id[] = new int[screen.selectedCount];
		byte q[] = new byte[screen.selectedCount];
		int pos = 0;
		for (int i = 0; i < screen.items.size(); i++) {
			ItemData item = (ItemData) screen.items.elementAt(i);
			if (item.marked) {
				// An item with an icon is identified by itemId and switches the request type. An
				// item without an icon is identified by its level.
				if (item.hasIcon) {
					screen.selectingEquip = true;
					id[pos] = item.itemId;
				} else {
					id[pos] = item.level;
				}
				// boostLevel holds the quantity chosen in quantity mode, narrowed to a byte.
				q[pos] = (byte) item.boostLevel;
				pos++;
				item.marked = false;
			}
		}

		if (!screen.selectingEquip) {
			if (id.length > 0) {
				NetworkClient.getInstance().sendEquipRequest((byte) 1, id,
						(short) -1, (byte) -1);
			}
		} else {
			NetworkClient.getInstance().sendRequest((byte) 0,
					(byte) screen.selectedCount, id, q);
		}
		screen.selectedCount = 0;
	}
}
