/*
 * Acts on the selected MenuScreen2 row. Header rows (id -1) do nothing; any other row sends its
 * area id to the server and shows a waiting message.
 */
package game;

import game.coreLG.GameCanvas;

public final class MenuItemAction implements Action {
    private MenuScreen2 menu;

    MenuItemAction(MenuScreen2 menu) {
        this.menu = menu;
    }

    public final void perform() {
        MenuScreen2 screen = menu;
        byte id;
        if ((id = ((ListItem) screen.items.elementAt(screen.selectedIndex)).id) != -1) {
            Network.getInstance().selectArea(id);
            GameCanvas.showMessage(Strings.waitingText());
            // Resets the ranking list's scroll and selection to the top and stores the row's group
            // as BattleScreen2.mode.
            RankingScreen.scrollOffset = 0;
            RankingScreen.scrollTarget = 0;
            RankingScreen.selectedIndex = 0;
            BattleScreen2.mode = ((ListItem) screen.items.elementAt(screen.selectedIndex)).group;
        }

    }
}
