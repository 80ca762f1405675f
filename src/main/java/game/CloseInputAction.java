/*
 * Cancels the second-value prompt opened by ApplyTimeLimitAction by closing the dialog, leaving
 * Character.maxHold unchanged.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Cancel action of the second shot power input: goes back without changes.
 */
public final class CloseInputAction implements Action {
    CloseInputAction(ApplyTimeLimitAction parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.closeDialog();
    }
}
