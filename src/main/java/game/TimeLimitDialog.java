/*
 * Reuses GameCanvas.inputDialog for the first power value, with ApplyTimeLimitAction as confirm
 * and CancelInputAction as cancel. The text starts as Character.maxCharge, and the dialog becomes
 * current only after this setup.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Action that opens an input screen for the shot power, pre-filled with
 * the current value.
 */
public final class TimeLimitDialog implements Action {
    TimeLimitDialog(BattleScreen parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.inputDialog.a("Lực bắn", new ApplyTimeLimitAction(this), new CancelInputAction(this), 1);
        GameCanvas.inputDialog.textArea.setText(String.valueOf(Character.maxCharge));
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
