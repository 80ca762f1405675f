/*
 * Ends the battle through BattleScreen.quitBattle before closing the dialog; its body matches
 * ConfirmExitAltAction.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Confirm action of the exit prompt shown in state 5.
 */
public final class ConfirmExitAction implements Action {
    ConfirmExitAction(ExitGameAction parent)
    {
    }
    
    
    public final void perform()
    {
        BattleScreen.quitBattle();
        GameCanvas.closeDialog();
    }
}
