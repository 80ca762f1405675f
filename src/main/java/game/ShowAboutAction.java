/*
 * Second link of the help chain: ShowHelpAction attaches it to a message, and it shows
 * Strings.aboutText with SetModeTwoAction attached.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Action that shows an info text and then sets the battle phase to 2.
 */
public final class ShowAboutAction implements Action {
    ShowAboutAction(ShowHelpAction parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.showMessage(Strings.aboutText(), new SetModeTwoAction(this));
    }
}
