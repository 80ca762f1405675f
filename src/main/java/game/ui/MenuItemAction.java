/*
 * Sends the highlighted menu entry's id and prepares RankListScreen for the list that follows.
 */
package game.ui;

import game.ui.GameCanvas;

public final class MenuItemAction implements Action {
    private MenuScreen2 menu;

    MenuItemAction(MenuScreen2 menu) {
        this.menu = menu;
    }

    public final void execute() {
        byte entryId;
        // Group headers carry id -1, so choosing one sends nothing.
        if((entryId = ((MenuEntry)this.menu.items.elementAt(this.menu.selected)).id) != -1) {
            NetSender.getInstance().sendSelect(entryId);
            GameCanvas.showProgress(Strings.waitText());
            // Puts RankListScreen back at its top and first item, and records the entry's group in
            // BattleScreen2.mode.
            RankListScreen.scrollOffset = 0;
            RankListScreen.maxScroll = 0;
            RankListScreen.selected = 0;
            BattleScreen2.mode = ((MenuEntry)this.menu.items.elementAt(this.menu.selected)).group;
        }

    }
}
