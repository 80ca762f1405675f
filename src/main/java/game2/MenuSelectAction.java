/*
 * For a non-header selection, opens the entry's channel and shows a waiting message. It also
 * resets the rank list's scroll and selection to the top and records the entry's group as the
 * battle mode.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class MenuSelectAction implements Action
{
    private MenuScreen menu;

    MenuSelectAction(final MenuScreen menu) {
        super();
        this.menu = menu;
    }

    public final void perform() {
        byte mc;
        if ((mc = ((MenuEntry)(this.menu).items.elementAt((this.menu).selected)).id) != -1) {
            NetworkClient.getInstance().openChannel(mc);
            GameCanvas.showInfo(Strings.waitText());
            RankListScreen.scrollPos = 0;
            RankListScreen.scrollTarget = 0;
            RankListScreen.selectedIndex = 0;
            BattleScreen2.mode = ((MenuEntry)this.menu.items.elementAt(this.menu.selected)).group;
        }
    }
}
