package game2;

import game2.coreLG.GameCanvas;

/**
 * Action listener that starts a card-code submission flow.
 *
 * <p>This listener drives a chain of prompts:</p>
 * <ol>
 *   <li>If the input field is empty, shows a prompt message.</li>
 *   <li>Otherwise the entered code is stored and either:
 *     <ul>
 *       <li>Sent immediately if the card type is " giftcode"
 *           (no serial number required).</li>
 *       <li>Or the input screen is opened again to ask for the
 *           serial number.</li>
 *     </ul>
 *   </li>
 * </ol>
 */
public final class CardSubmitListener implements Action {

    /** Shared card-value array ([0]=code, [1]=serial). */
    private final String[] cardValues;

    /** Card provider type identifier. */
    private final String cardType;

    /** Prompt texts; element 1 is passed to the input screen. */
    private final String[] cardUrls;

    /**
     * Creates a new card-submission listener.
     *
     * @param parent    the owning {@link ShopScreen}
     * @param cards     card-value shared array
     * @param type      card provider identifier
     * @param urls      prompt texts for the input screen
     */
    CardSubmitListener(final ShopScreen parent,
                             final String[] cards,
                             final String type,
                             final String[] urls) {
        this.cardValues = cards;
        this.cardType = type;
        this.cardUrls = urls;
    }

    public void invoke() {
        /* If card number is not yet entered, prompt for it */
        if (GameCanvas.inputScreen.textField.getText()
                .equals("")) {
            GameCanvas.showPrompt(
                Strings.enterCardPrompt(),
                new CardInputPromptListener(this));
            return;
        }

        // Stored in the shared array so that CardConfirmListener can send it together with the
        // serial later.
        this.cardValues[0] =
            GameCanvas.inputScreen.textField.getText();

        /* Gift codes don't need a serial number */
        if (this.cardType.equals(" giftcode")) {
            new StringBuffer(
                "[in] String card= ")
                .append(this.cardType);
            // Gift codes are sent with an empty serial.
            NetworkClient.getInstance().sendCard(
                this.cardType, this.cardValues[0], "");
            GameCanvas.showText(Strings.doneMessage());
        } else {
            /* Open the input screen with the serial-number prompt */
            GameCanvas.inputScreen.show(
                this.cardUrls[1],
                new CardConfirmListener(
                    this, this.cardValues, this.cardType),
                new CardFailureListener(this),
                1);

            /* Switch rendering to the input screen */
            GameCanvas.activeScreen = GameCanvas.inputScreen;
        }
    }
}
