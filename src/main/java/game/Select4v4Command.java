/*
 * Action that sets the network's maximum player count to 8, four per team.
 */
package game;

public final class Select4v4Command
    implements Action
{

    Select4v4Command(TeamSizeMenu tsm)
    {
    }

    public final void perform()
    {
        Network.getInstance().setMaxPlayers(8);
    }
}
