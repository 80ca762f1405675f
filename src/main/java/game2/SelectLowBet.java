/*
 * Menu action that sets the owning wheel screen's bet to its lowBet.
 */
package game2;

public final class SelectLowBet implements game.Action
{
    public final void perform() {
        this.betMenu.owner.bet = this.betMenu.owner.lowBet;
    }
    SelectLowBet(final game2.BetMenu betMenu) {
        this.betMenu = betMenu;
    }

    private game2.BetMenu betMenu;
}
