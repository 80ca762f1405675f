/*
 * Leaves the level list by re-entering the mode menu singleton.
 */
package game.ui;

public final class BackAction2 implements Action {
	
	BackAction2(LevelSelectScreen owner) {}

	public final void execute() {
		ModeMenu.instance.onEnter();
	}
}
