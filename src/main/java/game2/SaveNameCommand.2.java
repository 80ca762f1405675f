package game2;

import coreLG.MainCanvas;

public final class SaveNameCommand
    implements Action
{

    SaveNameCommand(EditNameCommand command)
    {
    }

    public final void perform()
    {
        // Only an empty field is ignored. Whitespace-only text is accepted.
        if(!MainCanvas.inputDialog.textField.getText().equals(""))
        {
            String s = MainCanvas.inputDialog.textField.getText();
            Network.getInstance().setName(s);
            // Also updates the name shown locally, so it matches what was sent.
            ChatState.playerName = s;
            MainCanvas.showAlert(Strings.nameSetText());
        }
    }
}
