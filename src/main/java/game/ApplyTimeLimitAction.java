/*
 * Any exception from parsing, including on empty text, leaves Character.maxCharge at 30. For gun
 * types 6 and 8 the same shared input dialog is reused at once, pre-filled from Character.maxHold,
 * with SetLimitInputAction and CloseInputAction as its handlers.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Confirm action of the shot power input: stores the entered value
 * (30 if it is not a number). For weapon types 6 and 8 it then asks for
 * the second power value, otherwise it goes back.
 */
public final class ApplyTimeLimitAction implements Action {
    ApplyTimeLimitAction(TimeLimitDialog parent)
    {
    }
    
    
    public final void perform()
    {
        int value;
        try {
            value = Integer.parseInt(GameCanvas.inputDialog.textArea.getText());
        } catch (Exception e) {
            value = 30;
        }Character.maxCharge = value;
        Character player;
        // Bitwise AND of two 0/1 flags: the dialog closes unless the gun type is 6 or 8.
        if ((((player = PlayerRoster.players[BattleScreen.currentPlayer]).gunType != 6 ? 1 : 0) & (player.gunType != 8 ? 1 : 0)) != 0) {
            GameCanvas.closeDialog();
        } else {
            GameCanvas.inputDialog.a("Lực bắn 2", new SetLimitInputAction(this), new CloseInputAction(this), 1);
            GameCanvas.inputDialog.textArea.setText(String.valueOf(Character.maxHold));
            GameCanvas.currentDialog = GameCanvas.inputDialog;
        }
    }
}
