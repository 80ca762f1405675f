/*
 * Action that sets the network's maximum player count to 6, three per team.
 */
package game;

public final class Select3v3Command
    implements Action
{

    Select3v3Command(TeamSizeMenu tsm)
    {
    }

    public final void perform()
    {
        Network.getInstance().setMaxPlayers(6);
    }
}
