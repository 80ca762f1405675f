/*
 * First step of code entry: stores the dialog text in cardCodes[0]. It sends the code at once for
 * the gift code type and otherwise asks for a second input. Empty input shows a message instead.
 */
package game;

import game.coreLG.GameCanvas;

public final class GiftCodeAction
implements Action {
    private final String[] cardCodes;
    private final String cardType;
    private final String[] cardParams;

    GiftCodeAction(InventoryScreen menu, String[] cardCodes, String cardType, String[] cardParams) {
        this.cardCodes = cardCodes;
        this.cardType = cardType;
        this.cardParams = cardParams;
    }

    public final void perform() {
        if (GameCanvas.inputDialog.textArea.getText().equals("")) {
            GameCanvas.showMessage(Strings.codeEmptyText(), new CodeEmptyAction(this));
            return;
        }
        this.cardCodes[0] = GameCanvas.inputDialog.textArea.getText();
        // a gift code needs no second input
        if (this.cardType.equals(" giftcode")) {
            Network.getInstance().sendCardCode(this.cardType, this.cardCodes[0], "");
            GameCanvas.showMessage(Strings.sentText());
            return;
        }
        // Hands the prompt cardParams[1], a CardConfirmAction sharing cardCodes and a
        // CardErrorAction to the input dialog, then makes that dialog the current one.
        GameCanvas.inputDialog.a(this.cardParams[1], new CardConfirmAction(this, this.cardCodes, this.cardType), new CardErrorAction(this), 1);
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
