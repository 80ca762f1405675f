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
        coreLG.canvas.showWaiting(Strings.waitingText());
    }
}
