package game2;

import game2.coreLG.GameCanvas;

/**
 * Action listener that sends a card code + serial to the server.
 *
 * <p>Flow: reads the serial from the input screen, stores it
 * at index [1] of the shared card-values array, and sends both
 * to the network client.</p>
 */
public final class CardConfirmListener implements Action {

    /** Shared card-value array ([0]=code, [1]=serial). */
    private final String[] cardValues;

    /** Card provider type identifier. */
    private final String cardType;

    /**
     * Creates a new card-confirm listener.
     *
     * @param parent the owning {@link CardSubmitListener}
     * @param cards  card-value shared array
     * @param type   card provider identifier
     */
    CardConfirmListener(final CardSubmitListener parent,
                                 final String[] cards,
                                 final String type) {
        this.cardValues = cards;
        this.cardType = type;
    }

    public void invoke() {
        // An empty serial opens a prompt again; the code already in slot 0 is kept.
        if (GameCanvas.inputScreen.textField.getText()
                .equals("")) {
            GameCanvas.showPrompt(
                Strings.enterSerialPrompt(),
                new SerialInputPromptListener(this));
        } else {
            // Slot 0 still holds the code from the previous input, because both listeners share
            // this array.
            this.cardValues[1] =
                GameCanvas.inputScreen.textField.getText();

            new StringBuffer(
                "[ip] String card= ")
                .append(this.cardType);

            /* Send card code + serial to server */
            NetworkClient.getInstance().sendCard(
                this.cardType,
                this.cardValues[0],
                this.cardValues[1]);
            // Shown as soon as sendCard returns.
            GameCanvas.showText(Strings.doneMessage());
        }
    }
}
