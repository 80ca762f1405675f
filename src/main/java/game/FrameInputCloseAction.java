/*
 * Either constructor ignores its parent, and perform only closes the current dialog, so nothing
 * typed in the input is applied.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Cancel action of the frame count input: goes back without changes.
 */
public final class FrameInputCloseAction implements Action {
    FrameInputCloseAction(FrameInputDialog parent)
    {
    }

    /** The frame limit input's cancel (its own class is in no copy) does the same. */
    FrameInputCloseAction(FrameLimitOpenHandler parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.closeDialog();
    }
}
