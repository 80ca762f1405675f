/*
 * Opens the shared menu screen instance, passing the battle screen it was reached from.
 */
package game;

public final class ShowDetailsAction implements Action {
    private BattleScreen2 game;

    ShowDetailsAction(BattleScreen2 screen) {
        this.game = screen;
    }

    public final void perform() {
        MenuScreen.instance.open(game);
    }
}
