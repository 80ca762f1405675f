package game2;

import coreLG.MainCanvas;

public final class ResetCommand
    implements Action
{

    ResetCommand(BattleScreen2 screen)
    {
    }

    public final void perform()
    {
        // Asks the server to reset, then waits.
        Network.getInstance().reset();
        MainCanvas.showWaiting(Strings.waitText());
    }
}
