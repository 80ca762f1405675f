/*
 * Action that sets the network's maximum player count to 2, one per side.
 */
package game;

public final class Select1v1Command
    implements Action
{

    Select1v1Command(TeamSizeMenu tsm)
    {
    }

    public final void perform()
    {
        Network.getInstance().setMaxPlayers(2);
    }
}
