package game2;

import coreLG.MainCanvas;

public final class SetPasswordCommand
    implements Action
{

    SetPasswordCommand(PlayerOptionsMenu menu)
    {
    }

    /**
     * Opens the input dialog in mode 3 for the password.
     */
    public final void perform()
    {
        MainCanvas.inputDialog.open(Strings.setPasswordText(), new ConfirmPasswordCommand(this), new CancelPasswordCommand(this), 3);
        MainCanvas.currentScreen = MainCanvas.inputDialog;
    }
}
