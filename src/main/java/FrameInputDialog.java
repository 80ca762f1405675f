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
        coreLG.canvas.inputScreen.setup("S\u1ed1 frame 2(s\u1ed1 frame \u0111\u1ec3 v\u1ebd s\u1ed1)", new ConfirmShortInput(this), new CloseAction(this), 1);
        coreLG.canvas.inputScreen.textField.setText(String.valueOf(Combatant.dotSpacing));
        coreLG.canvas.currentScreen = coreLG.canvas.inputScreen;
    }
}
