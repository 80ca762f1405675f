/*
 * Attached by ShowRankingAction to its message; writes 1 to BattleScreen.battlePhase.
 */
package game;

/**
 * Sets the battle phase to 1.
 */
public final class SetModeOneAction implements Action {
    SetModeOneAction(ShowRankingAction parent)
    {
    }
    
    
    public final void perform()
    {
        BattleScreen.battlePhase = 1;
    }
}
