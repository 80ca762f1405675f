package game2;

import game2.coreLG.GameCanvas;

public final class FrameLimitOpenHandler implements Action {

    FrameLimitOpenHandler(Menu10Action target) {
    }

    /**
     * The field is prefilled with the current limit, so confirming unchanged keeps it.
     */
    public final void run() {
        GameCanvas.inputDialog.showInput("Số frame max(-1 để vẽ full map)",
                new FrameLimitConfirmHandler(this), new ReturnAction(this),
                1);
        GameCanvas.inputDialog.textField.setText(String.valueOf(Shooter.trajectoryStop));
        GameCanvas.activeDialog = GameCanvas.inputDialog;
    }
}
