package game2;

import coreLG.MainCanvas;

public final class SetPinCommand
    implements Action
{

    SetPinCommand(PlayerOptionsMenu menu)
    {
        this.menu = menu;
    }

    /**
     * Opens the input dialog in mode 1 and makes it the current screen.
     */
    public final void perform()
    {
        MainCanvas.inputDialog.open(Strings.enterPinText(), new ConfirmPinCommand(this), new CancelPinCommand(this), 1);
        MainCanvas.currentScreen = MainCanvas.inputDialog;
    }

    final PlayerOptionsMenu menu;
}
