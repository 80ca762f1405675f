/*
 * Runs one step, GameCanvas.closeDialog, the same close the other cancel actions in this package
 * use.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Cancel action of the first shot power input: goes back without changes.
 */
public final class CancelInputAction implements Action {
    CancelInputAction(TimeLimitDialog parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.closeDialog();
    }
}
