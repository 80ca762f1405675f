/*
 * Sends the marked entries of an ItemListScreen to the server in one request and clears their
 * marks. It counts the marked items into the screen's pendingCount, fills matching id and amount
 * arrays, then picks the message form by whether any marked item has an icon, and sets
 * pendingCount back to zero at the end.
 */
package game;

public final class ActionButtonAction implements Action {
	private ItemListScreen menu;

	ActionButtonAction(ItemListScreen m) {
		menu = m;
	}

	public final void perform() {
		// An empty list sends nothing and leaves loaded and pendingCount as they were.
		if (menu.items.size() == 0) {
			return;
		}

		menu.loaded = false;
		
		// Adds to sendCount, so it must be 0 on entry for the arrays below to be filled exactly.
		for (int i = 0; i < menu.items.size(); i++) {
			if (((Item) menu.items.elementAt(i)).marked) {
				menu.pendingCount++;
			}
		}
		
		// Both arrays take the count, so the second loop fills every slot: three marked items give
		// length 3.
		int[] data = new int[menu.pendingCount];
		byte[] data1 = new byte[menu.pendingCount];
		int i = 0;
		for (int j = 0; j < menu.items.size(); j++) {
			Item it = (Item) menu.items.elementAt(j);
			// Sprite items are sent by type, others by slot, each with its badge as the amount.
			// Highlights are cleared as items are collected.
			if (it.marked) {
				if (it.hasIcon) {
					menu.loaded = true;
					data[i] = it.typeId;
				} else {
					data[i] = it.groupId;
				}
				data1[i] = (byte) it.badge;
				i++;
				it.marked = false;
			}
		}
		
		if (!menu.loaded) {
			// With nothing marked the array is empty and no message goes out.
			if (data.length > 0) {
				Network.getInstance().sendRequest((byte) 1, data, (short) -1, (byte) -1);
			}
		} else {
			// Any sprite item switches the whole batch to a single message carrying the count, ids
			// and amounts.
			Network.getInstance().sendRequest((byte) 0, (byte) menu.pendingCount, data, data1);
		}
		
		menu.pendingCount = 0;
	}
}
