/*
 * Fills the card slot under the cursor from a pop-up list of shop items in two steps. The first
 * press opens the pop-up, and a later press while it is open stores the highlighted item's type id
 * in that slot if stock and the per-item limit allow.
 */
package game.ui;

import game.ui.GameCanvas;

public final class SelectItemAction implements Action {

	SelectItemAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	@Override
    public final void perform() {
        new StringBuffer("[jm] TOI DAY item select= ").append(screen.cardIds[BattleScreen2.getCursor(screen)]);
        // A slot holding -1 is empty and cannot be filled this way; an alert is shown instead.
        if (screen.cardIds[BattleScreen2.getCursor(screen)] == -1) {
            GameCanvas.showAlert(Strings.noItemSelectedText());
            return;
        }
        // Called with the current card ids before the highlighted item's usedCount is compared
        // below.
        ShopScreen.countSelected(screen.cardIds);
        ShopItem item = ShopScreen.itemAt(BattleScreen2.popup.selection);
        new StringBuffer("[jm] curr Type= ").append(item.typeId).append(" isPassive= ").append(item.isSpecial);
        // A closed pop-up, or a highlighted item marked special, only opens the pop-up and changes
        // no slot.
        if (!BattleScreen2.isPopupOpen(screen) || item.isSpecial) {
            BattleScreen2.setPopupOpen(screen, true);
            return;
        }
        // Out-of-stock items are refused unless marked label-only.
        if (item.count <= 0 && !item.isLabelOnly) {
            GameCanvas.showAlert(Strings.itemUnavailableText());
            return;
        }
        // Example: with sizeUnit 2 and usedCount already 2, the alert reports the limit of 2 and
        // the slot keeps its old card.
        if (item.usedCount < item.sizeUnit) {
            screen.cardIds[BattleScreen2.getCursor(screen)] = item.typeId;
            new StringBuffer("[jm] item curr= ").append(screen.cardIds[BattleScreen2.getCursor(screen)]);
            BattleScreen2.setPopupOpen(screen, false);
        } else {
            GameCanvas.showAlert(Strings.itemLimitPrefixText() + item.sizeUnit + Strings.itemLimitSuffixText());
        }
    }

    private BattleScreen2 screen;
}
