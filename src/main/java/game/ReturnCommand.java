/*
 * Action that sends an answer of true with -1 over the network, then shows the waiting text as a
 * message rather than a waiting screen.
 */
package game;

import game.coreLG.GameCanvas;

public final class ReturnCommand
    implements Action
{

    ReturnCommand(BattleScreen2 screen)
    {
    }

    public final void perform()
    {
        Network.getInstance().sendAnswer(true, -1);
        GameCanvas.showMessage(Strings.waitText());
    }
}
