/*
 * Asks the server to claim the selected mission and shows a waiting screen.
 */
package game.ui;

import game.ui.GameCanvas;

final class MissionAcceptAction implements Action {

	private MissionList list;

	MissionAcceptAction(final MissionList list) {
		this.list = list;
	}

	@Override
	public final void execute() {
		// The mission id is narrowed to byte, so ids above 127 wrap around.
		NetSender.getInstance().requestMission((byte) 1, (byte) this.list.getSelectedMission().id);
		GameCanvas.showLoading(Strings.waitingText());
	}
}
