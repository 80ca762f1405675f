/*
 * Resets the shared BattleScreen2 state; the grid screen argument is not stored.
 */
package game.ui;

public final class RefreshAction implements Action {

    RefreshAction(GridScreen screen) { }

    public final void execute() {
        BattleScreen2.instance.resetState();
    }
}
