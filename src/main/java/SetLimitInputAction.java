/**
 * Confirm action of the second shot power input: stores the entered value
 * (30 if it is not a number) and goes back.
 */
public final class SetLimitInputAction implements Action {
    SetLimitInputAction(ApplyTimeLimitAction parent)
    {
    }
    
    
    public final void perform()
    {
        int value;
        try {
            value = Integer.parseInt(coreLG.canvas.inputScreen.textField.getText());
        } catch (Exception e) {
            value = 30;
        }Combatant.markIndex = value;
        coreLG.canvas.goBack();
    }
}
