package game2;

/**
* Opens the Settings screen for this screen.
*
*/
public final class ShowStatsCommand implements Action {
	
	private BattleScreen2 screen;

	ShowStatsCommand(BattleScreen2 screen) {
		this.screen = screen;
	}

	/**
	 * Hands the room screen to Settings.show; nothing is sent to the network.
	 */
	public final void execute() {
		Settings.instance.show(this.screen);
	}
}
