/*
 * Action from the prize popup that sets the wheel's selected bet to smallBet.
 */
package game;

public final class SelectSmallBetCallback implements Action {
    private PrizeMenuCallback menu;

    SelectSmallBetCallback(PrizeMenuCallback menu) {
        this.menu = menu;
    }

    public final void perform() {
        this.menu.outer.selectedBet = this.menu.outer.smallBet;
    }
}
