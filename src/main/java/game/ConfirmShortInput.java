/*
 * Parses the text as a short into Character.trailStep, using 100 when parsing throws, for example
 * on empty text or values outside -32768 to 32767. The value is stored before
 * Character.saveSettings runs.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Confirm action of the frame count input: stores the entered value
 * (100 if it is not a number), goes back and saves the settings.
 */
public final class ConfirmShortInput implements Action {
    ConfirmShortInput(FrameInputDialog parent)
    {
    }
    
    
    public final void perform()
    {
        short value;
        try {
            value = Short.parseShort(GameCanvas.inputDialog.textArea.getText());
        } catch (Exception e) {
            value = 100;
        }Character.trailStep = value;
        GameCanvas.closeDialog();
        Character.saveSettings();
    }
}
