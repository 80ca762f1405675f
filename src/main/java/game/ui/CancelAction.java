/*
 * Returns to the mode menu. The BatchSender argument is ignored.
 */
package game.ui;

final class CancelAction implements Action {

	CancelAction(final BatchSender batchSender) {
	}

	@Override
	public final void execute() {
		ModeMenu.instance.enter();
	}
}
