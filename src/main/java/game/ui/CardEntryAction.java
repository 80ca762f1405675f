/*
 * Second step of card entry. It reads the second code from the input dialog, refuses an empty
 * value with an alert, and otherwise sends the card type and both codes, then shows a waiting
 * screen.
 */
package game.ui;

import java.io.PrintStream;

import game.ui.GameCanvas;

final class CardEntryAction implements Action {

	private final String[] codes;
	private final String card;

	CardEntryAction(final GiftCodeAction giftCodeAction, final String[] codes,
			final String card) {
		this.codes = codes;
		this.card = card;
	}

	@Override
	public final void execute() {
		// An empty field shows an alert and keeps the codes array unchanged.
		if (((GameCanvas) null).inputDialog.textField.getText()
				.equals("")) {
			((GameCanvas) null).showAlert(Strings.secondInputRequired(),
					new SecondInputAlertAction(this));
			return;
		}
		// Writes into the array that GiftCodeAction shares with this action, where slot 0 already
		// holds the first code.
		this.codes[1] = ((GameCanvas) null).inputDialog.textField.getText();
		PrintStream out = java.lang.System.out;
		new StringBuffer("[ip] String card= ").append(this.card);
		NetSender.getInstance().sendCardCode(this.card, this.codes[0], this.codes[1]);
		((GameCanvas) null)
				.showLoading(Strings.waitingText());
	}
}
