/*
 * Action that opens the shared input dialog with the set-password prompt, a confirm and a cancel
 * command built from this command and the value 3, then makes that dialog the current one.
 */
package game;

import game.coreLG.GameCanvas;

public final class SetPasswordCommand
    implements Action
{

    SetPasswordCommand(PlayerOptionsAction menu)
    {
    }

    public final void perform()
    {
        GameCanvas.inputDialog.a(Strings.setPasswordText(), new ConfirmPasswordCommand(this), new CancelPasswordCommand(this), 3);
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
