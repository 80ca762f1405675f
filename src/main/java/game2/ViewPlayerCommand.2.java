package game2;

import coreLG.MainCanvas;

public final class ViewPlayerCommand
    implements Action
{

    ViewPlayerCommand(SelectPlayerMenu menu, GameData player)
    {
        this.player = player;
    }

    /**
     * Asks the server for the player's info and shows a waiting message naming them.
     */
    public final void perform()
    {
        Network.getInstance().requestInfo(player.id);
        MainCanvas.showWaiting((new StringBuffer(String.valueOf(Strings.viewInfoText()))).append(" ").append(player.name).toString());
    }

    private final GameData player;
}
