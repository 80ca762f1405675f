package game.ui;

public final class EquipSubmitCallback implements Action {
	private EquipMenu menu;

	EquipSubmitCallback(EquipMenu m) {
		menu = m;
	}

	public final void perform() {
		if (menu.items.size() == 0) {
			return;
		}

		menu.hasSpecialItems = false;
		
		// Adds to sendCount, so it must be 0 on entry for the arrays below to be filled exactly.
		for (int i = 0; i < menu.items.size(); i++) {
			if (((Item) menu.items.elementAt(i)).highlighted) {
				menu.sendCount++;
			}
		}
		
		int[] data = new int[menu.sendCount];
		byte[] data1 = new byte[menu.sendCount];
		int i = 0;
		for (int j = 0; j < menu.items.size(); j++) {
			Item it = (Item) menu.items.elementAt(j);
			// Sprite items are sent by type, others by slot, each with its badge as the amount.
			// Highlights are cleared as items are collected.
			if (it.highlighted) {
				if (it.usesSprite) {
					menu.hasSpecialItems = true;
					data[i] = it.type;
				} else {
					data[i] = it.slot;
				}
				data1[i] = (byte) it.badge;
				i++;
				it.highlighted = false;
			}
		}
		
		if (!menu.hasSpecialItems) {
			for (int j = 0; j < data.length; j++) {
				NetSender.getInstance().send((byte) 1, data, (short) -1, (byte) -1);
			}
		} else {
			// Any sprite item switches the whole batch to a single message carrying the count, ids
			// and amounts.
			NetSender.getInstance().send((byte) 0, (byte) menu.sendCount, data, data1);
		}
		
		menu.sendCount = 0;
	}
}
