/*
 * Shows a confirmation prompt whose action is a StartLevelSender tied to this level screen.
 */
package game.ui;

import game.ui.GameCanvas;

/**
 * Start level action.
 */
public final class StartLevelAction implements Action {
	
	final LevelSelectScreen owner;

	StartLevelAction(LevelSelectScreen owner) {
		this.owner = owner;
	}

	public final void execute() {
		GameCanvas.showConfirm(Strings.confirmText(), new StartLevelSender(this));
	}

}
