/*
 * Action that closes the open dialog; the ShowInputAction argument is never stored.
 */
package game;

import game.coreLG.GameCanvas;

public final class CancelPinCommand
    implements Action
{

    CancelPinCommand(ShowInputAction menu)
    {
    }

    public final void perform()
    {
        GameCanvas.closeDialog();
    }
}
