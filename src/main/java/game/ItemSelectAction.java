/*
 * Assigns a shop item to the battle screen's selected item slot. An empty slot (-1) only shows a
 * message. Otherwise ShopScreen.countSelections runs over the slots, and the first press, or any
 * press on a special item, just opens the dialog. With the dialog open, an available item whose
 * count is below its tier is stored and the dialog closes; otherwise a limit or unavailable
 * message is shown.
 */
package game;

import game.coreLG.GameCanvas;

public final class ItemSelectAction implements Action {
    private BattleScreen2 game;

    ItemSelectAction(BattleScreen2 screen) {
        this.game = screen;
    }

    public final void perform() {
        if(game.itemSlots[BattleScreen2.getSelectedItem(game)] == -1) {
            GameCanvas.showMessage(Strings.emptyCellText());
            return;
        }

        ShopScreen.countSelections(game.itemSlots);
        ShopItem item = ShopScreen.itemAt(BattleScreen2.dialog.cursor);

        if(!BattleScreen2.isDialogOpen(game) || item.special) {
            BattleScreen2.setDialogOpen(game, true);
            return;
        }

        if(item.maxCount > 0 || item.unlimited) {
            // The limit message reports item.tier as the cap.
            if(item.count < item.tier) {
                game.itemSlots[BattleScreen2.getSelectedItem(game)] = item.type;
                BattleScreen2.setDialogOpen(game, false);
            } else {
                GameCanvas.showMessage(new StringBuffer(String.valueOf(Strings.itemLimitPrefixText())).append(item.tier).append(Strings.itemLimitSuffixText()).toString());
            }
        } else {
            GameCanvas.showMessage(Strings.itemUnavailableText());
        }
    }
}
