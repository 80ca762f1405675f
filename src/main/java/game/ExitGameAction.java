/*
 * Chooses how to leave from BattleScreen.roundActive and the current player's state. An active
 * round sends exit packet 1 and clears the flag, so a second press reaches a confirmation instead.
 * Both confirm actions, picked by state, quit the battle.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Exit action of the battle screen. While a round is active it sends the
 * exit packet right away; otherwise it asks for confirmation, with a
 * different text when the current player is in state 5.
 */
public final class ExitGameAction implements Action {
    ExitGameAction(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        if (BattleScreen.roundActive != false) {
            Network.getInstance().sendExit((byte) 1);
            BattleScreen.roundActive = false;
        } else if (PlayerRoster.players[BattleScreen.currentPlayer].state == 5) {
            GameCanvas.showConfirm(Strings.exitConfirmText(), new ConfirmExitAction(this));
        } else {
            GameCanvas.showConfirm(Strings.exitConfirmAltText(), new ConfirmExitAltAction(this));
        }
    }
}
