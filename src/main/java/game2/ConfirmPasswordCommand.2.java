package game2;

import coreLG.MainCanvas;

public final class ConfirmPasswordCommand
    implements Action
{

    ConfirmPasswordCommand(SetPasswordCommand spcommand)
    {
    }

    public final void perform()
    {
        // Sends the field text as entered, including an empty string.
        Network.getInstance().setPassword(MainCanvas.inputDialog.textField.getText());
        MainCanvas.showAlert(Strings.passwordSetText());
    }
}
