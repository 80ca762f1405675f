package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class PrizeMenuCallback implements Action {
    final WheelScreen outer;

    PrizeMenuCallback(WheelScreen outer) {
        this.outer = outer;
    }

    /**
     * The labels repeat the bigBet and smallBet amounts, 1000 and 1; the choice opens as the
     * popup menu (game2's BetMenu shows it the same way).
     */
    public final void perform() {
        Vector list = new Vector();
        list.addElement(new MenuItem(new StringBuffer().append(1000).append(" ").append(Strings.getCoinUnit()).toString(), new SelectBigBetCallback(this)));
        list.addElement(new MenuItem(new StringBuffer().append(1).append(" ").append(Strings.getGoldUnit()).toString(), new SelectSmallBetCallback(this)));
        GameCanvas.popupMenu.layout(list, 0);
    }
}
