/**
 * Cancel action of the frame count input: goes back without changes.
 */
public final class CloseAction implements Action {
    CloseAction(FrameInputDialog parent)
    {
    }
    
    
    public final void perform()
    {
        coreLG.canvas.goBack();
    }
}
