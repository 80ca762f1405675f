package game2;

import coreLG.MainCanvas;

public final class ConfirmSelectCommand
    implements Action
{

    ConfirmSelectCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    public final void perform()
    {
        GameData data = (GameData)screen.players.elementAt(BattleScreen2.getMyIndex(screen));
        // A pending player cannot confirm unless they hold the turn.
        if(data.pending && data.id != BattleScreen2.getTurn(screen))
        {
            MainCanvas.showAlert(Strings.readyLockedText());
            return;
        }
        Network.getInstance().confirmSelect();
        // Reloads Screen2 when there is no chat session, otherwise the chat state.
        if(ChatState.session == null)
            Screen2.instance.reload();
        else
            ChatState.instance.reload();
    }

    private BattleScreen2 screen;
}
