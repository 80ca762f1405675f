/*
 * Shows the game menu; the screen passed in is not kept.
 */
package game;

public final class RefreshCommand implements Action {

	RefreshCommand(AchievementScreen screen) {
	}

	public final void perform() {
		GameMenu.instance.show();
	}
}
