package game2;

import coreLG.MainCanvas;

/**
 * Sends a kick for one player's id, then waits for the server.
 */
public final class KickPlayerCommand
    implements Action
{

    KickPlayerCommand(BattleScreen2 screen, GameData player)
    {
        targetPlayer = player;
    }

    public final void perform()
    {
        Network.getInstance().kickPlayer(targetPlayer.id);
        MainCanvas.showWaiting(Strings.waitText());
    }

    private final GameData targetPlayer;
}
