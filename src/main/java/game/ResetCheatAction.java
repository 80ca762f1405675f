/*
 * The status packet goes out before any local change. Each of the five writes then fetches the
 * player again through PlayerRoster.getCurrentPlayer, which also sets requested and needsRedraw to
 * true.
 */
package game;

/**
 * Action that sends a status value of 100 and resets the local player's
 * health to 100 and its two counters to zero.
 */
public final class ResetCheatAction implements Action {
    ResetCheatAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        Network.getInstance().sendStatus((byte) 100);
        PlayerRoster.getCurrentPlayer().requested = true;
        PlayerRoster.getCurrentPlayer().hp = 100;
        PlayerRoster.getCurrentPlayer().debuffTurns = 0;
        PlayerRoster.getCurrentPlayer().debuffLevel = 0;
        PlayerRoster.getCurrentPlayer().needsRedraw = true;
    }
}
