/*
 * Menu action that sets the owning wheel screen's bet to its highBet, reached through the BetMenu
 * that created it.
 */
package game2;

public final class SelectHighBet implements game.Action
{
    public final void perform() {
        this.betMenu.owner.bet = this.betMenu.owner.highBet;
    }
    SelectHighBet(final game2.BetMenu betMenu) {
        this.betMenu = betMenu;
    }
    private game2.BetMenu betMenu;
}
