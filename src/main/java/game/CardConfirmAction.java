/*
 * Second step of card entry: reads the second code into cardCodes[1] and sends it with the first
 * code and the card type. GiftCodeAction stores that first code in the same array. Empty input
 * shows a message instead.
 */
package game;

import game.coreLG.GameCanvas;

public final class CardConfirmAction
implements Action {
    private final String[] cardCodes;
    private final String cardType;

    CardConfirmAction(GiftCodeAction parent, String[] cardCodes, String cardType) {
        this.cardCodes = cardCodes;
        this.cardType = cardType;
    }

    public final void perform() {
        if (GameCanvas.inputDialog.textArea.getText().equals("")) {
            GameCanvas.showMessage(Strings.cardEmptyText(), new CardEmptyAction(this));
            return;
        }
        this.cardCodes[1] = GameCanvas.inputDialog.textArea.getText();
        Network.getInstance().sendCardCode(this.cardType, this.cardCodes[0], this.cardCodes[1]);
        GameCanvas.showMessage(Strings.sentText());
    }
}
