package game2;

import coreLG.MainCanvas;

public final class ReturnCommand
    implements Action
{

    ReturnCommand(BattleScreen2 screen)
    {
    }

    public final void perform()
    {
        // Sends room state true with -1, then shows a wait alert.
        Network.getInstance().setRoomState(true, -1);
        MainCanvas.showAlert(Strings.waitText());
    }
}
