/*
 * Opens the shared input dialog to edit Character.trailLimit, prefilled with the current value,
 * and confirming passes the text to FrameLimitConfirmHandler. The prompt tells the user that -1
 * draws the full map.
 */
package game;

import game.coreLG.GameCanvas;

public final class FrameLimitOpenHandler implements Action {

    FrameLimitOpenHandler(ToolsMenu target) {
    }

    public final void perform() {
        GameCanvas.inputDialog.a("Số frame max(-1 để vẽ full map)",
                new FrameLimitConfirmHandler(this), new FrameInputCloseAction(this),
                1);
        GameCanvas.inputDialog.textArea.setText(String.valueOf(Character.trailLimit));
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
