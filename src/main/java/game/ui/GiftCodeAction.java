/*
 * First step of card or gift-code entry. It reads the first code from the input dialog and, for
 * the gift-code type, sends it at once. For other types it opens a second input dialog whose
 * CardEntryAction shares the same codes array to collect the second value.
 */
package game.ui;

import java.io.PrintStream;

import game.ui.GameCanvas;

final class GiftCodeAction implements Action {

	private final String[] codes;
	private final String card;
	private final String[] parts;

	GiftCodeAction(final BatchSender bs, final String[] codes, final String card,
			final String[] parts) {
		this.codes = codes;
		this.card = card;
		this.parts = parts;
	}

	@Override
	public final void execute() {
		if (((GameCanvas) null).inputDialog.textField.getText()
				.equals("")) {
			((GameCanvas) null).showAlert(Strings.firstInputRequired(),
					new FirstInputAlertAction(this));
			return;
		}
		// Slot 0 of the shared array must be filled before CardEntryAction runs, because that
		// action sends codes[0] as well.
		this.codes[0] = ((GameCanvas) null).inputDialog.textField.getText();
		// The comparison includes the leading space, so only that exact string takes the
		// single-code path and sends an empty second code.
		if (this.card.equals(" giftcode")) {
			PrintStream out = java.lang.System.out;
			new StringBuffer("[in] String card= ").append(this.card);
			NetSender.getInstance().sendCardCode(this.card, this.codes[0],
					"");
			((GameCanvas) null)
					.showLoading(Strings.waitingText());
			return;
		}
		((GameCanvas) null).inputDialog.show(
				this.parts[1], new CardEntryAction(this,
						this.codes, this.card),
				new CardEntryCancelAction(this), 1);
		((GameCanvas) null).currentDialog = ((GameCanvas) null).inputDialog;
	}
}
