/*
 * Sends the request through the Network singleton first, then shows Strings.waitingText as a
 * waiting message; nothing here removes it.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Action that sends a request and shows a waiting message.
 */
public final class ShowInfoAction implements Action {
    ShowInfoAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        Network.getInstance().sendRequest();
        GameCanvas.showWaiting(Strings.waitingText());
    }
}
