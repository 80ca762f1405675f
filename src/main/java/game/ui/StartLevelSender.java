/*
 * Requests the level selected at execution time, with second argument 0 where RetryLevelSender
 * passes 1.
 */
package game.ui;

/**
 * Start level sender implementation.
 */
public final class StartLevelSender implements Action {

	private StartLevelAction parent;

	StartLevelSender(StartLevelAction parent) {
		this.parent = parent;
	}

	public final void execute() {
		Network.getInstance().sendLevelRequest((byte) 1, (byte) 0, this.parent.owner.getSelected().id);
	}
}
