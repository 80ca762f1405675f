/*
 * Sends the dialog text to the player selected in the list behind the RequestAction, reading the
 * selection when the dialog is confirmed. Empty text sends nothing and shows no message.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class SendMessageAction implements Action {
    private RequestAction owner;
    
    SendMessageAction(final RequestAction outer) {
        this.owner = outer;
    }
    
    public final void perform() {
        final PlayerState p = (PlayerState)this.owner.owner.items.elementAt(this.owner.owner.selected);
        final String s = GameCanvas.inputDialog.textField.getText();
        if (s.length() != 0) {
            NetworkClient.getInstance().sendMessage(p.id, s);
            GameCanvas.showMessage(Strings.messageSentText());
        }
    }
}
