package game2;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

public final class ConfirmPinCommand
    implements Action
{

    ConfirmPinCommand(SetPinCommand menu)
    {
        this.menu = menu;
    }

    /**
     * Non-numeric or negative input returns early and leaves the dialog open.
     */
    public final void perform()
    {
        int i;
        try
        {
            if((i = Integer.parseInt(MainCanvas.inputDialog.textField.getText())) < 0)
                return;
        }
        catch(Exception _ex)
        {
            return;
        }
        // The dialog closes before the money check, so a rejected amount needs a new dialog.
        MainCanvas.closeDialog();
        // The amount cannot exceed the user's money. The alert shows the current balance.
        if(i > TerrainMidlet.user.money)
        {
            MainCanvas.showAlert((new StringBuffer(String.valueOf(Strings.pinTooHighText()))).append(TerrainMidlet.user.money).toString());
            return;
        }
        Network.getInstance().setRounds(i);
        // Clears every player's pending flag after the change. menu.menu.menu.screen reaches the
        // battle screen through the options menu chain.
        for(int j = 0; j < menu.menu.menu.screen.players.size(); j++)
            ((GameData)menu.menu.menu.screen.players.elementAt(j)).pending = false;

    }

    private SetPinCommand menu;
}
