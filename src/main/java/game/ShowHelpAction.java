/*
 * Starts a chain of messages: Strings.helpText is shown with ShowAboutAction attached, which in
 * turn attaches SetModeTwoAction.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Action that shows the first help text, followed by the second one.
 */
public final class ShowHelpAction implements Action {
    ShowHelpAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.showMessage(Strings.helpText(), new ShowAboutAction(this));
    }
}
