package game2;

import game2.coreLG.GameCanvas;

public final class FrameLimitConfirmHandler implements Action {

    FrameLimitConfirmHandler(FrameLimitOpenHandler owner) {
    }

    /**
     * Non-numeric input or values outside the short range fall back to 100; the value is saved
     * after the screen is restored.
     */
    public final void run() {
        short value;
        try {
            value = Short.parseShort(GameCanvas.inputDialog.textField.getText());
        } catch (Exception e) {
            value = 100;
        }
        Shooter.trajectoryStop = value;
        GameCanvas.restoreScreen();
        Shooter.saveSettings();
    }
}
