/*
 * Quits the battle, then closes the dialog, as ConfirmExitAction does; only the prompt text
 * leading here differs.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Confirm action of the exit prompt shown outside state 5.
 */
public final class ConfirmExitAltAction implements Action {
    ConfirmExitAltAction(ExitGameAction parent)
    {
    }
    
    
    public final void perform()
    {
        BattleScreen.quitBattle();
        GameCanvas.closeDialog();
    }
}
