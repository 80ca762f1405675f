/*
 * Keeps the RankingScreen it belongs to and passes it to RankingScreen.cancelRank, which does both
 * the cancelling and the leaving.
 */
package game;

/**
 * Right command of RankingScreen: cancels the request and leaves the list.
 */
public final class ExitRankCommand implements Action {

    private RankingScreen screen;

    ExitRankCommand(RankingScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        RankingScreen.cancelRank(screen);
    }
}
