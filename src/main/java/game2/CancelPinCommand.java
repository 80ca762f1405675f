package game2;

import coreLG.MainCanvas;

public final class CancelPinCommand
    implements Action
{

    CancelPinCommand(SetPinCommand menu)
    {
    }

    /**
     * Closes the dialog without sending anything.
     */
    public final void perform()
    {
        MainCanvas.closeDialog();
    }
}
