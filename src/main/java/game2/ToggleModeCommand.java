package game2;

/**
* Opens the GameState screen, on its second page in mode 5.
*
*/
public final class ToggleModeCommand implements Action {
	ToggleModeCommand(BattleScreen2 screen) {
	}

	public final void execute() {
		// secondPage is written on every run, so an earlier value never carries over.
		if (BattleScreen2.mode == 5) {
			GameState.instance.secondPage = true;
		} else {
			GameState.instance.secondPage = false;
		}
		GameState.instance.enter();
	}
}
