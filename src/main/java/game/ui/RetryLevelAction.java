/*
 * Shows a confirmation prompt whose action is a RetryLevelSender tied to this level screen.
 */
package game.ui;

import game.ui.GameCanvas;

/**
 * Retry level action.
 */
public final class RetryLevelAction implements Action {
	
	final LevelSelectScreen owner;

	RetryLevelAction(LevelSelectScreen owner) {
		this.owner = owner;
	}

	public final void execute() {
		GameCanvas.showConfirm(Strings.confirmText(), new RetryLevelSender(this));
	}

}
