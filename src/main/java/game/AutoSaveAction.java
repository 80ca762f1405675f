/*
 * Holds the battle screen it was built with and, on perform, passes it to
 * BattleScreen.openItemMenu with true, doing nothing when PlayerRoster.isMyTurn is false.
 */
package game;

/**
 * Action that opens the item menu of the battle screen, but only on the
 * local player's turn.
 */
public final class AutoSaveAction implements Action {
    private BattleScreen screen;
    
    
    AutoSaveAction(BattleScreen screen)
    {
        this.screen = screen;
    }
    
    
    public final void perform()
    {
        if (PlayerRoster.isMyTurn() != false) {
            BattleScreen.openItemMenu(screen, true);
        }
    }
}
