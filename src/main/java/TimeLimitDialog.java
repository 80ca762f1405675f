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
        coreLG.canvas.inputScreen.setup("Lực bắn", new ApplyTimeLimitAction(this), new CancelInputAction(this), 1);
        coreLG.canvas.inputScreen.textField.setText(String.valueOf(Combatant.maxPower));
        coreLG.canvas.currentScreen = coreLG.canvas.inputScreen;
    }
}
