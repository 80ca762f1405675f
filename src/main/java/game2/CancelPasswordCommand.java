package game2;

import coreLG.MainCanvas;

public final class CancelPasswordCommand
    implements Action
{

    CancelPasswordCommand(SetPasswordCommand spcommand)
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
