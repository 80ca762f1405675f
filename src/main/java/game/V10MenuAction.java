package game;

/**
 * Entry of the battle menu (BattleScreen.openMainMenu). No copy of this class is left in the
 * tree and its callers tell only its name and label, so it does nothing.
 */
public final class V10MenuAction implements Action {
    V10MenuAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
    }
}
