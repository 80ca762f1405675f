/*
 * Reads the frame cap typed into the input dialog and falls back to 100 when the text is not a
 * valid short. It then closes the dialog and saves the settings.
 */
package game;

import game.coreLG.GameCanvas;

public final class FrameLimitConfirmHandler implements Action {

    FrameLimitConfirmHandler(FrameLimitOpenHandler owner) {
    }

    public final void perform() {
        short value;
        try {
            value = Short.parseShort(GameCanvas.inputDialog.textArea.getText());
        } catch (Exception e) {
            value = 100;
        }
        Character.trailLimit = value;
        GameCanvas.closeDialog();
        Character.saveSettings();
    }
}
