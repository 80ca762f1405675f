/*
 * Shows Strings.rankingText through GameCanvas.showMessage with SetModeOneAction attached, which
 * sets battlePhase to 1.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Action that shows an info text and then sets the battle phase to 1.
 */
public final class ShowRankingAction implements Action {
    ShowRankingAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.showMessage(Strings.rankingText(), new SetModeOneAction(this));
    }
}
