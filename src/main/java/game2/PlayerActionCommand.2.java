package game2;

import coreLG.MainCanvas;

public final class PlayerActionCommand
    implements Action
{

    PlayerActionCommand(KickMenu menu, GameData player)
    {
        this.player = player;
    }

    /**
     * Pending players cannot be selected and get an alert instead.
     */
    public final void perform()
    {
        if(player.pending)
            MainCanvas.showAlert(Strings.cannotKickText());
        else
            Network.getInstance().selectPlayer(player.id);
    }

    private final GameData player;
}
