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
        PlayerManager.localPlayer().revived = true;
        PlayerManager.localPlayer().health = 100;
        PlayerManager.localPlayer().debuffTurns = 0;
        PlayerManager.localPlayer().debuffLevel = 0;
        PlayerManager.localPlayer().needsRedraw = true;
    }
}
