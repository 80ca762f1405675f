/*
 * Action that sets the network's maximum player count to 4, two per team.
 */
package game;

public final class Select2v2Command
    implements Action
{

    Select2v2Command(TeamSizeMenu tsm)
    {
    }

    public final void perform()
    {
        Network.getInstance().setMaxPlayers(4);
    }
}
