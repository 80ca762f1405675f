/*
 * Requests the level selected at execution time, with second argument 1 where StartLevelSender
 * passes 0.
 */
package game.ui;

/**
 * Retry level sender implementation.
 */
public final class RetryLevelSender implements Action {

	private RetryLevelAction parent;

	RetryLevelSender(RetryLevelAction parent) {
		this.parent = parent;
	}

	public final void execute() {
		Network.getInstance().sendLevelRequest((byte) 1, (byte) 1, this.parent.owner.getSelected().id);
	}
}
