package game2;

import game2.coreLG.GameCanvas;

public final class SubmitNameAction implements Action {
    SubmitNameAction(final EnterNameAction outer) {
    }
    
    public final void perform() {
        // Names under 4 characters are refused locally. Otherwise the field text is sent
        // unchanged.
        if (GameCanvas.inputDialog.textField.getText().length() < 4) {
            GameCanvas.showMessage(Strings.nameTooShortText());
        }
        else {
            GameCanvas.showLoading(Strings.submittingText());
            NetworkClient.getInstance().submitName(GameCanvas.inputDialog.textField.getText());
        }
    }
}
