/*
 * Action that asks the shared Network instance to reset, then shows the waiting text; the screen
 * argument is not stored.
 */
package game;

import game.coreLG.GameCanvas;

public final class ResetCommand
    implements Action
{

    ResetCommand(BattleScreen2 screen)
    {
    }

    public final void perform()
    {
        Network.getInstance().reset();
        GameCanvas.showWaiting(Strings.waitText());
    }
}
