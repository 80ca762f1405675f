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
            value = Integer.parseInt(coreLG.canvas.inputScreen.textField.getText());
        } catch (Exception e) {
            value = 30;
        }Combatant.maxPower = value;
        Combatant player;
        if ((((player = PlayerManager.players[BattleScreen.currentPlayer]).weaponType != 6 ? 1 : 0) & (player.weaponType != 8 ? 1 : 0)) != 0) {
            coreLG.canvas.goBack();
        } else {
            coreLG.canvas.inputScreen.setup("Lực bắn 2", new SetLimitInputAction(this), new CloseInputAction(this), 1);
            coreLG.canvas.inputScreen.textField.setText(String.valueOf(Combatant.markIndex));
            coreLG.canvas.currentScreen = coreLG.canvas.inputScreen;
        }
    }
}
