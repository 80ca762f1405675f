/*
 * Action that sends a leave request through the shared Network instance, then shows the waiting
 * text; the screen argument is unused.
 */
package game;

import game.coreLG.GameCanvas;

public final class ExitToMainCommand
    implements Action
{

    ExitToMainCommand(BattleScreen2 screen)
    {
    }

    public final void perform()
    {
        Network.getInstance().sendLeave();
        GameCanvas.showWaiting(Strings.waitText());
    }
}
