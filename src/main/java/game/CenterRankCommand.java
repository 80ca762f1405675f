/*
 * Forwards to the static RankingScreen.confirmRank with the screen it was built for, which holds
 * the rankType.
 */
package game;

/**
 * Centre command of RankingScreen: sends the request for the screen's rankType.
 */
public final class CenterRankCommand implements Action {

    private RankingScreen screen;

    CenterRankCommand(RankingScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        RankingScreen.confirmRank(screen);
    }
}
