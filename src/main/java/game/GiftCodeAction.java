package game;

import game.coreLG.GameCanvas;
import java.io.PrintStream;

public final class GiftCodeAction
implements Action {
    /**
     * This array is shared with CardConfirmAction, which fills index 1.
     */
    private final String[] cardCodes;
    private final String cardType;
    private final String[] cardParams;

    GiftCodeAction(CardMenu menu, String[] cardCodes, String cardType, String[] cardParams) {
        this.cardCodes = cardCodes;
        this.cardType = cardType;
        this.cardParams = cardParams;
    }

    public final void run() {
        // Empty input only raises an alert and sends nothing.
        if (GameCanvas.promptScreen.inputField.getText().equals("")) {
            GameCanvas.showAlert(Strings.codeEmptyText(), new CodeEmptyAction(this));
            return;
        }
        this.cardCodes[0] = GameCanvas.promptScreen.inputField.getText();
        // a gift code needs no second input
        if (this.cardType.equals(" giftcode")) {
            PrintStream out = System.out;
            new StringBuffer("[in] String card= ").append(this.cardType);
            Network.getInstance().sendCardCode(this.cardType, this.cardCodes[0], "");
            GameCanvas.showNotice(Strings.sentText());
            return;
        }
        // Other card types ask for a second value, labelled by cardParams[1], through the same
        // prompt screen.
        GameCanvas.promptScreen.prompt(this.cardParams[1], new CardConfirmAction(this, this.cardCodes, this.cardType), new CardErrorAction(this), 1);
        GameCanvas.currentScreen = GameCanvas.promptScreen;
    }
}
