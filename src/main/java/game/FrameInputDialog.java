/*
 * Sets ConfirmShortInput as confirm and FrameInputCloseAction as cancel on the shared input
 * dialog, fills in Character.trailStep, and makes the dialog current only after its handlers and
 * text are set.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Action that opens an input screen for the frame count, pre-filled with
 * the current value.
 */
public final class FrameInputDialog implements Action {
    FrameInputDialog(ToolsMenu parent)
    {
    }
    
    
    public final void perform()
    {
        GameCanvas.inputDialog.a("S\u1ed1 frame 2(s\u1ed1 frame \u0111\u1ec3 v\u1ebd s\u1ed1)", new ConfirmShortInput(this), new FrameInputCloseAction(this), 1);
        GameCanvas.inputDialog.textArea.setText(String.valueOf(Character.trailStep));
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
