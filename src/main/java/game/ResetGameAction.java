/*
 * Clears the phase and roundActive before sending exit packet 1, so ExitGameAction would then
 * prompt instead of sending again. GameMenu.instance is shown last.
 */
package game;

/**
 * Resets the battle phase to 0, ends the round, sends the exit packet and
 * shows the next screen.
 */
public final class ResetGameAction implements Action {
    ResetGameAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        BattleScreen.battlePhase = 0;
        BattleScreen.roundActive = false;
        Network.getInstance().sendExit((byte) 1);
        GameMenu.instance.show();
    }
}
