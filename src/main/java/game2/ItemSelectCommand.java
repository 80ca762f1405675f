/*
 * Toggles an item picker for the selected slot of a BattleScreen2. With the picker closed, or for
 * a passive item, the call only sets the picker open. With the picker open, it checks the item
 * under BattleScreen2.meter against ownership and its limit, then writes the item's id into the
 * slot and closes the picker.
 */
package game2;

import game2.coreLG.GameCanvas;

import java.io.PrintStream;

/**
* Picks the item for the selected slot.
*
*/
public final class ItemSelectCommand implements Action {
	
	private BattleScreen2 screen;
	
	ItemSelectCommand(BattleScreen2 screen) {
		this.screen = screen;
	}

	public final void execute() {
		PrintStream out = System.out;
		new StringBuffer("[jm] TOI DAY item select= ").append(this.screen.slotValues[BattleScreen2.getSelection(this.screen)]);
		// A slot holding -1 shows the no-item alert and stops, whether or not the picker is open.
		if (this.screen.slotValues[BattleScreen2.getSelection(this.screen)] == -1) {
			GameCanvas.showAlert(Strings.noItem());
			return;
		}
		Inventory.countSelected(this.screen.slotValues);
		ItemData2 itemData = Inventory.getItem(BattleScreen2.meter.value);
		PrintStream out1 = System.out;
		new StringBuffer("[jm] curr Type= ").append(itemData.id).append(" isPassive= ").append(itemData.isPassive);
		if (BattleScreen2.isInMenu(this.screen) && !itemData.isPassive) {
			// Title items pass even with none owned. Example: limit 2 with selected 2 fails the
			// next test and shows the limit alert built from the prefix, 2 and the suffix.
			if (itemData.owned <= 0 && !itemData.isTitle) {
				GameCanvas.showAlert(Strings.itemNotAvailable());
				return;
			} else if (itemData.selected < itemData.limit) {
				this.screen.slotValues[BattleScreen2.getSelection(this.screen)] = itemData.id;
				PrintStream out2 = System.out;
				new StringBuffer("[jm] item curr= ").append(this.screen.slotValues[BattleScreen2.getSelection(this.screen)]);
				BattleScreen2.setInMenu(this.screen, false);
				return;
			} else {
				GameCanvas.showAlert(new StringBuffer(String.valueOf(Strings.limitPrefix())).append(itemData.limit).append(Strings.limitSuffix()).toString());
				return;
			}
		} else {
			BattleScreen2.setInMenu(this.screen, true);
		}
	}
}
