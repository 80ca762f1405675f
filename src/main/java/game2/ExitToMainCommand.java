package game2;

import coreLG.MainCanvas;

public final class ExitToMainCommand
    implements Action
{

    ExitToMainCommand(BattleScreen2 screen)
    {
    }

    public final void perform()
    {
        // Leaves the room and waits for the server's reply.
        Network.getInstance().leaveRoom();
        MainCanvas.showWaiting(Strings.waitText());
    }
}
