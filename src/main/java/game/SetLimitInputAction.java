/*
 * Parses the second prompt into Character.maxHold, using 30 when Integer.parseInt throws, for
 * example on empty text, then closes the dialog. It is reached only for gun types 6 and 8.
 */
package game;

import game.coreLG.GameCanvas;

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
            value = Integer.parseInt(GameCanvas.inputDialog.textArea.getText());
        } catch (Exception e) {
            value = 30;
        }Character.maxHold = value;
        GameCanvas.closeDialog();
    }
}
