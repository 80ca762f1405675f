/*
 * Returns to the mode menu. The MissionList argument is ignored.
 */
package game.ui;

final class MissionBackAction implements Action {

	MissionBackAction(final MissionList missionList) {
	}

	@Override
	public final void execute() {
		ModeMenu.instance.enter();
	}
}
