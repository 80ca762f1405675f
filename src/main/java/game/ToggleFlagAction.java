/*
 * Inverts BattleScreen.sessionActive on every call, so two calls restore the original value.
 */
package game;

/**
 * Action that flips {@code BattleScreen.sessionActive}.
 */
public final class ToggleFlagAction implements Action {
    ToggleFlagAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        BattleScreen.sessionActive = (BattleScreen.sessionActive != false ? false : true);
    }
}
