/*
 * Attached by ShowAboutAction to the about message; writes 2 to BattleScreen.battlePhase.
 */
package game;

/**
 * Sets the battle phase to 2.
 */
public final class SetModeTwoAction implements Action {
    SetModeTwoAction(ShowAboutAction parent)
    {
    }
    
    
    public final void perform()
    {
        BattleScreen.battlePhase = 2;
    }
}
