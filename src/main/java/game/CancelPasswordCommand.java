/*
 * Action that closes the open dialog; the SetPasswordCommand passed to the constructor is not
 * kept.
 */
package game;

import game.coreLG.GameCanvas;

public final class CancelPasswordCommand
    implements Action
{

    CancelPasswordCommand(SetPasswordCommand spcommand)
    {
    }

    public final void perform()
    {
        GameCanvas.closeDialog();
    }
}
