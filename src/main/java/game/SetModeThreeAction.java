/*
 * Writes 3 to BattleScreen.battlePhase and keeps no reference to its screen.
 */
package game;

/**
 * Sets the battle phase to 3.
 */
public final class SetModeThreeAction implements Action {
    SetModeThreeAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        BattleScreen.battlePhase = 3;
    }
}
